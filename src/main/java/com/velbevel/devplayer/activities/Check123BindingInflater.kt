/*
 * Builds Check123Binding from the check123 layout. It requires three views by ID but keeps only
 * the two text views.
 */
package com.velbevel.devplayer.activities

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import databinding.Check123Binding
import dragon.xtreamplayer.R

object Check123BindingInflater : (LayoutInflater) -> Check123Binding {
    override fun invoke(inflater: LayoutInflater): Check123Binding {
        val rootView = inflater.inflate(R.layout.check123, null, false)
        val bind = R.id.ll_check123Failed
        // This container must exist or inflation throws, but it is not stored in the binding.
        ViewBindings.findChildViewById<LinearLayout>(rootView, bind)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.getResources()!!.getResourceName(bind)))
        val bind2 = R.id.tvAppLink
        val tvAppLink = ViewBindings.findChildViewById<TextView>(rootView, bind2)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.getResources()!!.getResourceName(bind2)))
        val bind3 = R.id.tvCheckFailed
        val tvCheckFailed = ViewBindings.findChildViewById<TextView>(rootView, bind3)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.getResources()!!.getResourceName(bind3)))
        // The cast requires the layout's root to be a LinearLayout; otherwise inflation fails with
        // ClassCastException.
        return Check123Binding(rootView as LinearLayout, tvAppLink, tvCheckFailed)
    }
}
