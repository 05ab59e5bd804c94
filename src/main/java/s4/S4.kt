/*
 * Shortcuts to shared helpers: building a toast from a millisecond duration, a task that shows a
 * refresh toast, and one-line wrappers around the device, window, network, language and
 * confirmation utilities.
 */
package s4

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import dragon.xtreamplayer.R
import utils.AppUtils
import utils.DeviceUtils
import utils.WindowUtils
import w3.AppPreferences

object ToastHelper {
    /**
     * Durations above 2000 become LENGTH_LONG, so 3000 gives a long toast and 2000 a short one.
     */
    fun make(duration: Int, type: Int, context: Context, text: String): Toast =
        Toast.makeText(context, text, if (duration > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
    fun makeText(duration: Int, type: Int, context: Context, text: String) = make(duration, type, context, text)
    fun create(duration: Int, type: Int, context: Context, text: String) = make(duration, type, context, text)
}

class ToastTask(private val duration: Int, private val activity: Activity) : Runnable {
    /**
     * Shows the Refreshed text; toasts need the UI thread, e.g. via runOnUiThread.
     */
    override fun run() = ToastHelper.make(duration, 1, activity, activity.getString(R.string.Refreshed)).show()
}

fun clearCache(context: Context, notify: Boolean) = DeviceUtils.clearCache(context, notify)
fun hideSystemUi(activity: Activity) = WindowUtils.hideSystemUi(activity)
fun isNetworkAvailable(any: Boolean) = AppUtils.isNetworkConnected()
/**
 * True when the language of the first configured locale equals the stored language, which defaults
 * to en when none is stored.
 */
fun isLanguageApplied(context: Context) =
    context.resources.configuration.locales[0].language == AppPreferences.getString("language", "en")
/**
 * The listener is called with a null dialog and BUTTON_POSITIVE, so it must not use the dialog
 * argument.
 */
fun Activity.showConfirmDialog(title: String, message: String, listener: DialogInterface.OnClickListener) =
    AppUtils.confirm(this, title, message) { listener.onClick(null, DialogInterface.BUTTON_POSITIVE) }
