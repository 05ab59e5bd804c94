/*
 * Entry screen offering three ways in: the login, playlist and local media screens, each opened
 * with a plain startActivity. It also has a shortcut to the system VPN settings. Nothing is stored
 * here, and the screen stays on the back stack beneath whatever it opens.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import com.velbevel.ndplayer.activities.MainActivity

/** Where a user with no stored login lands: Xtream login, playlist URL, local media. */
class WelcomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = WelcomeBindingInflater(layoutInflater)
        setContentView(binding.root)
        binding.tvLoginWithXtreamCodeApi.setOnClickListener { startActivity(Intent(this, EnterActivity::class.java)) }
        binding.tvLoadYourPlaylistUrl.setOnClickListener { startActivity(Intent(this, M3uLogActivity::class.java)) }
        binding.tvLocalMedia.setOnClickListener { startActivity(Intent(this, MainActivity::class.java)) }
        // An implicit intent to the system VPN settings, outside the app.
        binding.buttonVpn.setOnClickListener { startActivity(Intent(Settings.ACTION_VPN_SETTINGS)) }
    }
}
