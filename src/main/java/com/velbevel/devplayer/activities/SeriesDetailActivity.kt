/*
 * Shows the detail screen for one series: initViews fills the header (name, info rows, rating,
 * trailer, backdrop slider) from the StreamDataModel in the intent, then asks the view model for
 * favourite state and series data. The TMDB observer copies details into whichever streamModel
 * fields are blank. The seriesInfo observer reads episodes from EpisodeCache, derives sorted
 * season numbers, restores the last watched episode from the recent-watch table and selects a
 * season. Selecting a season filters allEpisodes into seasonEpisodes and rebuilds the episode
 * list, which picks a default episode when none is chosen.
 */
package com.velbevel.devplayer.activities

import adapters.BackdropAdapter
import adapters.EpisodeAdapter
import adapters.SeasonAdapter
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import t3.BaseActivity
import cache.EpisodeCache
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.viewmodels.MovieSeriesViewModel
import com.google.android.gms.cast.framework.CastContext
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import utils.AppUtils
import utils.WindowUtils as BackgroundUtils
import dialogs.DialogUtils
import utils.AppUtils as NetworkUtils
import common.PlayerUtils
import s4.ToastHelper as ToastMessage
import credits.CastAdapter
import databinding.ActivitySeriesDetailBinding
import dialogs.DialogManager
import dialogs.PopUpHelper
import downloads.DownloadHelper
import dragon.xtreamplayer.R
import extensions.ClickUtils
import extensions.Logger
import extensions.ViewUtils
import pager.PagerTransformer
import ru.tinkoff.scrollingpagerindicator.ViewPagerAttacher
import w3.AppPreferences
import storage.RecentWatchDatabase
import java.util.Random

/**
 * Passes itself as listener to EpisodeAdapter and SeasonAdapter, whose callbacks land in
 * onSeasonSelected, onEpisodeClick and onDownloadClick, and as the click listener for every view
 * wired in setListeners.
 */
class SeriesDetailActivity : BaseActivity<ActivitySeriesDetailBinding>(SeriesDetailActivityInflater::inflate, true),
    View.OnClickListener, SeasonAdapter.SeasonListener,
    EpisodeAdapter.EpisodeListener {

    /**
     * Read from the "model" extra in initViews and replaced by each seriesInfo emission; the TMDB
     * observer fills its blank fields in place, so later reads see the merged values.
     */
    var streamModel: StreamDataModel? = null
    private var adapter: EpisodeAdapter? = null
    private var backdropAdapter: BackdropAdapter? = null
    /**
     * Episode the play buttons and title refer to; set from the recent-watch row, or to the first
     * episode of the list by updateEpisodeList while still null.
     */
    var selectedEpisode: EpisodeSeasonModel? = null
    /**
     * Holds a season number, not a list position, and is handed to SeasonAdapter as the current
     * choice.
     */
    private var selectedSeason = DEFAULT_INDEX
    private var trailerInitListener: AbstractYouTubePlayerListener? = null
    /**
     * Set in onReady; while it is null, updateTrailer sets up the player view instead of loading
     * into an existing player.
     */
    private var youTubePlayer: YouTubePlayer? = null
    var dialogManager = DialogManager()
    var downloadHelper = DownloadHelper()

    var popUpHelper = PopUpHelper()
    /**
     * Every episode of the series, copied from EpisodeCache on each seriesInfo emission.
     */
    private val allEpisodes = ArrayList<EpisodeSeasonModel>()
    /**
     * Only the episodes of selectedSeason, rebuilt by onSeasonSelected; the play buttons do
     * nothing while it is empty.
     */
    private val seasonEpisodes = ArrayList<EpisodeSeasonModel>()
    /**
     * Mirrors the view model's isFavourite value and is passed back on the favourite click.
     */
    private var isFavourite: Boolean = false
    /**
     * Backdrop and cover URLs for the slider, rebuilt by updateBackdrop; also passed to
     * EpisodeAdapter and used for the cast background image.
     */
    private var imageUrls: ArrayList<String>? = ArrayList()
    /**
     * Distinct season numbers in ascending order; each seriesInfo emission merges into it rather
     * than replacing it.
     */
    private val seasonNumbers = ArrayList<Int>()
    companion object {
        const val DEFAULT_INDEX = 0
    }

    val viewModel: MovieSeriesViewModel by viewModels()

    /**
     * Observers are registered before checkSeriesFavourite and getSeries are called, and
     * updateBackdrop runs before imageUrls is read for moviePic.
     */
    override fun initViews() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Null when the extra is missing; every later use goes through ?. so the screen still
        // opens with empty values.
        streamModel = intent.extras?.getParcelable<StreamDataModel>("model")

        binding.tvCurrentEpisodeName.requestFocus()
        ViewUtils.gone(binding.tvNoDataFound, true)

        observeViewModel()
        // The playlist control is visible only while the back button holds focus.
        binding.ivMainBack.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->

            if (hasFocus) {
                binding.includeFavPlaylistTrailerLayout.layoutPlaylist.isVisible = true
            } else {
                binding.includeFavPlaylistTrailerLayout.layoutPlaylist.isVisible = false
            }
        }

        ViewUtils.visible(binding.includeFavPlaylistTrailerLayout.layoutPlaylist, true)
        binding.tvSeriesName.text = streamModel?.name ?: ""
        // The cast strip stays hidden until the TMDB observer has a non-empty cast list.
        binding.castRecyclerView?.let { ViewUtils.gone(it, true) }
        // An exception while filling the info rows is printed and the remaining rows are skipped,
        // but the rest of initViews still runs.
        try {
            with(binding.includeInfoLayout) {
                // Builds imageUrls from backdropPath and cover and fills the slider before the
                // info rows are set.
                updateBackdrop()
                ViewUtils.gone(layoutDuration, true)
                // Each info row follows one pattern: with a value the row is shown with it,
                // otherwise the text becomes n/a and the row is hidden.
                val isDirector =
                    !streamModel?.director.isNullOrEmpty()
                if (isDirector) {
                    ViewUtils.visible(layoutDirector, true)
                    tvDirector.text = streamModel?.director
                } else {
                    tvDirector.text = getString(R.string.n_a)
                    ViewUtils.gone(layoutDirector, true)
                }

                // rating is tried first, then rating5based; a blank or "0" value moves on to the
                // next, and with neither the rating row is hidden.
                val rating = streamModel?.rating ?: ""
                val rating5 = streamModel?.rating5based ?: ""
                when {
                    (rating.isNotEmpty() && rating != "0") -> {
                        // Commas become dots, so "7,5" is passed on as "7.5".
                        val rateFinal = if (rating.contains(","))
                            rating.replace(",", ".")
                        else
                            rating
                        // rating is halved before reaching the bar, while rating5based below is
                        // applied unchanged.
                        ratingBar.rating = AppUtils.parseRating(rateFinal) / 2
                    }
                    (rating5.isNotEmpty() && rating5 != "0") -> {
                        val rateFinal = if (rating5.contains(","))
                            rating5.replace(",", ".")
                        else
                            rating5
                        ratingBar.rating = AppUtils.parseRating(rateFinal)
                    }
                    else -> ViewUtils.gone(layoutRating, true)
                }

                // Setting value of Release Date
                val isRelease = !streamModel?.releaseDate.isNullOrEmpty()
                if (isRelease) {
                    ViewUtils.visible(layoutReleaseDate, true)
                    tvReleaseDate.text = streamModel?.releaseDate
                } else {
                    tvReleaseDate.text = getString(R.string.n_a)
                    ViewUtils.gone(layoutReleaseDate, true)
                }

                // Setting value of Genre
                val isGenre = !streamModel?.genre.isNullOrEmpty()
                if (isGenre) {
                    ViewUtils.visible(layoutGenre, true)
                    tvGenre.text = streamModel?.genre
                } else {
                    tvGenre.text = getString(R.string.n_a)
                    ViewUtils.gone(layoutGenre, true)
                }

                // Setting value of Cast
                val isCast = !streamModel?.cast.isNullOrEmpty()
                if (isCast) {
                    ViewUtils.visible(layoutCast, true)
                    tvCast.text = streamModel?.cast
                } else {
                    tvCast.text = getString(R.string.n_a)
                    ViewUtils.gone(layoutCast, true)
                }

                // Setting value of Trailer
                val isTrailer = !streamModel?.youtubeTrailer.isNullOrEmpty()
                // The trailer button is shown whenever an id exists; updateTrailer decides
                // separately whether the inline player appears.
                if (isTrailer) {
                    ViewUtils.visible(binding.includeFavPlaylistTrailerLayout.layoutWatchTrailer, true)
                    updateTrailer()
                } else {
                    ViewUtils.gone(binding.includeFavPlaylistTrailerLayout.layoutWatchTrailer, true)
                }

                // Setting value of Description
                val plot = streamModel?.plot
                if (!plot.isNullOrEmpty()) {
                    ViewUtils.visible(layoutDescription, true)
                    // Plots over 260 characters are cut and followed by "..." and a tappable "view
                    // more".
                    if (plot.length > 260) {
                        tvDescription.isFocusable = true
                        val desc = plot.substring(0, 260) + "..."
                        // 260 kept characters plus "..." make 263, so "view more" (9 characters)
                        // spans 263 to 272, the range both spans below use.
                        val ss = SpannableString(desc + "view more")

                        // Expands the shortened description
                        val clickableSpan = object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                // Replacing the text with the plain plot drops the spans, so the
                                // link disappears once expanded.
                                tvDescription.text = plot
                            }
                        }
                        // Resolves the theme's colorAccent so the link colour follows the active
                        // theme.
                        val typedValue = TypedValue()
                        theme.resolveAttribute(R.attr.colorAccent, typedValue, true)
                        val color = typedValue.data

                        ss.setSpan(clickableSpan, 263, 272, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        ss.setSpan(
                            ForegroundColorSpan(color),
                            263,
                            272,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        tvDescription.text = ss
                        // The ClickableSpan receives taps only with LinkMovementMethod set.
                        tvDescription.movementMethod = LinkMovementMethod.getInstance()
                    } else {
                        tvDescription.text = plot
                    }
                } else {
                    tvDescription.text = getString(R.string.n_a)
                    // Taken out of focus traversal since there is nothing to expand.
                    tvDescription.isFocusable = false
                    ViewUtils.gone(tvDescription, true)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The answer arrives through the isFavourite observer.
        viewModel.checkSeriesFavourite(streamModel)

        // Sort, type and season controls and the episode title stay hidden until seriesInfo shows
        // them when seasons exist.
        ViewUtils.gone(binding.ivSort, true)
        ViewUtils.gone(binding.ivType, true)
        ViewUtils.gone(binding.llSeasonFocus, true)

        ViewUtils.gone(binding.tvCurrentEpisodeName, true)

        var moviePic = ""

        // imageUrls was filled by updateBackdrop above, so moviePic is the first backdrop URL,
        // else the cover, else empty.
        if (!imageUrls.isNullOrEmpty()) {
            moviePic = imageUrls?.get(0) ?: ""
        }

        // The result arrives through seriesInfo; nothing is requested when no model was passed.
        streamModel?.let { viewModel.getSeries(it, moviePic) }
    }

    override fun setListeners() {
        with(binding.includeFavPlaylistTrailerLayout) {
            layoutWatchTrailer.setOnClickListener(this@SeriesDetailActivity)
            tvWatchTrailer.setOnClickListener(this@SeriesDetailActivity)
            layoutFavourite.setOnClickListener(this@SeriesDetailActivity)

            layoutPlay.setOnClickListener(this@SeriesDetailActivity)
        }

        ClickUtils.setClickListener(binding.tvSeasonTitle, this)
        binding.tvSeriesName.setOnClickListener(this)

        binding.ivDown.setOnClickListener(this)
        ClickUtils.setClickListener(binding.seasonTitleView, this)
        binding.layoutBackDrop?.setOnClickListener(this)
        binding.ivPlay.setOnClickListener(this)
        binding.viewPager.setOnClickListener(this)
        ClickUtils.setClickListener(binding.llSeasonFocus, this)
        binding.ivMainBack.setOnClickListener(this)
        binding.tvCurrentEpisodeName.setOnClickListener(this)
        with(binding.includeFavPlaylistTrailerLayout) {
            layoutPlaylist.setOnClickListener(this@SeriesDetailActivity)
            // The info button in the shared include is not used on this screen.
            ViewUtils.gone(layoutInfo, true)
        }
        binding.rlShadow?.background = BackgroundUtils.getShadowBackground(this)

        // On TV the side shadow follows the "themes" preference: 2, 3 and 4 have their own
        // drawable, any other value gets the theme one drawable, and a missing preference counts
        // as 4.
        if (AppUtils.isTv(this)) {
            binding.rlSideShadow?.background = ContextCompat.getDrawable(this,
                when (AppPreferences.sharedPreferences?.getInt("themes", 4) ?: 4) {
                    2 -> R.drawable.theme_two_side_shadow
                    3 -> R.drawable.theme_three_side_shadow
                    4 -> R.drawable.theme_four_side_shadow
                    else -> R.drawable.theme_one_side_shadow
                })
        }
        binding.ivSort.let {
            ClickUtils.onClick(it) {
                // After the sort dialog closes with a choice, the list is rebuilt from the current
                // season's episodes.
                DialogUtils.showSortDialog(this@SeriesDetailActivity, "type_EPISODE") { updateEpisodeList() }
            }
        }
        // ivType may be absent from the layout; tapping it rebuilds the list, picking up the
        // current "seriesItemViewType" layout.
        binding.ivType?.setOnClickListener { updateEpisodeList() }
    }

    override fun observeViewModel() {
        // Drives the progress overlay from the view model's loading state.
        viewModel.isLoading.observe(this) { isLoading ->
            ViewUtils.visible(binding.includeProgressBar.llProgressBar, isLoading)
        }

        // TMDB details only fill gaps: each field is copied into streamModel and shown only when
        // the series data left it blank.
        viewModel.tmdbInfo.observe(this) { tmdb ->
            tmdb ?: return@observe
            tmdb.let { model ->
                val castList = model.credits?.castList
                // The horizontal cast strip appears only when TMDB lists cast members.
                if (!castList.isNullOrEmpty()) {
                    binding.castRecyclerView?.let { ViewUtils.visible(it, true) }
                    binding.castRecyclerView?.layoutManager = LinearLayoutManager(
                        this, LinearLayoutManager.HORIZONTAL, false
                    )
                    binding.castRecyclerView?.adapter = CastAdapter(this, castList) { castModel ->
                    }
                } else {
                    binding.castRecyclerView?.let { ViewUtils.gone(it, true) }
                }
                streamModel?.let { stream ->
                    with(binding.includeInfoLayout) {
                        val isReleaseEmpty = stream.releaseDate.isNullOrEmpty()
                        // A release date from TMDB is used only when the series has none.
                        if (isReleaseEmpty && !model.releaseDate.isNullOrEmpty()) {
                            stream.releaseDate = model.releaseDate
                            tvReleaseDate.text = model.releaseDate
                            ViewUtils.visible(layoutReleaseDate, true)
                        }
                        val isEmptyGenre = stream.genre.isNullOrEmpty()
                        if (isEmptyGenre) {
                            val genreList = model.genres
                            val size = genreList?.size ?: 0
                            // Joins genre names with ", " and no trailing separator: [Drama,
                            // Crime] builds "Drama, " and then "Drama, Crime".
                            val finalGenreName = genreList?.foldIndexed("") { index, acc, genre ->
                                acc +
                                        if (index == size - 1) genre.name else "${genre.name}, "
                            } ?: ""

                            // Written back even when empty; the row is shown only for a non-empty
                            // result.
                            stream.genre = finalGenreName

                            if (finalGenreName.isNotEmpty()) {
                                tvGenre.text = finalGenreName
                                ViewUtils.visible(layoutGenre, true)
                            }
                        }

                        // Setting value of Casts
                        val isCastEmpty = stream.cast.isNullOrEmpty()
                        if (isCastEmpty) {
                            // The first name starts the string and each later one is appended
                            // after ", "; a null cast list gives an empty string, yet the row is
                            // still shown.
                            val finalCast = model.credits?.castList?.fold(
                                ""
                            ) { all, castModel -> if (all.isEmpty()) castModel.name else "$all, ${castModel.name}" } ?: ""
                            stream.cast = finalCast
                            tvCast.text = finalCast
                            ViewUtils.visible(layoutCast, true)
                        }

                        // Setting value of director
                        val isDirectorEmpty = stream.director.isNullOrEmpty()
                        val isDirector = !model.director.isNullOrEmpty()
                        // The TMDB director is used only when the series has none and TMDB has
                        // one.
                        if (isDirectorEmpty && isDirector) {
                            stream.director = model.director
                            tvDirector.text = model.director ?: ""
                            ViewUtils.visible(layoutDirector, true)
                        }

                        // A TMDB backdrop path becomes a w500 image URL on the TMDB image host,
                        // stored as the series backdrop.
                        if (stream.backdropPath.isNullOrEmpty()) {
                            val backdropPath = model.backdrop_path
                            if (!backdropPath.isNullOrEmpty()) {
                                val imagePath =
                                    "https://image.tmdb.org/t/p/w500/" + model.backdrop_path
                                stream.backdropPath = imagePath

                                imageUrls?.add(imagePath)
                                // updateBackdrop rebuilds imageUrls from stream.backdropPath, now
                                // this URL, plus the cover, replacing the list added to above.
                                updateBackdrop()
                            }
                        }

                        // The overview is used only when both plot and description are blank; it
                        // goes into description, leaving plot untouched.
                        val isDescriptionEmpty =
                            stream.plot.isNullOrEmpty() && stream.description.isNullOrEmpty()
                        val isDescription = !model.overview.isNullOrEmpty()
                        if (isDescriptionEmpty && isDescription) {
                            stream.description = model.overview
                            tvDescription.text = model.overview ?: ""
                            ViewUtils.visible(tvDescription, true)
                            ViewUtils.visible(layoutDescription, true)
                        }

                        val isDurationEmpty = stream.duration.isNullOrEmpty()
                        // The runtime must be positive; the text shown comes from model.duration.
                        if (isDurationEmpty && model.runtime != null && model.runtime!! > 0) {
                            stream.duration = model.duration

                            tvDuration.text = stream.duration
                            ViewUtils.visible(layoutDuration, true)
                        }

                        // voteAverage is halved, so 8.0 becomes 4.0, and is applied only while the
                        // bar is still at zero from the series data.
                        model.voteAverage?.let { vote ->
                            if (vote > 0 && ratingBar.rating <= 0.0f) {
                                val rating = vote / 2
                                ratingBar.rating = AppUtils.toRatingValue(rating)
                                ViewUtils.visible(layoutRating, true)
                            }
                        }
                    }
                }
            }
        }

        // Episodes come from EpisodeCache, not from the emitted value; the emitted series only
        // replaces streamModel.
        viewModel.seriesInfo.observe(this) { series ->
            streamModel = series
            allEpisodes.clear()
            allEpisodes.addAll(EpisodeCache.episodes ?: ArrayList())
            if (allEpisodes.isNotEmpty()) {
                ViewUtils.gone(binding.includeProgressBar.llProgressBar, true)

                if (allEpisodes.isNotEmpty()) {
                    // Season numbers from the episodes, with null counted as 0, are unioned with
                    // earlier ones and sorted: episodes in seasons 2, 1, 2 give [1, 2].
                    val mergedSeasons = HashSet<Int>()
                    allEpisodes.forEach { episodeModel ->
                        mergedSeasons.add(episodeModel.seasonNumber ?: 0)
                    }
                    mergedSeasons.addAll(seasonNumbers)
                    seasonNumbers.clear()
                    seasonNumbers.addAll(mergedSeasons)
                    seasonNumbers.sort()

                    // season selector
                    ViewUtils.visible(binding.ivDown, seasonNumbers.size > 1)
                    val showScreen = seasonNumbers.isNotEmpty()
                    ViewUtils.gone(binding.includeProgressBar.llProgressBar, true)
                    binding.ivSort.let { ViewUtils.visible(it, showScreen) }
                    binding.ivType?.let { ViewUtils.visible(it, showScreen) }
                    ViewUtils.visible(binding.llSeasonFocus, showScreen)
                    ViewUtils.visible(binding.tvCurrentEpisodeName, showScreen)

                    // Last watched episode of this series
                    val seriesId = streamModel?.seriesId
                    val recentWatchDatabase = viewModel.repository.recentWatchDatabase
                    // Falls back to "-1" when no userId is stored.
                    val userId = AppPreferences.sharedPreferences?.getString("userId", "-1") ?: "-1"
                    var cursor: Cursor? = null
                    val recentData: StreamDataModel? = try {
                        val writableDatabase = recentWatchDatabase.writableDatabase
                        recentWatchDatabase.db = writableDatabase
                        // Matches rows for this user and series; the loop overwrites result each
                        // time, so with several rows the last one read wins.
                        cursor = writableDatabase?.rawQuery(
                            "SELECT * FROM table_recent_watches WHERE userid=? AND series_id=?",
                            arrayOf(userId, seriesId.toString())
                        )
                        var result: StreamDataModel? = null
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                result = RecentWatchDatabase.readStreamModel(cursor)
                            } while (cursor.moveToNext())
                        }
                        cursor?.close()
                        result
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.log(recentWatchDatabase, e.cause.toString())
                        null
                    } finally {
                        cursor?.close()
                    }

                    if (recentData != null) {
                        if (allEpisodes.isNotEmpty()) {
                            // Picks the episode whose id matches the stored one; if none matches,
                            // selectedEpisode keeps its value and updateEpisodeList falls back to
                            // the first episode when it is null.
                            for (episode in allEpisodes) {
                                if (episode.id == recentData.episodeId) {
                                    selectedEpisode = episode
                                    break
                                }
                            }

                            var isSeasonExist = false
                            // Uses the stored season if it is still among the seasons, else the
                            // lowest season.
                            for (season in seasonNumbers) {
                                if (season == recentData.seasonNumber) {
                                    isSeasonExist = true
                                    selectedSeason = season
                                    break
                                }
                            }
                            if (isSeasonExist) {
                                onSeasonSelected(
                                    selectedSeason, true
                                )
                            } else {
                                onSeasonSelected(seasonNumbers[0], true)
                            }
                            // Runs after onSeasonSelected, which may have chosen a default
                            // episode.
                            updateEpisodeTitle()
                        }
                    }

                    // Without history the lowest season is selected; the title update before it
                    // returns early if no episode is chosen yet, and updateEpisodeList then picks
                    // and titles the first episode.
                    if (recentData == null) {
                        updateEpisodeTitle()
                        onSeasonSelected(seasonNumbers[0], true)
                    }
                }
                ViewUtils.gone(binding.tvNoDataFound, true)
            } else {
                // With no cached episodes a toast is shown through the AppActivity instance,
                // together with the no-data text.
                ToastMessage.make(
                    3000,
                    3,
                    AppActivity.getInstance(),
                    AppActivity.getInstance().getString(R.string.no_episode_api_error)
                ).show()
                ViewUtils.visible(binding.tvNoDataFound, true)
            }
        }

        viewModel.isFavourite.observe(this) {
            // Keeps the local flag and the heart icon in step with the view model.
            isFavourite = it
            AppUtils.setFavouriteIcon(binding.includeFavPlaylistTrailerLayout.ivFavourite, isFavourite)
        }
    }

    /**
     * backdropPath may hold several comma-separated URLs: "a,b" with cover "c" gives [a, b, c].
     * With no backdrop the cover alone is used, and with neither, imageUrls and the slider keep
     * their previous state.
     */
    fun updateBackdrop() {
        val model = streamModel ?: return
        if (!model.backdropPath.isNullOrEmpty()) {
            imageUrls = ArrayList(listOf(*model.backdropPath!!.split(",").toTypedArray()))
            if (!model.cover.isNullOrEmpty()) {
                imageUrls?.add(model.cover ?: "")
                updateSlider()
            }
            if (!imageUrls.isNullOrEmpty()) {
                updateSlider()
            }
        } else if (!model.cover.isNullOrEmpty()) {
            imageUrls = ArrayList()
            imageUrls?.add(model.cover ?: "")
            updateSlider()
        }
    }

    /**
     * Returns early while no episode is chosen; for season 2 episode 5 both the top title and the
     * play button show the play label followed by " - S2E5".
     */
    private fun updateEpisodeTitle() {
        val episode = selectedEpisode ?: return
        val title = "${getString(R.string.play)} - S${episode.seasonNumber}E${episode.episodeNumber}"
        binding.tvCurrentEpisodeName.text = title
        binding.includeFavPlaylistTrailerLayout.tvPlay?.text = title
    }

    /**
     * Rebuilds the layout manager and adapter from seasonEpisodes; runs after a season change, a
     * sort, the type toggle and a configuration change.
     */
    fun updateEpisodeList() {
        ViewCompat.setNestedScrollingEnabled(binding.recyclerView, false)

        // TV always uses a single horizontal row.
        if (AppUtils.isTv(this)) {
            binding.recyclerView.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            binding.recyclerView.isNestedScrollingEnabled = false
            binding.recyclerView.setHasFixedSize(true)
        } else {
            // Other devices follow "seriesItemViewType" (default 1): 2 gives a grid of 3 columns
            // on tablets or 2 on phones, 3 gives 2 or 1, and any other value a vertical list.
            binding.recyclerView.layoutManager = when (AppPreferences.sharedPreferences?.getInt("seriesItemViewType", 1) ?: 1) {
                2 -> GridLayoutManager(this, if (AppUtils.isTablet(this)) 3 else 2)
                3 -> GridLayoutManager(this, if (AppUtils.isTablet(this)) 2 else 1)
                else -> LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            }
        }

        // With no episodes the previous adapter stays attached.
        if (seasonEpisodes.isNotEmpty()) {
            // The adapter gets its own copy, so later clears of seasonEpisodes do not change the
            // list on screen.
            val episodeList = ArrayList<EpisodeSeasonModel>().apply { addAll(seasonEpisodes) }
            adapter = EpisodeAdapter(
                episodeList,
                this,
                imageUrls,
                streamModel,
                popUpHelper,
                this
            )
            // Only fills a missing choice, so an episode restored from history is kept.
            if (selectedEpisode == null) {
                selectedEpisode = episodeList[0]
                updateEpisodeTitle()

            }
            binding.recyclerView.adapter = adapter
        }

        // Focus moves to the play control after every rebuild.
        binding.includeFavPlaylistTrailerLayout.layoutPlay.requestFocus()
        binding.includeFavPlaylistTrailerLayout.layoutPlay.requestFocusFromTouch()
    }

    /**
     * Returns without touching the pager when there are no images; otherwise sets a fresh
     * BackdropAdapter over imageUrls and reattaches the page indicator.
     */
    fun updateSlider() {
        try {
            if (imageUrls.isNullOrEmpty()) return
            val pageTransformer = PagerTransformer()
            backdropAdapter = BackdropAdapter(this, imageUrls!!)
            binding.viewPager.adapter = backdropAdapter
            binding.viewPager.setPageTransformer(false, pageTransformer)
            binding.indicator.attachToPager(binding.viewPager, ViewPagerAttacher())
            binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}
                override fun onPageSelected(currentPage: Int) {
                    val imageCount = imageUrls!!.size
                    binding.viewPager.setCurrentItem(imageCount - 1, false)
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateTrailer() {
        // The inline player needs "lockLol" (default true), "enableSeriesTrailer" (default false)
        // and AppUtils.canShowTrailer; failing any of them shows the static backdrop and hides the
        // player and play button.
        val enableYouTube = AppPreferences.sharedPreferences?.getBoolean("lockLol", true) ?: true
        if (!enableYouTube ||
            AppPreferences.sharedPreferences?.getBoolean("enableSeriesTrailer", false) != true ||
            !AppUtils.canShowTrailer(true)
        ) {
            binding.layoutBackDrop?.let { ViewUtils.visible(it, true) }

            binding.youtubePlayerView?.let { ViewUtils.gone(it, true) }
            binding.includeFavPlaylistTrailerLayout.layoutPlay.let { ViewUtils.gone(it, true) }
            return
        }

        // Check if trailer URL exists
        if (!streamModel?.youtubeTrailer.isNullOrEmpty()) {
            // Nothing happens when the layout has no player view.
            binding.youtubePlayerView?.let { ytView ->
                // Show player view
                ViewUtils.visible(ytView, true)
                binding.layoutBackDrop?.let { ViewUtils.gone(it, true) }
                binding.includeFavPlaylistTrailerLayout.layoutPlay.let { ViewUtils.visible(it, true) }

                // Reuse existing player if available
                youTubePlayer?.let { player ->
                    player.loadVideo(streamModel?.youtubeTrailer ?: "", 0f)
                } ?: run {
                    // Setup once with lifecycle awareness
                    lifecycle.addObserver(ytView)

                    // Kept in a field so initialize receives a non-null listener.
                    trailerInitListener = object : AbstractYouTubePlayerListener() {
                        override fun onReady(player: YouTubePlayer) {
                            youTubePlayer = player

                            // "autoPlaySeriesTrailer" decides between playing immediately and only
                            // cueing the video.
                            val autoplay = AppPreferences.sharedPreferences?.getBoolean("autoPlaySeriesTrailer", false) == true
                            if (autoplay) player.loadVideo(streamModel?.youtubeTrailer ?: "", 0f)
                            else player.cueVideo(streamModel?.youtubeTrailer ?: "", 0f) // cue only
                        }

                        // On any player error the view is released and hidden, and the backdrop is
                        // shown instead.
                        override fun onError(player: YouTubePlayer, error: PlayerConstants.PlayerError) {
                            ytView.release()
                            binding.layoutBackDrop?.let { ViewUtils.visible(it, true) }
                            ViewUtils.gone(ytView, true)
                        }
                    }

                    // YouTube embed options
                    val playerOptions = IFramePlayerOptions.Builder()
                        .controls(if (AppPreferences.sharedPreferences?.getBoolean("showSeriesTrailerControls", false) == true) 1 else 0) // 0 = hide controls
                        .rel(0)
                        .ivLoadPolicy(3)         // No annotations
                        .ccLoadPolicy(1)
                        .build()

                    ytView.initialize(trailerInitListener!!, true, playerOptions)
                }
            }
        } else {
            binding.layoutBackDrop?.let { ViewUtils.visible(it, true) }
            binding.youtubePlayerView?.let { ViewUtils.gone(it, true) }
            binding.includeFavPlaylistTrailerLayout.layoutPlay.let { ViewUtils.gone(it, true) }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Play-type views start the player at selectedEpisode with the season's episodes, and
            // do nothing while the season has no episodes.
            R.id.layoutPlay, R.id.ivPlay, R.id.tvCurrentEpisodeName, R.id.viewPager, R.id.layoutBackDrop -> {
                if (seasonEpisodes.isNotEmpty())
                    PlayerUtils.startSeriesPlayer(this, selectedEpisode, seasonEpisodes, streamModel)
            }

            R.id.layoutPlaylist -> {
                // Opens the playlist dialog for this series only when a model exists.
                streamModel?.let { model -> dialogManager.showPlaylistDialog(this, model, null, null) }
            }

            R.id.layoutFavourite -> {
                viewModel.performFavouriteAction(isFavourite, streamModel)
            }

            R.id.ivMainBack -> {
                onBackPressedDispatcher.onBackPressed()
            }

            R.id.layoutWatchTrailer -> {
                // Opens the trailer in YouTubePlayerActivity under the "youtube_trailer" extra;
                // without an id a toast is shown.
                val trailerId = streamModel?.youtubeTrailer
                if (!trailerId.isNullOrEmpty()) {
                    val intent = Intent(this, YouTubePlayerActivity::class.java).apply {
                        putExtra("youtube_trailer", trailerId)
                    }
                    startActivity(intent)
                } else {
                    // Show error message when trailer is not available
                    val errorMessage = getString(R.string.no_trailer)
                    if (!errorMessage.isNullOrEmpty()) {
                        ToastMessage.make(3000, 3, this, errorMessage).show()
                    }
                }
            }
            R.id.ivDown, R.id.llSeasonFocus, R.id.seasonTitleView, R.id.tvSeasonTitle -> {
                // Focus is cleared before the dialog opens; with no seasons known, no dialog is
                // shown.
                binding.llSeasonFocus.clearFocus()
                if (seasonNumbers.isNotEmpty()) {
                    try {
                        // Inflate the dialog layout
                        val dialog = DialogUtils.createDialog(this, R.layout.show_category_dialog)

                        val ivCancel: ImageView = dialog.findViewById(R.id.ivCancel)
                        val recyclerView: RecyclerView? = dialog.findViewById(R.id.recyclerView)

                        // Setup RecyclerView
                        recyclerView?.layoutManager =
                            LinearLayoutManager(this, RecyclerView.VERTICAL, false)

                        // Pass data + listener to adapter
                        val adapter = SeasonAdapter(
                            seasonNumbers,
                            selectedSeason,
                            this,
                            this
                        ) {
                            dialog.dismiss()
                        }
                        recyclerView?.adapter = adapter

                        // Cancel button
                        ivCancel.setOnClickListener { dialog.dismiss() }

                        // Dialog window config
                        dialog.window?.setLayout(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT
                        )
                        // The full-screen dialog sits on the colorOverlay colour instead of the
                        // default window background.
                        dialog.window?.setBackgroundDrawable(
                            ColorDrawable(
                                ContextCompat.getColor(this@SeriesDetailActivity, R.color.colorOverlay)
                            )
                        )

                        // Show dialog
                        dialog.show()

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

        }
    }

    /**
     * Called with fromFocus true from the seriesInfo observer, sending focus to the episode title;
     * otherwise focus goes back to the season selector.
     */
    override fun onSeasonSelected(seasonNumber: Int, fromFocus: Boolean) {
        selectedSeason = seasonNumber
        binding.tvSeasonTitle.text = "${getString(R.string.sessons)} $seasonNumber"

        // Filter episodes for the selected season
        seasonEpisodes.clear()
        // Keeps the order of allEpisodes; a season without episodes leaves seasonEpisodes empty
        // and the previous adapter in place.
        allEpisodes.forEach { episode ->
            if (episode.seasonNumber == seasonNumber) {
                seasonEpisodes.add(episode)
            }
        }
        updateEpisodeList()
        if (fromFocus) {
            binding.tvCurrentEpisodeName.requestFocus()
        } else {
            binding.llSeasonFocus.requestFocus()
            binding.llSeasonFocus.requestFocusFromTouch()
        }
    }
    /**
     * When online, playback waits for one episodeInfo result, with the observer attached before
     * the request is made; when offline, it plays straight away.
     */
    override fun onEpisodeClick(view: View, episodeModel: EpisodeSeasonModel) {
        if (NetworkUtils.isNetworkAvailable()) {
            ViewUtils.observeOnce(viewModel.episodeInfo, this) {
                playEpisode(episodeModel)
            }

            viewModel.getEpisodeInfo(episodeModel.id.toString())
        } else {
            playEpisode(episodeModel)
        }
    }
    /**
     * Does nothing unless AppUtils.canPlay allows it. Off TV, a connected cast session brings up a
     * dialog to cast or play locally; TV, no session, or any cast error plays locally with the
     * season's episodes.
     */
    fun playEpisode(episode: EpisodeSeasonModel) {
        if (AppUtils.canPlay()) {
            AppPreferences.sharedPreferences?.getBoolean("isActive", true)
            val isAndroidTV = AppUtils.isTv(this)
            val model = seasonEpisodes

            if (!isAndroidTV) {
                try {
                    val castSession = CastContext.getSharedInstance()?.sessionManager?.currentCastSession
                    val castConnected = castSession?.isConnected == true

                    if (castConnected) {
                        // A random image from imageUrls becomes the cast background; an empty
                        // string is used when there are none.
                        val bgImage = if (!imageUrls.isNullOrEmpty()) {
                            if (imageUrls != null) imageUrls!![Random().nextInt(imageUrls!!.size)] else null
                        } else ""
                        DialogUtils.showConfirmDialog(
                            this,
                            "",
                            getString(R.string.cast_play_cast_confirmation),
                            { PlayerUtils.castEpisode(this, castSession, episode, bgImage, model) },
                            getString(R.string.play_with_cast),
                            getString(R.string.play_online)
                        )
                    } else {
                        PlayerUtils.startSeriesPlayer(this, episode, model, streamModel)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("df", "$e")
                    PlayerUtils.startSeriesPlayer(this, episode, model, streamModel)
                }
            } else {
                PlayerUtils.startSeriesPlayer(this, episode, model, streamModel)
            }
        }
    }

    override fun onDownloadClick(episode: EpisodeSeasonModel?) {
        downloadHelper.download(this, null, episode)
    }

    /**
     * Re-runs updateEpisodeList so the layout manager is chosen again for the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateEpisodeList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared episode cache that the seriesInfo observer reads from.
        EpisodeCache.episodes = null
    }

    override fun onResume() {
        super.onResume()
        // Focus starts on the back button each time the screen resumes, before the ad containers
        // are loaded.
        binding.ivMainBack.requestFocus()
        binding.ivMainBack.requestFocusFromTouch()

        loadAds(binding.rlAds, binding.rlAds2)
    }
}
