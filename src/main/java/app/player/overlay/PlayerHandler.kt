/*
 * Runs player events on the given Looper, switching on the message code and acting only through
 * the shared IJKPlayerHelper. The events are readiness and failure callbacks, a pending seek, a
 * progress tick, showing a button, an accumulated skip and a playback retry; unknown codes are
 * ignored.
 */
package app.player.overlay

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.velbevel.devplayer.players.ijk.activities.IJKPlayerHelper
import dragon.xtreamplayer.R
import s4.ToastHelper
import w3.AppPreferences
import extensions.ViewUtils

class PlayerHandler(val helper: IJKPlayerHelper, looper: Looper) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            2 -> {
                helper.onPlaybackReady()
            }

            7 -> {
                helper.onPlaybackReady()
            }

            4 -> {
                helper.onPlaybackFailed()
            }

            3 -> {
                if (helper.typeofStream != "live") {
                    // A negative position means no pending seek, and resetting it to -1 after
                    // seeking applies the saved position only once.
                    if (helper.pendingSeekPosition >= 0) {
                        helper.seekTo(helper.pendingSeekPosition.toInt())
                        helper.pendingSeekPosition = -1
                    }
                }
            }

            // Non-live only: the tick refreshes progress, then posts itself again 300 ms later
            // while the helper is not initializing and updates are on. Once either check fails,
            // the loop stops until code 1 is sent again.
            1 -> {
                if (helper.typeofStream != "live") {
                    helper.updateProgress()
                    if (!helper.isInitializing && helper.shouldUpdateProgress) {
                        sendMessageDelayed(obtainMessage(1), 300L)
                        helper.mediaPlayer?.isPlaying?.let { helper.updateProgressState(it) }
                    }
                }
            }

            9 -> {
                ViewUtils.visible(helper.binding?.button, true)
            }

            6 -> {
                // Adds the accumulated skip to the position and clamps at 0; e.g. 5000 ms and
                // -8000 gives -3000, so it seeks to 0. The skip is then cleared.
                if (helper.currentPosition + helper.rewindForwardSkipMilliseconds > 0) {
                    helper.seekTo(helper.currentPosition + helper.rewindForwardSkipMilliseconds)
                } else {
                    helper.seekTo(0)
                }
                helper.rewindForwardSkipMilliseconds = 0
            }

            8 -> {
                helper.setSeekBarProgress(helper.typeofStream != "live")

                helper.currentPositionSeekbar =
                    AppPreferences.preferences?.getLong("seekTime", 0)?.toInt() ?: 0

                // The count is raised before the toast text is built, so the toast shows the
                // current attempt against the maximum, e.g. "(2/5)".
                helper.retryCount += 1
                helper.releaseResources()
                val text =
                    helper.activity.resources.getString(R.string.play_back_error) + " (" + helper.retryCount + "/" + helper.maxRetryCount + ")"
                if (text.isNotEmpty()) {
                    ToastHelper.make(3000, 3, helper.activity, text).show()
                }
                helper.resetSession()
                helper.start()
            }

            else -> {}
        }
    }
}
