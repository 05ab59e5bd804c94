/*
 * Lists recorded or downloaded files in a list or a grid, where the intent's action picks which
 * set, and filters them as the user types. onDataLoaded sets the mode and title, then either loads
 * at once or requests the permissions from PermissionHelper and loads once they are granted.
 * Loading observes the view model's file list and runs loadFiles in the view model's scope. The
 * adapter built in setupRecyclerView is shared with the search watcher and clearSearch, which both
 * send queries into its filter. One preference flag decides both the layout manager and which of
 * the grid and list buttons is shown.
 */
package com.velbevel.devplayer.activities

import adapters.RecordingAdapter
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.ndplayer.models.FileModel
import com.velbevel.ndplayer.viewmodels.AppViewModel
import androidx.activity.result.contract.ActivityResultContracts
import databinding.RecordingBinding
import dragon.xtreamplayer.R
import extensions.ViewUtils
import helpers.ViewHelper
import kotlinx.coroutines.launch
import w3.AppPreferences
import t3.ActionClickListener
import ui.ActionClickListener2
import t3.ActivityClickListener
import ui.AppBarClickListener
import t3.BaseActivity
import ui.PermissionRequestCallback
import ui.RecordingActionListener
import ui.RecordingClickListener
import ui.RecordingObserver
import utils.PermissionHelper
import utils.ProgressHelper

class RecordingActivity : BaseActivity<RecordingBinding>(RecordingBinding::inflate) {

    /**
     * Any action other than "Downloads" gets the recording title, but loadFiles still receives the
     * raw action string.
     */
    var recordingType: String = "Recording"
    var files: ArrayList<FileModel>? = null
    /**
     * Null until setupRecyclerView builds one. The search code uses safe calls, so typing before
     * then filters nothing.
     */
    var adapter: RecordingAdapter? = null
    val viewModel: AppViewModel by viewModels()


    override fun initViews() {
        with(binding.appBar) {
            gridButton.setOnClickListener(ActivityClickListener(8, this@RecordingActivity))
            listButton.setOnClickListener(RecordingClickListener(this@RecordingActivity, 0))
            searchButton.setOnClickListener(ActionClickListener2(6, this@RecordingActivity))
            backButton.setOnClickListener(RecordingActionListener(this@RecordingActivity, 1))
            closeButton.setOnClickListener(ActionClickListener(8, this@RecordingActivity))
            clearButton.setOnClickListener(AppBarClickListener(this, 0))
            actionButton.setOnClickListener(RecordingClickListener(this@RecordingActivity, 1))
        }
    }

    override fun setupListeners() {}

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Loads only when PermissionHelper.handleRequestResult returns true.
        if (PermissionHelper.handleRequestResult(requestCode,permissions,grantResults,this,permissionLauncher)) {
            loadRecordings()
        }
    }

    /**
     * Registered in a property initializer, so registration happens during construction. The
     * Activity Result API requires registration before the activity is started.
     */
    val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        PermissionRequestCallback(1, this)
    )

    override fun onResume() {
        super.onResume()
        loadAds(binding.rlAds, binding.rlAds2)
    }

    override fun onDataLoaded() {
        recordingType = intent.action ?: "Recording"
        setupSearchAndView()
        with(binding.appBar) {
            title.text = getString(if (recordingType == "Downloads") R.string.download else R.string.recording)

            // Replaces the listener initViews set on this button, because a view keeps only the
            // last click listener assigned to it.
            searchButton.setOnClickListener(RecordingActionListener(this@RecordingActivity, 0))
        }

        // The spinner stays hidden when permission is missing. The permission is then asked for,
        // and loading starts once it is granted.
        ViewUtils.setHiddenOrVisible(binding.includeProgressBar.progress, true)
        if (PermissionHelper.hasPermission(this)) {
            loadRecordings()
        } else permissionLauncher.launch(PermissionHelper.permissions)
    }

    fun loadRecordings() {
        ViewUtils.setVisibleOrHidden(binding.includeProgressBar.progress, true)
        // Each call attaches a RecordingObserver to fileList. loadFiles runs in viewModelScope,
        // which is cancelled when the view model is cleared rather than when this activity stops.
        ViewUtils.observe(viewModel.fileList, this, RecordingObserver(this,1))
        viewModel.viewModelScope.launch {
            viewModel.loadFiles(recordingType)
        }
    }

    fun clearSearch() {
        with(binding.appBar) {
            toolbarLayout.visibility = View.VISIBLE
            noDataView.visibility = View.GONE
            adapter?.FileFilter()?.filter("")
            // setText also fires the watcher's onTextChanged, so the filter receives the empty
            // query a second time.
            searchInput.setText("")
        }
    }

    fun showContent(show: Boolean) {
        with(binding) {
            // The progress view is hidden in both cases. show chooses between the list and the
            // no-data view, and only the empty case loads an ad.
            ViewUtils.setHiddenOrVisible(includeProgressBar.progress, true)
            ViewUtils.setVisibleOrHidden(recyclerView, show)
            ViewUtils.setHiddenOrVisible(includeNoDataFoundView.noDataView, show)
            if (!show)  ProgressHelper.loadAd(this@RecordingActivity, includeNoDataFoundView.adContainer)
        }
    }

    fun setupRecyclerView() {
        with(binding) {
            if (!files.isNullOrEmpty()) {
                showContent(true)
                recyclerView.apply {
                    val isGridEnabled = AppPreferences.prefs?.getBoolean("videodetailviewtype", false) ?: false
                    layoutManager = if (!isGridEnabled) {
                        LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                    } else {
                        // One column per 180dp of screen width, plus one
                        val displayMetrics = this@RecordingActivity.resources.displayMetrics
                        // widthPixels divided by density gives the width in dp. For example, 1080
                        // px at density 2.625 is about 411 dp, and 411 / 180 = 2.28, truncated to
                        // 2, plus 1 gives 3 columns. The plus one keeps at least one column on
                        // screens narrower than 180 dp.
                        GridLayoutManager(context, (displayMetrics.widthPixels / displayMetrics.density / 180).toInt() + 1)
                    }
                    ViewHelper.applyDefaults(this)
                    // Inside apply, adapter refers to the RecyclerView's adapter, and also stores
                    // the same instance in the activity field that search uses. files!! holds here
                    // because the isNullOrEmpty check above passed.
                    adapter = RecordingAdapter(this@RecordingActivity, files!!, "video").also {
                        this@RecordingActivity.adapter = it
                    }
                }
            } else showContent(false)
        }
    }

    fun setupSearchAndView() {
        with(binding.appBar) {
            recyclerViewToggle.visibility = View.VISIBLE
            // The flag is the receiver of with, so this is the Boolean. false, the default, hides
            // gridButton and shows listButton, and true does the opposite.
            with(AppPreferences.prefs?.getBoolean("videodetailviewtype", false) ?: false) {
                if (!this) {
                    gridButton.visibility = View.GONE
                    listButton.visibility = View.VISIBLE
                } else {
                    gridButton.visibility = View.VISIBLE
                    listButton.visibility = View.GONE
                }
            }
            // Every keystroke refilters through a fresh FileFilter from the adapter. Each call to
            // this method adds another watcher to searchInput.
            searchInput.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {}

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    adapter?.FileFilter()?.filter(s.toString())
                }
            })
        }
    }
}
