package com.velbevel.devplayer.activities

import android.content.Intent
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import base.BackClickListener
import t3.BaseActivity
import base.LanguageCheckListener
import databinding.ActivityAppLanguageBinding
import dragon.xtreamplayer.R
import w3.AppPreferences
import utils.FocusScaleListener
import utils.LocaleUtils

/**
 * Activity allowing the user to change the application language.
 *
 * This screen:
 *  - Displays a list of supported languages (English, Arabic, French, Finnish, ...).
 *  - Dynamically builds a RadioGroup with RadioButtons for each language.
 *  - Automatically selects the current language saved in preferences.
 *  - Applies scaling animations to RadioButtons when focused via D-pad.
 */
class AppLanguageActivity : BaseActivity<ActivityAppLanguageBinding>(ActivityAppLanguageBinding::inflate) {

    // region Variables

    /**
     * When true, pressing back opens the dashboard.
     */
    var fromDashboard = false

    // endregion

    // region Life Cycle Methods

    /**
     * Re-apply advertisement visibility every time the activity resumes.
     */
    override fun onResume() {
        super.onResume()
        loadAds(binding.rlAds, binding.rlAds2)
    }

    /**
     * Custom back handling:
     * - If the flag is set, send the user to DashboardActivity.
     * - Otherwise, default back behavior.
     */
    override fun onBackPressed() {
        // Finishing after starting the dashboard takes this screen off the back stack.
        if (fromDashboard) {
            val intent = Intent(this, DashboardActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    // endregion

    // region Override Methods

    /**
     * Not used in this screen.
     */
    override fun setupViews() {}

    /**
     * Initializes the language list by adding a RadioButton per language code.
     *
     * The method:
     *  - Reads the saved language from AppPreferences.
     *  - Creates a RadioButton for each language.
     *  - Selects the current app language automatically.
     *  - Adds focus-scale animation for TV remote navigation.
     *  - Adds the button into the RadioGroup.
     */
    override fun setupContent() {
        // Order matters: each button's id is its position in this array, and the same array goes
        // to LanguageCheckListener, so the two must stay in step.
        val languageCodes = arrayOf("en", "ar", "fr", "fi","de","el","it", "pl", "pt", "ro", "es", "sv", "tr")
        // A missing preference store or key falls back to "en"; a saved code not in this array
        // leaves no button checked.
        val appLanguage = AppPreferences.sharedPreferences?.getString("language", "en") ?: "en"

        var index = 0
        languageCodes.forEach { code ->
            val languageName = LocaleUtils.getLanguageName(code)
            val radioButton = RadioButton(this).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(20, 0, 0, 0)
                }
                text = languageName
                // Ids run from 0 to 12, one per code; for example, "en" is 0 and "tr" is 12.
                id = index
                textSize = 20f
                setPadding(50, 10, 20, 20)
                setTextColor(ContextCompat.getColor(this@AppLanguageActivity, R.color.white))
                setButtonDrawable(ContextCompat.getDrawable(this@AppLanguageActivity, R.drawable.radio_selector))
                isChecked = code == appLanguage
                // Enlarges the button by 9% while it has focus.
                setOnFocusChangeListener(
                    FocusScaleListener(
                        this,
                        1.09F,
                        this@AppLanguageActivity
                    )
                )
            }
            index++
            binding.radioGroupLanguage.addView(radioButton)
        }

        // Attached only after every button is added, so checking the saved language above does not
        // fire it.
        binding.radioGroupLanguage.setOnCheckedChangeListener(LanguageCheckListener(this, languageCodes))
        binding.includeAppBar.apply {
            ivBack.setOnClickListener(BackClickListener(2, this@AppLanguageActivity))
            tvToolbarTitle.text = getString(R.string.app_language)
        }
    }

    /**
     * Not used in this screen as no ViewModel or LiveData observers are needed.
     */
    override fun setupObservers() {}

    // endregion
}
