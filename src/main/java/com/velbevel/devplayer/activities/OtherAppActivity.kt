/*
 * Screen with three install entries, each given its own click listener bound to this activity,
 * plus an app bar title and menu listener. Ads are reloaded each time the screen resumes.
 */
package com.velbevel.devplayer.activities

import dragon.xtreamplayer.R
import s3.ActivityOtherAppBinding
import t3.ActionClickListener
import t3.BaseActivity
import t3.ButtonClickListener
import t3.IndexedClickListener
import ui.ViewClickListener

class OtherAppActivity : BaseActivity<ActivityOtherAppBinding>(ActivityOtherAppBinding::inflate) {

    /**
     * Application ids kept as plain strings.
     */
    val zeusTvPackage = "com.example.zeustvmax"
    val ndPlayerPackage = "com.example.ndplayer"
    val diaryPackage = "com.example.personaldiary"

    override fun initViews() {
        binding.tvInstallXtreamPlayer.setOnClickListener(ActionClickListener(6, this))

        binding.tvInstallMediaPlayer.setOnClickListener(ViewClickListener(5, this))

        binding.tvInstallDiary.setOnClickListener(ButtonClickListener(5, this))

    }

    override fun observeViewModel() {

    }

    override fun setupAppBar() {
        binding.includeAppBar.imgMenu.setOnClickListener(
            IndexedClickListener(
                6,
                this
            )
        )
        binding.includeAppBar.txtTitle.text = getString(R.string.other_application)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only on first start, so ads refresh after returning from
        // another screen.
        loadAds(binding.rlAds, binding.rlAds2)
    }
}
