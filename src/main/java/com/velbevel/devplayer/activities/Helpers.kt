/*
 * Small screens and helpers. A full-screen trailer player, a screen shown when the check fails, a
 * hook that ties an inline trailer view to its activity's lifecycle, and a call that ends the app
 * process.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

/** Plays the "youtube_trailer" video id full screen. */
class YouTubePlayerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = YouTubePlayerBindingInflater(layoutInflater)
        setContentView(binding.root)
        // A missing extra becomes an empty id, which is still passed to loadVideo.
        val videoId = intent.getStringExtra("youtube_trailer") ?: ""
        // Observing the lifecycle lets the player view follow the activity, so the player is
        // released along with it.
        lifecycle.addObserver(binding.youtubePlayerView)
        binding.youtubePlayerView.initialize(object : AbstractYouTubePlayerListener() {
            // The video is loaded only once the player reports ready, starting at 0 seconds.
            override fun onReady(youTubePlayer: YouTubePlayer) = youTubePlayer.loadVideo(videoId, 0f)
        })
    }
}

/** Shown when the licence check fails: the failed-check text and the app's link. */
class Check123Activity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = Check123BindingInflater(layoutInflater)
        setContentView(binding.root)
        binding.tvCheckFailed.setText(dragon.xtreamplayer.R.string.check_failed)
        // The link is built from this app's own package name.
        binding.tvAppLink.text = "https://play.google.com/store/apps/details?id=$packageName"
    }
}

object TrailerViewHelper {
    /** Ties the inline trailer view to the screen's lifecycle before it is initialized. */
    fun prepare(view: YouTubePlayerView) = (view.context as AppCompatActivity).lifecycle.addObserver(view)
}

object AppExitHelper {
    /**
     * Ends the process at once. No onDestroy or other lifecycle callbacks run, and unsaved state
     * is lost.
     */
    fun exit() = android.os.Process.killProcess(android.os.Process.myPid())
}
