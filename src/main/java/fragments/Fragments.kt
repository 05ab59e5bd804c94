/*
 * Dashboard fragments: two search screens, a menu that opens the settings and tool screens, and a
 * list of local media files. The menu builds label/screen pairs and feeds them to SimpleAdapter. A
 * tapped row starts its screen with an intent whose action tells shared screens which mode to open
 * in. The media list asks the view model to load files of the requested type, then hands the
 * loaded list to RecordingAdapter.
 */
package fragments

import adapters.RecordingAdapter
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.velbevel.devplayer.activities.*
import com.velbevel.ndplayer.viewmodels.AppViewModel
import databinding.ListBinding
import dragon.xtreamplayer.R
import helpers.SimpleAdapter
import helpers.row
import w3.AppPreferences
import app.home.BaseFragment
import app.home.SearchFragment
import databinding.LiveStreamsBinding
import kotlinx.coroutines.launch

class AllStreamsFragment : SearchFragment() {
    override val grid = true
}

class LiveStreamsFragment : SearchFragment(LiveStreamsBinding::inflate)

/** The menu: the settings screens, the profiles and the playback settings. */
class PlaylistFragment : BaseFragment<ListBinding>(ListBinding::inflate) {
    override fun setupViews() {
        // Back up and restore both open BackUpActivity, and recording and download both open
        // RecordingActivity; the actions map tells each pair apart. The catch-up entry is appended
        // last and only when the stored login type equals xtream code api, so other logins get no
        // catch-up row.
        val entries = listOf(
            R.string.account_info to AccountInfoActivity::class.java, R.string.profile to MultiUserActivity::class.java,
            R.string.player_selection to PlayerSelectionActivity::class.java, R.string.external_player to AddedExternalPlayerActivity::class.java,
            R.string.app_language to AppLanguageActivity::class.java, R.string.app_themes to ThemeActivity::class.java,
            R.string.parental_control to ParentalControlActivity::class.java, R.string.delete to ClearActivity::class.java,
            R.string.back_up to BackUpActivity::class.java, R.string.restore to BackUpActivity::class.java,
            R.string.speed_test to SpeedTestActivity::class.java, R.string.recording to RecordingActivity::class.java,
            R.string.download to RecordingActivity::class.java, R.string.check_update to AppUpdateActivity::class.java,
            R.string.sport_guides to WebViewActivity::class.java, R.string.other_application to OtherAppActivity::class.java,
            R.string.about to AboutActivity::class.java, R.string.port to PortActivity::class.java
        ) + listOfNotNull((R.string.catch_up to CatchUpActivity::class.java).takeIf { AppPreferences.getString("login_type", "") == "xtream code api" })
        // Labels missing from this map get a null action, e.g. about opens AboutActivity with no
        // action set.
        val actions = mapOf(R.string.back_up to "BackUp", R.string.restore to "restore", R.string.recording to "Recording", R.string.download to "Downloads")
        binding.root.layoutManager = LinearLayoutManager(context)
        // Each pair is destructured into its label and screen; the row position is not needed.
        binding.root.adapter = SimpleAdapter(entries) { view, (label, screen), _ ->
            view.row(getString(label)).setOnClickListener {
                // When the host is DashboardActivity and it has a launcher, the intent goes
                // through that launcher so the dashboard gets the result; otherwise the screen is
                // started plainly.
                val intent = Intent(context, screen).setAction(actions[label])
                (activity as? DashboardActivity)?.activityResultLauncher?.launch(intent) ?: startActivity(intent)
            }
        }
    }
}

/** The device's videos or audio (argument "type": "type_video" or "type_audio"); a row plays its file. */
class MediaListFragment : BaseFragment<ListBinding>(ListBinding::inflate) {
    private val viewModel: AppViewModel by viewModels()

    override fun setupViews() {
        binding.root.layoutManager = LinearLayoutManager(context)
        // The list is filled in the view's lifecycle scope, so the work is cancelled when the view
        // is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            // The type argument is required; a missing one throws.
            val type = requireArguments().getString("type")!!
            viewModel.loadFiles(type)
            // Expects loadFiles to have set fileList by the time it returns; a null value throws
            // here.
            binding.root.adapter = RecordingAdapter(requireActivity(), viewModel.fileList.value!!, type)
        }
    }
}
