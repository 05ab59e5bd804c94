/*
 * Shows an about screen with a back button, contact icons that open external links, and a version
 * label. The base activity gets its binding inflater from the companion object. setupListeners
 * wires the clicks and sets which icons are visible, and initData fills in the version text.
 * observeViewModel is empty because nothing is observed.
 */
package com.velbevel.devplayer.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import androidx.core.view.isVisible
import dragon.xtreamplayer.R
import s3.AboutBinding
import t3.BaseActivity

class AboutActivity : BaseActivity<AboutBinding>(Inflater) {
    override fun setupListeners() {
        binding.appBar.backButton.setOnClickListener {
            finish()
        }

        binding.ivYoutube.setOnClickListener {
            val launchIntent: Intent = packageManager.getLaunchIntentForPackage("com.google.android.youtube")!!
            val channelIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"))
            // The two intents launch as one stack: the YouTube app starts first and the channel
            // view opens on top of it.
            startActivities(arrayOf(launchIntent, channelIntent))
        }

        binding.ivGram.isVisible=false

        binding.ivWhatsApp.isVisible=true

        binding.ivTele.isVisible=false

        binding.ivSkype.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://skype.link/example-contact"))
            startActivity(intent)
        }


        binding.ivTele.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/exampleapp"))
            startActivity(intent)
        }

        binding.ivWhatsApp.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/10000000000"))
            startActivity(intent)
        }

    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // The label is the localized version string followed by a fixed suffix.
        binding.tvAppVersion.text = getString(R.string.version) + "-1.5"
    }

    companion object {
        const val REQUEST_CODE:Int = 0
        private val Inflater: (LayoutInflater) -> AboutBinding = AboutBinding::inflate
    }

    override fun observeViewModel() {
    }
}
