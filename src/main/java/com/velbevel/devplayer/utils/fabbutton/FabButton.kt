package com.velbevel.devplayer.utils.fabbutton

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class FabButton(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
