/*
 * Builds and shows a full-screen dialog describing the current media when invoked with a View, for
 * example as a click handler. It reads video size, aspect ratio and duration from the player view.
 * It then walks the player's track list, adding a section per track with its type and language,
 * plus codec details for video and audio tracks that carry an IjkMediaFormat. Rows go into a
 * MediaInfoDialogBuilder whose view becomes the AlertDialog content, and a
 * MediaInfoDialogShowListener is attached for when it appears. If the player is not ready, only
 * the helper's not-ready notice appears.
 */
package app.player.overlay

import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import com.velbevel.devplayer.players.ijk.activities.IJKPlayerHelper
import dragon.xtreamplayer.R
import l4.MediaInfoDialogBuilder
import l4.MediaTrackUtils
import androidx.appcompat.app.AlertDialog
import java.util.Locale
import tv.danmaku.ijk.media.player.misc.ITrackInfo
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat

/**
 * As a (View) -> Unit function type, an instance can be passed wherever a click lambda is
 * expected; the clicked View itself is never used.
 */
class MediaInfoAction(private val helper: IJKPlayerHelper) : (View) -> Unit {

    override fun invoke(it: View) {
        if (helper.isPlayerReady()) {
            val player = helper.binding?.player
            val mediaPlayer = player?.mediaPlayer
            // Both the player view and its media player are needed; if either is null, nothing is
            // shown and no notice is given.
            if (player != null && mediaPlayer != null) {
                // Indices of the currently selected video, audio and timed-text tracks, compared
                // below against each track's position to mark the selected ones in their section
                // headers.
                val videoTrackIndex = MediaTrackUtils.getTrackIndex(mediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_VIDEO)
                val audioTrackIndex = MediaTrackUtils.getTrackIndex(mediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO)
                val subtitleTrackIndex = MediaTrackUtils.getTrackIndex(mediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)
                val mediaDecor = MediaInfoDialogBuilder(player.context)
                // MediaInfo
                mediaDecor.addSection(
                    R.layout.table_media_info_section,
                    player.context.getString(R.string.mi_media),
                    null
                )
                mediaDecor.addRow(R.string.name, null)
                val width = player.videoWidth
                val height = player.videoHeight
                val sarNum = player.sarNum
                val sarDen = player.sarDen
                val resolutionText = StringBuilder().append(width).append(" x ").append(height)
                // The sample aspect ratio is shown only when either part exceeds 1, so 1:1 and 0:0
                // are left out; e.g. 720 by 576 with 16:15 gives "720 x 576[16:15]".
                if (sarNum > 1 || sarDen > 1) {
                    resolutionText.append("[").append(sarNum).append(":").append(sarDen).append("]")
                }
                mediaDecor.addRow(R.string.mi_resolution, resolutionText.toString())
                // Duration is split into whole hours, minutes and seconds, dropping the
                // millisecond remainder; e.g. 3,725,400 ms gives 3725 s, so 1 h, 2 min, 5 s.
                val durationMs: Long = mediaPlayer.duration
                val durationTotalSeconds = durationMs / 1000
                val durationHours = durationTotalSeconds / 3600
                val durationMinutes = durationTotalSeconds % 3600 / 60
                val durationSeconds = durationTotalSeconds % 60
                // Zero or negative durations show "--:--". At 100 hours or more the hours stay
                // unpadded (e.g. "100:00:00"), any other hour count pads to two digits
                // ("01:02:05"), and under an hour shows only minutes and seconds ("02:05").
                // Locale.US keeps ASCII digits whatever the device locale.
                val durationString: String = when {
                    durationMs <= 0 -> "--:--"
                    durationHours >= 100 -> String.format(
                        Locale.US,
                        "%d:%02d:%02d",
                        durationHours,
                        durationMinutes,
                        durationSeconds
                    )
                    durationHours > 0 -> String.format(
                        Locale.US,
                        "%02d:%02d:%02d",
                        durationHours,
                        durationMinutes,
                        durationSeconds
                    )
                    else -> String.format(
                        Locale.US,
                        "%02d:%02d",
                        durationMinutes,
                        durationSeconds
                    )
                }
                mediaDecor.addRow(R.string.mi_length, durationString)

                // When the track list is null, no track sections are added, but the dialog is
                // still shown with the media rows above.
                val trackinfo = mediaPlayer.trackInfo

                trackinfo?.forEachIndexed { trackIndex, info ->
                    val trackType = info.trackType
                    // The else-if chain gives each header at most one selected suffix, checked
                    // video first, then audio, then subtitle; other tracks get just the stream
                    // label.
                    if (trackIndex == videoTrackIndex) {
                        val selectedTrackText =
                            player.context.getString(R.string.mi_stream_fmt1, trackIndex) +
                                    " ${player.context.getString(R.string.mi__selected_video_track)}"
                        mediaDecor.addSection(R.layout.table_media_info_section, selectedTrackText, null)
                    } else if (trackIndex == audioTrackIndex) {
                        val selectedTrackText =
                            player.context.getString(R.string.mi_stream_fmt1, trackIndex) +
                                    " ${player.context.getString(R.string.mi__selected_audio_track)}"
                        mediaDecor.addSection(R.layout.table_media_info_section, selectedTrackText, null)
                    } else if (trackIndex == subtitleTrackIndex) {
                        val selectedTrackText =
                            player.context.getString(R.string.mi_stream_fmt1, trackIndex) +
                                    " ${player.context.getString(R.string.mi__selected_subtitle_track)}"
                        mediaDecor.addSection(R.layout.table_media_info_section, selectedTrackText, null)
                    } else {
                        val selectedTrackText =
                            player.context.getString(R.string.mi_stream_fmt1, trackIndex)
                        mediaDecor.addSection(R.layout.table_media_info_section, selectedTrackText, null)
                    }

                    // Type constants not listed here fall through to the same unknown label as
                    // MEDIA_TRACK_TYPE_UNKNOWN.
                    when (trackType) {
                        ITrackInfo.MEDIA_TRACK_TYPE_UNKNOWN -> mediaDecor.addRow(
                            R.string.mi_type,
                            player.context.getString(R.string.TrackType_unknown)
                        )

                        ITrackInfo.MEDIA_TRACK_TYPE_VIDEO -> mediaDecor.addRow(
                            R.string.mi_type,
                            player.context.getString(R.string.TrackType_video)
                        )

                        ITrackInfo.MEDIA_TRACK_TYPE_AUDIO -> mediaDecor.addRow(
                            R.string.mi_type,
                            player.context.getString(R.string.TrackType_audio)
                        )

                        ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT -> mediaDecor.addRow(
                            R.string.mi_type,
                            player.context.getString(R.string.TrackType_timedtext)
                        )

                        ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE -> mediaDecor.addRow(
                            R.string.mi_type,
                            player.context.getString(R.string.TrackType_subtitle)
                        )

                        ITrackInfo.MEDIA_TRACK_TYPE_METADATA -> mediaDecor.addRow(
                            R.string.mi_type,
                            player.context.getString(R.string.TrackType_metadata)
                        )

                        else -> mediaDecor.addRow(
                            R.string.mi_type,
                            player.context.getString(R.string.TrackType_unknown)
                        )
                    }
                    var language = info.language
                    // A null or empty language is shown as "und", the ISO 639 code for
                    // undetermined.
                    if (TextUtils.isEmpty(language)) {
                        language = "und"
                    }
                    mediaDecor.addRow(R.string.mi_language, language)
                    val format = info.format
                    // Codec rows are added only for video and audio tracks whose format is an
                    // IjkMediaFormat; other tracks stop after type and language. Each value is
                    // read by its ijk UI key, so video adds pixel format, resolution and frame
                    // rate, while audio adds sample rate and channels.
                    if (format is IjkMediaFormat) {
                        when (trackType) {
                            ITrackInfo.MEDIA_TRACK_TYPE_VIDEO -> {
                                mediaDecor.addRow(
                                    R.string.mi_codec,
                                    format.getString("ijk-codec-long-name-ui")
                                )
                                mediaDecor.addRow(
                                    R.string.mi_profile_level,
                                    format.getString("ijk-profile-level-ui")
                                )
                                mediaDecor.addRow(
                                    R.string.mi_pixel_format,
                                    format.getString("ijk-pixel-format-ui")
                                )
                                mediaDecor.addRow(
                                    R.string.mi_resolution,
                                    format.getString("ijk-resolution-ui")
                                )
                                mediaDecor.addRow(
                                    R.string.mi_frame_rate,
                                    format.getString("ijk-frame-rate-ui")
                                )
                                mediaDecor.addRow(
                                    R.string.mi_bit_rate,
                                    format.getString("ijk-bit-rate-ui")
                                )
                            }
                            ITrackInfo.MEDIA_TRACK_TYPE_AUDIO -> {
                                mediaDecor.addRow(
                                    R.string.mi_codec,
                                    format.getString("ijk-codec-long-name-ui")
                                )
                                mediaDecor.addRow(
                                    R.string.mi_profile_level,
                                    format.getString("ijk-profile-level-ui")
                                )
                                mediaDecor.addRow(
                                    R.string.mi_sample_rate,
                                    format.getString("ijk-sample-rate-ui")
                                )
                                mediaDecor.addRow(
                                    R.string.mi_channels,
                                    format.getString("ijk-channel-ui")
                                )
                                mediaDecor.addRow(
                                    R.string.mi_bit_rate,
                                    format.getString("ijk-bit-rate-ui")
                                )
                            }
                        }
                    }
                }
                // The dialog is built on the builder's context with its view as content; the close
                // button has no listener, so clicking it just dismisses the dialog.
                val builder: AlertDialog.Builder = AlertDialog.Builder(mediaDecor.context)
                builder.setView(mediaDecor.view)
                builder.setTitle(R.string.media_information)
                builder.setNegativeButton(R.string.close, null)
                // The dialog is kept on the player view, and the show listener is attached for the
                // moment it appears.
                player.dialog = builder.create()
                player.dialog?.setOnShowListener(MediaInfoDialogShowListener(helper))
                // Window flags and size are set before show(): the window is made not focusable
                // and stretched to match its parent in both directions.
                player.dialog?.window
                    ?.apply {
                        setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        )
                        setLayout(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT
                        )
                    }
                player.dialog?.show()
            }
        } else {
            // When the player is not ready, the helper shows its notice and no dialog is built.
            helper.showPlayerNotReady()
        }
    }
}
