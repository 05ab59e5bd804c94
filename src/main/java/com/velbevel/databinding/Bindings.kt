/*
 * Binding for the home screen layout. inflate builds the view tree and looks up every section the
 * home screen fills: a pager with its indicator over a backdrop, continue-watching rows for movies
 * and series, recent movies and series, favourites, playlists, and an empty-state view. Most
 * sections come as a container view plus its RecyclerView.
 */
package com.velbevel.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewpager.widget.ViewPager
import databinding.NoDataFoundBinding
import dragon.xtreamplayer.R
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

/**
 * Typed findViewById on the receiver. The wanted view class comes from the constructor parameter
 * each call fills.
 */
private fun <T : View> View.v(id: Int): T = findViewById(id)

class FragmentHomeBinding(
    @JvmField val root: View, val outerNestedScrollView: NestedScrollView, val backdropView: View,
    val viewPager: ViewPager, val indicator: ScrollingPagerIndicator, val recentWatchMovieView: View,
    val textContinueWatch: TextView, val recyclerViewRecentWatchMovie: RecyclerView, val recentWatchSeriesView: View,
    val recyclerViewRecentWatchSeries: RecyclerView, val llOuterRecentMovie: View,
    val recyclerViewRecentMovie: RecyclerView, val llOuterRecentSeries: View, val recyclerViewRecentSeries: RecyclerView,
    val recyclerViewMoviefav: RecyclerView, val llPlaylistView: View, val recyclerViewPlaylist: RecyclerView,
    val includeNoDataFoundView: NoDataFoundBinding
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        /**
         * Inflates with attachToRoot false so layout params still come from parent, then adds the
         * view only when attach is true. attach true with a null parent fails at the !!.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            inflater.inflate(R.layout.fragment_home, parent, false).also { if (attach) parent!!.addView(it) }.run {
                // Every id must exist in fragment_home. The included empty-state layout is wrapped
                // by NoDataFoundBinding.bind on its own root.
                FragmentHomeBinding(
                    this, v(R.id.outerNestedScrollView), v(R.id.backdropView), v(R.id.viewPager), v(R.id.indicator),
                    v(R.id.recentWatchMovieView), v(R.id.textContinueWatch), v(R.id.recyclerViewRecentWatchMovie),
                    v(R.id.recentWatchSeriesView), v(R.id.recyclerViewRecentWatchSeries), v(R.id.llOuterRecentMovie),
                    v(R.id.recyclerViewRecentMovie), v(R.id.llOuterRecentSeries), v(R.id.recyclerViewRecentSeries),
                    v(R.id.recyclerViewMoviefav), v(R.id.llPlaylistView), v(R.id.recyclerViewPlaylist),
                    NoDataFoundBinding.bind(v(R.id.includeNoDataFoundView))
                )
            }
    }
}
