/*
 * The countdown lives in the label's text. start writes the seconds, and a runnable posted every
 * second reads the number back, lowers it and reposts until it reaches zero. Reaching zero or a
 * tap calls finish, which clears the pending tick and the action before running it, so a tap and
 * the countdown cannot both run the action.
 */
package com.velbevel.devplayer.utils.fabbutton

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/** A round button counting down the seconds before it acts by itself. */
class FabButton(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val label = TextView(context).apply { gravity = Gravity.CENTER; setTextColor(Color.WHITE) }.also { addView(it) }
    private var onDone: (() -> Unit)? = null
    private val tick = object : Runnable {
        override fun run() {
            // Text that is not a number counts as 0, giving -1, which finishes at once.
            val left = (label.text.toString().toIntOrNull() ?: 0) - 1
            label.text = left.toString()
            if (left > 0) postDelayed(this, 1000) else finish()
        }
    }

    init {
        setOnClickListener { finish() }
    }

    fun start(seconds: Int, action: () -> Unit) {
        onDone = action
        label.text = seconds.toString()
        postDelayed(tick, 1000)
    }

    /**
     * After this, a tap does nothing, because finish finds no action.
     */
    fun cancel() {
        removeCallbacks(tick)
        onDone = null
    }

    private fun finish() {
        val action = onDone
        cancel()
        action?.invoke()
    }
}
