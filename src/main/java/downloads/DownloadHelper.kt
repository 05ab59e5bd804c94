/*
 * Saves a movie or an episode to a file. The two public entry points build a file name from the
 * model and pass it, with the stream URL, to save. save shows a start toast, copies the stream on
 * a new background thread, and posts a success or failure toast back to the UI thread. The target
 * directory comes from the companion's folder function.
 */
package downloads

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import common.PlayerUtils
import dragon.xtreamplayer.R
import java.io.File
import java.net.URL
import kotlin.concurrent.thread

/** Stores a movie or an episode in the downloads folder that the recordings screen lists. */
class DownloadHelper {
    /**
     * The file name is the model name plus its container extension, e.g. name Film and extension
     * mkv give Film.mkv.
     */
    fun startDownload(activity: Activity, model: StreamDataModel, extra: Any?) = save(activity, model.url, model.name + "." + model.containerExtension)

    fun download(activity: Activity, series: StreamDataModel?, episode: EpisodeSeasonModel?) {
        // A null episode returns here, before any toast is shown; a null series is passed on as
        // is.
        val stream = PlayerUtils.toStream(episode ?: return, series)
        // The episode title wins over the stream name, and either way the episode's container
        // extension is appended.
        save(activity, stream.url, (episode.title ?: stream.name) + "." + episode.containerExtension)
    }

    private fun save(activity: Activity, url: String?, fileName: String) {
        Toast.makeText(activity, R.string.download_started, Toast.LENGTH_SHORT).show()
        thread {
            val done = runCatching {
                // Slashes become underscores so a title such as A/B stays one file name inside
                // Downloads; mkdirs creates the folder when it is missing.
                val file = File(folder(activity, "Downloads").apply { mkdirs() }, fileName.replace('/', '_'))
                // Any exception, including one from a null or malformed URL or a network error, is
                // caught by runCatching and reported as a failed download.
                URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            }.isSuccess
            activity.runOnUiThread { Toast.makeText(activity, if (done) R.string.download_completed else R.string.download_failed, Toast.LENGTH_SHORT).show() }
        }
    }

    companion object {
        /**
         * Prefers the app's external files directory and falls back to internal storage when
         * getExternalFilesDir returns null.
         */
        fun folder(context: Context, name: String) = File(context.getExternalFilesDir(null) ?: context.filesDir, name)
    }
}
