/*
 * Drives the step-by-step catalogue import for a non-playlist login. initialize picks the first
 * step whose completion flag in AppPreferences is still false, counts it in requestCount,
 * publishes a status and asks ImportViewModel to load that data. observeData turns importStatus
 * values into the movie, series and live progress rows. Once importCompleted emits true, it shows
 * a refresh toast if a step ran and moves on to the EPG import or the dashboard. The flags are
 * checked in a fixed order (movie categories, movie data, series categories, series data, live
 * categories, live data), so each launch resumes at the first unfinished step, and without a
 * network connection initialize starts nothing.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import com.velbevel.devplayer.viewmodels.ImportViewModel
import dragon.xtreamplayer.R
import s3.ActivityImportBinding
import utils.AppInfoProvider
import utils.AppUtils
import utils.LocaleUtils
import s4.ToastHelper
import t3.BaseActivity as BaseViewModelActivity
import w3.AppPreferences
import extensions.ViewUtils

class ImportActivity : BaseViewModelActivity<ActivityImportBinding>(ActivityImportBinding::inflate) {

    /**
     * Codes compared with importStatus values in observeData; the start and fetching codes of one
     * section share a single UI state.
     */
    val statusStart = "0"
    val statusFetching = "1"
    val statusSeriesStart = "2"
    val statusSeriesFetching = "3"
    val statusLiveStart = "4"
    val statusLiveFetching = "5"
    val statusDone = "6"

    val viewModel: ImportViewModel by viewModels()

    override fun observeData() {
        // Only true emissions act; a false value leaves the screen unchanged.
        viewModel.importCompleted.observe(this) {
            if (it) {
                // requestCount is above zero only when initialize started a load step, so a run
                // where every flag was already set moves on without the toast.
                if (viewModel.requestCount > 0) {
                    val mess = getString(R.string.Refreshed)
                    if (!mess.isNullOrEmpty()) {
                        ToastHelper.makeText(3000, 1, this, mess).show()
                    }
                }

                // Continue with the EPG import unless it is already done, disabled or live TV is hidden
                val openEpgImport =
                    !(AppPreferences.preferences?.getBoolean("epg_api_status", false) ?: false) &&
                        (AppPreferences.preferences?.getBoolean("external_epg", true) ?: true) &&
                        !(AppPreferences.preferences?.getBoolean("hideLiveTv", false) ?: false)
                // Example: epg_api_status false, external_epg unset (so it defaults to true) and
                // hideLiveTv false give true and open ImportEPGActivity; flipping any one of them
                // opens the dashboard instead.
                if (openEpgImport) {
                    startActivity(Intent(this, ImportEPGActivity::class.java))
                } else {
                    startActivity(Intent(this, DashboardActivity::class.java))
                }
                // In both cases finish removes the import screen, so Back does not return to it.
                finish()
            }
        }
        viewModel.importStatus.observe(this) { status: String? ->
            if (!status.isNullOrEmpty()) {
                // A status that matches none of the listed codes changes nothing.
                when (status) {
                    statusStart, statusFetching, statusDone -> {
                        // Only the visibility change is posted with runOnUiThread; the text
                        // updates below run directly inside the observer.
                        runOnUiThread { binding.layoutContent.visibility = View.VISIBLE }
                        binding.tvMoviesStatus.text = getString(R.string.updating)
                        binding.tvSeriesStatus.text = getString(R.string.waiting)
                        binding.tvLiveStatus.text = getString(R.string.waiting)
                        binding.tvMessage.text =
                            getString(R.string.now_update) + " " + getString(R.string.movies) + ". \n" + getString(
                                R.string.please_wait
                            )
                    }

                    statusSeriesStart, statusSeriesFetching -> {
                        runOnUiThread { binding.layoutContent.visibility = View.VISIBLE }
                        binding.tvMoviesStatus.text = getString(R.string.completed)
                        binding.tvSeriesStatus.text = getString(R.string.updating)
                        binding.tvLiveStatus.text = getString(R.string.waiting)
                        binding.tvMessage.text =
                            getString(R.string.now_update) + " " + getString(R.string.series) + ". \n" + getString(
                                R.string.please_wait
                            )
                    }

                    statusLiveStart, statusLiveFetching -> {
                        runOnUiThread { binding.layoutContent.visibility = View.VISIBLE }
                        binding.tvMoviesStatus.text = getString(R.string.completed)
                        binding.tvSeriesStatus.text = getString(R.string.completed)
                        binding.tvLiveStatus.text = getString(R.string.updating)
                        binding.tvMessage.text =
                            getString(R.string.now_update) + " " + getString(R.string.live) + ". \n" + getString(
                                R.string.please_wait
                            )
                    }
                }
            }
        }
    }

    override fun setupListeners() {

    }

    override fun onPause() {
        super.onPause()
        // Reapplies the saved locale when leaving the screen unless the saved language is English;
        // missing preferences count as "en".
        val language = AppPreferences.preferences?.getString("language", "en") ?: "en"
        if (language != "en") {
            LocaleUtils.setLocale(this)
        }
    }

    override fun initialize() {
        // The live row is hidden when live TV is hidden, which matches the live steps that
        // initialize skips in that case.
        ViewUtils.setHidden(binding.layoutLive, AppPreferences.isLiveTvHidden())
        binding.layoutEpg.visibility = View.GONE

        if (AppUtils.isNetworkConnected()) {
            // A playlist (M3U) user's catalogue is the playlist: its own import fetches it again.
            if (AppPreferences.getString("login_type", "") == "xtream code m3u" && !AppPreferences.getBoolean("movieCategoryApiStatus", false)) {
                startActivity(Intent(this, ImportM3uActivity::class.java))
                // return finish() both closes the activity and ends initialize, so no load step
                // starts after the hand-off.
                return finish()
            }
            // Both counters reset on each initialize; the if/else chain below counts at most one
            // step per call.
            viewModel.progressCount = 0
            viewModel.requestCount = 0

            if (!AppPreferences.getBoolean("movieCategoryApiStatus", false)) {
                // The current date is stored only when the chain starts from its first step.
                AppPreferences.setString("date", AppInfoProvider.getCurrentDate())
                AppPreferences.editor?.apply()
                viewModel.requestCount += 1

                viewModel.importStatus.value = viewModel.statusMovieCategory
                viewModel.loadCategories("get_vod_categories")

            } else if (!AppPreferences.getBoolean("movieDataApiStatus", false)) {

                viewModel.requestCount += 1
                viewModel.importStatus.value = viewModel.statusMovieData
                viewModel.loadStreams("get_vod_streams")

            } else if (!AppPreferences.getBoolean("seriesCategoryApiStatus", false)) {

                viewModel.requestCount += 1
                viewModel.importStatus.value = viewModel.statusSeriesCategory
                viewModel.loadCategories("get_series_categories")

            } else if (!AppPreferences.getBoolean("seriesDataApiStatus", false)) {
                viewModel.requestCount += 1
                viewModel.importStatus.value = viewModel.statusSeriesData
                viewModel.loadSeries()

            } else if (!AppPreferences.isLiveTvHidden() && !AppPreferences.getBoolean("liveCategoryApiStatus", false)) {
                viewModel.requestCount += 1
                viewModel.importStatus.value = viewModel.statusLiveCategory
                viewModel.loadCategories("get_live_categories")

            } else if (!AppPreferences.isLiveTvHidden() && !AppPreferences.getBoolean("liveDataApiStatus", false)) {
                viewModel.requestCount += 1
                viewModel.importStatus.value = viewModel.statusLiveData
                viewModel.loadStreams("get_live_streams")

            } else {
                // Reached when every flag is set, or when all flags except the live ones are set
                // and live TV is hidden; requestCount is still 0 here.
                viewModel.importCompleted.value = true
            }
        }
    }
}
