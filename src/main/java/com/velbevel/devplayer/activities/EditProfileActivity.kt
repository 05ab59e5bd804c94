/*
 * Edits a profile received as the parcelable extra "model". setupViews reads it, fills four text
 * fields and hides etP1 and etP2 for one profile type. initUi labels and wires the cancel and save
 * buttons and hides other views. Save checks that the visible fields are not empty, writes the
 * field texts back into the profile and launches saveProfile in viewModelScope. It then sets
 * RESULT_OK and finishes. onPause applies the locale again when the stored language is not
 * English.
 */
package com.velbevel.devplayer.activities

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.viewModelScope
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.devplayer.viewmodels.EditProfileViewModel
import dragon.xtreamplayer.R
import kotlinx.coroutines.launch
import bindings.EditProfileBinding
import utils.AppUtils
import utils.ButtonFocusListener
import utils.LocaleUtils
import ui.ActionClickListener2
import t3.BaseActivity as BaseFormActivity
import w3.AppPreferences

class EditProfileActivity : BaseFormActivity<EditProfileBinding>(EditProfileInflater),
    View.OnClickListener {

    private val viewModel : EditProfileViewModel by viewModels()
    /**
     * Stays null until setupViews reads the extra. If the extra is absent, setupViews leaves the
     * activity.
     */
    private var profile: MultiUserDBModel? = null

    var dirty = false

    companion object {
        const val DEFAULT_MODE = 0
    }

    override fun initUi() {
        val buttonsList = ArrayList<TextView>()

        // Button Ui
        binding.includedButton.buttonNegative.text = getString(R.string.cancel)
        binding.includedButton.buttonPositive.text = getString(R.string.save)

        binding.includedButton.buttonNegative.setOnClickListener(this)
        binding.includedButton.buttonPositive.setOnClickListener(this)
        binding.includedButton.buttonPositive.onFocusChangeListener =
            ButtonFocusListener(binding.includedButton.buttonPositive, this, false)
        binding.includedButton.buttonNegative.onFocusChangeListener =
            ButtonFocusListener(binding.includedButton.buttonNegative, this, false)

        binding.buttonVpn.visibility =
            View.GONE

        binding.etName.requestFocus()
        binding.etName.isFocusableInTouchMode = true

        // etP3 is hidden, but its text, filled from profile.p3, is still written back on save.
        binding.etP3.visibility = View.GONE
        binding.textUrl?.visibility = View.GONE
        binding.inputLayoutP3?.visibility = View.GONE

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.buttonNegative -> {
                onBackPressedDispatcher.onBackPressed()
            }

            R.id.buttonPositive -> {
                // When there is no connection, tapping save does nothing in this method.
                if (AppUtils.isConnected()) {
                    var p1 = binding.etP1.text.toString()
                    var p2 = binding.etP2.text.toString()
                    var name = binding.etName.text.toString()
                    var p3 = binding.etP3.text.toString()
                    var cancel = false
                    // Checks run in the order name, p1, p2 (these two only while shown), and only
                    // the first empty field gets the error. trim { it <= ' ' } also treats control
                    // characters as blank.
                    if (name.trim { it <= ' ' }.isEmpty()) {
                        showFieldError(binding.etName)
                        cancel = true
                    } else if (binding.etP1.visibility == View.VISIBLE && p1.trim { it <= ' ' }.isEmpty()) {
                        showFieldError(binding.etP1)
                        cancel = true
                    } else if (binding.etP2.visibility == View.VISIBLE && p2.trim { it <= ' ' }.isEmpty()) {
                        showFieldError(binding.etP2)
                        cancel = true
                    }

                    if (!cancel) {
                        // With a null profile the safe calls skip the write and the let block, so
                        // the activity stays open.
                        profile?.p1 = p1
                        profile?.p2 = p2
                        profile?.name = name
                        profile?.p3 = p3
                        profile?.let { profile ->
                            viewModel.viewModelScope.launch {
                                viewModel.saveProfile(profile)
                            }
                            // The caller gets RESULT_OK with an empty Intent, possibly before the
                            // save has finished.
                            setResult(Activity.RESULT_OK, Intent())
                            finish()
                        }
                    }
                }
            }
        }
    }

    override fun releaseResources() {

    }

    override fun onPause() {
        super.onPause()
        // Null preferences and a missing key both give "en". The comparison ignores case, so "EN"
        // also skips applyLocale.
        val language = AppPreferences.sharedPreferences?.getString("language", "en") ?: "en"
        if (!language.equals("en", true)) {
            LocaleUtils.applyLocale(this)
        }
    }

    override fun setupViews() {

        // ivEyes is optional in the binding, so the listener is set only when the view exists.
        binding.ivEyes?.setOnClickListener(ActionClickListener2(4, this))
        setupToolbar()
        // Returns null when the extra is missing, which sends control into the run branch below.
        profile = intent.getParcelableExtra("model")

        // Only this exact string matches. Hiding etP1 and etP2 also makes the save checks skip
        // them, because those checks test VISIBLE.
        if (profile?.type == "xtream code m3u") {
            binding.etP1.visibility = View.GONE
            binding.etP2.visibility = View.GONE
            binding.inputLayoutP1?.visibility = View.GONE
            binding.layoutP2.visibility = View.GONE

        }


        profile?.let { profile ->
            binding.etName.setText(profile.name ?: "")
            binding.etP1.setText(profile.p1 ?: "")
            binding.etP2.setText(profile.p2 ?: "")
            binding.etP3.setText(profile.p3 ?: "")

        } ?: kotlin.run {
            onBackPressed()
            finish()
        }

    }

    /**
     * Accepts null and then does nothing. Otherwise it sets the required-field error, plays the
     * shake animation and moves focus, including touch focus, to the field.
     */
    private fun showFieldError(text: EditText?) {
        text?.error = getString(R.string.required)
        if (text != null) {
            val shake = AnimationUtils.loadAnimation(this, R.anim.shake)
            text.startAnimation(shake)
        }
        text?.requestFocus()
        text?.requestFocusFromTouch()
    }
}
