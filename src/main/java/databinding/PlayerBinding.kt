/*
 * Looks up the player screen's video view and controls once from the inflated activity_player
 * root. inflate never attaches the view, so the caller must place root itself, for example as the
 * content view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.velbevel.devplayer.players.ijk.activities.IjkVideoView
import dragon.xtreamplayer.R

class PlayerBinding(@JvmField val root: View) : ViewBinding {
    val player: IjkVideoView = root.findViewById(R.id.player)
    val button: ImageView = root.findViewById(R.id.button)
    val seekBar: SeekBar = root.findViewById(R.id.seekBar)
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val tvPosition: TextView = root.findViewById(R.id.tvPosition)
    val tvDuration: TextView = root.findViewById(R.id.tvDuration)
    val ivRewind: View = root.findViewById(R.id.ivRewind)
    val ivForward: View = root.findViewById(R.id.ivForward)
    val ivInfo: View = root.findViewById(R.id.ivInfo)
    val ivChannels: View = root.findViewById(R.id.ivChannels)
    val autoPlayContainer: FrameLayout = root.findViewById(R.id.autoPlayContainer)

    override fun getRoot() = root

    companion object {
        /**
         * Inflating without a parent leaves the root's own XML layout parameters unapplied until
         * it is added to a container.
         */
        fun inflate(inflater: LayoutInflater) = PlayerBinding(inflater.inflate(R.layout.activity_player, null, false))
    }
}
