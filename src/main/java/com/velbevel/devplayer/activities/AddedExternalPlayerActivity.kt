package com.velbevel.devplayer.activities

import adapters.PlayerAdapter
import androidx.activity.viewModels
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import t3.ActionClickListener
import ui.ActionClickListener2
import t3.ActivityClickListener
import t3.BaseActivity as BaseBindingActivity
import t3.IndexedClickListener
import callbacks.PlayerDiffCallback
import com.velbevel.devplayer.players.viewmodels.ExternalPlayerViewModel
import databinding.ActivitySelectExternalPlayerBinding
import dragon.xtreamplayer.R
import extensions.hide
import extensions.show
import interfaces.DialogListener
import utils.AppUtils

/**
 * Activity that shows the external players added by the user.
 *
 * The list is filled through a LiveData observer, and a player can be removed
 * after the user confirms it in a dialog.
 */
class AddedExternalPlayerActivity :
    BaseBindingActivity<ActivitySelectExternalPlayerBinding>(
        ActivitySelectExternalPlayerBinding::inflate
    ), PlayerAdapter.Listener {

    // region Variables

    // Adapter responsible for displaying external players in the RecyclerView
    var adapter: PlayerAdapter? = null

    // ViewModel used to load and remove external players
    private val viewModel: ExternalPlayerViewModel by viewModels()

    // endregion

    // region LifeCycle Methods

    // Sets up the ads and triggers loading of the external players
    override fun onResume() {
        super.onResume()
        binding.apply {
            loadAds(rlAds, rlAds2)
            // Reloading on every resume lets the list pick up players added while this screen was
            // in the background.
            viewModel.loadExternalPlayers()
        }
    }

    // endregion

    // region Override Methods

    // Defines the toolbar actions, click listeners, and initial view configuration
    override fun setupViews() {
        binding.includeAppBar.apply {
            tvToolbarTitle.text = getString(R.string.external_player)
            ivAdd.show(true)
            ivAdd.setOnClickListener(ActionClickListener2(1, this@AddedExternalPlayerActivity))
            ivInfo.setOnClickListener(IndexedClickListener(1, this@AddedExternalPlayerActivity))
            ivBack.setOnClickListener(ActionClickListener(2, this@AddedExternalPlayerActivity))
        }
        binding.addPlayerView.apply {
            // Stays hidden until the first list arrives, when updateListVisibility picks between
            // it and the list.
            hide(true)
            setOnClickListener(ActivityClickListener(2, this@AddedExternalPlayerActivity))
        }
    }

    // Sets a linear layout manager on the RecyclerView
    override fun setupContent() {
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
    }

    override fun setupObservers() {
        // Each emission builds a fresh adapter, so in-place edits from a removal are dropped
        // whenever the LiveData emits again.
        viewModel.externalPlayersList.observe(this) { list ->
            adapter = PlayerAdapter(list, this)
            binding.recyclerView.adapter = adapter
            // A null list counts as empty and shows the add-player view instead of the list.
            updateListVisibility(!list.isNullOrEmpty())
        }
    }

    // Hides the loader and shows either the player list or the add-player view
    fun updateListVisibility(hasPlayers: Boolean) {
        binding.apply {
            includeProgressBar.llProgressBar.hide(true)
            addPlayerView.hide(hasPlayers)
            recyclerView.show(hasPlayers)
        }
    }

    // Asks for confirmation before removing the selected player
    override fun onRemoveClick(index: Int, packName: String) {
        AppUtils.showAlertDialog(
            this,
            "",
            getString(R.string.remove_player_confirmation),
            object : DialogListener {
                override fun onPositiveClick() {
                    // The stored player is removed by package name; the lines below only update
                    // the visible list by position.
                    viewModel.removePlayer(packName)
                    // Deleted Item
                    adapter?.let {
                        try {
                            val oldList = it.list
                            // A copy is needed because oldList is the adapter's own list and must
                            // keep its old contents until the diff is dispatched. An index outside
                            // the list makes removeAt throw, which the catch below swallows,
                            // leaving the list unchanged.
                            val newList = mutableListOf<Any>().apply {
                                addAll(oldList)
                                removeAt(index)
                            }
                            val diffCallback = PlayerDiffCallback(newList, oldList)
                            val diffResult = DiffUtil.calculateDiff(diffCallback)
                            // For example, with three players and index 1, the diff reports one
                            // removal at position 1.
                            diffResult.dispatchUpdatesTo(it)
                            // The adapter's list is refilled in place so its contents match the
                            // update just dispatched.
                            oldList.clear()
                            oldList.addAll(newList)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                override fun onNegativeClick() {}
            }
        )
    }

    // endregion
}
