/*
 * Shows either the permission panels or the media tabs, using the binding that
 * ActivityMainInflater builds. On every start it checks DeviceUtils.isAllowed and either shows
 * content or launches Check123Activity and closes. When PermissionHelper reports access,
 * showMainContent hides the permission panels, shows the navigation bar and counts the call in
 * AppPreferences, which may open a rate dialog. It then loads the tab that MediaTab.selected
 * names. The tab clicks and loadTabFragment share MediaTab.selected, replace the container with a
 * MediaListFragment carrying a "type" argument, and call updateTabState to restyle both tabs.
 */
package com.velbevel.ndplayer.activities

import android.app.Dialog
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import t3.BaseActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.velbevel.devplayer.activities.Check123Activity
import databinding.ActivityMainBinding
import dragon.xtreamplayer.R
import fragments.MediaListFragment
import w3.AppPreferences
import utils.ButtonFocusListener
import utils.DeviceUtils
import dialogs.DialogManager
import utils.PermissionHelper

/**
 * Shows either the permission panels or the media tabs. The code pairs MediaTab.selected value 0
 * with the video tab and value 1 with the audio tab.
 */
class MainActivity : BaseActivity<ActivityMainBinding>(ActivityMainInflater) {
    /**
     * This is registered as a field initializer because the Activity Result API requires
     * registration before the activity is started. The callback ignores the granted map and reruns
     * showMainContent, which checks access again itself.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { showMainContent() }

    /** The rate dialog shown last; a new one is made only when it is not showing. */
    private var rateDialog: Dialog? = null

    companion object {
        const val DEFAULT_TAB = 0
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // This is the same orientation call that onResume makes, so the orientation is reapplied
        // after any configuration change.
        DeviceUtils.applyOrientation(newConfig.orientation, this@MainActivity)
    }
    override fun setupViews() {

    }

    override fun setupData() {

    }

    override fun setClickListeners() {
        binding.navigation.videoView.setOnClickListener {
            // The early return avoids replacing the fragment, and replaying its animation, when
            // the tab is already shown.
            if(MediaTab.selected == 0)return@setOnClickListener
            MediaTab.selected = 0
            binding.navigation.ivAudio.setImageResource(R.drawable.ic_audio_unselected)
            binding.navigation.ivVideo.setImageResource(R.drawable.ic_video_selected)
            val fragment = MediaListFragment()
            val bundle = Bundle()
            bundle.putString("type", "type_video")
            fragment.arguments = bundle
            // A new fragment is built on every switch. The "type" string is the only difference
            // between the video and audio fragments.
            replaceFragment(fragment)
            // updateTabState sets the icons again and also updates the text colors and
            // backgrounds.
            updateTabState(true, false)
        }

        binding.navigation.audioView.setOnClickListener {
            // This mirrors the video click, with value 1 meaning audio.
            if(MediaTab.selected == 1)return@setOnClickListener
            MediaTab.selected = 1
            binding.navigation.ivAudio.setImageResource(R.drawable.ic_audio_selected)
            binding.navigation.ivVideo.setImageResource(R.drawable.ic_video_unselected)
            val fragment = MediaListFragment()
            val bundle = Bundle()
            bundle.putString("type", "type_audio")
            fragment.arguments = bundle
            replaceFragment(fragment)
            updateTabState(false, true)
        }

        binding.buttonGrant.setOnClickListener {
            // All three callbacks are empty. Any follow-up here can only come through
            // permissionLauncher's callback, which reruns showMainContent.
            PermissionHelper.requestPermissions(
                activity = this@MainActivity,
                launcher = permissionLauncher,
                onAllGranted = {},
                onDenied = {},
                onPermanentlyDenied = {}
            )
        }

        binding.buttonOk.setOnClickListener {
            PermissionHelper.handleOkClick(
                activity = this@MainActivity,
                launcher = permissionLauncher,
                onLaunchSettings = {
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
                }
            )
        }
    }

    // Re-apply the current orientation
    override fun onResume() {
        super.onResume()
        // onResume has no Configuration argument, so the orientation is read from the current
        // resources.
        val currentOrientation = this@MainActivity.resources.configuration.orientation
        DeviceUtils.applyOrientation(currentOrientation, this@MainActivity)
    }

    override fun onStart() {
        super.onStart()
        // Check on every start
        if (DeviceUtils.isAllowed()) {
            showMainContent()
        }
        else {
            startActivity(
                Intent(
                    this@MainActivity,
                    Check123Activity::class.java
                )
            )
            // Finishing keeps this activity off the back stack once the other activity is
            // launched.
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Legacy permission results are forwarded to the helper together with the launcher.
        PermissionHelper.handleResult(requestCode, permissions, grantResults, this@MainActivity, permissionLauncher)
    }


    fun replaceFragment(fragment: Fragment) {
        // replace removes any fragment already in the container. The enter and exit animations are
        // set, and the pop animations are 0, meaning none. commit() throws IllegalStateException
        // if it is called after the state has been saved.
        supportFragmentManager.beginTransaction().setCustomAnimations(
            R.anim.slide_to_right,
            R.anim.slide_from_right,
            0,
            0
        ).replace(R.id.container, fragment).commit()
    }

    // Show Main Content
    fun showMainContent() {
        // When access is missing nothing here changes, so the permission panels keep whatever
        // visibility they already have.
        if (PermissionHelper.isGranted(this)) {
            binding.llPermissionRequired.visibility = View.GONE
            binding.llSettingPermission.visibility = View.GONE
            binding.navigation.root.visibility = View.VISIBLE

            // A missing preferences object or key both read as 0.
            val rateUsCount = AppPreferences.sharedPreferences?.getInt("RateUsCount", 0) ?: 0


            // The dialog appears from 81 upward, unless the one shown before is still open. A
            // stored 80 shows nothing and writes 81, and the next call shows it.
            if (rateUsCount > 80 && rateDialog?.isShowing != true) {
                // The dialog is stored before it is shown so that later calls can see isShowing.
                val dialog = Dialog(this).also { rateDialog = it }
                val windowAttributes: WindowManager.LayoutParams? = dialog.window?.attributes
                windowAttributes?.windowAnimations =
                    R.style.DialogAnimationBottomToTop
                // The platform requires the window feature to be requested before setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.app_rateus_alert)
                dialog.setCanceledOnTouchOutside(false)

                // If the dialog has no window, it is still stored in rateDialog but never shown.
                if (dialog.window != null) {
                    val okButton = dialog.findViewById<Button>(R.id.buttonPositive)
                    okButton?.text = getString(R.string.ok)
                    // The app_rateus_alert layout must contain buttonPositive and buttonNegative,
                    // or the !! operators throw.
                    okButton!!.setOnClickListener {
                        rateUs(dialog)
                    }

                    val noButton = dialog.findViewById<Button>(R.id.buttonNegative)
                    noButton!!.setOnClickListener {
                        dialog.dismiss()
                    }
                    okButton.onFocusChangeListener =
                        ButtonFocusListener(okButton, this, false)
                    noButton.onFocusChangeListener =
                        ButtonFocusListener(noButton, this, false)
                    // A transparent window background lets only the layout's own drawing show.
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog.show()
                }
            }


            // The counter is written after the dialog decision and keeps rising without a cap. For
            // example, a stored 0 writes 1, and from 81 on every call shows the dialog unless one
            // is still open. apply() saves asynchronously.
            rateUsCount.plus(1).also {
                AppPreferences.editor?.putInt("RateUsCount", it)
                AppPreferences.editor?.apply()
            }
            // This runs on every granted call, so each start replaces the current fragment with a
            // new one.
            loadTabFragment()
        }
    }


    fun loadTabFragment() {
        // Values other than 0 and 1 match no branch, so nothing is loaded and the container keeps
        // its contents.
        when (MediaTab.selected) {
            0->{
                MediaTab.selected = 0
                binding.navigation.ivAudio.setImageResource(R.drawable.ic_audio_unselected)
                binding.navigation.ivVideo.setImageResource(R.drawable.ic_video_selected)

                val fragment = MediaListFragment()
                fragment.arguments = Bundle().apply { putString("type", "type_video") }
                replaceFragment(fragment)
                updateTabState(true, false)
            }

            1-> {
                MediaTab.selected = 1
                binding.navigation.ivAudio.setImageResource(R.drawable.ic_audio_selected)
                binding.navigation.ivVideo.setImageResource(R.drawable.ic_video_unselected)

                val fragment = MediaListFragment()
                fragment.arguments = Bundle().apply { putString("type", "type_audio") }
                replaceFragment(fragment)
                updateTabState(false, true)
            }
        }
    }

    /**
     * The callers pass opposite flags. For example, (true, false) gives video white text and its
     * left solid background, while audio gets accent-colored text and the plain right background.
     */
    fun updateTabState(isVideo: Boolean, isAudio: Boolean) {
        val selectedColor = ContextCompat.getColor(this@MainActivity, R.color.colorWhite)
        val unselectedColor = ContextCompat.getColor(this@MainActivity, R.color.colorAccent)

        binding.navigation.ivVideo.apply {
            setImageDrawable(ContextCompat.getDrawable(this@MainActivity, if (isVideo) R.drawable.ic_video_selected else R.drawable.ic_video_unselected))
        }

        binding.navigation.ivAudio.apply {
            setImageDrawable(ContextCompat.getDrawable(this@MainActivity, if (isAudio) R.drawable.ic_audio_selected else R.drawable.ic_audio_unselected))
        }
        binding.navigation.tvAudio.setTextColor(if (isAudio) selectedColor else unselectedColor)
        binding.navigation.tvVideo.setTextColor(if (isVideo) selectedColor else unselectedColor)

        // Update backgrounds
        binding.navigation.videoView.background = ContextCompat.getDrawable(this@MainActivity, if (isVideo) R.drawable.shape_drawer_left_sold else R.drawable.shape_drawer_left)
        binding.navigation.audioView.background = ContextCompat.getDrawable(this@MainActivity, if (isAudio) R.drawable.shape_drawer_right_sold else R.drawable.shape_drawer_right)
    }



    // rateUs
    private fun rateUs(dialog: Dialog) {
        DialogManager.rateUs(this@MainActivity, dialog)
    }

}
