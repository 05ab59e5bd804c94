/*
 * Shows the external players found through the package manager and asks the user to confirm before
 * adding one. setupViews starts in a loading state and launches the view model's load. The
 * observer on playerListLiveData then swaps the progress bar for either the list or the empty
 * layout. Back presses are routed through the view model's isBackPress LiveData instead of
 * finishing directly. Item clicks come back from the adapter's Listener into confirmAddPlayer.
 */
package com.velbevel.devplayer.activities

import android.view.LayoutInflater
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.velbevel.devplayer.players.viewmodels.ExternalPlayerViewModel
import dragon.xtreamplayer.R
import kotlinx.coroutines.launch
import s3.ActivityShowExternalPlayerBinding
import s4.showConfirmDialog
import t3.BaseActivity as BaseBindingActivity
import t3.ConfirmActionListener
import u3.PlayerListAdapter
import extensions.hide as setHidden
import extensions.show as setShown

class ShowExternalPlayerListActivity :
    BaseBindingActivity<ActivityShowExternalPlayerBinding>(ShowExternalPlayerListInflater),
    PlayerListAdapter.Listener {

    /**
     * Scoped to this activity through viewModels(), so the same instance and its LiveData survive
     * configuration changes.
     */
    private val viewModel: ExternalPlayerViewModel by viewModels()

    override fun setupListeners() {}

    /** Observe Livedata */
    override fun observeViewModel() {
        // Observe Backpress
        viewModel.isBackPress.observe(this) {
            onBackPressed()
        }

        // Observe List
        viewModel.playerListLiveData.observe(this) {
            // A null or empty list shows the empty layout and returns before any adapter is built,
            // so an adapter set by an earlier emission stays attached to the hidden list.
            if (it.isNullOrEmpty()) {
                updateViewState(false)
                return@observe
            }
            updateViewState(true)
             with(binding) {
                 // A new adapter is built on every non-empty emission, and this activity is passed
                 // in both positions; as the adapter's Listener it receives confirmAddPlayer
                 // calls.
                 recyclerView.adapter = PlayerListAdapter(this@ShowExternalPlayerListActivity, it, this@ShowExternalPlayerListActivity)
             }
        }
    }

    /** Resume */
    override fun onResume() {
        super.onResume()
        // Ads are set up on every resume rather than once, into both ad containers.
        setupAdsAppLovin(binding.rlAds, binding.rlAds2)
    }

    /** Set Up views */
    override fun setupViews() {
        with(binding) {
            includeAppBar.titleTxt.text = getString(R.string.external_player)
            includeAppBar.back.setOnClickListener { viewModel.onBackPress() }
            recyclerView.layoutManager = LinearLayoutManager(this@ShowExternalPlayerListActivity)
            // Initial loading state: empty layout and list hidden, progress bar shown, until the
            // first list emission calls updateViewState.
            with(binding.includeNoDataLayout) { root.visibility = View.GONE }
            binding.recyclerView.visibility = View.GONE
            with(binding.includeProgressBar) { root.visibility = View.VISIBLE }

            // To Check Installed Players
            viewModel.viewModelScope.launch { viewModel.loadExternalPlayers(packageManager) }
        }
    }

    /** Update view state (loading, empty, success) */
    private fun updateViewState(hasData: Boolean) {
        // The progress bar is hidden whatever the result, while the same flag goes to setHidden
        // for the empty layout and setShown for the list, so those two switch in opposite
        // directions.
        with(binding.includeProgressBar) { root.setHidden(true) }
        with(binding.includeNoDataLayout) { root.setHidden(hasData) }
        binding.recyclerView.setShown(hasData)
    }

    /** Click On Player */
    override fun confirmAddPlayer(packageName: String?, appName: String?) {
        // The nullable package and app names are forwarded unchecked to ConfirmActionListener
        // together with this activity.
        showConfirmDialog(
            "",
            getString(R.string.are_you_sure_you_want_add_player),
            ConfirmActionListener(this, packageName, appName)
        )
    }

    companion object {
        const val DEFAULT_VALUE = 0

        // ViewBinding Inflater
        private object ShowExternalPlayerListInflater :
            (LayoutInflater) -> ActivityShowExternalPlayerBinding {
            /**
             * Handed to the base class constructor to inflate the binding; as an object it is a
             * single shared instance.
             */
            override fun invoke(inflater: LayoutInflater): ActivityShowExternalPlayerBinding {
                return ActivityShowExternalPlayerBinding.inflate(inflater)
            }
        }
    }
}
