/*
 * Builds the home screen from several view-model lists: setupViews asks the view model to fetch
 * movies, series, favourites and recently watched items, and observeViewModel turns each LiveData
 * emission into a RecyclerView or pager adapter, or hides that section when the list is empty.
 * Adapter callbacks come back into this class. Clicks pass a parental-control check before opening
 * a player or a series detail screen, while removals, favourites and menu actions go to the view
 * model and then re-notify adapters. onResume reloads recent lists only when the shared
 * RefreshFlags were set elsewhere.
 */
package app.home

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.databinding.FragmentHomeBinding
import com.velbevel.devplayer.activities.SeriesDetailActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.viewmodels.StreamCatViewModel
import dragon.xtreamplayer.R
import app.adapters.AllStreamsAdapter
import app.adapters.PlaylistAdapter
import app.adapters.StreamAdapter
import app.callbacks.ActionListener
import app.callbacks.ParentalControlListener
import w3.AppPreferences
import w3.ParentalControlDataBase as ParentalControlDatabase
import app.database.StreamDatabase
import dialogs.DialogManager
import dialogs.PopUpHelper
import extensions.hide as hideView
import extensions.show as showView
import app.indicator.PagerListener
import app.listeners.ScrollChangeListener
import app.pager.PageListener
import utils.AppUtils
import utils.DeviceUtils
import app.util.RefreshFlags
import app.util.StreamPlayer
import helpers.ViewHelper

class HomeFragment : BaseFragment<FragmentHomeBinding>(HomeBindingInflater), StreamAdapter.Listener, AllStreamsAdapter.Listener,
    PlaylistAdapter.Listener {

    companion object {
        /**
         * onDataChanged treats this type value as "notify adapters only"; any other value also
         * triggers a stream refresh.
         */
        const val RESET_VALUE = 0
    }

    /**
     * Scoped to this fragment and created lazily on first access, so the fetch calls in setupViews
     * and the observers share one instance.
     */
    val viewModel: StreamCatViewModel by viewModels()

    var streamDataBase = StreamDatabase()
    var popUpHelper = PopUpHelper()
    var parentalControlDataBase = ParentalControlDatabase()
    var dialogManager = DialogManager()

    /**
     * Holds the last list delivered by movieList and is null until the first emission;
     * movieAdapter is built on this same list instance.
     */
    var movies: ArrayList<StreamDataModel>? = null
    var series: ArrayList<StreamDataModel>? = null
    var movieAdapter: StreamAdapter? = null
    var seriesAdapter: StreamAdapter? = null
    var recentWatchMovieAdapter: StreamAdapter? = null
    var recentWatchSeriesAdapter: StreamAdapter? = null
    var allStreamsAdapter: AllStreamsAdapter? = null
    var playlistAdapter: PlaylistAdapter? = null
    var playlists: ArrayList<CategoryModel>? = null

    /**
     * The fetch calls only start loading; results arrive through the observers registered in
     * observeViewModel, which fill the adapters.
     */
    override fun setupViews() {
        binding.outerNestedScrollView.setOnScrollChangeListener(ScrollChangeListener(1, this))
        viewModel.fetchMovies()
        viewModel.fetchSeries()
        viewModel.fetchFavourites()
        loadRecentMovies()
        loadRecentSeries()
        // On TV devices no stream refresh is started here, so the all-streams pager waits for a
        // refresh from another path.
        if (!DeviceUtils.isTv()) {
            viewModel.refreshStreams()
        }
        ViewHelper.bindText(context, binding.includeNoDataFoundView.noDataText)

        binding.recyclerViewRecentMovie.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        binding.recyclerViewRecentSeries.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        binding.recyclerViewMoviefav.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        binding.recyclerViewRecentWatchMovie.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        binding.recyclerViewRecentWatchSeries.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }

    // ================= Data Loading =================
    fun loadRecentMovies() {
        // Comparing with != true means a null preferences object or a missing key counts as "not
        // hidden", so recent movies are fetched.
        if (AppPreferences.sharedPreferences?.getBoolean("hideRecentWatchMovie", false) != true) {
            viewModel.fetchRecentMovies()
        }
    }

    fun loadRecentSeries() {
        // Recent series are never fetched on TV, whatever the preference says, so the recentSeries
        // observer gets nothing from this path there.
        if (AppPreferences.sharedPreferences?.getBoolean("hideRecentWatchSeries", false) != true && !DeviceUtils.isTv()) {
            viewModel.fetchRecentSeries()
        }
    }


    /**
     * Builds a new pager adapter on every call. Old page listeners are cleared before the
     * indicator is attached and PageListener is added, so repeated emissions do not stack
     * listeners. Any exception, such as requireActivity on a detached fragment, is printed and the
     * previous adapter stays.
     */
    fun setupStreamAdapter(list: ArrayList<StreamDataModel>) {
        try {
            allStreamsAdapter = AllStreamsAdapter(requireActivity(), list, streamDataBase, this)
            binding.viewPager.adapter = allStreamsAdapter
            binding.viewPager.clearOnPageChangeListeners()
            binding.indicator.attachToPager(binding.viewPager, PagerListener())
            binding.viewPager.addOnPageChangeListener(PageListener())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshAdapters(type: String?) {
        playlistAdapter?.notifyDataSetChanged()
        if (type == "series") seriesAdapter?.notifyDataSetChanged()
        else movieAdapter?.notifyDataSetChanged()
    }


    // ================= Actions =================
    override fun onRefresh() {
        viewModel.refreshStreams()
    }

    /**
     * Only "movie" and "series" are handled; any other streamType, or null, does nothing.
     */
    fun openStream(model: StreamDataModel) {
        when (model.streamType) {
            "movie" -> StreamPlayer.play(requireActivity(), model, model.categoryId, "movie")
            "series" -> {
                val intent = Intent(requireContext(), SeriesDetailActivity::class.java).apply {
                    putExtra("type", "series")
                    putExtra("model", model)
                }
                requireActivity().startActivity(intent)
            }
        }
    }

    // ================= Adapter Callbacks =================
    override fun onItemRemoved(model: StreamDataModel) {
        viewModel.removeItem(model)
        // A null streamType falls back to "movie", which refreshes the movie adapter.
        refreshAdapters(model.streamType ?: "movie")
    }

    override fun onItemClick(model: StreamDataModel) {
        // A restricted item with a stored PIN opens only after verifyPin reports acceptance, and
        // cancelling does nothing. A restricted item with an empty PIN, or an unrestricted item,
        // opens at once.
        if (parentalControlDataBase.isRestricted(model.streamType, model.categoryId)) {
            val pin = parentalControlDataBase.getPin()
            if (pin.isNotEmpty()) {
                AppUtils.verifyPin(context, parentalControlDataBase, pin, object :
                    ParentalControlListener {
                    override fun onCancel() {}
                    override fun onAccepted() {
                        openStream(model)
                    }
                })
            } else openStream(model)
        } else openStream(model)
    }

    /**
     * Recent movies are requested again after the branch in every case. For the series types both
     * recent lists are reloaded, and for any other type recent movies are requested twice.
     */
    override fun onFilterChanged(type: String?) {
        when (type) {
            "series", "recent_watch_series" -> loadRecentSeries()
            else -> loadRecentMovies()
        }
        loadRecentMovies()
    }

    /**
     * toAll is ignored; every request runs the same full refresh.
     */
    override fun onReloadRequested(toAll: Boolean) {
        onRefresh()
    }

    override fun onCategoryOpened(category: CategoryModel) {
        // A null context passes through as null.
        viewModel.openCategory(category, context)
    }

    override fun onCategoryClick(category: CategoryModel) {
        viewModel.openCategoryList(category, context)
    }

    /**
     * Each shared flag is reset before its reload, so one change causes one reload. The reload
     * still obeys the hide preference and, for series, the TV check.
     */
    override fun onResume() {
        super.onResume()
        if (RefreshFlags.recentMoviesChanged) {
            RefreshFlags.recentMoviesChanged = false
            loadRecentMovies()
        }

        if (RefreshFlags.recentSeriesChanged) {
            RefreshFlags.recentSeriesChanged = false
            loadRecentSeries()
        }
    }

    override fun onFavouriteAdded(model: StreamDataModel) {
        viewModel.addFavourite(model, "favourite")
        refreshAdapters(model.streamType ?: "movie")
    }

    override fun onEmptyResult() {
    }

    /**
     * Any action confirmed in the item dialog refreshes the streams.
     */
    override fun onItemMenu(model: StreamDataModel) {
        dialogManager.show(
            requireContext(),
            model,
            object : ActionListener {
                override fun onAction() = onRefresh()
            },
            null
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onDataChanged(type: Int) {
        movieAdapter?.notifyDataSetChanged()
        seriesAdapter?.notifyDataSetChanged()
        allStreamsAdapter?.notifyDataSetChanged()
        if (type != RESET_VALUE) onRefresh()
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and never
     * touch a dead binding.
     */
    override fun observeViewModel() {
        // Any emission triggers a refresh; its value is not read.
        viewModel.refreshFlag.observe(viewLifecycleOwner) { onRefresh() }

        viewModel.movieList.observe(viewLifecycleOwner) { list ->
            movies = list
            if (!list.isNullOrEmpty()) {
                binding.llOuterRecentMovie.showView()
                // movies was just set to list, which the check above shows is non-null, so the !!
                // holds. A new adapter replaces the old one on each emission.
                movieAdapter = StreamAdapter(movies!!, requireContext(), "movie", "-1", false, this, popUpHelper)
                binding.recyclerViewRecentMovie.adapter = movieAdapter
            } else binding.llOuterRecentMovie.hideView()
        }

        viewModel.seriesList.observe(viewLifecycleOwner) { list ->
            series = list
            if (!list.isNullOrEmpty()) {
                binding.llOuterRecentSeries.showView()
                seriesAdapter = StreamAdapter(series!!, requireContext(), "series", "-1", false, this, popUpHelper)
                binding.recyclerViewRecentSeries.adapter = seriesAdapter
            } else binding.llOuterRecentSeries.hideView()
        }

        // Only a non-empty streams list sets up the pager and shows the backdrop and scroll view.
        // An empty list, or an exception while showing, hides only the backdrop.
        viewModel.allStreams.observe(viewLifecycleOwner) { streams ->
            val combined = ArrayList<StreamDataModel>()
            if (streams.isNullOrEmpty()) {
                movies?.let { combined.addAll(it) }
                series?.let { combined.addAll(it) }
            } else {
                combined.addAll(streams)
            }
            try {
                if (!streams.isNullOrEmpty()) {
                    binding.backdropView.showView()
                    binding.outerNestedScrollView.showView()
                    setupStreamAdapter(streams)
                } else binding.backdropView.hideView()
            } catch (e: Exception) {
                binding.backdropView.hideView()
            }
        }

        viewModel.playlistList.observe(viewLifecycleOwner) { list ->
            playlists = list
            if (!list.isNullOrEmpty()) {
                binding.llPlaylistView.showView()
                // The playlist adapter and its vertical layout manager are created once. Later
                // emissions only pass the new items through setItems.
                if (playlistAdapter == null) {
                    playlistAdapter = PlaylistAdapter(requireContext(), "playlist", popUpHelper, this)
                    binding.recyclerViewPlaylist.layoutManager =
                        LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                    binding.recyclerViewPlaylist.adapter = playlistAdapter
                }
                // playlists was just set to the non-empty list, so the empty fallback is not used
                // in this branch.
                playlistAdapter?.setItems(playlists ?: ArrayList())
            } else binding.llPlaylistView.hideView()
        }

        viewModel.recentMovies.observe(viewLifecycleOwner) { list ->
            if (!list.isNullOrEmpty()) {
                // A missing login_type reads as "xtream code api". Only "xtream code m3u" replaces
                // the header with the continue-watch string, and any other value leaves the header
                // text as it is.
                val recentType = AppPreferences.sharedPreferences
                    ?.getString("login_type", "xtream code api")
                if ("xtream code m3u" == recentType) binding.textContinueWatch.text = getString(R.string.continues_watch)
                binding.recentWatchMovieView.showView()
                // With no context the section is still shown but no new adapter is set, so the
                // previous one stays.
                context?.let {
                    recentWatchMovieAdapter = StreamAdapter(list, it, "recent_watch_movie", "-4", false, this, popUpHelper)
                    binding.recyclerViewRecentWatchMovie.adapter = recentWatchMovieAdapter
                }
            } else binding.recentWatchMovieView.hideView()
        }

        viewModel.recentSeries.observe(viewLifecycleOwner) { list ->
            if (!list.isNullOrEmpty()) {
                binding.recentWatchSeriesView.showView()
                recentWatchSeriesAdapter = StreamAdapter(list, requireContext(), "recent_watch_series", "-4", false, this, popUpHelper)
                binding.recyclerViewRecentWatchSeries.adapter = recentWatchSeriesAdapter
            } else binding.recentWatchSeriesView.hideView()
        }
    }

    /**
     * Passed to the BaseFragment constructor as its inflating function; it forwards all three
     * arguments unchanged to the generated FragmentHomeBinding.inflate.
     */
    object HomeBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> FragmentHomeBinding {
        override fun invoke(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentHomeBinding {
            return FragmentHomeBinding.inflate(inflater, parent, attachToParent)
        }
    }
}
