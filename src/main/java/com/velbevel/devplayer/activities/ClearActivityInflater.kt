package com.velbevel.devplayer.activities

import util.ViewBindingUtils as ViewBinder
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import dragon.xtreamplayer.R
import bindings.AppBarBinding
import bindings.ClearBinding

/**
 * Builds ClearBinding from activity_clear and fails fast if any required child view is absent.
 */
object ClearActivityInflater : (LayoutInflater) -> ClearBinding {
  override fun invoke(p1: LayoutInflater): ClearBinding {
    val view = p1.inflate(R.layout.activity_clear, null, false)
    ViewBinder.findChildViewById(view, R.id.adGroup)
    // Id of the first required view that could not be found
    var missingId = R.id.buttonClearCache
    val buttonClearCache = ViewBinder.findChildViewById(view, R.id.buttonClearCache) as TextView?
    if (buttonClearCache != null) {
      missingId = R.id.checkboxAutoClearCache
      val checkboxAutoClearCache = ViewBinder.findChildViewById(view, R.id.checkboxAutoClearCache) as CheckBox?
      if (checkboxAutoClearCache != null) {
        missingId = R.id.includeAppBar
        val includeAppBar: View? = ViewBinder.findChildViewById(view, R.id.includeAppBar)
        if (includeAppBar != null) {
          val appBarBinding = AppBarBinding.bind(includeAppBar)
          missingId = R.id.recyclerView
          val recyclerView = ViewBinder.findChildViewById(view, R.id.recyclerView) as RecyclerView?
          if (recyclerView != null) {
            missingId = R.id.rlAds
            val rlAds = ViewBinder.findChildViewById(view, R.id.rlAds) as RelativeLayout?
            if (rlAds != null) {
              // rlAds2 is optional. It may be null and does not change missingId.
              val rlAds2 = ViewBinder.findChildViewById(view, R.id.rlAds2) as RelativeLayout?
              missingId = R.id.textCacheSize
              val textCacheSize = ViewBinder.findChildViewById(view, R.id.textCacheSize) as TextView?
              if (textCacheSize != null) {
                return ClearBinding(
                  view as ConstraintLayout,
                  buttonClearCache,
                  checkboxAutoClearCache,
                  appBarBinding,
                  recyclerView,
                  rlAds,
                  rlAds2,
                  textCacheSize
                )
              }
            }
          }
        }
      }
    }
    val resourceName = view.resources.getResourceName(missingId)
    // Reached only when a required view is missing. The message carries the resource name rather
    // than the numeric id.
    throw NullPointerException("Missing required view with ID: " + resourceName)
  }
}
