package com.velbevel.devplayer.players.exo

import android.os.Bundle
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

/** The player screen: plays the "model" extra of the "type" extra (movie, series, live). */
class StreamLiveExoIJKPlayerActivity : BasePlayerActivity(), LiveCategoryDialogFragment.RefreshListener {
    lateinit var helper: IJKPlayerHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = PlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        helper = IJKPlayerHelper(this, binding)
        streamData = intent.getParcelableExtra("model")
        streams = ArrayList()
        binding.ivChannels.setOnClickListener { LiveCategoryDialogFragment().show(supportFragmentManager, "channels") }
        streamData?.let { helper.play(it, intent.getStringExtra("type") ?: "movie") }
    }

    override fun onDataChanged() {
        streamData?.let { helper.play(it, "live") }
    }

    override fun onDestroy() {
        super.onDestroy()
        helper.releaseResources()
    }
}
