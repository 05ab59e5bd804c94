package com.velbevel.devplayer.players.exo

import android.os.Bundle
import android.view.View
import app.ui.dialog.AutoPlayDialogInflater
import dragon.xtreamplayer.R
import helpers.load
import storage.RecentWatchDatabase
import androidx.appcompat.app.AppCompatActivity
import app.ui.dialog.LiveCategoryDialogFragment
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.players.ijk.activities.IJKPlayerHelper
import databinding.PlayerBinding

/** Holds what the player and its channel list share: the categories, the streams, the stream playing and its category. */
open class BasePlayerActivity : AppCompatActivity() {
    companion object {
        var categories = ArrayList<CategoryModel>()
        var streams = ArrayList<StreamDataModel>()
        var streamData: StreamDataModel? = null
        var category: CategoryModel? = null
    }
}

/**
 * The player screen: plays the "model" extra of the "type" extra (movie, series, live, catchup) from where it was
 * left; after an episode, the next of the "episodes" extra after a countdown.
 */
class StreamLiveExoIJKPlayerActivity : BasePlayerActivity(), LiveCategoryDialogFragment.RefreshListener {
    lateinit var helper: IJKPlayerHelper
    lateinit var binding: PlayerBinding
    private val type get() = intent.getStringExtra("type") ?: "movie"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        helper = IJKPlayerHelper(this, binding)
        helper.onCompletion = ::offerNextEpisode
        streamData = intent.getParcelableExtra("model")
        streams = ArrayList()
        binding.ivChannels.visibility = if (type == "live") View.VISIBLE else View.GONE
        binding.ivChannels.setOnClickListener { LiveCategoryDialogFragment().show(supportFragmentManager, "channels") }
        streamData?.let { play(it) }
    }

    private fun play(model: StreamDataModel) = helper.play(model, if (type == "catchup") "live" else type, RecentWatchDatabase().seekTime(model))

    override fun onDataChanged() {
        streamData?.let { play(it) }
    }

    /** Offers the next episode of the season, played when the countdown ends unless cancelled. */
    private fun offerNextEpisode() {
        val episodes = intent.getParcelableArrayListExtra<StreamDataModel>("episodes") ?: return
        val next = episodes.getOrNull(episodes.indexOfFirst { it.streamId == streamData?.streamId } + 1) ?: return
        val dialog = AutoPlayDialogInflater(layoutInflater, binding.autoPlayContainer, true)
        dialog.tvTitle.text = next.name
        dialog.ivBackdrop.load(next.cover)
        dialog.root.findViewById<View>(R.id.cancelAutoPlay).setOnClickListener {
            dialog.fabButton.cancel()
            binding.autoPlayContainer.removeAllViews()
        }
        dialog.fabButton.start(5) {
            binding.autoPlayContainer.removeAllViews()
            streamData = next
            play(next)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        helper.releaseResources()
    }
}
