/*
 * Device and window queries shared across screens: TV and tablet detection, theme colour,
 * orientation, login redirect, keyboard hiding, device id and cache clearing. isTv and
 * isTrailerSupported reach the app through AppActivity.getInstance() when given no context. The
 * theme colour comes from the "themes" preference that ThemeCheckedChangeListener writes.
 */
package utils

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.devplayer.activities.WelcomeActivity
import dragon.xtreamplayer.R
import stubs.Billing
import stubs.Licence
import w3.AppPreferences

fun Context.isTv() = DeviceUtils.isTv(this)

object DeviceUtils {
    private val themeColors = intArrayOf(0xFF1565C0.toInt(), 0xFF6A1B9A.toInt(), 0xFF2E7D32.toInt(), 0xFFC62828.toInt(), 0xFFEF6C00.toInt())

    // Either television UI mode or the leanback feature is enough.
    fun isTv(context: Context = AppActivity.getInstance()) =
        (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)

    fun isTvDevice(context: Context) = isTv(context)

    // Masks out the size bits, so LARGE and XLARGE both count as tablets.
    fun isTablet(context: Context) =
        context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE

    fun redirectToLogin(activity: Activity) {
        // NEW_TASK with CLEAR_TASK empties the task first, so back cannot return to the screen
        // that redirected.
        activity.startActivity(Intent(activity, WelcomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity.finish()
    }

    // A missing value (4) gives index 3. Values are clamped to 1..5, so a stored 9 gives index 4
    // and a stored 0 gives index 0.
    fun getThemeColor(context: Context) = themeColors[(AppPreferences.sharedPreferences?.getInt("themes", 4) ?: 4).coerceIn(1, 5) - 1]
    fun getTintColor(context: Context) = getThemeColor(context)
    fun getNavigationBarColor(context: Context) = Color.BLACK

    fun applyOrientation(orientation: Int, activity: Activity) {
        // A TV is forced to sensor landscape whatever orientation is passed.
        activity.requestedOrientation = if (orientation == Configuration.ORIENTATION_LANDSCAPE || isTv(activity))
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    fun isTrailerSupported(needsWebView: Boolean) =
        !needsWebView || AppActivity.getInstance().packageManager.hasSystemFeature(PackageManager.FEATURE_WEBVIEW)

    fun isPremium() = Billing.isPremium()
    fun isAllowed() = Licence.isAllowed()

    fun hideKeyboard(activity: Activity?, view: View) {
        (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // Empty string when ANDROID_ID is unavailable.
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun clearCache(context: Context, notify: Boolean) {
        // Deletes the contents, not the directories themselves. A null external cache dir or a
        // null listing is skipped.
        listOfNotNull(context.cacheDir, context.externalCacheDir).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
        if (notify) Toast.makeText(context, R.string.cache_cleared, Toast.LENGTH_SHORT).show()
    }
}
