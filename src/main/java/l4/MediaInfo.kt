package l4

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

object MediaTrackUtils {
    /** The index of the selected track of a type, or -1. */
    fun getTrackIndex(player: IMediaPlayer, type: Int) = (player as? IjkMediaPlayer)?.getSelectedTrack(type) ?: -1
}

/** Builds the media information table: section headers and label/value rows. */
class MediaInfoDialogBuilder(val context: Context) {
    val view = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(32, 16, 32, 16) }

    fun addSection(layout: Int, title: String, value: String?) {
        val section = LayoutInflater.from(context).inflate(layout, view, false)
        (section as? TextView ?: section.findViewById(android.R.id.text1))?.text = title
        view.addView(section)
    }

    fun addRow(label: Int, value: String?) = view.addView(TextView(context).apply { text = context.getString(label) + ": " + (value ?: "") })
}
