/*
 * Builds a WelcomeBinding by hand from activity_welcome, usable wherever a function from
 * LayoutInflater to binding is expected. Views are looked up one by one. An absent required view
 * stops binding with a NullPointerException naming its resource, while ivBack and text may be
 * null.
 */
package com.velbevel.devplayer.activities

import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import dragon.xtreamplayer.R
import s3.WelcomeBinding
import androidx.viewbinding.ViewBindings

object WelcomeBindingInflater : (LayoutInflater) -> WelcomeBinding {
    override fun invoke(inflater: LayoutInflater): WelcomeBinding {
        val root = inflater.inflate(R.layout.activity_welcome, null, false)
        // The thrown message carries the full package:id/buttonVpn name from getResourceName,
        // which pinpoints the layout mismatch.
        val buttonVpn = ViewBindings.findChildViewById<Button>(root, R.id.buttonVpn) ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.buttonVpn)))
        // Removing ivAppLogo or ivImage from the layout makes this method throw, since both are
        // checked as required.
        val ivAppLogo = ViewBindings.findChildViewById<ImageView>(root, R.id.ivAppLogo) ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.ivAppLogo)))
        // ivBack is optional and reaches WelcomeBinding as null when the layout lacks it.
        val ivBack = ViewBindings.findChildViewById<ImageView>(root, R.id.ivBack)
        val ivImage = ViewBindings.findChildViewById<ImageView>(root, R.id.ivImage) ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.ivImage)))
        val rlAds = ViewBindings.findChildViewById<RelativeLayout>(root, R.id.rlAds) ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.rlAds)))
        val text = ViewBindings.findChildViewById<TextView>(root, R.id.text)
        val tvLoadYourPlaylistUrl = ViewBindings.findChildViewById<Button>(root, R.id.tvLoadYourPlaylistUrl) ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.tvLoadYourPlaylistUrl)))
        val tvLocalMedia = ViewBindings.findChildViewById<Button>(root, R.id.tvLocalMedia) ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.tvLocalMedia)))
        val tvLoginWithXtreamCodeApi = ViewBindings.findChildViewById<Button>(root, R.id.tvLoginWithXtreamCodeApi) ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.tvLoginWithXtreamCodeApi)))
        // The arguments are positional and follow WelcomeBinding's constructor order: root, then
        // buttonVpn, ivBack, rlAds and the three option buttons.
        return WelcomeBinding(
            root,
            buttonVpn,
            ivBack,
            rlAds,
            tvLoadYourPlaylistUrl,
            tvLocalMedia,
            tvLoginWithXtreamCodeApi
        )
    }
}
