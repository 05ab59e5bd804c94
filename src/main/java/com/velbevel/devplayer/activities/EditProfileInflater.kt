/*
 * Inflates R.layout.activity_nigol and builds an EditProfileBinding, checking required views in
 * nested order. missingId names the current lookup for the throw at the end. buttonVpn, etName,
 * etP1 to etP3, includedButton, ivAppLogo, layoutP2 and tvHelp are required. inputLayoutP1,
 * inputLayoutP3, ivEyes and textUrl may be null, which is why the activity uses safe calls on
 * them. inputLayoutName, inputLayoutP2, tv_appname and tv_welcome_text are looked up but their
 * results are thrown away.
 */
package com.velbevel.devplayer.activities

import androidx.viewbinding.ViewBindings
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import dragon.xtreamplayer.R
import bindings.ButtonBarBinding
import bindings.EditProfileBinding

object EditProfileInflater : (LayoutInflater) -> EditProfileBinding {
  override fun invoke(inflater: LayoutInflater): EditProfileBinding {
    val view = inflater.inflate(R.layout.activity_nigol, null, false)
    // Id of the first required view that could not be found
    var missingId = R.id.buttonVpn
    val buttonVpn = ViewBindings.findChildViewById<Button>(view, R.id.buttonVpn)
    if (buttonVpn != null) {
      missingId = R.id.etName
      val etName = ViewBindings.findChildViewById<EditText>(view, R.id.etName)
      if (etName != null) {
        missingId = R.id.etP1
        val etP1 = ViewBindings.findChildViewById<EditText>(view, R.id.etP1)
        if (etP1 != null) {
          missingId = R.id.etP2
          val etP2 = ViewBindings.findChildViewById<EditText>(view, R.id.etP2)
          if (etP2 != null) {
            missingId = R.id.etP3
            val etP3 = ViewBindings.findChildViewById<EditText>(view, R.id.etP3)
            if (etP3 != null) {
              missingId = R.id.includedButton
              val includedButton: View? = ViewBindings.findChildViewById(view, R.id.includedButton)
              if (includedButton != null) {
                // Binds the included button bar, which provides the buttonNegative and
                // buttonPositive views that the activity wires.
                val buttonBarBinding = ButtonBarBinding.bind(includedButton)
                // Discarded lookup: inputLayoutName does not have to exist.
                ViewBindings.findChildViewById<View>(view, R.id.inputLayoutName)
                val inputLayoutP1 = ViewBindings.findChildViewById<TextInputLayout>(view, R.id.inputLayoutP1)
                ViewBindings.findChildViewById<View>(view, R.id.inputLayoutP2)
                val inputLayoutP3 = ViewBindings.findChildViewById<TextInputLayout>(view, R.id.inputLayoutP3)
                missingId = R.id.ivAppLogo
                // ivAppLogo must be present, but only its presence is checked and the view is not
                // stored.
                if (ViewBindings.findChildViewById<View>(view, R.id.ivAppLogo) != null) {
                  val ivEyes = ViewBindings.findChildViewById<ImageView>(view, R.id.ivEyes)
                  missingId = R.id.layoutP2
                  val layoutP2 = ViewBindings.findChildViewById<RelativeLayout>(view, R.id.layoutP2)
                  if (layoutP2 != null) {
                    val textUrl = ViewBindings.findChildViewById<TextView>(view, R.id.textUrl)
                    ViewBindings.findChildViewById<View>(view, R.id.tv_appname)
                    missingId = R.id.tvHelp
                    // Same for tvHelp: it is required but not kept in the binding.
                    if (ViewBindings.findChildViewById<View>(view, R.id.tvHelp) != null) {
                      ViewBindings.findChildViewById<View>(view, R.id.tv_welcome_text)
                      // This cast assumes the layout root is a ScrollView. Any other root type
                      // throws ClassCastException.
                      return EditProfileBinding(
                        view as ScrollView,
                        buttonVpn,
                        etName,
                        etP1,
                        etP2,
                        etP3,
                        buttonBarBinding,
                        inputLayoutP1,
                        inputLayoutP3,
                        ivEyes,
                        layoutP2,
                        textUrl
                      )
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // For example, a layout without layoutP2 reaches this point with missingId set to
    // R.id.layoutP2, and the message names it.
    val resourceName = view.resources.getResourceName(missingId)
    throw NullPointerException("Missing required view with ID: " + resourceName)
  }
}
