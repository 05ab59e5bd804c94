/*
 * Shows the activity_port layout after calling WindowUtils.hideSystemUi on this activity, and
 * holds no state of its own.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import dragon.xtreamplayer.R
import ui.BaseActivity
import utils.WindowUtils

class PortActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtils.hideSystemUi(this)
        setContentView(R.layout.activity_port)
    }
}
