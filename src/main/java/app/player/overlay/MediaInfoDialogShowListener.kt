/*
 * Styles a dialog's negative button when the dialog appears. It tags the button and gives it the
 * accent colour, a 15 sp text size, margins, a drawable background and a ButtonFocusListener, then
 * requests focus and sets a 240 by 65 pixel size. The button is fetched from helper.dialog, not
 * from the interface passed in.
 */
package app.player.overlay

import android.content.DialogInterface
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.velbevel.devplayer.players.ijk.activities.IJKPlayerHelper
import dragon.xtreamplayer.R
import utils.ButtonFocusListener

class MediaInfoDialogShowListener(private val helper: IJKPlayerHelper) :
    DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface) {
        // With no such button, the safe call skips all styling.
        val negativeButton = helper.dialog?.getButton(DialogInterface.BUTTON_NEGATIVE)
        negativeButton?.apply {
            tag = "1"
            setTextColor(ContextCompat.getColor(helper.activity, R.color.colorAccent))
            textSize = 15f
            val params = layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(10, 0, 50, 1)
            isFocusable = true
            background = helper.activity.getDrawable(R.drawable.button2_drawable)
            onFocusChangeListener = ButtonFocusListener(
                this,
                helper.activity,
                false
            )
            requestFocus()
            params.width = 240
            params.height = 65
        }
    }
}
