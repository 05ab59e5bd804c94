/*
 * Hosts a single WebView page. onCreate binds activity_web_view by hand and sets the app-bar title
 * and button. It then loads either the "url" intent extra or a fixed widget address, with
 * JavaScript and DOM storage turned on.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import dragon.xtreamplayer.R
import s3.AppBarBinding
import databinding.ProgressBarBinding
import s3.WebViewBinding
import t3.ActionClickListener
import t3.WebChromeClientImpl
import t3.WebViewClientImpl
import androidx.viewbinding.ViewBindings

class WebViewActivity : AppCompatActivity() {

    /**
     * Assigned once in onCreate before any use; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: WebViewBinding
    /**
     * Holds the address actually loaded, which onCreate sets from the intent.
     */
    var url: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.activity_web_view, null, false)
        val appBarInclude = ViewBindings.findChildViewById<View>(root, R.id.appbar_include) ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.appbar_include)))
        val appBarBinding = AppBarBinding.bind(appBarInclude)
        val progressBarInclude = ViewBindings.findChildViewById<View>(root, R.id.includeProgressBar) ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.includeProgressBar)))
        val progressBarBinding = ProgressBarBinding.bind(progressBarInclude)
        val webView = ViewBindings.findChildViewById<WebView>(root, R.id.webView) ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.webView)))
        // The cast requires activity_web_view's top view to be a RelativeLayout; otherwise a
        // ClassCastException is thrown here.
        binding = WebViewBinding(root as RelativeLayout, appBarBinding, progressBarBinding, webView)
        setContentView(root)
        binding.includeAppBar.apply {
            tvTitle.text = getString(R.string.sport_guides)
            buttonUpgradeToPro.setOnClickListener(ActionClickListener(8, this@WebViewActivity))
        }

        // Falls back to the built-in address when the launching intent carries no "url" string.
        url = intent.getStringExtra("url")
            ?: "https://www.tvsportguide.com/widget/YOUR_WIDGET_ID/?heading=Events&border_color=black&autoscroll=0v"
        binding.webView.apply {
            // Passing true drops disk files as well as the in-memory cache before the first load.
            clearCache(true)
            // Both clients are set before loadUrl, so they see this page's callbacks from its
            // first request.
            webChromeClient = WebChromeClientImpl(this@WebViewActivity)
            webViewClient = WebViewClientImpl(this@WebViewActivity)
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            isClickable = false
            loadUrl(this@WebViewActivity.url)
        }
    }
}
