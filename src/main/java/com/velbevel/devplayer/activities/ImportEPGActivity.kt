/*
 * Downloads and saves the TV guide after the catalogue import. initialize switches the shared
 * import layout to the EPG section and starts refreshEpg in the view model's scope. epgSaving
 * relabels the screen while the data is saved, and epgLoaded stores the load date and opens the
 * dashboard.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.viewModelScope
import com.velbevel.devplayer.viewmodels.ImportViewModel
import dragon.xtreamplayer.R
import kotlinx.coroutines.launch
import s3.ActivityImportBinding
import utils.AppInfoProvider
import w3.AppPreferences
import t3.BaseM3uActivity as BaseTvGuideActivity

class ImportEPGActivity : BaseTvGuideActivity<ActivityImportBinding>(ActivityImportBinding::inflate) {

    val viewModel: ImportViewModel by viewModels()

    override fun observeData() {

        // Any emission, whatever its value, stores today's date under "epgLoadDate" and leaves for
        // the dashboard.
        viewModel.epgLoaded.observe(this) {
            val loadDate = AppInfoProvider.getCurrentDate()
            AppPreferences.editor?.apply {
                putString("epgLoadDate", loadDate).apply()
            }
            startActivity(Intent(this@ImportEPGActivity, DashboardActivity::class.java))
            finish()
        }
        viewModel.epgSaving.observe(this) {
            binding.headerView?.visibility = View.GONE
            binding.tvEpgStatus.text = getString(R.string.saving)
            binding.tvMessage.text =
                getString(R.string.now) + " " + getString(R.string.epg) + " " + getString(R.string.saving) + " \n" + getString(
                    R.string.please_wait
                )
        }
    }

    override fun setupListeners() {

    }

    override fun initialize() {
        binding.tvMessage.text = resources.getString(R.string.downloading_tv_guide)
        binding.headerView?.visibility = View.GONE
        binding.tvEpgStatus.text = getString(R.string.updating)
        binding.tvMessage.text =
            getString(R.string.now_update) + " " + getString(R.string.epg) + ". \n" + getString(R.string.please_wait)

        // The observers are attached before refreshEpg is launched below.
        observeData()
        binding.layoutContent.visibility = View.GONE
        binding.layoutEpg.visibility = View.VISIBLE

        // Launched in viewModelScope, so the refresh's lifetime is bound to the view model rather
        // than to this activity.
        viewModel.viewModelScope.launch { viewModel.refreshEpg() }

    }
}
