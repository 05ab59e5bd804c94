/*
 * Shows a splash screen for two seconds, then opens DashboardActivity on TV devices or
 * ImportActivity otherwise. onCreate goes full screen, works out whether a biometric check
 * applies, and posts the delayed navigation on a main-looper handler that onDestroy clears.
 * onResume reapplies the locale and clears the cache unless the preference turns that off. Before
 * navigating, checkAndNavigate compares the stored date with today. When the dates differ and the
 * network is available, it resets the stored API status flags.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.view.WindowManager
import androidx.biometric.BiometricManager
import dragon.xtreamplayer.R
import s3.ActivitySplashBinding
import utils.LocaleUtils
import s4.clearCache
import s4.hideSystemUi
import s4.isNetworkAvailable
import utils.isTv as isTvDevice
import ui.BaseActivity as BaseAppActivity
import w3.AppPreferences
import extensions.hide as setHidden
import extensions.show as setShown
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs

class SplashActivity : BaseAppActivity() {
    private lateinit var binding: ActivitySplashBinding

    /**
     * Becomes true only when app lock, fingerprint lock and login preferences are all true and the
     * device reports it can authenticate.
     */
    private var requiresFingerprint = false

    private val handler = Handler(Looper.getMainLooper())

    /** On Create */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Hide system UI for full-screen experience
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Allow the window to extend outside the screen bounds
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        hideSystemUi(this)
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        isBusy = false

        with(binding) {
            // Set app name
            companyName.setShown(true)
            textDevBy.setShown(true)
            companyName.text = getString(R.string.velbevel)
            tvPre.setHidden(true)
        }

        // Determine if fingerprint is required
        val appLock = AppPreferences.prefs?.getBoolean(
            "lockLol", true
        ) ?: true
        // Missing preferences default app lock to true but fingerprint and login to false, so with
        // nothing stored no biometric check is set.
        val fingerpint = AppPreferences.prefs?.getBoolean(
            "appFingerprintLock", false
        ) ?: false
        val userLogin = AppPreferences.prefs?.getBoolean(
            "userLogin", false
        ) ?: false

        if (appLock && fingerpint && userLogin) {
            // Any result other than BIOMETRIC_SUCCESS, such as no hardware or nothing enrolled,
            // leaves requiresFingerprint false.
            if (BiometricManager.from(this)
                    .canAuthenticate()==BiometricManager.BIOMETRIC_SUCCESS
            ) requiresFingerprint = true
        }

        // Delayed navigation, dropped in onDestroy when the screen is left before it runs
        handler.postDelayed(
            {
                checkAndNavigate()
            }, 2000
        )
    }

    override fun onDestroy() {
        // Passing null removes every pending callback and message, so the delayed checkAndNavigate
        // cannot start an activity or finish this one after it is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The locale is reapplied on every resume, not only at creation.
        LocaleUtils.applyLocale(this)

        // Clear cache
        val isClearCache =
            AppPreferences.prefs?.getBoolean("isAutoClearCache", true) ?: true

        // Cache clearing defaults to on when the preference has never been written.
        if (isClearCache) {
            clearCache(this, false)
        }
    }

    /** Check the date for API status reset, then navigate */
    private fun checkAndNavigate() {
        val autoUpdate = AppPreferences.prefs?.getBoolean(
            "autoDataUpdateEnable",
            true
        ) ?: true

        if (autoUpdate) {
            // A stored value that does not parse as yyyy-MM-dd throws. The catch only logs it, so
            // totalDay stays 0 and nothing is reset.
            val pastDate = AppPreferences.prefs?.getString("date", "") ?: ""
            val currentDate = Calendar.getInstance()
            // Today is truncated to midnight to line up with the parsed stored date, which also
            // has no time part. A date stored yesterday then gives 86400000 / DAY_IN_MILLIS = 1.
            currentDate[Calendar.HOUR_OF_DAY] = 0
            currentDate[Calendar.MINUTE] = 0
            currentDate[Calendar.SECOND] = 0
            currentDate[Calendar.MILLISECOND] = 0
            val currentDateTime = currentDate.time
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            var totalDay = 0L

            try {
                val previousDate = dateFormat.parse(pastDate)
                // abs treats a stored date in the future like one in the past, so any stored date
                // other than today can trigger the reset.
                totalDay =
                    abs((currentDateTime.time - previousDate.time) / DateUtils.DAY_IN_MILLIS)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (totalDay > 0) {
                // Flags are reset only when a network is available. Offline they keep their
                // values, and because the stored date is not changed here, the same comparison
                // repeats on the next launch.
                if (isNetworkAvailable(true)) {
                    AppPreferences.putBoolean(
                        "movieCategoryApiStatus",
                        false
                    )
                    AppPreferences.putBoolean(
                        "movieDataApiStatus",
                        false
                    )
                    AppPreferences.putBoolean(
                        "seriesCategoryApiStatus",
                        false
                    )
                    AppPreferences.putBoolean(
                        "seriesDataApiStatus",
                        false
                    )
                    AppPreferences.putBoolean("backdropApiStatus", false)
                    AppPreferences.putBoolean(
                        "liveCategoryApiStatus",
                        false
                    )
                    AppPreferences.putBoolean(
                        "liveDataApiStatus",
                        false
                    )
                    AppPreferences.putBoolean("epg_api_status", false)
                }
            }
        }

        // Navigate after checks
        startActivity(
            Intent(
                this@SplashActivity,
                if (isTvDevice()) DashboardActivity::class.java else ImportActivity::class.java
            )
        )
        // Finishing removes the splash from the back stack, so pressing back from the next screen
        // does not return here.
        finish()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
