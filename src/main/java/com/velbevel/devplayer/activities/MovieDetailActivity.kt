/*
 * Shows the detail screen for one stream passed in through intent extras, with its info text,
 * favourite state, related streams, a backdrop slider and an optional YouTube trailer. onCreate
 * prepares the window, reads the extras and registers observers on MovieSeriesViewModel before any
 * load is started, so every result that comes back lands in the views. It then derives categoryId
 * and calls loadMovieDetails, which needs that id for the related-streams request. backdropList is
 * shared by loadMovieDetails, the backdrop observer, the slider and loadBackdrop. All button
 * clicks go through the single onClick dispatcher.
 */
package com.velbevel.devplayer.activities

import adapters.BackdropAdapter as BackdropPagerAdapter
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.StreamAdapter
import app.util.StreamPlayer
import ui.BaseActivity
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.viewmodels.MovieSeriesViewModel
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import common.AppFeatures
import utils.DeviceUtils
import utils.PermissionHelper
import s4.ToastHelper
import utils.WindowUtils
import databinding.ActivityMovieNewDetailBinding
import dialogs.DialogManager
import dialogs.PopUpHelper
import downloads.DownloadHelper
import dragon.xtreamplayer.R
import extensions.ViewUtils
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import w3.AppPreferences
import ru.tinkoff.scrollingpagerindicator.ViewPagerAttacher
import pager.PagerTransformer as BackdropTransformer

/**
 * Registers itself as the click listener for every button and layout wired in onCreate, so each
 * new clickable view also needs a branch in onClick.
 */
class MovieDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Read from the "model" extra; onClick also overwrites its url once a stream URL has been
     * resolved.
     */
    var streamModel: StreamDataModel? = null
    /**
     * Final value is set in onCreate only after the observers exist, and it is then passed to the
     * related-streams load, the adapter and StreamPlayer.
     */
    var categoryId : String? = null
    var trailerPlayerListener: AbstractYouTubePlayerListener? = null
    /**
     * Stays null until the trailer listener's onReady stores the player; once set, setupTrailer
     * reuses it instead of initializing the view again.
     */
    var youTubePlayer: YouTubePlayer? = null
    lateinit var binding: ActivityMovieNewDetailBinding
    var popUpHelper = PopUpHelper()

    /**
     * Mirrors what setInfoVisible last applied, so the layoutInfo toggle can flip it.
     */
    var isInfoVisible : Boolean = true
    /**
     * Written only by the favouriteResult observer and sent back to toggleFavourite as the current
     * state.
     */
    var isFavourite : Boolean = false
    var downloadHelper = DownloadHelper()
    var dialogManager = DialogManager()
    /**
     * Taken from the "type" extra, defaulting to "movie"; the value "playlist" makes categoryId
     * come from playlistId instead of vodId.
     */
    var contentType = ""
    /**
     * Seeded with the stream backdrop in loadMovieDetails and replaced by a new list when the view
     * model delivers backdrops; every slider adapter is built over this list.
     */
    var backdropList: ArrayList<String> = ArrayList()

    /**
     * The view model is created on first access through getViewModel and is scoped to this
     * activity's ViewModelStore, so it survives recreate().
     */
    val viewModelDelegate = ViewModelLazy(
        MovieSeriesViewModel::class,
        { viewModelStore },
        { defaultViewModelProviderFactory },
        { defaultViewModelCreationExtras }
    )

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The title feature and the fullscreen flags must be set before super.onCreate and
        // setContentView, because window features cannot be requested after content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The cutout mode field exists only from API 28, hence the version check.
            window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        WindowUtils.applyWindowSettings(this)
        setupActivity()
        binding = ActivityMovieNewDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.includeTopDetails?.rlShadow?.background = WindowUtils.getBackgroundDrawable(this)
        val extras = intent.extras
        contentType = extras?.getString("type") ?: "movie"
        streamModel = extras?.getParcelable("model")

        // The back buttons in onClick also go through this dispatcher, so every back path ends in
        // finish().
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })

        getViewModel().movieInfo.observe(this) {
            ViewUtils.hide(binding.includeInfo.progressBarDetailsLoading, true)
            // Only non-empty fields are kept and joined with newlines; for example plot "A", genre
            // null and cast "B" give "A\nB". The trailer is set up again each time info arrives.
            binding.includeInfo.tvInfo.text = listOf(it.plot, it.genre, it.cast, it.director, it.releaseDate, it.duration, it.rating).filterNot { info -> info.isNullOrEmpty() }.joinToString("\n")
            setupTrailer()
        }

        getViewModel().favouriteResult.observe(this) { favourite ->
            isFavourite = favourite == true
            binding.includeInfo.ivFavouriteHeart?.isSelected = isFavourite
        }

        getViewModel().relatedStreams.observe(this) {
            binding.progressBarRelatedVideos?.let { progressBar ->
                ViewUtils.hide(progressBar, true)
            }
            // Each emission builds a new layout manager and adapter, and an item click opens the
            // player with the categoryId current at click time.
            binding.recyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            binding.recyclerView?.adapter = StreamAdapter(it, this, "movie", categoryId, false, object : StreamAdapter.Listener {
                override fun onItemClick(model: StreamDataModel) = StreamPlayer.open(this@MovieDetailActivity, model, categoryId)
            }, popUpHelper)
        }

        getViewModel().backdropImages.observe(this) { result ->
            result?.let {
                if (it.isNotEmpty()) {
                    // A non-empty result replaces the list. An empty result adds the stream
                    // backdrop only when the list is still empty and the stream has one.
                    backdropList = ArrayList()
                    backdropList.addAll(it)
                    // The slider is rebuilt because the adapter holds the old list object, not the
                    // new one.
                    setupBackdropSlider()
                } else if (backdropList.isEmpty() && !streamModel?.backdrop.isNullOrEmpty()) {
                    backdropList.add(streamModel?.backdrop ?: "")
                    setupBackdropSlider()
                }
            }
        }

        streamModel?.let {
            binding.tvName.text = it.name
            binding.includeAppBar?.tvAppBarTitle?.text = it.name
            val imageUrl = it.backdrop

            try {
                binding.ivPoster?.let { imgView ->
                    if (!imageUrl.isNullOrEmpty()) {
                        // The poster shows the stream backdrop only when it has a URL; load errors
                        // are only printed.
                        Picasso.get().load(imageUrl).into(imgView)
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            getViewModel().loadVodInfo(it)
        } ?: run {
            // finish() does not leave onCreate, so the setup below still runs with a null model,
            // which is why those calls use safe calls.
            finish()
        }

        // Category "-3" keeps its id; any other category is taken from the stream itself.
        categoryId = intent.getStringExtra("category_id") ?: "-1"
        // Example: extra "-3" keeps "-3"; a missing extra gives "-1", which is then replaced by
        // vodId, or by playlistId when contentType is "playlist".
        categoryId = if (categoryId == "-3") {
            categoryId
        } else {
            if (contentType == "playlist") streamModel?.playlistId else streamModel?.vodId
        }

        // Must run after categoryId is set, since it passes that id to loadRelatedStreams.
        loadMovieDetails()
        setInfoVisible(true)
        binding.btnTrailer?.setOnClickListener(this)
        binding.tvPlayList?.setOnClickListener(this)
        binding.tvPlay?.setOnClickListener(this)
        binding.includeTopDetails?.layoutBackdrop?.setOnClickListener(this)
        binding.includeTopDetails?.ivPlay?.setOnClickListener(this)
        binding.ivMainBack?.setOnClickListener(this)
        binding.includeAppBar?.ivBack?.setOnClickListener(this)
        binding.includeInfo.ivFavouriteHeart?.setOnClickListener(this)
        binding.includeFavPlaylistTrailerLayout?.let {
            it.layoutWatchTrailer.setOnClickListener(this)
            it.layoutPlaylist.setOnClickListener(this)
            it.layoutDownload.setOnClickListener(this)
            it.layoutInfo.setOnClickListener(this)
            it.layoutFavourite.setOnClickListener(this)
            it.layoutPlay.setOnClickListener(this)
            // The download entry is visible only when AppFeatures allows it, and the favourite
            // layout is always hidden here, leaving the heart icon as the favourite control.
            ViewUtils.show(it.layoutDownload, AppFeatures.isEnabled())
            ViewUtils.hide(it.layoutFavourite, true)
        }
        binding.includeTopDetails?.rlShadow?.background = WindowUtils.getBackgroundDrawable(this)
    }

    fun getViewModel(): MovieSeriesViewModel {
        return viewModelDelegate.value
    }

    /**
     * Resets the top area to a loading state, asks for related streams (15 of type "movie") only
     * on non-TV devices, seeds the backdrop slider from the stream and starts the favourite check.
     * On TV the play button takes focus instead of the back button.
     */
    fun loadMovieDetails() {
        binding.includeTopDetails?.ivPlay?.isFocusable = true
        binding.includeTopDetails?.ivPlay?.requestFocus()

        binding.includeTopDetails?.tvMovieName?.text = streamModel?.name ?: ""

        ViewUtils.show(binding.includeInfo.progressBarDetailsLoading, true)
        binding.btnTrailer?.let { ViewUtils.hide(it, true) }
        setInfoVisible(true)
        if (!DeviceUtils.isTvDevice(this)) {
            binding.ivMainBack?.isFocusable = true
            binding.ivMainBack?.requestFocus()
            binding.ivMainBack?.requestFocusFromTouch()
            binding.progressBarRelatedVideos?.let { ViewUtils.show(it, true) }
            binding.recyclerView?.isNestedScrollingEnabled = false
            binding.recyclerView?.setHasFixedSize(false)
            getViewModel().loadRelatedStreams(categoryId, contentType, "movie", 15)
        } else {
            binding.tvPlay?.requestFocus()
        }
        // Starting from an empty list keeps a repeated call from stacking duplicate backdrops; the
        // seeded entry also stops the observer's empty-result branch from adding it again.
        backdropList.clear()
        streamModel?.backdrop?.let {

            if (it.isNotEmpty()) {
                backdropList.add(it)
                setupBackdropSlider()
            }

        }
        getViewModel().checkFavourite(streamModel)
    }

    /**
     * Applies the given state to the movie info views and stores it.
     */
    @JvmName("showInfo")
    fun setInfoVisible(visible: Boolean) {
        binding.llMovieDetails?.let { ViewUtils.show(it, visible) }
        ViewUtils.show(binding.includeInfo.rlInfo, visible)
        this.isInfoVisible = visible
    }

    /**
     * Handle all click view events.
     *
     * @param view Instance of View[View]
     */
    override fun onClick(view: View) {
        // Each branch is keyed by view id, so a button and its layout equivalent share one action.
        when (view.id) {
            R.id.btnTrailer, R.id.layoutWatchTrailer -> {
                val trailer = streamModel?.trailer
                // A null or empty trailer only shows a toast, and only when the message resource
                // is not empty; otherwise the trailer id goes to YouTubePlayerActivity under
                // "youtube_trailer".
                if (trailer == null || trailer.isEmpty()) {
                    val toastMessage = getString(R.string.no_trailer_error)
                    if(toastMessage.isNotEmpty()){
                        ToastHelper.create(3000, 3, this, toastMessage).show()
                    }
                }else{
                    val intent = Intent(this, YouTubePlayerActivity::class.java)
                    intent.putExtra("youtube_trailer", trailer)
                    startActivity(intent)
                }
            }

            R.id.ivBack, R.id.ivMainBack -> {
                onBackPressedDispatcher.onBackPressed()
            }

            R.id.ivFavouriteHeart, R.id.layoutFavourite -> {
                // The new state returns through the favouriteResult observer, which updates
                // isFavourite and the heart.
                getViewModel().toggleFavourite(this.isFavourite, streamModel)
            }

            R.id.ivPlay, R.id.layoutPlay, R.id.tvPlay -> {
                streamModel?.let {
                    // The one-shot observer is registered before loadStreamUrl so the emitted URL
                    // is caught; it writes the URL into the model, so a later click resolves from
                    // that stored value.
                    ViewUtils.observeOnce(getViewModel().streamResult, this) { url ->
                        StreamPlayer.play(this, it.also { model -> model.url = url }, categoryId, "movie")
                    }
                    getViewModel().loadStreamUrl(it.url ?: "")
                }
            }

            R.id.layoutDownload -> {
                streamModel?.let {
                    downloadHelper.startDownload(this, it, null)
                }
            }

            R.id.layoutInfo -> {
                // Flips the stored state and applies it; setInfoVisible then stores the same value
                // again.
                this.isInfoVisible = !this.isInfoVisible
                setInfoVisible(this.isInfoVisible)
            }

            R.id.layoutPlaylist, R.id.tvPlayList -> {
                streamModel?.let {
                    dialogManager.showPlaylistDialog(this, it, null, null)
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recreating reruns onCreate, which repeats every load and rebuilds the trailer player.
        recreate()
    }

    /**
     * Handle all permissions request result events.
     *
     * @param requestCode  The request code of the permission request
     * @param permissions  The requested permissions
     * @param grantResults The grant results for the corresponding permissions
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results are also handed to PermissionHelper, with this activity as context and no extra
        // listener.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this, null)
    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreate on every resume: on phones it moves focus to the watch-trailer
        // layout and hides both ad containers, on TV it focuses the play button.
        if (!DeviceUtils.isTvDevice(this)) {
            binding.includeFavPlaylistTrailerLayout?.layoutWatchTrailer?.isFocusable = true
            binding.includeFavPlaylistTrailerLayout?.layoutWatchTrailer?.requestFocus()
            binding.rlAds?.visibility = View.GONE
            binding.rlAds2?.visibility = View.GONE
        } else {
            binding.tvPlay?.isFocusable = true
            binding.tvPlay?.requestFocus()
        }
    }

    /**
     * Moves the pager one page forward unless idx is the last index, which is only logged; for
     * example, with 3 backdrops, idx 0 goes to page 1 and idx 2 stays put.
     */
    fun advanceBackdrop(idx: Int) {
        try {
            if (backdropList.isNotEmpty()) {
                if (idx == ((backdropList.size) - 1)) {
                    Log.i("MovieDetailActivity", idx.toString())
                } else {
                    if ((idx + 1) < backdropList.size) {
                        binding.includeTopDetails?.viewPager?.setCurrentItem(idx + 1, true)
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Each call makes a fresh adapter and transformer over the current backdropList and reattaches
     * the page indicator; failures are only printed.
     */
    fun setupBackdropSlider() {
        try {
            binding.includeTopDetails?.viewPager?.let { viewPager ->
                val transformer = BackdropTransformer()
                val adapter = BackdropPagerAdapter(
                    this,
                    backdropList
                )
                viewPager.adapter = adapter
                viewPager.setPageTransformer(false, transformer)

                binding.includeTopDetails?.indicator?.attachToPager(viewPager, ViewPagerAttacher())
                viewPager.adapter?.notifyDataSetChanged()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun setupTrailer() {
        // The trailer is shown only when "lockLol" (default true) and "enableMovieTrailer"
        // (default false) are both true, the device passes isTrailerSupported and the stream has a
        // trailer; any other case falls through to the backdrop-only layout at the end.
        if (AppPreferences.sharedPreferences?.getBoolean("lockLol", true) ?: true) {
            val trailerEnable = AppPreferences.sharedPreferences?.getBoolean("enableMovieTrailer", false) ?: false
            if (trailerEnable && DeviceUtils.isTrailerSupported(true)) {
                val trailerUrl = streamModel?.trailer
                if (!trailerUrl.isNullOrEmpty()) {
                    binding.youtubePlayerView?.let { youtubePlayerView ->
                        ViewUtils.show(youtubePlayerView, true)
                        binding.includeTopDetails?.layoutBackdrop?.let { ViewUtils.hide(it, true) }
                        binding.includeFavPlaylistTrailerLayout?.layoutWatchTrailer?.let { ViewUtils.show(it, true) }
                        ViewUtils.show(binding.tvName, true)
                        // A player that is already ready is reused with loadVideo. Otherwise the view is
                        // initialized once and the listener stores the player.
                        youTubePlayer?.let { player ->
                            player.loadVideo(streamModel?.trailer ?: "", 0f)
                        } ?: run {

                            // This path runs only while no player is stored, so the view is
                            // prepared and initialized just once per activity instance.
                            TrailerViewHelper.prepare(youtubePlayerView)
                            trailerPlayerListener = object : AbstractYouTubePlayerListener() {
                                override fun onReady(youTubePlayer: YouTubePlayer) {
                                    this@MovieDetailActivity.youTubePlayer = youTubePlayer
                                    // The "autoPlayMovieTrailer" preference picks loadVideo when set
                                    // and cueVideo when not. Both start at 0 seconds.
                                    val autoPlay = AppPreferences.sharedPreferences?.getBoolean("autoPlayMovieTrailer", false) ?: false
                                    if (autoPlay) {
                                        youTubePlayer.loadVideo(streamModel?.trailer ?: "", 0f)
                                    } else {
                                        youTubePlayer.cueVideo(streamModel?.trailer ?: "", 0f)
                                    }
                                }

                                override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
                                    // On a player error the view is released and the backdrop
                                    // takes its place again.
                                    youtubePlayerView.release()
                                    binding.includeTopDetails?.layoutBackdrop?.let { ViewUtils.show(it, true) }
                                    ViewUtils.hide(youtubePlayerView, true)
                                }
                            }

                            val showControls = AppPreferences.sharedPreferences?.getBoolean("showMovieTrailerControls", false) ?: false
                            val options = IFramePlayerOptions.Builder()
                                .controls(if (showControls) 1 else 0)
                                .rel(0)
                                .ivLoadPolicy(3)
                                .ccLoadPolicy(1)
                                .build()

                            // The listener was assigned just above, so the non-null assertion
                            // holds; true lets the view handle network events itself.
                            youtubePlayerView.initialize(trailerPlayerListener!!, true, options)
                        }

                    }
                    // Returning here skips the fallback below whenever a trailer exists, even when
                    // the layout has no player view.
                    return
                }
            }
        }

        // Fallback layout: backdrop shown, player and watch-trailer entry hidden, and the name
        // label hidden.
        binding.includeTopDetails?.layoutBackdrop?.let { ViewUtils.show(it, true) }
        binding.youtubePlayerView?.let { ViewUtils.hide(it, true) }
        binding.includeFavPlaylistTrailerLayout?.layoutWatchTrailer?.let { ViewUtils.hide(it, true) }
        ViewUtils.hide(binding.tvName, true)
    }

    /**
     * Picasso callback for ivBackdrop: on success it hides the given image view, and on failure it
     * asks the activity to run loadBackdrop again.
     */
    private class BackdropCallback(
        private val iv: ImageView,
        private val activity: MovieDetailActivity
    ) :
        Callback {
        override fun onSuccess() {
            ViewUtils.hide(iv, true)
        }

        override fun onError(e: Exception) {
            activity.loadBackdrop()
        }

    }

    /**
     * Loads the first backdrop entry into ivBackdrop with BackdropCallback; with an empty list or
     * no ivBackdrop view it does nothing.
     */
    fun loadBackdrop(){
        try {
            binding.ivBackdrop?.let { backdropView ->
                if (backdropList.isNotEmpty()) {
                    backdropList[0].let {
                        if(it.isNotEmpty()) {
                            Picasso.get().load(it).into(backdropView, BackdropCallback(backdropView, this))
                        }else{
                            loadBackdrop()
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
