package com.velbevel.devplayer.activities

import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import dragon.xtreamplayer.R
import s3.WelcomeBinding
import util.ViewBindingUtils

/**
 * Builds WelcomeBinding by hand. Each missing required view throws NullPointerException with its
 * resource name. ivBack and text may be null.
 */
object WelcomeBindingInflater : (LayoutInflater) -> WelcomeBinding {
    override fun invoke(inflater: LayoutInflater): WelcomeBinding {
        val root = inflater.inflate(R.layout.activity_welcome, null, false)
        // These views are cast to Button. If the layout declares any of them as another view type,
        // inflation fails with ClassCastException.
        val buttonVpn = ViewBindingUtils.findChildViewById(root, R.id.buttonVpn) as Button? ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.buttonVpn)))
        val ivAppLogo = ViewBindingUtils.findChildViewById(root, R.id.ivAppLogo) as ImageView? ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.ivAppLogo)))
        val ivBack = ViewBindingUtils.findChildViewById(root, R.id.ivBack) as ImageView?
        val ivImage = ViewBindingUtils.findChildViewById(root, R.id.ivImage) as ImageView? ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.ivImage)))
        val rlAds = ViewBindingUtils.findChildViewById(root, R.id.rlAds) as RelativeLayout? ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.rlAds)))
        val text = ViewBindingUtils.findChildViewById(root, R.id.text) as TextView?
        val tvLoadYourPlaylistUrl = ViewBindingUtils.findChildViewById(root, R.id.tvLoadYourPlaylistUrl) as Button? ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.tvLoadYourPlaylistUrl)))
        val tvLocalMedia = ViewBindingUtils.findChildViewById(root, R.id.tvLocalMedia) as Button? ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.tvLocalMedia)))
        val tvLoginWithXtreamCodeApi = ViewBindingUtils.findChildViewById(root, R.id.tvLoginWithXtreamCodeApi) as Button? ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.tvLoginWithXtreamCodeApi)))
        // Arguments are positional, so their order must follow WelcomeBinding's constructor.
        // ivBack is passed as it was found, possibly null.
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
