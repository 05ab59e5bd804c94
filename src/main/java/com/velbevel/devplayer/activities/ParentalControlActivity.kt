/*
 * Guards the parental control screen with a PIN dialog and, where allowed, a fingerprint prompt,
 * and only builds the category tabs after the PIN dialog confirms. setupAppBar opens the lock
 * dialog first: confirming calls setupTabs and cancelling runs the back logic. The fingerprint
 * prompt is shown only when both lock preferences allow it, the device is not a TV and biometrics
 * report success. On back, the activity returns RESULT_OK when
 * ParentalCategoryFragment.finishWithResult is set.
 */
package com.velbevel.devplayer.activities

import android.app.Dialog
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import dragon.xtreamplayer.R
import s3.ActivityParentalControlBinding
import utils.AppUtils
import utils.DeviceUtils
import t3.ActivityClickListener
import t3.BiometricAuthCallback
import t3.BaseActivity as ParentalControlBaseActivity
import u3.ViewPagerAdapter
import w3.AppPreferences
import w3.ParentalControlDataBase
import app.home.ParentalCategoryFragment
import app.home.ParentalUpdateFragment
import z3.DialogCallback

class ParentalControlActivity :
    ParentalControlBaseActivity<ActivityParentalControlBinding>(ActivityParentalControlBinding::inflate) {

    var parentalControlDataBase = ParentalControlDataBase()
    var canUseBiometric: Boolean = false

    /**
     * Holds the dialog returned by showParentalLockDialog.
     */
    var lockDialog: Dialog? = null

    override fun setupAppBar() {
        binding.includeAppBar.txtTitle.text = getString(R.string.parental_control)

        binding.includeAppBar.imgMenu.setOnClickListener(
            ActivityClickListener(
                6,
                this
            )
        )

        lockDialog = AppUtils.showParentalLockDialog(
            this, parentalControlDataBase,
            parentalControlDataBase.getPin(),
            object : DialogCallback {
                override fun onConfirm() {
                    setupTabs()
                }

                override fun onCancel() {
                    onBackPressed()
                }
            })

        // A null preferences object or a missing key both count as enabled, because null != false
        // is true and the default is true.
        if (AppPreferences.preferences?.getBoolean("parentalFingerprintLock", true) != false) {
            if (AppPreferences.preferences?.getBoolean("lockLol", true) != false && !DeviceUtils.isTv(
                    this
                )
            ) {
                val mBiometricManager = BiometricManager.from(this)
                canUseBiometric =
                    when (mBiometricManager.canAuthenticate()) {
                        BiometricManager.BIOMETRIC_SUCCESS -> true
                        else -> false
                    }

                // The main executor makes the authentication callback run on the UI thread.
                val executor = ContextCompat.getMainExecutor(this)
                val mBiometricPrompt = BiometricPrompt(this, executor, BiometricAuthCallback(this))
                val promptInfo = BiometricPrompt.PromptInfo.Builder()
                    .apply {
                        setTitle(getString(R.string.scan_your_fingerprint))
                        setDescription(getString(R.string.fingerprint_unlock))
                        // A negative button is required when device credentials are not allowed,
                        // otherwise build() throws.
                        setNegativeButtonText(getString(R.string.use_pin))
                    }.build()
                if (canUseBiometric) {
                    mBiometricPrompt.authenticate(promptInfo)
                }

            }
        }
    }

    /**
     * Runs only after the PIN dialog confirms. Each call sets a new adapter with freshly created
     * fragments.
     */
    fun setupTabs() {
        val adapter = ViewPagerAdapter(supportFragmentManager)

        adapter.addFragment(
            ParentalCategoryFragment.newInstance("movie"),
            getString(R.string.movies)
        )
        adapter.addFragment(
            ParentalCategoryFragment.newInstance("series"),
            getString(R.string.series)
        )
        // Shown unless the preference is explicitly true, so there are four tabs by default and
        // three when live TV is hidden.
        if (AppPreferences.preferences?.getBoolean("hideLiveTv", false) != true) {
            adapter.addFragment(
                ParentalCategoryFragment.newInstance("live"),
                getString(R.string.live)
            )
        }
        adapter.addFragment(
            ParentalUpdateFragment(),
            getString(R.string.update)
        )

        binding.viewPager.adapter = adapter
        // Tab labels are the titles passed to addFragment.
        binding.tabLayout.setupWithViewPager(binding.viewPager)

    }

    override fun initViews() {}

    override fun observeViewModel() {}

    override fun onResume() {
        super.onResume()
        loadAds(binding.rlAds, binding.rlAds2)
    }

    override fun onBackPressed() {
        // A static flag on the fragment, so any ParentalCategoryFragment instance can make back
        // report RESULT_OK to the caller.
        if (ParentalCategoryFragment.finishWithResult) {
            setResult(RESULT_OK)
            finish()
        } else {
            super.onBackPressed()
        }
    }
}
