/*
 * Hosts a speed test screen and maps a speed in Mbps onto a gauge angle. setupViews creates and
 * starts a SpeedTester, sets the app bar title and back action, and wires the test button's focus
 * and click listeners. It also places a single ad container.
 */
package com.velbevel.devplayer.activities

import android.view.LayoutInflater
import android.view.animation.RotateAnimation
import c5.SpeedTester
import dragon.xtreamplayer.R
import s3.ActivitySpeedTestBinding
import utils.ButtonFocusListener
import t3.BaseActivity
import t3.ButtonClickListener

class SpeedTestActivity : BaseActivity<ActivitySpeedTestBinding>(SpeedTestInflater) {
    var speedTester: SpeedTester? = null
    var currentSpeed: Float = 0.0f
    protected var maxSpeed: Float = 0.0f

    private var needleAnimation: RotateAnimation? = null
    private var testServers = HashSet<String>()


    /**
     * Piecewise mapping from Mbps to degrees with a different slope per band; band ends give 1 →
     * 30, 10 → 90, 30 → 150, 50 → 180, 100 → 240. For example, 20 Mbps falls in the third band: 90
     * + (20 − 10) × 3 = 120. The bands do not join exactly: 1 Mbps gives 30, but 1.5 Mbps gives 30
     * + 9 = 39.
     */
    fun speedToAngle(speedMbps: Double): Int {
        return when {
            speedMbps <= 1 -> (speedMbps * 30).toInt()
            speedMbps <= 10 -> 30 + ((speedMbps * 6).toInt())
            speedMbps <= 30 -> 90 + ((speedMbps - 10) * 3).toInt()
            speedMbps <= 50 -> 150 + ((speedMbps - 30) * 1.5).toInt()
            speedMbps <= 100 -> 180 + ((speedMbps - 50) * 1.2).toInt()
            else -> 0
        }
    }

    override fun setupListeners() {}
    override fun observeViewModel() {}

    override fun setupViews() {
        // Reset to a new empty set each time setupViews runs.
        testServers = HashSet<String>()
        speedTester = SpeedTester()
        // The tester is started while the screen is being set up, before the test button is
        // pressed.
        speedTester?.start()
        with(binding.includeAppBar) {
            titleTxt.text = getString(R.string.speed_test)
            back.setOnClickListener { onBackPressed() }
        }
        binding.testButton.setOnFocusChangeListener(ButtonFocusListener(binding.testButton, this, false))
        binding.testButton.setOnClickListener(ButtonClickListener(0, binding, this))
        // Only the first ad container is used; the second slot is passed as null.
        setupAdsAppLovin(binding.rlAds, null)

    }

    companion object {
        const val DEFAULT_VALUE = 0

        // ViewBinding Inflater
        private object SpeedTestInflater :
            (LayoutInflater) -> ActivitySpeedTestBinding {
            override fun invoke(inflater: LayoutInflater): ActivitySpeedTestBinding {
                return ActivitySpeedTestBinding.inflate(inflater)
            }
        }
    }
}
