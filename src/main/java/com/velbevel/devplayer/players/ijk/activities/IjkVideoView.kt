/*
 * A frame holding one SurfaceView and the current media player. Assigning a player hands it the
 * surface holder, so the video draws there. The size and aspect getters read from that player and
 * return 0 when none is set.
 */
package com.velbevel.devplayer.players.ijk.activities

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import tv.danmaku.ijk.media.player.IMediaPlayer

/** The video surface and the media player that draws on it. */
class IjkVideoView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val surface = SurfaceView(context).also { addView(it) }
    var mediaPlayer: IMediaPlayer? = null
        set(value) {
            field = value
            // Only a non-null player receives the surface; setting null just drops the reference.
            value?.setDisplay(surface.holder)
        }
    var dialog: AlertDialog? = null
    val videoWidth get() = mediaPlayer?.videoWidth ?: 0
    val videoHeight get() = mediaPlayer?.videoHeight ?: 0
    val sarNum get() = mediaPlayer?.videoSarNum ?: 0
    val sarDen get() = mediaPlayer?.videoSarDen ?: 0
}
