// Stand-in for the IJK player's track and format descriptions.
package tv.danmaku.ijk.media.player.misc

interface IMediaFormat {
    fun getString(key: String): String?
}

interface ITrackInfo {
    val trackType: Int
    val language: String?
    val format: IMediaFormat?

    companion object {
        const val MEDIA_TRACK_TYPE_UNKNOWN = 0
        const val MEDIA_TRACK_TYPE_VIDEO = 1
        const val MEDIA_TRACK_TYPE_AUDIO = 2
        const val MEDIA_TRACK_TYPE_TIMEDTEXT = 3
        const val MEDIA_TRACK_TYPE_SUBTITLE = 4
        const val MEDIA_TRACK_TYPE_METADATA = 5
    }
}

class IjkTrackInfo(
    override val trackType: Int,
    override val language: String?,
    override val format: IMediaFormat?
) : ITrackInfo

class IjkMediaFormat(val sampleRate: Int, val channels: Int, val bits: Int) : IMediaFormat {
    /**
     * The codec name is always a PCM one built from the bit depth; IJK takes it from the stream's
     * probed codec.
     */
    override fun getString(key: String) = when (key) {
        "ijk-codec-long-name-ui" -> if (bits == 8) "PCM unsigned 8-bit" else "PCM signed $bits-bit little-endian"
        "ijk-sample-rate-ui" -> "$sampleRate Hz"
        "ijk-channel-ui" -> when (channels) {
            1 -> "mono"
            2 -> "stereo"
            else -> "$channels channels"
        }
        "ijk-bit-rate-ui" -> "${sampleRate * channels * bits / 1000} kb/s"
        else -> "N/A"
    }
}
