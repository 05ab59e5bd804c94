package androidx.activity

import android.app.Activity
import android.view.View
import com.velbevel.devplayer.activities.ImportActivity

/** The selected local-media tab: 0 video, 1 audio. */
object n_2 {
    var j = 0
}

class h_2(private val index: Int, private val activity: Activity) : Runnable {
    override fun run() {
        when (index) {
            6 -> (activity as ImportActivity).binding.layoutContent.visibility = View.VISIBLE
        }
    }
}
