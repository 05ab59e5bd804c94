/*
 * Builds a ThemeBinding by hand from activity_theme; the object is itself a function from
 * LayoutInflater to binding, which is how ThemeActivity passes it to BaseActivity. Each required
 * child is looked up in turn and the first one missing aborts with a NullPointerException, while
 * adGroup and rlAds2 may come back null.
 */
package com.velbevel.devplayer.activities

import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import dragon.xtreamplayer.R
import s3.AppBarBinding
import s3.ThemeBinding
import androidx.viewbinding.ViewBindings

object ThemeBindingInflater : (LayoutInflater) -> ThemeBinding {
    override fun invoke(inflater: LayoutInflater): ThemeBinding {
        // Inflated with no parent and not attached, so the returned root is the layout's own top
        // view.
        val root = inflater.inflate(R.layout.activity_theme, null, false)
        val adGroup = ViewBindings.findChildViewById<ConstraintLayout>(root, R.id.adGroup)
        val includeAppBar = ViewBindings.findChildViewById<View>(root, R.id.includeAppBar)
        // The included app bar is bound as its own AppBarBinding, and getResourceName puts the
        // full package:id/includeAppBar name into the error text.
        val appBarBinding = if (includeAppBar != null) AppBarBinding.bind(includeAppBar) else throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.includeAppBar)))
        // Lookups run in order, so if both radioGroup and radioTheme1 are missing, the error names
        // radioGroup only.
        val radioGroup = ViewBindings.findChildViewById<RadioGroup>(root, R.id.radioGroup) ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.radioGroup)))
        val radioTheme1 = ViewBindings.findChildViewById<RadioButton>(root, R.id.radioTheme1) ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.radioTheme1)))
        val radioTheme2 = ViewBindings.findChildViewById<RadioButton>(root, R.id.radioTheme2) ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.radioTheme2)))
        val radioTheme3 = ViewBindings.findChildViewById<RadioButton>(root, R.id.radioTheme3) ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.radioTheme3)))
        val radioTheme4 = ViewBindings.findChildViewById<RadioButton>(root, R.id.radioTheme4) ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.radioTheme4)))
        val radioTheme5 = ViewBindings.findChildViewById<RadioButton>(root, R.id.radioTheme5) ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.radioTheme5)))
        val rlAds = ViewBindings.findChildViewById<RelativeLayout>(root, R.id.rlAds) ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.rlAds)))
        // A missing rlAds2 leaves null in ThemeBinding instead of throwing.
        val rlAds2 = ViewBindings.findChildViewById<RelativeLayout>(root, R.id.rlAds2)
        // The arguments are positional, so their order must match ThemeBinding's constructor.
        return ThemeBinding(
            root,
            appBarBinding,
            radioGroup,
            radioTheme1,
            radioTheme2,
            radioTheme3,
            radioTheme4,
            radioTheme5,
            rlAds,
            rlAds2
        )
    }
}
