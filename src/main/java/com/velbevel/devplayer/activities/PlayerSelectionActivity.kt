/*
 * Lets the user pick which player handles live, movie, series and catchup playback through four
 * spinners that share one list of player names. Each onResume rebuilds that list from the external
 * player database, puts two built-in entries in front, and starts each spinner on the entry whose
 * package name matches a stored preference. Selection listeners are attached only after those
 * initial selections. onDataLoaded adds two fixed entries to the database when their package names
 * are missing.
 */
package com.velbevel.devplayer.activities

import android.widget.ArrayAdapter
import com.velbevel.devplayer.models.ExternalPlayerModelClass
import databinding.PlayerSelectionBinding
import dragon.xtreamplayer.R
import extensions.ViewUtils
import w3.AppPreferences
import storage.ExternalPlayerDatabase
import t3.ActionClickListener
import t3.ActivityClickListener
import t3.BaseActivity as BindingActivity
import ui.CatchupPlayerSelectedListener
import t3.IndexedClickListener
import ui.LivePlayerSelectedListener
import ui.MoviePlayerSelectedListener
import ui.SeriesPlayerSelectedListener

class PlayerSelectionActivity :
    BindingActivity<PlayerSelectionBinding>(PlayerSelectionBinding::inflate) {

    companion object {
        private const val INITIAL_INDEX = 0  // Default selected index
    }

    // == Prefs and data ==
    var externalPlayerDataBase = ExternalPlayerDatabase()
    /**
     * Rebuilt on each onResume, and its positions line up one-to-one with the spinner items, so a
     * spinner index addresses the same entry here.
     */
    var players: ArrayList<ExternalPlayerModelClass> = ArrayList()

    override fun initViews() {
        with(binding) {
            // Setup AppBar
            with(appBar) {
                title.text= getString(R.string.player_selection)
                backButton.setOnClickListener(ActionClickListener(7, this@PlayerSelectionActivity))
                ViewUtils.setVisibleOrHidden(actionView, true)
                actionView.setOnClickListener(ActivityClickListener(7, this@PlayerSelectionActivity))
                helpButton.setOnClickListener(IndexedClickListener(6, this@PlayerSelectionActivity))
            }

            // Hide catchup view for m3u logins
            val loginType = AppPreferences.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
            // Only the exact value "xtream code m3u" hides the catchup row. A null prefs object or
            // a missing key falls back to "xtream code api", which leaves the row shown.
            if (loginType == "xtream code m3u") {
                ViewUtils.setHiddenOrVisible(catchupSpinnerView, true)
            }
        }
    }

    override fun setupListeners() {
    }

    override fun onResume() {
        super.onResume()

        // Fetch stored external players from DB
        players = externalPlayerDataBase.getAll()
            .takeIf { it.isNotEmpty() } ?: arrayListOf()

        // Add default and native player options
        val defaultPlayer = ExternalPlayerModelClass("Default Player", "Default Player")
        val nativePlayer = ExternalPlayerModelClass("Native Player", "Native Player")
        // Both inserts go to position 0, so the later insert ends up first. For example, a stored
        // list [A, B] becomes [Native Player, Default Player, A, B].
        players.add(0, defaultPlayer)
        players.add(0, nativePlayer)

        // Prepare adapter
        val appNames = players.map { it.appName }

        // One adapter instance backs all four spinners. appNames is built now, so later changes to
        // players reach the spinners only when the next resume builds a new adapter.
        val spinnerAdapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, appNames).apply {
                setDropDownViewResource(android.R.layout.simple_list_item_1)
            }

        with(binding) {
            spinnerLive.adapter = spinnerAdapter
            spinnerMovie.adapter = spinnerAdapter
            spinnerSeries.adapter = spinnerAdapter
            spinnerCatchUp.adapter = spinnerAdapter
           // After the two inserts, index 0 is Native Player, which is also the fallback value of
           // every preference read below. A missing or unmatched preference therefore selects
           // Native Player.
           var liveIndex = INITIAL_INDEX
            var movieIndex = INITIAL_INDEX
            var seriesIndex = INITIAL_INDEX
            var catchupIndex = INITIAL_INDEX
            // Each player is compared against all four preferences, and when entries share a
            // package name the last match wins. For example, with [Native Player, Default Player,
            // A, B] and a live preference equal to B's package name, liveIndex becomes 3.
            players.forEachIndexed { index, player ->
                if (player.packageName == AppPreferences.getString("live_player_package_name", "Native Player")) {
                    liveIndex = index
                }
                if (player.packageName == AppPreferences.getString("Movie_player_package_name", "Native Player")) {
                    movieIndex = index
                }
                if (player.packageName == AppPreferences.getString("series_player_package_name", "Native Player")) {
                    seriesIndex = index
                }
                if (player.packageName == AppPreferences.getString("catchup_player_package_name", "Native Player")) {
                    catchupIndex = index
                }
            }
            // If one setSelection throws, the calls after it are skipped and those spinners keep
            // their current position.
            try {
                spinnerLive.setSelection(liveIndex)
                spinnerMovie.setSelection(movieIndex)
                spinnerSeries.setSelection(seriesIndex)
                spinnerCatchUp.setSelection(catchupIndex)
            }catch (e: Exception){
                e.printStackTrace()
            }
            // Set selection listeners
            spinnerLive.onItemSelectedListener = LivePlayerSelectedListener(
                this@PlayerSelectionActivity
            )
            spinnerMovie.onItemSelectedListener = MoviePlayerSelectedListener(
                this@PlayerSelectionActivity
            )
            spinnerSeries.onItemSelectedListener = SeriesPlayerSelectedListener(
                this@PlayerSelectionActivity
            )
            spinnerCatchUp.onItemSelectedListener = CatchupPlayerSelectedListener(
                this@PlayerSelectionActivity
            )
        }
    }

    /**
     * The contains checks keep repeated calls from adding the same package again. New records
     * appear in the spinners only when onResume next rebuilds the list.
     */
    override fun onDataLoaded() {
        loadAds(binding.rlAds, binding.rlAds2)
        // Register MX Player and VLC as external players if missing
        if (!externalPlayerDataBase.contains("com.mxtech.videoplayer.ad")) {
            externalPlayerDataBase.add("MX Player", "com.mxtech.videoplayer.ad")
        }
        if (!externalPlayerDataBase.contains("org.videolan.vlc")) {
            externalPlayerDataBase.add("VLC Player", "org.videolan.vlc")
        }
    }
}
