/*
 * Opens and plays streams. open routes by stream type and asks for the parental PIN first when a
 * PIN is set and the stream's category is restricted. play chooses the player from the preference
 * stored for the given type. RefreshFlags holds two process-wide flags that this file neither
 * reads nor sets.
 */
package app.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.callbacks.ParentalControlListener
import com.velbevel.devplayer.activities.ExternalPlayerActivity
import com.velbevel.devplayer.activities.MovieDetailActivity
import com.velbevel.devplayer.activities.SeriesDetailActivity
import utils.AppUtils
import w3.ParentalControlDataBase
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.players.exo.StreamLiveExoIJKPlayerActivity
import w3.AppPreferences

object RefreshFlags {
    var recentMoviesChanged = false
    var recentSeriesChanged = false
}

/** Plays a stream with the player chosen for its type in the player settings. */
object StreamPlayer {
    /**
     * Maps each playback type to the preference key holding its chosen player; any other type
     * looks up an empty key.
     */
    private val keys = mapOf("movie" to "Movie_player_package_name", "series" to "series_player_package_name", "live" to "live_player_package_name", "catchup" to "catchup_player_package_name")

    /** Opens a stream (movie and series: their details; live: playback), asking the parental PIN when its category is locked. */
    fun open(activity: Activity, model: StreamDataModel, categoryId: String?) {
        val parental = ParentalControlDataBase()
        // Kept as a lambda so it can run at once or later, from the PIN dialog's accept callback.
        val open = {
            when (model.streamType) {
                "movie" -> activity.startActivity(Intent(activity, MovieDetailActivity::class.java).putExtra("type", "movie").putExtra("model", model).putExtra("category_id", categoryId))
                "series" -> activity.startActivity(Intent(activity, SeriesDetailActivity::class.java).putExtra("type", "series").putExtra("model", model))
                else -> play(activity, model, categoryId, "live")
            }
        }
        val pin = parental.getPin()
        // The lock is checked against the stream's own category, not the categoryId argument.
        // Cancelling the PIN prompt does nothing.
        if (pin.isNotEmpty() && parental.isRestricted(model.streamType, model.categoryId)) AppUtils.verifyPin(activity, parental, pin, object : ParentalControlListener {
            override fun onCancel() {}
            override fun onAccepted() = open()
        }) else open()
    }

    fun play(activity: Activity, model: StreamDataModel, categoryId: String?, type: String, episodes: ArrayList<StreamDataModel>? = null) {
        // A missing URL becomes an empty string.
        val url = model.url ?: ""
        // "Native Player", the default, uses the in-app player and also passes the episode list.
        // "Default Player" shows the system chooser. The MX and VLC package names go through
        // ExternalPlayerActivity with "mx" or "vlc". Any other value is taken as a package name
        // and gets a direct ACTION_VIEW.
        val intent = when (val player = AppPreferences.getString(keys[type] ?: "", "Native Player")) {
            "Native Player" -> Intent(activity, StreamLiveExoIJKPlayerActivity::class.java)
                .putExtra("model", model).putExtra("type", type).putExtra("category_id", categoryId).putParcelableArrayListExtra("episodes", episodes)
            "Default Player" -> Intent.createChooser(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"), model.name)
            "com.mxtech.videoplayer.ad", "org.videolan.vlc" -> Intent(activity, ExternalPlayerActivity::class.java)
                .putExtra("player_type", if (player == "org.videolan.vlc") "vlc" else "mx").putExtra("url", url)
            else -> Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*").setPackage(player)
        }
        // If the chosen package is not installed, Android throws ActivityNotFoundException here.
        activity.startActivity(intent)
    }
}
