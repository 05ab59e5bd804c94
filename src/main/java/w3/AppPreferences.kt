/*
 * Wraps the app's private preference file, reached through AppActivity's instance, and keeps one
 * cached editor. Puts made through editor or setString stay pending in that editor until something
 * calls apply on it. The editor is made again only when the preference object returned differs by
 * identity from the last one seen.
 */
package w3

import android.content.Context
import android.content.SharedPreferences
import com.velbevel.devplayer.activities.AppActivity

/** The app's one preference store; one editor is kept so that puts and a later apply meet. */
object AppPreferences {
    val sharedPreferences: SharedPreferences?
        get() = AppActivity.getInstance().getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
    val preferences get() = sharedPreferences
    val prefs get() = sharedPreferences

    private var store: SharedPreferences? = null
    private var storeEditor: SharedPreferences.Editor? = null
    val editor: SharedPreferences.Editor?
        get() {
            val current = sharedPreferences
            // Identity check: while the same preference object comes back, the one editor and its
            // pending puts are reused; a new object gets a fresh editor.
            if (current !== store) {
                store = current
                storeEditor = current?.edit()
            }
            return storeEditor
        }

    fun getBoolean(key: String, default: Boolean) = sharedPreferences?.getBoolean(key, default) ?: default
    /**
     * apply commits everything pending in the shared editor, including earlier setString puts.
     */
    fun putBoolean(key: String, value: Boolean) = editor?.putBoolean(key, value)?.apply()
    fun getString(key: String, default: String) = sharedPreferences?.getString(key, default) ?: default
    fun setString(key: String, value: String) = editor?.putString(key, value)
    fun isLiveTvHidden() = getBoolean("hideLiveTv", false)
}
