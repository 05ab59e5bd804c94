/*
 * Click, selection, observer and result callbacks for the recordings, cache, player selection,
 * profile edit and dashboard screens. They call back into the activity they hold, a database or a
 * single preference. Several take an index that picks one of two actions, which lets one class
 * serve both the dashboard header (index 0) and its bottom bar (index 1). The dashboard listeners
 * share DashboardState.selectedTab: NavClickListener sets it to 5 for the playlists, and
 * MenuClickListener maps it to the type to sort.
 */
package ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.text.InputType
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.GravityCompat
import androidx.lifecycle.Observer
import app.database.StreamDatabase
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.velbevel.devplayer.activities.ClearActivity
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.EditProfileActivity
import com.velbevel.devplayer.activities.ImportActivity
import com.velbevel.devplayer.activities.OtherAppActivity
import com.velbevel.devplayer.activities.PlayerSelectionActivity
import com.velbevel.devplayer.activities.RecordingActivity
import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity
import com.velbevel.devplayer.viewmodels.Repository
import com.velbevel.ndplayer.models.FileModel
import databinding.RecordingBarBinding
import dragon.xtreamplayer.R
import items.CacheOption
import storage.RecentWatchDatabase
import dialogs.DialogUtils
import utils.AppUtils
import utils.DashboardState
import utils.DeviceUtils
import w3.AppPreferences

/**
 * Index 1 lists external players, 4 toggles the password field of EditProfileActivity and 6 opens
 * the recordings search. Other indexes do nothing.
 */
class ActionClickListener2(private val index: Int, private val target: Activity) : View.OnClickListener {
    override fun onClick(v: View) {
        when (index) {
            1 -> target.startActivity(Intent(target, ShowExternalPlayerListActivity::class.java))
            4 -> (target as EditProfileActivity).binding.etP2.togglePassword()
            6 -> (target as RecordingActivity).openSearch()
        }
    }
}

fun EditText.togglePassword() {
    val hidden = inputType and InputType.TYPE_TEXT_VARIATION_PASSWORD != 0
    inputType = InputType.TYPE_CLASS_TEXT or if (hidden) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_TEXT_VARIATION_PASSWORD
    // Puts the cursor back at the end of the text after the input type change.
    setSelection(text.length)
}

fun RecordingActivity.openSearch() = with(binding.appBar) {
    toolbarLayout.visibility = View.GONE
    searchInput.requestFocus()
}

class RecordingActionListener(private val activity: RecordingActivity, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (index == 0) activity.openSearch() else activity.onBackPressed()
    }
}

class RecordingClickListener(private val activity: RecordingActivity, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (index == 0) {
            // Counterpart of ActivityClickListener index 8, which writes false. Any index other
            // than 0 reloads the recordings instead.
            AppPreferences.editor?.putBoolean("videodetailviewtype", true)?.apply()
            activity.setupSearchAndView()
            activity.setupRecyclerView()
        } else activity.loadRecordings()
    }
}

class AppBarClickListener(private val appBar: RecordingBarBinding, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View) = appBar.searchInput.setText("")
}

class RecordingObserver(private val activity: RecordingActivity, private val index: Int) : Observer<ArrayList<FileModel>> {
    override fun onChanged(value: ArrayList<FileModel>) {
        // Assigned before setupRecyclerView so that the rebuilt list works from the new files.
        activity.files = value
        activity.setupRecyclerView()
    }
}

class PermissionRequestCallback(private val index: Int, private val activity: RecordingActivity) : ActivityResultCallback<Map<String, Boolean>> {
    override fun onActivityResult(result: Map<String, Boolean>) {
        // Loads only when at least one permission came back and every one was granted. {video:
        // true, audio: false} loads nothing, and neither does an empty map.
        if (result.isNotEmpty() && result.values.all { it }) activity.loadRecordings()
    }
}

class AutoClearCheckListener(private val index: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        AppPreferences.editor?.putBoolean("isAutoClearCache", isChecked)?.apply()
    }
}

class ClearCacheClickListener(private val activity: ClearActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // The size is re-read after the deletion, so the screen shows the cleared state.
        DeviceUtils.clearCache(activity, true)
        activity.updateCacheSize()
    }
}

/** Deletes, after confirmation, the watch history (ids 1 to 3) or the favourites (4 to 6) of the option's type. */
class DeleteConfirmListener(private val option: CacheOption, private val activity: ClearActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Id 2, for example, clears the recent watch list of that type, and id 5 clears its
        // favourites. The toast follows either branch.
        if (option.id <= 3) RecentWatchDatabase().clear(option.type) else StreamDatabase().clearFavourites(option.type)
        Toast.makeText(activity, R.string.deleted, Toast.LENGTH_SHORT).show()
    }
}

open class PlayerSelectedListener(private val activity: PlayerSelectionActivity, private val key: String) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position indexes activity.players directly, so the spinner must list players in the same
        // order.
        AppPreferences.editor?.putString(key, activity.players[position].packageName)?.apply()
    }
    /**
     * Keeps the last saved package.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}

/**
 * One subclass per content kind, each writing its own preference key.
 */
class LivePlayerSelectedListener(activity: PlayerSelectionActivity) : PlayerSelectedListener(activity, "live_player_package_name")
class MoviePlayerSelectedListener(activity: PlayerSelectionActivity) : PlayerSelectedListener(activity, "Movie_player_package_name")
class SeriesPlayerSelectedListener(activity: PlayerSelectionActivity) : PlayerSelectedListener(activity, "series_player_package_name")
class CatchupPlayerSelectedListener(activity: PlayerSelectionActivity) : PlayerSelectedListener(activity, "catchup_player_package_name")

class DashboardCastStateListener(private val index: Int, private val activity: DashboardActivity) : CastStateListener {
    override fun onCastStateChanged(state: Int) {
        // Hidden only when no devices are available, and shown for any other cast state. A null
        // button is skipped.
        activity.mediaRouteButton?.visibility = if (state == CastState.NO_DEVICES_AVAILABLE) View.GONE else View.VISIBLE
    }
}

class DashboardResultCallback(private val activity: DashboardActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        // Only an OK result recreates the dashboard.
        if (result.resultCode == Activity.RESULT_OK) activity.recreate()
    }
}

/** A refused account leads to the welcome screen. */
class LogObserver(private val activity: Activity) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        // A true value does nothing.
        if (!value) DeviceUtils.redirectToLogin(activity)
    }
}

/** Header (index 0) refresh re-runs the import; bottom bar (index 1) movies tab. On other screens: the store page. */
class ViewClickListener(private val index: Int, private val target: Any) : View.OnClickListener {
    /**
     * Lets dashboard callers pass the activity first, like the other dashboard listeners.
     */
    constructor(activity: DashboardActivity, index: Int) : this(index, activity)

    override fun onClick(v: View) {
        when (index) {
            0 -> (target as DashboardActivity).let {
                // Import state is reset before ImportActivity starts. The dashboard then finishes,
                // so it is not left behind the import.
                Repository.resetImport()
                it.startActivity(Intent(it, ImportActivity::class.java))
                it.finish()
            }
            1 -> (target as DashboardActivity).selectMovies()
            // Indexes other than 0, 1 and 5 do nothing.
            5 -> (target as OtherAppActivity).let { AppUtils.openStore(it, it.ndPlayerPackage) }
        }
    }
}

/** Header (index 0): the drawer; bottom bar (index 1): series. */
class SectionClickListener(private val activity: DashboardActivity, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (index == 0) activity.binding.drawer?.openDrawer(GravityCompat.START) else activity.selectSeries()
    }
}

/** Header (index 0): sort the current list; bottom bar (index 1): live. */
class MenuClickListener(private val activity: DashboardActivity, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // selectedTab picks the sort type: 0 and 1 give movie, 2 series and 3 live. Any other
        // value, such as 5 for the playlists, falls back to movie. selectTab is passed as the
        // dialog's callback.
        if (index == 0) DialogUtils.showSortDialog(activity, listOf("movie", "movie", "series", "live").getOrElse(DashboardState.selectedTab) { "movie" }) { activity.selectTab() }
        else activity.selectLive()
    }
}

/** Header (index 0): the device's VPN settings; bottom bar (index 1): the menu. */
class TabClickListener(private val activity: DashboardActivity, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (index == 0) activity.startActivity(Intent(Settings.ACTION_VPN_SETTINGS)) else activity.selectPlaylist()
    }
}

/** Bottom bar: home (index 0) and the playlists (index 1). */
class NavClickListener(private val activity: DashboardActivity, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (index == 0) activity.selectHome() else {
            // Set before updateTitle and updateTabs so that both see the playlist tab.
            DashboardState.selectedTab = 5
            activity.updateTitle()
            DashboardActivity.updateTabs(activity, playlist = true)
            activity.loadContentFragment(2, "playlist")
        }
    }
}
