/*
 * Displays the account details saved in app preferences, plus this device's identifier, and lets
 * the user refresh them. initData fills the screen once. The refresh button and every emission of
 * the view model's refresh signal reread the preferences through loadAccountInfo, and the button
 * also asks the view model to reload logs. The view model's progress flag shows or hides a loading
 * overlay, and ads load again on every resume.
 */
package com.velbevel.devplayer.activities

import android.view.LayoutInflater
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import com.velbevel.devplayer.viewmodels.LogViewModel
import dragon.xtreamplayer.R
import s3.AccountInfoBinding
import utils.ButtonFocusListener
import utils.DeviceUtils
import utils.LoadingHelper
import t3.BaseActivity as BindingActivity
import w3.AppPreferences as Prefs

class AccountInfoActivity : BindingActivity<AccountInfoBinding>(Inflater) {
    private val viewModel: LogViewModel by viewModels()

    override fun setupListeners() {
        binding.appBar.apply {
            title.text = getString(R.string.account_info)
            backButton.setOnClickListener { finish() }
        }

        // includedButton and its buttons are nullable binding members, so each access is guarded
        // and nothing is wired when they are absent from the layout.
        binding.includedButton?.apply {
            refreshButton?.text = getString(R.string.refresh)
            backButton?.text = getString(R.string.back)

            // Setup back button click listener
            backButton?.setOnClickListener { finish() }

            // Setup refresh button click listener
            refreshButton?.setOnClickListener {
                loadAccountInfo()
                // Log loading runs in the view model's own scope, so it outlives this click and is
                // cancelled with the view model rather than with the activity.
                viewModel.viewModelScope.launch { viewModel.loadLogs(true) }
            }
            refreshButton?.onFocusChangeListener = ButtonFocusListener(refreshButton, this@AccountInfoActivity,false)
            backButton?.onFocusChangeListener = ButtonFocusListener(backButton, this@AccountInfoActivity,false)
        }
    }

    override fun observeViewModel() {
        viewModel.progress.observe(this, Observer { isProgressbarShow ->
            if (isProgressbarShow) LoadingHelper.show(this) else LoadingHelper.hide()
        })

         // Every emitted value, whatever it holds, triggers a fresh read of the stored account
         // fields.
         viewModel.refresh.observe(this, Observer {
             loadAccountInfo()
         })
    }

    override fun onResume() {
        super.onResume()
        loadAds(binding.rlAds, binding.rlAds2)
    }

    override fun initData() {
        // Load and display account information
        loadAccountInfo()
    }

    private fun loadAccountInfo() {
        // Get account info from preferences
        val username = Prefs.prefs?.getString("username", "") ?: ""
        val status = Prefs.prefs?.getString("status", "") ?: ""
        val activeConnection = Prefs.prefs?.getString("activeconnection", "") ?: ""
        val maxConnection = Prefs.prefs?.getString("MaxConnection", "") ?: ""
        // Unlike the other fields, a missing trial flag shows "No" instead of the N/A text; only a
        // stored empty string falls through to N/A.
        val isTrail = Prefs.prefs?.getString("istrail", "No") ?: "No"
        val createdAt = Prefs.prefs?.getString("createdAt", "") ?: ""

        // Display account information
        binding.tvUsername.text = if (username.isNotEmpty()) username else getString(R.string.n_a)
        binding.tvAccountStatus.text = if (status.isNotEmpty()) status else getString(R.string.n_a)
        binding.tvActiveConnection.text = if (activeConnection.isNotEmpty()) activeConnection else getString(R.string.n_a)
        binding.tvMaxConnection.text = if (maxConnection.isNotEmpty()) maxConnection else getString(R.string.n_a)
        binding.tvIsTrail.text = if (isTrail.isNotEmpty()) isTrail else getString(R.string.n_a)
        
        // Format creation date (seconds since epoch; unparsable values fall back to 1)
        val createdAtFormatted = if(createdAt.isNotEmpty()) {
            // The stored value is in seconds; multiplying by 1000L makes the product a Long in
            // milliseconds, so "1700000000" becomes 1700000000000 without Int overflow.
            val timestamp = createdAt.toIntOrNull() ?: 1
            val date = java.util.Date(timestamp * 1000L)
            val dateFormat = java.text.SimpleDateFormat("MMMM d, yyyy", java.util.Locale.getDefault())
            dateFormat.format(date)
        } else {
            getString(R.string.n_a)
        }
        binding.tvCreatedAt.text = createdAtFormatted
        // The label whose name refers to expiry is filled with the device identifier from
        // DeviceUtils.
        val strDeviceId: String = DeviceUtils.getDeviceId(this)
        binding.tvExpriy.text = strDeviceId
    }

    companion object {
        const val REQUEST_CODE:Int = 0
        private val Inflater: (LayoutInflater) -> AccountInfoBinding = AccountInfoBinding::inflate
    }
}
