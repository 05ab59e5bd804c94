/*
 * App-wide helpers grouped into singleton objects: dialogs, network and store checks, locale, app
 * info, window styling, a loading overlay, the storage permission flow, focus animations and the
 * update check. Apart from the PIN dialog, the dialog helpers funnel into AppUtils.confirm, which
 * maps its two buttons onto lambdas. Several helpers reach the application through
 * AppActivity.getInstance() instead of a passed context. The update check has two parts:
 * UpdateSource fetches the remote version string, and UpdateObserver compares it with the
 * installed version and reports to an UpdateListener.
 */
package utils

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.os.Build
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.callbacks.ParentalControlListener
import com.velbevel.devplayer.activities.AppActivity
import dragon.xtreamplayer.R
import interfaces.DialogListener
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.json.JSONObject
import w3.AppPreferences
import w3.ParentalControlDataBase
import z3.DialogCallback
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Callable

object AppUtils {
    fun isTv(context: Context) = DeviceUtils.isTv(context)
    fun isTablet(context: Context) = DeviceUtils.isTablet(context)
    fun canShowTrailer(needsWebView: Boolean) = DeviceUtils.isTrailerSupported(needsWebView)
    /**
     * Requires an exact match with "Active", which is also the default when no status is saved.
     * "active" returns false.
     */
    fun canPlay() = AppPreferences.getString("status", "Active") == "Active"
    /**
     * "7.5" gives 7.5, and an empty or non-numeric string gives 0.
     */
    fun parseRating(rating: String) = rating.toFloatOrNull() ?: 0f
    fun toRatingValue(rating: Double) = rating.toFloat()

    /**
     * False when there is no active network.
     */
    fun isNetworkConnected() =
        (AppActivity.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
    fun isConnected() = isNetworkConnected()
    fun isNetworkAvailable() = isNetworkConnected()

    /**
     * Tries the market scheme first. When no app handles it, the web store page opens instead.
     */
    fun openStore(activity: Activity, packageName: String) = try {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    } catch (e: ActivityNotFoundException) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
    }

    fun setFavouriteIcon(view: ImageView, favourite: Boolean) =
        view.setImageResource(if (favourite) R.drawable.ic_favourite_selected else R.drawable.ic_favourite_unselected)

    /**
     * Shown before it is returned, with the yes and no strings as default labels. Either button
     * runs its lambda and closes the dialog.
     */
    fun confirm(context: Context, title: String?, message: String, yes: String? = null, no: String? = null, onNo: () -> Unit = {}, onYes: () -> Unit): Dialog =
        AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(yes ?: context.getString(R.string.yes)) { _, _ -> onYes() }
            .setNegativeButton(no ?: context.getString(R.string.no)) { _, _ -> onNo() }
            .show()

    /**
     * Calls the listener with a null dialog and BUTTON_POSITIVE, and only on Yes. Listeners given
     * here must therefore accept a null dialog, as ConfirmActionListener and DeleteConfirmListener
     * do.
     */
    fun showDialog(context: Context, message: String, confirmListener: DialogInterface.OnClickListener) =
        confirm(context, context.getString(R.string.confirmation), message) { confirmListener.onClick(null, DialogInterface.BUTTON_POSITIVE) }
    fun showConfirmationDialog(context: Context, title: String, message: String, callback: DialogCallback) =
        confirm(context, title, message, onNo = callback::onCancel, onYes = callback::onConfirm)
    fun showAlertDialog(context: Context, title: String, message: String, listener: DialogListener) =
        confirm(context, title, message, onNo = listener::onNegativeClick, onYes = listener::onPositiveClick)
    /**
     * finishAffinity closes this activity and those below it in the task that share its affinity.
     */
    fun showExitDialog(activity: Activity) = confirm(activity, null, activity.getString(R.string.exit_confirmation)) { activity.finishAffinity() }
    fun exitApp(activity: Activity) = showExitDialog(activity)

    /** Asks the parental PIN; with no PIN stored yet, the one entered becomes the PIN. */
    fun showParentalLockDialog(context: Context, db: ParentalControlDataBase, pin: String, callback: DialogCallback): Dialog {
        val input = EditText(context).apply { inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD }
        // Not cancelable, so only OK or Cancel closes it, and the callback gets exactly one
        // onConfirm or onCancel.
        return AlertDialog.Builder(context).setTitle(if (pin.isEmpty()) R.string.set_pin else R.string.enter_pin).setView(input)
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { _, _ ->
                val entered = input.text.toString()
                when {
                    // With no PIN stored, 4 or more digits become the PIN, and "123" is refused.
                    // With a PIN, only an exact match passes. Every refusal shows wrong_pin and
                    // reports onCancel.
                    pin.isEmpty() && entered.length >= 4 -> { db.setPin(entered); callback.onConfirm() }
                    pin.isNotEmpty() && entered == pin -> callback.onConfirm()
                    else -> { Toast.makeText(context, R.string.wrong_pin, Toast.LENGTH_SHORT).show(); callback.onCancel() }
                }
            }
            .setNegativeButton(R.string.cancel) { _, _ -> callback.onCancel() }
            .show()
    }

    fun verifyPin(context: Context?, db: ParentalControlDataBase, pin: String, listener: ParentalControlListener) {
        // A null context returns before any dialog, so the listener gets no call at all.
        showParentalLockDialog(context ?: return, db, pin, object : DialogCallback {
            override fun onConfirm() = listener.onAccepted()
            override fun onCancel() = listener.onCancel()
        })
    }
}

object LocaleUtils {
    fun applyLocale(context: Context) {
        // The "language" preference, "en" when unset, becomes both the default locale and the
        // locale of this context's resources.
        val locale = Locale(AppPreferences.getString("language", "en"))
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
    }

    fun setLocale(context: Context) = applyLocale(context)

    /**
     * Names the language in itself and capitalises it, so "fr" gives "Français".
     */
    fun getLanguageName(code: String) = Locale(code).let { it.getDisplayLanguage(it) }.replaceFirstChar { it.uppercase() }
}

object AppInfoProvider {
    /**
     * Getters, so each access fetches the app and its package info again.
     */
    private val app get() = AppActivity.getInstance()
    private val info get() = app.packageManager.getPackageInfo(app.packageName, 0)

    fun getCurrentDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    fun dateStamp(): String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
    fun getVersionName(): String = info.versionName ?: ""
    /**
     * lastUpdateTime is when the package was last installed or updated.
     */
    fun getPublishDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(info.lastUpdateTime))
    fun appName(): String = app.getString(R.string.app_name)
    fun appVersion(): String = app.getString(R.string.version) + " " + getVersionName()
    /** A host the app talks to besides the panel: a preference, by default the string resource. */
    fun setting(key: String, default: Int) = AppPreferences.getString(key, app.getString(default))
}

object WindowUtils {
    @Suppress("DEPRECATION")
    fun hideSystemUi(activity: Activity) {
        // Hides the status and navigation bars. IMMERSIVE_STICKY lets a swipe show them only
        // briefly.
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    fun setupWindow(activity: Activity) {
        // The status bar takes the theme colour, and the screen stays on while this window is
        // shown.
        activity.window.statusBarColor = DeviceUtils.getThemeColor(activity)
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun applyWindowSettings(activity: Activity) = hideSystemUi(activity)

    /**
     * Black at the bottom fading to transparent at the top, as a new drawable on every call.
     */
    fun getBackgroundDrawable(context: Context) =
        GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(Color.BLACK, Color.TRANSPARENT))
    fun getShadowBackground(context: Context) = getBackgroundDrawable(context)
}

object ThemeUtils {
    fun getAccentColor(context: Context) = DeviceUtils.getThemeColor(context)
    fun apply(activity: Activity) = WindowUtils.setupWindow(activity)
}

object LoadingHelper {
    /**
     * Shared by all callers: show hides any previous dialog first, so at most one is tracked.
     */
    private var dialog: Dialog? = null

    fun show(context: Context) {
        hide()
        // Not cancelable, so only hide removes it.
        dialog = Dialog(context).apply { setContentView(ProgressBar(context)); setCancelable(false); show() }
    }

    fun hide() {
        dialog?.dismiss()
        dialog = null
    }
}

object PlayerLauncher {
    fun showLoading(activity: Activity) = LoadingHelper.show(activity)
}

object ProgressHelper {
    /** Ads stand-in: the container shows no ad. */
    fun loadAd(activity: Activity, container: View?) { container?.visibility = View.GONE }
}

/**
 * Shared mutable dashboard state. selectedTab 5 means the playlists, as set by NavClickListener.
 */
object DashboardState {
    var selectedTab = 0
    var needsRecreate = false
}

object FileHelper {
    /**
     * Falls back to internal files when the external files dir is unavailable.
     */
    fun defaultPath(): String = File(AppActivity.getInstance().getExternalFilesDir(null) ?: AppActivity.getInstance().filesDir, "backup.dev").path
    /**
     * A null URI or null path gives the default backup file.
     */
    fun pathFromUri(uri: Uri?): String = uri?.path ?: defaultPath()
}

object PermissionHelper {
    /**
     * From Android 13 the video and audio media permissions replace READ_EXTERNAL_STORAGE.
     */
    val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO)
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    fun isGranted(context: Context) = permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    fun hasPermission(context: Context) = isGranted(context)

    fun requestPermissions(activity: Activity, launcher: ActivityResultLauncher<Array<String>>, onAllGranted: () -> Unit, onDenied: () -> Unit, onPermanentlyDenied: () -> Unit) {
        // If already granted, onAllGranted runs at once. Otherwise the outcome arrives in the
        // launcher's own callback.
        if (isGranted(activity)) onAllGranted() else launcher.launch(permissions)
    }

    /**
     * If any permission still qualifies for a rationale, it asks again. Otherwise, as after a
     * permanent refusal or before any request, it hands over to onLaunchSettings.
     */
    fun handleOkClick(activity: Activity, launcher: ActivityResultLauncher<Array<String>>, onLaunchSettings: () -> Unit) =
        if (permissions.any { activity.shouldShowRequestPermissionRationale(it) }) launcher.launch(permissions) else onLaunchSettings()

    /**
     * True only for a non-empty result with every permission granted.
     */
    fun handleResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray, activity: Activity, launcher: ActivityResultLauncher<Array<String>>?) =
        grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
    fun handleRequestResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray, activity: Activity, launcher: ActivityResultLauncher<Array<String>>?) =
        handleResult(requestCode, permissions, grantResults, activity, launcher)
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray, activity: Activity, launcher: ActivityResultLauncher<Array<String>>?) =
        handleResult(requestCode, permissions, grantResults, activity, launcher)
}

class ButtonFocusListener(private val view: View, private val context: Context, private val large: Boolean) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // A focused view grows to 1.1 when large and to 1.05 otherwise, and returns to 1 on focus
        // loss, over 150 ms. The view given at construction is animated, not the one that fired.
        val scale = if (!hasFocus) 1f else if (large) 1.1f else 1.05f
        view.animate().scaleX(scale).scaleY(scale).setDuration(150).start()
    }
}

class FocusScaleListener(private val view: View, private val scale: Float, private val activity: Activity?) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val to = if (hasFocus) scale else 1f
        view.animate().scaleX(to).scaleY(to).setDuration(150).start()
    }
}

/** Reads the latest version from the update source (the "updateUrl" setting). */
class UpdateSource : Callable<String> {
    /**
     * Reads the whole response as text and returns its "version" field. A network error, bad JSON
     * or a missing field throws out of call.
     */
    override fun call(): String =
        JSONObject(URL(AppInfoProvider.setting("updateUrl", R.string.update_url)).readText()).getString("version")
}

class UpdateObserver(private val listener: interfaces.UpdateListener) : Observer<String> {
    override fun onSubscribe(d: Disposable) {}
    override fun onNext(version: String) {
        val current = AppInfoProvider.getVersionName()
        // Counts as an update only when strictly greater: "1.10" against "1.9" is one, "1.2"
        // against "1.2.0" is not.
        listener.onVersionChecked(version, compareVersions(version, current) > 0)
    }
    /**
     * On failure, reports the installed version with no update.
     */
    override fun onError(e: Throwable) = listener.onVersionChecked(AppInfoProvider.getVersionName(), false)
    override fun onComplete() {}

    companion object {
        fun compareVersions(a: String, b: String): Int {
            // Non-numeric parts count as 0, so "1.2b" reads as [1, 0].
            val x = a.split(".").map { it.toIntOrNull() ?: 0 }
            val y = b.split(".").map { it.toIntOrNull() ?: 0 }
            // The shorter list is padded with zeros, and the first differing part decides, so [1,
            // 10] beats [1, 9].
            for (i in 0 until maxOf(x.size, y.size)) {
                val c = (x.getOrElse(i) { 0 }).compareTo(y.getOrElse(i) { 0 })
                if (c != 0) return c
            }
            return 0
        }
    }
}
