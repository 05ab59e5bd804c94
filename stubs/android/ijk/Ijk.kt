// Stand-in for the IJK media player: reads a WAV header from the source and plays it back in time, without output.
package tv.danmaku.ijk.media.player

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.SurfaceHolder
import tv.danmaku.ijk.media.player.misc.ITrackInfo
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo
import java.io.FileInputStream
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread

interface IMediaPlayer {
    fun interface OnPreparedListener {
        fun onPrepared(mp: IMediaPlayer)
    }

    fun interface OnCompletionListener {
        fun onCompletion(mp: IMediaPlayer)
    }

    fun interface OnErrorListener {
        fun onError(mp: IMediaPlayer, what: Int, extra: Int): Boolean
    }

    fun interface OnInfoListener {
        fun onInfo(mp: IMediaPlayer, what: Int, extra: Int): Boolean
    }

    val currentPosition: Long
    val duration: Long
    val isPlaying: Boolean
    val videoWidth: Int
    val videoHeight: Int
    val videoSarNum: Int
    val videoSarDen: Int
    val trackInfo: Array<ITrackInfo>?
    fun setDataSource(path: String)
    fun prepareAsync()
    fun start()
    fun pause()
    fun stop()
    fun reset()
    fun release()
    fun seekTo(ms: Long)
    fun setDisplay(holder: SurfaceHolder?)
    fun setOnPreparedListener(l: OnPreparedListener?)
    fun setOnCompletionListener(l: OnCompletionListener?)
    fun setOnErrorListener(l: OnErrorListener?)
    fun setOnInfoListener(l: OnInfoListener?)
}

class IjkMediaPlayer : IMediaPlayer {
    private val main = Handler(Looper.getMainLooper())
    private var path: String? = null
    private var format: IjkMediaFormat? = null
    private var position = 0L
    private var since = 0L
    private var onPrepared: IMediaPlayer.OnPreparedListener? = null
    private var onCompletion: IMediaPlayer.OnCompletionListener? = null
    private var onError: IMediaPlayer.OnErrorListener? = null
    /**
     * Completion is just this main-thread timer that start posts for the time left; nothing is
     * decoded or played, whereas IJK completes when the decoded stream ends.
     */
    private val end = Runnable {
        pause()
        position = duration
        onCompletion?.onCompletion(this)
    }

    override var duration = 0L
        private set
    override var isPlaying = false
        private set
    override val currentPosition: Long
        get() {
            val p = if (isPlaying) position + SystemClock.elapsedRealtime() - since else position
            return if (duration > 0) minOf(p, duration) else p
        }
    /**
     * Video size and aspect ratio stay 0 for every source; IJK reports the stream's values after
     * preparing.
     */
    override val videoWidth = 0
    override val videoHeight = 0
    override val videoSarNum = 0
    override val videoSarDen = 0
    override val trackInfo: Array<ITrackInfo>?
        get() = format?.let { arrayOf(IjkTrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO, "und", it)) }

    fun getSelectedTrack(type: Int) = trackInfo?.indexOfFirst { it.trackType == type } ?: -1

    override fun setDataSource(path: String) {
        this.path = path
    }

    override fun prepareAsync() {
        val p = path ?: return
        thread {
            try {
                val input = if (p.contains("://")) URL(p).openStream() else FileInputStream(p)
                val head = ByteBuffer.wrap(input.use { it.readNBytes(512) }).order(ByteOrder.LITTLE_ENDIAN)
                var f: IjkMediaFormat? = null
                var ms = 0L
                // Only sources passing this header check get a format and duration; others still
                // prepare, with no track and duration 0, where IJK would probe them.
                if (head.limit() >= 12 && head.getInt(0) == 0x46464952 && head.getInt(8) == 0x45564157) {
                    var i = 12
                    var byteRate = 0
                    while (i + 8 <= head.limit()) {
                        val size = head.getInt(i + 4)
                        when (head.getInt(i)) {
                            0x20746d66 -> {
                                byteRate = head.getInt(i + 16)
                                f = IjkMediaFormat(head.getInt(i + 12), head.getShort(i + 10).toInt(), head.getShort(i + 22).toInt())
                            }
                            0x61746164 -> {
                                ms = size * 1000L / byteRate
                                break
                            }
                        }
                        i += 8 + size
                    }
                }
                main.post {
                    if (path == p) {
                        format = f
                        duration = ms
                        onPrepared?.onPrepared(this)
                    }
                }
            } catch (e: Exception) {
                main.post { if (path == p) onError?.onError(this, -10000, 0) }
            }
        }
    }

    override fun start() {
        if (isPlaying) return
        since = SystemClock.elapsedRealtime()
        isPlaying = true
        if (duration > 0) main.postDelayed(end, duration - position)
    }

    override fun pause() {
        position = currentPosition
        isPlaying = false
        main.removeCallbacks(end)
    }

    override fun stop() = pause()

    override fun reset() {
        pause()
        path = null
        format = null
        position = 0
        duration = 0
    }

    override fun release() {
        reset()
        onPrepared = null
        onCompletion = null
        onError = null
    }

    override fun seekTo(ms: Long) {
        val playing = isPlaying
        pause()
        position = if (duration > 0) ms.coerceIn(0, duration) else ms
        if (playing) start()
    }

    /**
     * Surface and info listener are both ignored here, so no frames or info events are produced,
     * unlike IJK.
     */
    override fun setDisplay(holder: SurfaceHolder?) {}

    override fun setOnPreparedListener(l: IMediaPlayer.OnPreparedListener?) {
        onPrepared = l
    }

    override fun setOnCompletionListener(l: IMediaPlayer.OnCompletionListener?) {
        onCompletion = l
    }

    override fun setOnErrorListener(l: IMediaPlayer.OnErrorListener?) {
        onError = l
    }

    override fun setOnInfoListener(l: IMediaPlayer.OnInfoListener?) {}
}
