/*
 * Hosts M3uLogFragment in the fragment container. On non-TV devices it hides the system UI on
 * every resume and recreates itself when the configuration changes.
 */
package com.velbevel.devplayer.activities

import android.content.res.Configuration
import dragon.xtreamplayer.R
import s3.ActivityEnterBinding
import utils.DeviceUtils
import t3.BaseActivity as BaseBindingActivity
import app.home.M3uLogFragment

class M3uLogActivity : BaseBindingActivity<ActivityEnterBinding>(ActivityEnterBinding::inflate) {

    override fun observeData() {

    }

    override fun onResume() {
        super.onResume()
        if (!DeviceUtils.isTv(this)) {
            this.hideSystemUi()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!DeviceUtils.isTv(this)) {
            // Recreating rebuilds the layout and fragment for the new configuration; TV devices
            // keep the current instance.
            this.recreate()
        }
    }

    override fun initialize() {
        val m3uLogFragment = M3uLogFragment()
        val transaction = supportFragmentManager.beginTransaction()
        // The replace is committed without a back-stack entry, so Back leaves the activity instead
        // of removing the fragment.
        transaction.replace(R.id.fragmentContainer, m3uLogFragment)
        transaction.commit()
    }

    override fun setupListeners() {

    }

}
