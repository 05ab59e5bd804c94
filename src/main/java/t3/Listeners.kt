/*
 * Click, dialog, result and web callbacks that route user actions on many screens back to the
 * activity or fragment they were built with. The four click listeners take an index, which picks a
 * branch of a when block, and a target typed Any, which each branch casts to the type it needs. A
 * listener built with an index and a target that do not match therefore throws ClassCastException
 * on click. The five DialogInterface listeners all end by finishing their activity.
 */
package t3

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RadioGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.biometric.BiometricPrompt
import app.home.M3uLogFragment
import com.velbevel.devplayer.activities.AddedExternalPlayerActivity
import com.velbevel.devplayer.activities.AppUpdateActivity
import com.velbevel.devplayer.activities.BackUpActivity
import com.velbevel.devplayer.activities.MultiUserActivity
import com.velbevel.devplayer.activities.OtherAppActivity
import com.velbevel.devplayer.activities.ParentalControlActivity
import com.velbevel.devplayer.activities.PlayerSelectionActivity
import com.velbevel.devplayer.activities.RecordingActivity
import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity
import com.velbevel.devplayer.activities.SpeedTestActivity
import com.velbevel.devplayer.activities.WebViewActivity
import com.velbevel.devplayer.activities.WelcomeActivity
import dragon.xtreamplayer.R
import s3.ActivitySpeedTestBinding
import storage.ExternalPlayerDatabase
import stubs.Billing
import utils.AppInfoProvider
import utils.AppUtils
import utils.DashboardState
import utils.ThemeUtils
import w3.AppPreferences

/**
 * Index 5 opens the welcome screen, 6 the store page for zeusTvPackage and 11 submits the
 * M3uLogFragment form. Index 8 clears a RecordingActivity search, and for any other target it must
 * be a WebViewActivity that starts a purchase. Every other index goes back.
 */
class ActionClickListener(private val index: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        when (index) {
            5 -> (target as Activity).startActivity(Intent(target, WelcomeActivity::class.java))
            6 -> (target as OtherAppActivity).let { AppUtils.openStore(it, it.zeusTvPackage) }
            8 -> if (target is RecordingActivity) target.clearSearch() else Billing.purchase(target as WebViewActivity)
            11 -> (target as M3uLogFragment).submitForm()
            else -> (target as Activity).onBackPressed()
        }
    }
}

/**
 * Index 2 lists external players and 3 checks for an update. Index 7 adds a player from
 * PlayerSelectionActivity or starts a purchase from any other activity, 8 leaves the recordings
 * detail view and 9 opens profiles from an M3uLogFragment. Anything else goes back.
 */
class ActivityClickListener(private val index: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        when (index) {
            2 -> (target as Activity).startActivity(Intent(target, ShowExternalPlayerListActivity::class.java))
            3 -> (target as AppUpdateActivity).checkForUpdate()
            7 -> if (target is PlayerSelectionActivity) target.startActivity(Intent(target, AddedExternalPlayerActivity::class.java))
                else Billing.purchase(target as Activity)
            8 -> (target as RecordingActivity).let {
                // Writes false where RecordingClickListener index 0 writes true. With a null
                // editor nothing is saved, but the views are still rebuilt.
                AppPreferences.editor?.putBoolean("videodetailviewtype", false)?.apply()
                it.setupSearchAndView()
                it.setupRecyclerView()
            }
            // requireContext throws if the fragment is no longer attached when the click arrives.
            9 -> (target as M3uLogFragment).startActivity(Intent(target.requireContext(), MultiUserActivity::class.java))
            else -> (target as Activity).onBackPressed()
        }
    }
}

class IndexedClickListener(private val index: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        // Conditions are tried in order, so the index checks win over the type check: index 1 on a
        // PlayerSelectionActivity shows the external player info, not the help. The empty lambdas
        // make Yes simply close the dialog.
        when {
            index == 1 -> AppUtils.confirm(target as Activity, null, target.getString(R.string.external_player_info)) {}
            index == 5 -> (target as Activity).startActivity(Intent(target, BackUpActivity::class.java).setAction("restore"))
            target is PlayerSelectionActivity -> AppUtils.confirm(target, null, target.getString(R.string.player_selection_help)) {}
            else -> (target as Activity).onBackPressed()
        }
    }
}

/**
 * Index 0 needs both arguments: activity must be a SpeedTestActivity and target its
 * ActivitySpeedTestBinding. Indexes 4 and 5 use target alone, and other indexes do nothing because
 * the when has no else.
 */
class ButtonClickListener(private val index: Int, private val target: Any, private val activity: Activity? = null) : View.OnClickListener {
    override fun onClick(v: View) {
        when (index) {
            // The URL comes from the "speedTestUrl" setting, with speed_test_url as default, and a
            // null speedTester runs no test. The callback turns 12.34 into "12.3 Mbps", formatted
            // in the default locale, so a comma may appear.
            0 -> (activity as SpeedTestActivity).let { a ->
                a.speedTester?.test(AppInfoProvider.setting("speedTestUrl", R.string.speed_test_url)) { mbps ->
                    a.currentSpeed = mbps.toFloat()
                    (target as ActivitySpeedTestBinding).tvSpeed.text = "%.1f Mbps".format(mbps)
                    target.ivNeedle.rotation = a.speedToAngle(mbps).toFloat()
                }
            }
            4 -> (target as Activity).startActivity(Intent(target, WelcomeActivity::class.java))
            5 -> (target as OtherAppActivity).let { AppUtils.openStore(it, it.diaryPackage) }
        }
    }
}

/**
 * Only RESULT_OK reloads the profiles, so a cancelled result leaves the list as it is.
 */
class ActivityResultHandler(private val index: Int, private val activity: MultiUserActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) activity.loadProfiles()
    }
}

class ThemeCheckedChangeListener(private val activity: Activity) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Unknown ids fall back to theme 1. radioTheme3 stores 3, which DeviceUtils.getThemeColor
        // turns into index 2 of its colour array.
        val theme = when (checkedId) {
            R.id.radioTheme2 -> 2
            R.id.radioTheme3 -> 3
            R.id.radioTheme4 -> 4
            R.id.radioTheme5 -> 5
            else -> 1
        }
        // Saved before ThemeUtils.apply, which recolours the status bar by reading this same
        // "themes" key through DeviceUtils.getThemeColor.
        AppPreferences.editor?.putInt("themes", theme)?.apply()
        DashboardState.needsRecreate = true
        ThemeUtils.apply(activity)
    }
}

/**
 * Only success is overridden, so failures and errors fall to the empty defaults of
 * AuthenticationCallback and the lock dialog stays up.
 */
class BiometricAuthCallback(private val activity: ParentalControlActivity) : BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        activity.lockDialog?.dismiss()
        activity.setupTabs()
    }
}

/**
 * Whichever button is pressed, the activity finishes.
 */
class CancelListener(private val index: Int, private val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = activity.finish()
}

class CancelMxListener(private val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = activity.finish()
}

/**
 * AppUtils.openStore falls back to the web store page when no market app handles the link.
 */
class InstallListener(private val activity: Activity, private val index: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        AppUtils.openStore(activity, "org.videolan.vlc")
        activity.finish()
    }
}

class InstallMxListener(private val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        AppUtils.openStore(activity, "com.mxtech.videoplayer.ad")
        activity.finish()
    }
}

/** Adds the confirmed player to the user's external players. */
class ConfirmActionListener(private val activity: Activity, private val packageName: String?, private val appName: String?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Null names are stored as empty strings. The dialog parameter is nullable because
        // AppUtils.showDialog calls onClick with a null dialog.
        ExternalPlayerDatabase().add(appName ?: "", packageName ?: "")
        activity.finish()
    }
}

/**
 * The bar stays visible while progress is below 100.
 */
class WebChromeClientImpl(private val activity: WebViewActivity) : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        activity.binding.includeProgressBar.root.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
    }
}

class WebViewClientImpl(private val activity: WebViewActivity) : WebViewClient() {
    /**
     * Hides the bar again when the page finishes, whatever progress was last reported.
     */
    override fun onPageFinished(view: WebView, url: String) {
        activity.binding.includeProgressBar.root.visibility = View.GONE
    }
}
