/*
 * Builds ActivityBackUpBinding by hand from the activity_back_up layout, and BackUpActivity passes
 * it to BaseActivity as its inflater. Each view the binding needs is found by ID. A missing one
 * stops inflation with a NullPointerException that names the resource, so a layout mismatch fails
 * when the screen is created rather than on first use. The two included layouts are wrapped in
 * their own bindings, and the views are passed on in the order the ActivityBackUpBinding
 * constructor takes them.
 */
package com.velbevel.devplayer.activities

import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import databinding.ActivityBackUpBinding
import databinding.AppBarBinding
import databinding.ButtonBarBinding
import dragon.xtreamplayer.R

object BackUpBindingInflater : (LayoutInflater) -> ActivityBackUpBinding {
    override fun invoke(inflater: LayoutInflater): ActivityBackUpBinding {
        // Inflated with no parent and not attached, so no container layout params apply here and
        // attaching is left to the caller.
        val rootView = inflater.inflate(R.layout.activity_back_up, null, false)
        // The ad group is optional and not kept in the binding
        ViewBindings.findChildViewById<ConstraintLayout>(rootView, R.id.adGroup)
        // Each lookup searches the root's descendants by ID. On failure, getResourceName turns the
        // int ID into its resource name for the error message.
        val bind2 = R.id.btnBrowse
        val btnBrowse = ViewBindings.findChildViewById<Button>(rootView, bind2)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(bind2)))
        val bind3 = R.id.checkboxExternalPlayer
        val checkboxExternalPlayer = ViewBindings.findChildViewById<CheckBox>(rootView, bind3)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(bind3)))
        val bind4 = R.id.checkboxFavorite
        val checkboxFavorite = ViewBindings.findChildViewById<CheckBox>(rootView, bind4)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(bind4)))
        val bind5 = R.id.checkboxParentalControl
        val checkboxParentalControl = ViewBindings.findChildViewById<CheckBox>(rootView, bind5)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(bind5)))
        val bind6 = R.id.checkboxPlaylist
        val checkboxPlaylist = ViewBindings.findChildViewById<CheckBox>(rootView, bind6)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(bind6)))
        val bind7 = R.id.checkboxRecentWatch
        val checkboxRecentWatch = ViewBindings.findChildViewById<CheckBox>(rootView, bind7)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(bind7)))
        val bind8 = R.id.checkboxSettings
        val checkboxSettings = ViewBindings.findChildViewById<CheckBox>(rootView, bind8)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(bind8)))
        val bind9 = R.id.checkboxUserProfile
        // The user-profile checkbox must exist in the layout or inflation fails, yet it is not
        // passed into the binding, so the activity has no field for it.
        ViewBindings.findChildViewById<CheckBox>(rootView, bind9)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    rootView.resources.getResourceName(
                        bind9
                    )
                )
            )

        val bind10 = R.id.includeAppBar
        val includeAppBar = ViewBindings.findChildViewById<View>(rootView, bind10)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(bind10)))
        // Wraps the included app bar, which gives the activity btnBack and tvTitle.
        val bindAppBar = AppBarBinding.bind(includeAppBar)

        val bind11 = R.id.includedButton
        val includedButton = ViewBindings.findChildViewById<View>(rootView, bind11)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(bind11)))
        // Wraps the included button bar, from which BackUpActivity reads btnConfirm and btnCancel.
        val buttonBarBinding = ButtonBarBinding.bind(includedButton)

        val bind12 = R.id.rlAds
        val rlAds = ViewBindings.findChildViewById<RelativeLayout>(rootView, bind12)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(bind12)))
        // Unlike rlAds, rlAds2 may be absent from the layout and is then passed on as null.
        val rlAds2 = ViewBindings.findChildViewById<RelativeLayout>(rootView, R.id.rlAds2)

        val bind13 = R.id.textTitle
        val textTitle = ViewBindings.findChildViewById<TextView>(rootView, bind13)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(bind13)))
        val bind14 = R.id.tvPath
        val tvPath = ViewBindings.findChildViewById<TextView>(rootView, bind14)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(bind14)))

        // The argument order must match the ActivityBackUpBinding constructor exactly. Several
        // neighbouring arguments share a type, so swapping them would still compile.
        return ActivityBackUpBinding(
            rootView, btnBrowse, checkboxExternalPlayer, checkboxFavorite,
            checkboxParentalControl, checkboxPlaylist, checkboxRecentWatch,
            checkboxSettings, bindAppBar, buttonBarBinding, rlAds, rlAds2, textTitle, tvPath
        )
    }
}
