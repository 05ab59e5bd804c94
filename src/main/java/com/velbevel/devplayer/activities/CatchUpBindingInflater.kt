/*
 * Builds ActivityCatchUpBinding from the activity_catch_up layout. It finds the toolbar, the
 * no-data view, the progress bar, the list and the ad container by ID, and throws a
 * NullPointerException naming any view that is missing. The three includes are each wrapped in
 * their own generated binding.
 */
package com.velbevel.devplayer.activities

import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import databinding.ActivityCatchUpBinding
import databinding.NoDataFoundBinding
import databinding.ProgressBarBinding
import databinding.ToolbarBinding
import dragon.xtreamplayer.R

object CatchUpBindingInflater : (LayoutInflater) -> ActivityCatchUpBinding {
    override fun invoke(inflater: LayoutInflater): ActivityCatchUpBinding {
        // Inflated with no parent and not attached; placing the view is left to the caller.
        val rootView = inflater.inflate(R.layout.activity_catch_up, null, false)
        val bind = R.id.includeAppBar
        val includeAppBar = ViewBindings.findChildViewById<View>(rootView, bind)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(bind)))
        val bindAppBar = ToolbarBinding.bind(includeAppBar)

        val bind2 = R.id.includeNoDataView
        val includeNoDataView = ViewBindings.findChildViewById<View>(rootView, bind2)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(bind2)))
        val bindNoDataView = NoDataFoundBinding.bind(includeNoDataView)

        val bind3 = R.id.includeProgressBar
        val includeProgressBar = ViewBindings.findChildViewById<View>(rootView, bind3)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(bind3)))
        val bindProgressBar = ProgressBarBinding.bind(includeProgressBar)

        val bind4 = R.id.recyclerView
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(rootView, bind4)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(bind4)))
        val bind5 = R.id.rlAds
        val rlAds = ViewBindings.findChildViewById<RelativeLayout>(rootView, bind5)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(bind5)))

        // The root is cast to RelativeLayout, so a layout with another root type fails here with
        // ClassCastException. Here rlAds is required, and there is no optional second ad slot.
        return ActivityCatchUpBinding(rootView as RelativeLayout, bindAppBar, bindNoDataView, bindProgressBar, recyclerView, rlAds)
    }
}
