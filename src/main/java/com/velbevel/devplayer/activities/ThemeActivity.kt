/*
 * Shows a theme chooser: the saved "themes" preference checks one of five radio buttons, then a
 * group listener is attached, the first four buttons get focus-scaling listeners, and the ad
 * containers are handed to loadAds.
 */
package com.velbevel.devplayer.activities

import dragon.xtreamplayer.R
import s3.ThemeBinding
import utils.FocusScaleListener
import t3.ActivityClickListener
import t3.BaseActivity
import t3.ThemeCheckedChangeListener
import w3.AppPreferences
import extensions.ViewUtils

class ThemeActivity : BaseActivity<ThemeBinding>(ThemeBindingInflater) {

    override fun onActivityStart() = Unit

    override fun onActivityStop() = Unit

    override fun setupViews() = with(requireBinding()) {
        includeAppBar
            .apply {
                tvTitle.text = getString(R.string.app_themes)
                buttonUpgradeToPro.setOnClickListener(ActivityClickListener(7, this@ThemeActivity))
            }

        // Restoring the saved choice before the change listener is attached keeps that initial
        // check from reaching ThemeCheckedChangeListener.
        initializeRadioGroup()

        radioGroup.setOnCheckedChangeListener(ThemeCheckedChangeListener(this@ThemeActivity))
        radioTheme1.onFocusChangeListener =
            FocusScaleListener(radioTheme1, 1.09f, null)
        radioTheme2.onFocusChangeListener =
            FocusScaleListener(radioTheme2, 1.09f, null)
        radioTheme3.onFocusChangeListener =
            FocusScaleListener(radioTheme3, 1.09f, null)
        radioTheme4.onFocusChangeListener =
            FocusScaleListener(radioTheme4, 1.09f, null)
        loadAds(rlAds, rlAds2)
        ViewUtils.updateVisibility(radioTheme5, true)

    }

    private fun initializeRadioGroup() = with(requireBinding()) {
        // A missing preference or a null sharedPreferences gives 4, which checks radioTheme4; any
        // value outside 2..5, such as 0 or 1, falls to radioTheme1.
        when (AppPreferences.sharedPreferences?.getInt("themes", 4) ?: 4) {
            2 -> radioTheme2.isChecked = true
            3 -> radioTheme3.isChecked = true
            4 -> radioTheme4.isChecked = true
            5 -> radioTheme5.isChecked = true
            else -> radioTheme1.isChecked = true
        }
    }

}
