/*
 * Imports an M3U playlist. initialize shows the M3U section, launches refreshM3u in the view
 * model's scope and runs an M3uFetchTask through the view model's repository. It turns memory,
 * protocol and other failures into a message plus a false m3uImported. observeData copies
 * importStatus text into the status label, and on a true m3uImported it stores the login type and
 * logged-in flag, shows a toast and opens the dashboard.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.viewModelScope
import com.velbevel.devplayer.viewmodels.ImportViewModel
import dragon.xtreamplayer.R
import e5.M3uFetchTask
import kotlinx.coroutines.launch
import s3.ActivityImportBinding
import s4.ToastHelper
import s4.ToastTask
import t3.BaseM3uActivity
import w3.AppPreferences
import java.net.ProtocolException

class ImportM3uActivity : BaseM3uActivity<ActivityImportBinding>(ActivityImportBinding::inflate) {

    val viewModel: ImportViewModel by viewModels()

    override fun observeData() {
        // A true emission marks the session as an M3U login and opens the dashboard; a failed
        // import (false) has told its message and leaves the login as it was.
        viewModel.m3uImported.observe(this) {
            if (it != true) return@observe
            // Two separate edits, each applied on its own; "login_type" is the value that
            // ImportActivity checks to send playlist users here.
            AppPreferences.editor?.apply {
                putString("login_type", "xtream code m3u")
                apply()
            }

            AppPreferences.editor?.apply {
                putBoolean("userLogin", true)
                apply()
            }

            runOnUiThread(ToastTask(3000, this))

            startActivity(Intent(this@ImportM3uActivity, DashboardActivity::class.java))
            finish()
        }
        viewModel.importStatus.observe(this) {
            if (!it.isNullOrEmpty()){
                // A null or empty status keeps the previous label.
                runOnUiThread { binding.tvM3uStatus.text = it }
            }
        }
    }

    override fun setupListeners() {

    }

    override fun initialize() {
        setUpHeader(binding.headerView, null)

        binding.layoutM3u.visibility = View.VISIBLE
        binding.layoutEpg.visibility = View.GONE

        viewModel.viewModelScope.launch { viewModel.refreshM3u() }
        // Set after the launch above; later importStatus emissions replace this text.
        binding.tvM3uStatus.text = getString(R.string.downloading_file)

        observeData()
        // Captured before the fetch so that each catch block reports through the same view-model
        // objects.
        val m3uImported = viewModel.m3uImported
        val messageHelper = viewModel.messageHelper
        try {
            // Only errors thrown while execute is called reach the catch blocks below.
            viewModel.repository.execute(M3uFetchTask(viewModel))
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            ToastHelper.makeText(2000, 1, messageHelper.context, "Low Memory").show()
            m3uImported.value = false
        } catch (e: ProtocolException) {
            e.printStackTrace()
            messageHelper.showMessage(R.string.something_went_wrong)
            m3uImported.value = false
        } catch (e: Exception) {
            e.printStackTrace()
            messageHelper.showMessage(R.string.unable_load_file)
            m3uImported.value = false
        }

    }

}
