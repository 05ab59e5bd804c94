/*
 * Inflates activity_clear and builds a ClearBinding by looking up each required child view in
 * turn. missingId always holds the id currently being looked up. A null result drops out of the
 * nested ifs to the throw, which names that id. adGroup is looked up but its result is thrown
 * away, and rlAds2 is passed on unchecked, so neither one is required.
 */
package com.velbevel.devplayer.activities

import androidx.viewbinding.ViewBindings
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

object ClearActivityInflater : (LayoutInflater) -> ClearBinding {
  override fun invoke(inflater: LayoutInflater): ClearBinding {
    // The view is inflated with no parent and not attached, so the caller decides where the root
    // goes.
    val view = inflater.inflate(R.layout.activity_clear, null, false)
    ViewBindings.findChildViewById<View>(view, R.id.adGroup)
    // Id of the first required view that could not be found
    var missingId = R.id.buttonClearCache
    val buttonClearCache = ViewBindings.findChildViewById<TextView>(view, R.id.buttonClearCache)
    if (buttonClearCache != null) {
      missingId = R.id.checkboxAutoClearCache
      val checkboxAutoClearCache = ViewBindings.findChildViewById<CheckBox>(view, R.id.checkboxAutoClearCache)
      if (checkboxAutoClearCache != null) {
        missingId = R.id.includeAppBar
        val includeAppBar: View? = ViewBindings.findChildViewById(view, R.id.includeAppBar)
        if (includeAppBar != null) {
          val appBarBinding = AppBarBinding.bind(includeAppBar)
          missingId = R.id.recyclerView
          val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.recyclerView)
          if (recyclerView != null) {
            missingId = R.id.rlAds
            val rlAds = ViewBindings.findChildViewById<RelativeLayout>(view, R.id.rlAds)
            if (rlAds != null) {
              // rlAds2 is never null-checked, so it can reach ClearBinding as null.
              val rlAds2 = ViewBindings.findChildViewById<RelativeLayout>(view, R.id.rlAds2)
              missingId = R.id.textCacheSize
              val textCacheSize = ViewBindings.findChildViewById<TextView>(view, R.id.textCacheSize)
              if (textCacheSize != null) {
                // This cast assumes the layout root is a ConstraintLayout. Any other root type
                // throws ClassCastException.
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
    // For example, if recyclerView is absent, missingId is still R.id.recyclerView, so the message
    // names that resource.
    val resourceName = view.resources.getResourceName(missingId)
    throw NullPointerException("Missing required view with ID: " + resourceName)
  }
}
