/*
 * Validates a server address typed into the login form and, when it passes, stores it through
 * MultiUserViewModel as a new saved user. submitForm checks the etP3 text for blanks and spaces
 * and the optional EPG field for URL form. It then requires the address to appear inside one of a
 * comma-separated list of Base64 panel entries read from AppPreferences, with a built-in list used
 * when the stored value is empty. The view model's LiveData streams drive a loading dialog and, on
 * true, replace the task with MultiUserActivity or ImportM3uActivity.
 */
package app.home

import android.content.Intent
import android.content.SharedPreferences
import android.util.Base64
import android.view.View
import android.view.animation.AnimationUtils
import android.webkit.URLUtil
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.viewModels
import app.home.BaseFragment as BaseBindingFragment
import androidx.lifecycle.viewModelScope
import com.velbevel.devplayer.activities.ImportM3uActivity
import com.velbevel.devplayer.activities.MultiUserActivity
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.devplayer.viewmodels.MultiUserViewModel
import databinding.FragmentM3uLogBinding
import dragon.xtreamplayer.R
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.launch
import t3.ActionClickListener
import t3.ActivityClickListener
import s4.ToastHelper
import w3.AppPreferences
import utils.ButtonFocusListener
import utils.LoadingHelper as ProgressDialogHelper
import extensions.ViewUtils

class M3uLogFragment : BaseBindingFragment<FragmentM3uLogBinding>(FragmentM3uLogBinding::inflate) {

    val viewModel: MultiUserViewModel by viewModels()

    /**
     * Runs on every return to the fragment, so etName regains focus and the ads container, when
     * the layout has one, stays hidden.
     */
    override fun onResume() {
        super.onResume()
        binding.etName.isFocusable = true
        binding.etName.requestFocus()
        binding.rlAds?.visibility = View.GONE
    }

    /**
     * Shows the EPG URL label and field, then relabels the shared two-button include and hands
     * each button, with this fragment, to a click listener and a focus listener.
     */
    override fun setupButtons() = with(binding) {
        ViewUtils.setVisible(textEpgUrl, true)
        ViewUtils.setVisible(etEPG, true)

        val addUserButton = includeButtons.btnNegative as Button
        addUserButton.text = getString(R.string.add_user)
        val loginButton = includeButtons.btnPositive as Button
        loginButton.text = getString(R.string.login)

        addUserButton.setOnClickListener(ActivityClickListener(9, this@M3uLogFragment))
        loginButton.setOnClickListener(ActionClickListener(11, this@M3uLogFragment))

        addUserButton.onFocusChangeListener = ButtonFocusListener(addUserButton, requireContext(), false)
        loginButton.onFocusChangeListener = ButtonFocusListener(loginButton, requireContext(), false)
    }

    override fun observeViewModel() {
        // Each true emission shows the shared loading dialog and each false hides it; observing
        // with viewLifecycleOwner stops delivery once the view is destroyed.
        viewModel.progressBarLiveData.observe(viewLifecycleOwner) { isProgressbarShow ->
            if (isProgressbarShow) ProgressDialogHelper.show(requireContext()) else ProgressDialogHelper.hide()
        }
        // On true, NEW_TASK with CLEAR_TASK starts MultiUserActivity as the root of a fresh task,
        // and finish closes the host activity so back cannot return to this form.
        viewModel.multiUserLiveData.observe(viewLifecycleOwner) {
            if (it) {
                requireActivity().apply {
                    startActivity(
                        Intent(this, MultiUserActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK }
                    )
                    finish()
                }
            }
        }
        // Same navigation as the observer above, but to ImportM3uActivity.
        viewModel.importM3uLiveData.observe(viewLifecycleOwner) {
            if (it) {
                requireActivity().apply {
                    startActivity(
                        Intent(this, ImportM3uActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK }
                    )
                    finish()
                }
            }
        }
    }

    override fun initData() {}

    /**
     * A null field is ignored; otherwise the shake plays and focus moves to the field, also in
     * touch mode, so the user lands on the input to correct.
     */
    fun shakeField(editText: EditText?) {
        editText?.let {
            val shake = AnimationUtils.loadAnimation(requireActivity(), R.anim.shake)
            it.startAnimation(shake)
            it.requestFocus()
            it.requestFocusFromTouch()
        }
    }

    fun submitForm() {
        val username = binding.etP3.text.toString().trim()
        val password = binding.etName.text.toString().trim()
        val epgUrl = binding.etEPG.text.toString().trim()

        // The first failing check wins, so one error shows per submit: an empty etP3 value sets an
        // inline required error, while inner spaces or a non-empty malformed EPG URL each show a
        // toast. An empty EPG field passes.
        val isValid = when {
            username.trim { it <= ' ' }.isEmpty() -> {
                binding.etP3.error = getString(R.string.required)
                shakeField(binding.etP3)
                false
            }
            username.contains(" ") -> {
                showToast(getString(R.string.remove_white_space))
                shakeField(binding.etP3)
                false
            }

            epgUrl.isNotEmpty() && !URLUtil.isValidUrl(epgUrl) -> {
                showToast(getString(R.string.url_not_valid))
                shakeField(binding.etEPG)
                false
            }

            else -> true
        }

        if (isValid) {
            val sp: SharedPreferences? = AppPreferences.sharedPreferences
            // A missing preferences object and a missing key both yield an empty string, which
            // falls back to the built-in list below.
            var panels = sp?.getString("panelNDS", "") ?: ""
            if (panels.isEmpty()) {
                panels = "c3RhcnNoYXJlLm9yZzo4MDgw,c3RhcnNoYXJlLmxpdmU6ODA4MA==,d2ViaG9wLnh5ejo4MDgw,bXlzdGIubGl2ZQ==,NWd0di5vbmxpbmU="
            }

            val panelList: List<String> = if (panels.isNotEmpty()) {
                ArrayList(panels.split(","))
            } else {
                emptyList()
            }
            // The URL is accepted only if one of the Base64-encoded panels contains it
            val matchedPanel = panelList.firstOrNull {
                // Matching is a case-insensitive substring test on decoded text, so a typed host
                // that is only part of an entry still matches; an entry that fails to decode
                // becomes an empty string and matches no non-empty input.
                decodeBase64(it).contains(username, ignoreCase = true)
            }
            if (matchedPanel != null) {
                val model = MultiUserDBModel().apply {
                    this.name = password
                    this.p3 = if (!username.startsWith("http", ignoreCase = true))
                        "http://$username"
                    else
                        username
                }
                // Launched in the view model's scope rather than the fragment's, so the save is
                // not cancelled when this view goes away.
                viewModel.viewModelScope.launch {
                    viewModel.saveMultiUser(model, isShowDialog = true, isInsert = true)
                }
            } else {
                showToast(getString(R.string.url_not_valid))
            }
        }
    }

    /**
     * Returns the UTF-8 text of a Base64 string, or an empty string after printing the stack trace
     * when decoding throws.
     */
    private fun decodeBase64(text: String): String {
        return try {
            val dataReceive = Base64.decode(text, Base64.DEFAULT)
            String(dataReceive, StandardCharsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Null or empty messages are skipped; otherwise a ToastHelper toast is shown with the fixed
     * arguments 3000 and 3.
     */
    private fun showToast(message: String?) {
        if (!message.isNullOrEmpty()) {
            ToastHelper.make(3000, 3, requireContext(), message).show()
        }
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }

}
