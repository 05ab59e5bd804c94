/*
 * Binds activity_you_tube_player by hand into a YouTubePlayerBinding that holds the root and its
 * YouTubePlayerView.
 */
package com.velbevel.devplayer.activities

import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import dragon.xtreamplayer.R
import s3.YouTubePlayerBinding
import androidx.viewbinding.ViewBindings

object YouTubePlayerBindingInflater : (LayoutInflater) -> YouTubePlayerBinding {
    override fun invoke(inflater: LayoutInflater): YouTubePlayerBinding {
        val root = inflater.inflate(R.layout.activity_you_tube_player, null, false)
        // The player view is required, and if it is absent a NullPointerException names it. The
        // cast below also requires a RelativeLayout root, or a ClassCastException is thrown.
        val youtubePlayerView = ViewBindings.findChildViewById<YouTubePlayerView>(root, R.id.youtubePlayerView) ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.youtubePlayerView)))
        return YouTubePlayerBinding(
            root as RelativeLayout,
            youtubePlayerView
        )
    }
}
