/*
 * The player's prepared and error callbacks only post message codes to PlayerHandler on the main
 * looper. onPlaybackReady starts playback once and records the watch, and onPlaybackFailed either
 * posts message 8 or gives up. play resets the per-stream state and calls start, which builds a
 * new IjkMediaPlayer in the view and prepares it asynchronously. isInitializing spans from start
 * to the first onPlaybackReady, and gates both readiness and saving the position. releaseResources
 * drops pending messages, stores the position and frees the player, and play calls it before
 * switching streams.
 */
package com.velbevel.devplayer.players.ijk.activities

import android.app.Activity
import android.os.Looper
import android.widget.SeekBar
import android.widget.Toast
import app.player.overlay.MediaInfoAction
import app.player.overlay.PlayerHandler
import app.util.RefreshFlags
import com.velbevel.devplayer.models.StreamDataModel
import databinding.PlayerBinding
import dragon.xtreamplayer.R
import storage.RecentWatchDatabase
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import w3.AppPreferences

/** Drives the player view: opens the stream, reports progress, seeks, retries, and records what was watched. */
class IJKPlayerHelper(val activity: Activity, var binding: PlayerBinding?) {
    /**
     * Built on the main looper, so its messages run on the UI thread. It is given this helper.
     */
    val handler = PlayerHandler(this, Looper.getMainLooper())
    var model: StreamDataModel? = null
    /**
     * Decides whether the seek bar shows, whether the position is saved, and which recent list is
     * flagged. Catch-up arrives here as live.
     */
    var typeofStream = "movie"
    /**
     * -1 means no stored position; onPlaybackReady records it clamped to 0.
     */
    var pendingSeekPosition: Long = -1
    /**
     * While true, isPlayerReady is false, onPlaybackReady has not run yet, and releaseResources
     * saves no position.
     */
    var isInitializing = true
    var shouldUpdateProgress = true
    /**
     * Set by skip before message 6 is posted. The buttons pass -10000 and +10000 ms.
     */
    var rewindForwardSkipMilliseconds = 0
    /**
     * Position taken when playback fails, later copied into pendingSeekPosition by resetSession.
     */
    var currentPositionSeekbar = 0
    var retryCount = 0
    /**
     * onPlaybackFailed gives up once retryCount reaches this value.
     */
    val maxRetryCount = 3
    /**
     * Called from the player's completion callback; does nothing unless replaced.
     */
    var onCompletion: () -> Unit = {}
    /**
     * Read through the view on every access, so it is null whenever no player is attached or
     * binding is null.
     */
    val mediaPlayer get() = binding?.player?.mediaPlayer
    val dialog get() = binding?.player?.dialog
    /**
     * Milliseconds, narrowed from Long to Int, and 0 when there is no player.
     */
    val currentPosition get() = mediaPlayer?.currentPosition?.toInt() ?: 0

    init {
        binding?.apply {
            // Toggles play and pause, then sets the icon from isPlaying as it stands after the
            // change.
            button.setOnClickListener { mediaPlayer?.run { if (isPlaying) pause() else start(); updateProgressState(isPlaying) } }
            ivRewind.setOnClickListener { skip(-10000) }
            ivForward.setOnClickListener { skip(10000) }
            ivInfo.setOnClickListener(MediaInfoAction(this@IJKPlayerHelper))
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only user drags seek. Progress set by updateProgress arrives with fromUser
                    // false and does not seek back.
                    if (fromUser) seekTo(progress)
                }
                override fun onStartTrackingTouch(bar: SeekBar) {}
                override fun onStopTrackingTouch(bar: SeekBar) {}
            })
        }
    }

    /** Opens [model], at the position stored for it when it is a movie or an episode watched before. */
    fun play(stream: StreamDataModel, type: String, position: Long = -1) {
        // Runs before model and type are replaced, so the outgoing stream's position is saved
        // under that stream.
        releaseResources()
        model = stream
        typeofStream = type
        pendingSeekPosition = position
        // Each new stream starts with a fresh retry budget.
        retryCount = 0
        binding?.tvTitle?.text = stream.name
        start()
    }

    fun start() {
        // Marks the new player as loading, so onPlaybackReady acts once for it.
        isInitializing = true
        shouldUpdateProgress = true
        // Assigning the view's mediaPlayer also hands it the surface (see IjkVideoView).
        binding?.player?.mediaPlayer = IjkMediaPlayer().apply {
            setOnPreparedListener { handler.sendEmptyMessage(2) }
            // Returning true marks the error as handled, so the completion listener is not also
            // called.
            setOnErrorListener { _, _, _ -> handler.sendEmptyMessage(4); true }
            setOnCompletionListener { onCompletion() }
            // A model without a url gives an empty data source.
            setDataSource(model?.url ?: "")
            // Returns at once; the prepared listener fires later.
            prepareAsync()
        }
    }

    fun onPlaybackReady() {
        // Ignores a repeated ready signal for the same player.
        if (!isInitializing) return
        isInitializing = false
        mediaPlayer?.start()
        handler.sendEmptyMessage(3)
        handler.sendEmptyMessage(1)
        handler.sendEmptyMessage(9)
        // Hides the seek bar for live; INVISIBLE keeps its space in the layout.
        setSeekBarProgress(typeofStream != "live")
        // A stream without a stored position is recorded at 0.
        model?.let { RecentWatchDatabase().add(it, pendingSeekPosition.coerceAtLeast(0)) }
        // Anything other than series flags the recent movies list, live and catch-up included.
        if (typeofStream == "series") RefreshFlags.recentSeriesChanged = true else RefreshFlags.recentMoviesChanged = true
    }

    fun onPlaybackFailed() {
        // With maxRetryCount 3, counts 0, 1 and 2 capture the position and post message 8. At 3
        // the user sees an error and the activity finishes.
        if (retryCount < maxRetryCount) {
            currentPositionSeekbar = currentPosition
            handler.sendEmptyMessage(8)
        } else {
            Toast.makeText(activity, R.string.play_back_error, Toast.LENGTH_LONG).show()
            activity.finish()
        }
    }

    /**
     * Needs both an attached player and a finished prepare.
     */
    fun isPlayerReady() = mediaPlayer != null && !isInitializing

    fun showPlayerNotReady() = Toast.makeText(activity, R.string.player_not_ready, Toast.LENGTH_SHORT).show()

    /**
     * Milliseconds, the same unit as the seek bar progress set in updateProgress.
     */
    fun seekTo(position: Int) = mediaPlayer?.seekTo(position.toLong())

    fun skip(milliseconds: Int) {
        rewindForwardSkipMilliseconds = milliseconds
        handler.sendEmptyMessage(6)
    }

    /** Shows the position and stores it ("seekTime", and the recent-watch row of a movie or an episode). */
    fun updateProgress() {
        // Returns early without a player. The seek bar max is reset on every call, so it follows
        // the duration. seekTime is one app-wide value, overwritten by whichever stream is
        // playing.
        val player = mediaPlayer ?: return
        binding?.seekBar?.max = player.duration.toInt()
        binding?.seekBar?.progress = player.currentPosition.toInt()
        binding?.tvPosition?.text = time(player.currentPosition)
        binding?.tvDuration?.text = time(player.duration)
        AppPreferences.editor?.putLong("seekTime", player.currentPosition)?.apply()
    }

    /**
     * Playing shows the pause icon; paused shows the play icon.
     */
    fun updateProgressState(isPlaying: Boolean) = binding?.button?.setImageResource(if (isPlaying) R.drawable.ic_pause else R.drawable.ic_play)

    fun setSeekBarProgress(visible: Boolean) {
        binding?.seekBar?.visibility = if (visible) android.view.View.VISIBLE else android.view.View.INVISIBLE
    }

    fun resetSession() {
        // Makes the next onPlaybackReady record the position captured at failure instead of the
        // original one.
        pendingSeekPosition = currentPositionSeekbar.toLong()
    }

    /** Stops playback; a movie's or an episode's position is kept in its recent-watch row. */
    fun releaseResources() {
        // Passing null removes every pending message and callback, so no late update reaches a
        // released player.
        handler.removeCallbacksAndMessages(null)
        // Saves only after prepare has finished, so a player that is still loading never
        // overwrites the stored position with 0.
        if (typeofStream != "live" && !isInitializing) model?.let { RecentWatchDatabase().add(it, currentPosition.toLong()) }
        mediaPlayer?.release()
        // After this, mediaPlayer reads null until start attaches a new player.
        binding?.player?.mediaPlayer = null
    }

    companion object {
        /**
         * Formats milliseconds as hh:mm:ss: 3723000 gives 01:02:03. Hours are not capped at 24.
         */
        fun time(ms: Long) = (ms / 1000).let { "%02d:%02d:%02d".format(it / 3600, it % 3600 / 60, it % 60) }
    }
}
