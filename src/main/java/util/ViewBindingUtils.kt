package util

import android.view.View
import androidx.viewbinding.ViewBindings

object ViewBindingUtils {
    fun findChildViewById(root: View, id: Int): View? = ViewBindings.findChildViewById(root, id)
}
