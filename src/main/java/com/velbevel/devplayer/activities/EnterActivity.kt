/*
 * Hosts StartFragment in fragmentContainer. On devices that DeviceUtils does not treat as tablets,
 * it recreates itself on handled configuration changes and sets both system bar colours to the
 * theme colour on resume.
 */
package com.velbevel.devplayer.activities

import android.content.res.Configuration
import android.os.Bundle
import app.home.StartFragment
import dragon.xtreamplayer.R
import utils.DeviceUtils
import utils.WindowUtils
import ui.BaseActivity

class EnterActivity : BaseActivity() {


    /**
     * Android calls this only for changes the activity declares it handles. On non-tablets
     * recreate() rebuilds the whole activity instead.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!DeviceUtils.isTablet(this)) {
            recreate()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initUi()
        WindowUtils.setupWindow(this)

        setContentView(R.layout.activity_enter)
        val startFragment = StartFragment()
        val transaction = supportFragmentManager.beginTransaction()
        // StartFragment replaces what fragmentContainer holds in every onCreate call, so a copy
        // restored after recreate() does not stay beneath it.
        transaction.replace(R.id.fragmentContainer, startFragment)
        // commit() schedules the transaction, so the fragment is not attached yet when onCreate
        // returns.
        transaction.commit()
    }

    override fun onResume() {
        super.onResume()
        if (!DeviceUtils.isTablet(this)) {
            // Any exception is printed and ignored, which leaves the bar colours as they were.
            try {
                this.window?.navigationBarColor = DeviceUtils.getThemeColor(this)
                this.window?.statusBarColor = DeviceUtils.getThemeColor(this)
            }catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
