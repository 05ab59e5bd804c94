package b0

import android.app.Activity
import com.velbevel.devplayer.activities.ImportM3uActivity

class g_2(private val index: Int, private val activity: Activity, private val status: String) : Runnable {
    override fun run() {
        when (index) {
            4 -> (activity as ImportM3uActivity).binding.tvM3uStatus.text = status
        }
    }
}
