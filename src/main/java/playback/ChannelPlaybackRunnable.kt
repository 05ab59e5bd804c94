/*
 * Runnable that hides the loading indicator, then starts live playback of the given channel with
 * its category.
 */
package playback

import android.app.Activity
import app.util.StreamPlayer
import com.velbevel.devplayer.models.StreamDataModel
import utils.LoadingHelper

/** Plays the live channel last watched. */
class ChannelPlaybackRunnable(private val index: Int, private val activity: Activity, private val channel: Any) : Runnable {
    /**
     * The channel must be a StreamDataModel; any other object makes the cast throw.
     */
    override fun run() {
        LoadingHelper.hide()
        (channel as StreamDataModel).let { StreamPlayer.play(activity, it, it.categoryId, "live") }
    }
}
