import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.velbevel.devplayer.viewmodels.ImportViewModel
import com.velbevel.devplayer.viewmodels.Repository
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import w3.AppPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.database.StreamDatabase
import com.squareup.picasso.PicassoProvider
import com.velbevel.devplayer.activities.AppActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Runs screens as the system would: lifecycle, main looper, and the activities they start. */
object App {
    val app get() = RuntimeEnvironment.getApplication() as AppActivity

    private var picassoApp: Any? = null

    /** Creates the activity and, unless it finished in onCreate, starts and shows it. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): T {
        if (picassoApp !== app) Robolectric.setupContentProvider(PicassoProvider::class.java).also { picassoApp = app }
        val controller = Robolectric.buildActivity(type, intent).create()
        if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
        idle()
        return controller.get()
    }

    @Suppress("UNCHECKED_CAST")
    fun launch(intent: Intent): Activity = launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)

    /** Lets the main looper and background work run for [ms] of time. */
    fun idle(ms: Long = 0) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            if (ms > 0) Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    /** Waits up to [ms] for the next activity started, then launches it. */
    fun next(ms: Long = 8000): Activity? {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(app).nextStartedActivity?.let { if (it.component != null) return launch(it) }
            idle(100)
        }
        return null
    }

    /** The texts on the screen, in order. */
    fun texts(view: View = current!!.window.decorView): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    val port by lazy { panel.PanelServer.start() }
    val base get() = "http://127.0.0.1:$port"

    /** Stores an Xtream user as its login does (profile 1). */
    fun login(user: String = "demo", pass: String = "demo123") {
        Repository.login(base, user, pass)
        AppPreferences.editor!!.putString("userId", "1").putString("login_type", "xtream code api").putBoolean("userLogin", true).apply()
    }

    /** A logged-in user whose catalogue is imported. */
    fun catalogue() {
        login()
        val db = StreamDatabase()
        for ((action, type) in listOf("vod" to "movie", "series" to "series", "live" to "live")) {
            db.replaceCategories(type, Repository.categories(Repository.api("get_${action}_categories"), type))
            db.replaceStreams(type, Repository.streams(Repository.api(if (type == "series") "get_series" else "get_${action}_streams"), type))
        }
        db.replaceEpg(ImportViewModel.parseXmltv(Repository.get("$base/xmltv.php?username=demo&password=demo123")))
    }

    /** The next activity started, without launching it. */
    fun started(ms: Long = 5000): Intent? {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(app).nextStartedActivity?.let { return it }
            idle(100)
        }
        return null
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Presses a button of the dialog shown last. */
    fun press(button: Int = DialogInterface.BUTTON_POSITIVE) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        idle()
    }

    /** Types [pin] into the PIN dialog shown last and confirms it. */
    fun pin(pin: String) {
        fun edit(view: View): EditText? = view as? EditText ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        edit(ShadowDialog.getLatestDialog().window!!.decorView)!!.setText(pin)
        press()
    }

    var current: Activity? = null

    /** From the launcher activity on, follows each screen started, prints it and saves the last one as a PNG. */
    fun start(): Activity {
        var activity: Activity? = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        while (activity != null) {
            current = activity
            println("Screen: " + activity.javaClass.simpleName + " " + texts())
            activity = next(4000)
        }
        val view = current!!.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return current!!
    }
}
