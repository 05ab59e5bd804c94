/*
 * Inflates the main activity layout and binds its required views into an ActivityMainBinding,
 * which holds a nested NavigationBinding for the included navigation bar. Views are looked up one
 * at a time in a fixed order. Before each lookup a tracker is set to that view's id, so when a
 * lookup fails the tracker names the view that was missing. The activity-level views and the
 * navigation children use separate trackers and separate throw points. Both throw a
 * NullPointerException that carries the missing view's resource name. Because the object is a
 * function of LayoutInflater, it can be passed wherever such a function is expected, as
 * MainActivity does with its base class.
 */
package com.velbevel.ndplayer.activities

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import databinding.ActivityMainBinding
import databinding.NavigationBinding
import dragon.xtreamplayer.R
import androidx.viewbinding.ViewBindings

/**
 * As a stateless singleton, one instance serves every inflation.
 */
object ActivityMainInflater : (LayoutInflater) -> ActivityMainBinding {
    override fun invoke(inflater: LayoutInflater): ActivityMainBinding {
        // With no parent given, the root comes back detached, and whoever holds the binding
        // decides where it is attached.
        val view = inflater.inflate(R.layout.activity_main, null, false)
        // Id of the first required view that was not found
        var missingId = R.id.buttonGrant
        val buttonGrant = ViewBindings.findChildViewById<Button>(view, R.id.buttonGrant)
        if (buttonGrant != null) {
            missingId = R.id.buttonOk
            val buttonOk = ViewBindings.findChildViewById<Button>(view, R.id.buttonOk)
            if (buttonOk != null) {
                missingId = R.id.container
                // The container is only checked for presence and is not stored in the binding.
                // MainActivity reaches it by R.id.container when it replaces fragments.
                if (ViewBindings.findChildViewById<LinearLayout>(view, R.id.container) != null) {
                    missingId = R.id.llPermissionRequired
                    val llPermissionRequired = ViewBindings.findChildViewById<LinearLayout>(view, R.id.llPermissionRequired)
                    if (llPermissionRequired != null) {
                        missingId = R.id.llSettingPermission
                        val llSettingPermission = ViewBindings.findChildViewById<LinearLayout>(view, R.id.llSettingPermission)
                        if (llSettingPermission != null) {
                            missingId = R.id.navigation
                            // The navigation root is kept as a plain View because its children are
                            // looked up inside it, not inside the activity root.
                            val navigationView: View? = ViewBindings.findChildViewById(view, R.id.navigation)
                            if (navigationView != null) {
                                // Failures from here on name a navigation child, and their
                                // resource name is resolved through navigationView.
                                var missingNavigationId = R.id.audioView
                                val audioView = ViewBindings.findChildViewById<LinearLayout>(navigationView, R.id.audioView)
                                if (audioView != null) {
                                    missingNavigationId = R.id.ivAudio
                                    val ivAudio = ViewBindings.findChildViewById<ImageView>(navigationView, R.id.ivAudio)
                                    if (ivAudio != null) {
                                        missingNavigationId = R.id.ivVideo
                                        val ivVideo = ViewBindings.findChildViewById<ImageView>(navigationView, R.id.ivVideo)
                                        if (ivVideo != null) {
                                            // This cast throws ClassCastException if the included
                                            // root is not a LinearLayout. That can only happen
                                            // after audioView, ivAudio and ivVideo have all been
                                            // found.
                                            val navigationRoot = navigationView as LinearLayout
                                            missingNavigationId = R.id.tvAudio
                                            val tvAudio = ViewBindings.findChildViewById<TextView>(navigationView, R.id.tvAudio)
                                            if (tvAudio != null) {
                                                missingNavigationId = R.id.tvVideo
                                                val tvVideo = ViewBindings.findChildViewById<TextView>(navigationView, R.id.tvVideo)
                                                if (tvVideo != null) {
                                                    missingNavigationId = R.id.videoView
                                                    val videoView = ViewBindings.findChildViewById<LinearLayout>(navigationView, R.id.videoView)
                                                    if (videoView != null) {
                                                        // The arguments are positional and must match the
                                                        // order of NavigationBinding's constructor.
                                                        val navigationBinding = NavigationBinding(
                                                            navigationRoot, audioView, ivAudio, ivVideo,
                                                            navigationRoot, tvAudio, tvVideo, videoView
                                                        )
                                                        // The root must be a RelativeLayout or this cast
                                                        // throws.
                                                        return ActivityMainBinding(
                                                            view as RelativeLayout, buttonGrant, buttonOk,
                                                            llPermissionRequired, llSettingPermission, navigationBinding
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // This is reached when any navigation child is missing. For
                                // example, if ivAudio is null, the tracker still holds
                                // R.id.ivAudio and the message names it.
                                val resourceName = navigationView.resources.getResourceName(missingNavigationId)
                                throw NullPointerException("Missing required view with ID: $resourceName")
                            }
                        }
                    }
                }
            }
        }
        // This is reached for any activity-level failure, including a missing navigation include.
        // For example, if llSettingPermission is null, missingId was set to its id just before
        // that lookup.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
