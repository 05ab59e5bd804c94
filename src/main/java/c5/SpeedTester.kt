package c5

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import java.net.URL

/** Measures download speed off the main thread; the result (Mbps) arrives on the main thread. */
class SpeedTester : HandlerThread("speed-test") {
    fun test(address: String, onResult: (Double) -> Unit) {
        Handler(looper).post {
            val speed = runCatching {
                val start = System.nanoTime()
                val bytes = URL(address).openStream().use { it.readBytes().size }
                bytes * 8 / 1e6 / ((System.nanoTime() - start) / 1e9)
            }.getOrDefault(0.0)
            Handler(Looper.getMainLooper()).post { onResult(speed) }
        }
    }
}
