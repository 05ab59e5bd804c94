/*
 * Builds ActivitySeriesDetailBinding by hand from the activity_series_detail layout;
 * SeriesDetailActivity hands inflate to its base class as a function reference. Each child is
 * looked up by id: required ones go through missingView, which throws with the resource name,
 * while optional ones may be null and appear as nullable properties in the activity. The two
 * includes are bound into IncludeFavPlaylistBinding and IncludeInfoBinding, the progress include
 * into IncludeProgressBarBinding, and everything is passed positionally to the binding
 * constructor. Some lookups only require a view to exist and discard the result.
 */
package com.velbevel.devplayer.activities

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import androidx.viewpager.widget.ViewPager
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import databinding.ActivitySeriesDetailBinding
import databinding.IncludeFavPlaylistBinding
import databinding.IncludeInfoBinding
import databinding.IncludeProgressBarBinding
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator
import dragon.xtreamplayer.R

/** Inflater for [SeriesDetailActivity] */
object SeriesDetailActivityInflater {
    /**
     * Inflates with no parent and attachToRoot false; the root is returned inside the binding for
     * the caller to attach.
     */
    fun inflate(inflater: LayoutInflater): ActivitySeriesDetailBinding {
        val view = inflater.inflate(R.layout.activity_series_detail, null, false)
        // The result is unused and a missing adGroup is tolerated.
        ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.adGroup)
        // Optional; the activity reaches it only through ?. calls.
        val castRecyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.castRecyclerView)
        // Required include; the activity reaches the play, trailer, favourite and playlist
        // controls through the binding made from it.
        val favView = ViewBindings.findChildViewById<View>(view, R.id.includeFavPlaylistTrailerLayout)
            ?: missingView(view, R.id.includeFavPlaylistTrailerLayout)
        val includeFavPlaylistTrailerLayout = IncludeFavPlaylistBinding.bind(favView)

        // Info include
        val infoView = ViewBindings.findChildViewById<View>(view, R.id.includeInfoLayout)
            ?: missingView(view, R.id.includeInfoLayout)
        // Only its presence is checked: a missing infoInnerView still aborts inflation, though the
        // view itself is not kept.
        ViewBindings.findChildViewById<LinearLayout>(infoView, R.id.infoInnerView)
            ?: missingView(infoView, R.id.infoInnerView)
        ViewBindings.findChildViewById<ImageView>(infoView, R.id.ivFavouriteHeart)
        val layoutCast = ViewBindings.findChildViewById<LinearLayout>(infoView, R.id.layoutCast)
            ?: missingView(infoView, R.id.layoutCast)
        val layoutDescription = ViewBindings.findChildViewById<View>(infoView, R.id.layoutDescription)
            ?: missingView(infoView, R.id.layoutDescription)
        val layoutDirector = ViewBindings.findChildViewById<LinearLayout>(infoView, R.id.layoutDirector)
            ?: missingView(infoView, R.id.layoutDirector)
        val layoutDuration = ViewBindings.findChildViewById<LinearLayout>(infoView, R.id.layoutDuration)
            ?: missingView(infoView, R.id.layoutDuration)
        val layoutGenre = ViewBindings.findChildViewById<LinearLayout>(infoView, R.id.layoutGenre)
            ?: missingView(infoView, R.id.layoutGenre)
        val layoutRating = ViewBindings.findChildViewById<LinearLayout>(infoView, R.id.layoutRating)
            ?: missingView(infoView, R.id.layoutRating)
        val layoutReleaseDate = ViewBindings.findChildViewById<LinearLayout>(infoView, R.id.layoutReleaseDate)
            ?: missingView(infoView, R.id.layoutReleaseDate)
        // The include's root must be a RelativeLayout, or this cast throws ClassCastException.
        val infoRoot = infoView as RelativeLayout
        ViewBindings.findChildViewById<TextView>(infoView, R.id.plotText)
        ViewBindings.findChildViewById<ProgressBar>(infoView, R.id.progressBarDetailsLoading)
            ?: missingView(infoView, R.id.progressBarDetailsLoading)
        val ratingBar = ViewBindings.findChildViewById<RatingBar>(infoView, R.id.ratingBar)
            ?: missingView(infoView, R.id.ratingBar)
        val tvCast = ViewBindings.findChildViewById<TextView>(infoView, R.id.tvCast)
            ?: missingView(infoView, R.id.tvCast)
        val tvDescription = ViewBindings.findChildViewById<TextView>(infoView, R.id.tvDescription)
            ?: missingView(infoView, R.id.tvDescription)
        val tvDirector = ViewBindings.findChildViewById<TextView>(infoView, R.id.tvDirector)
            ?: missingView(infoView, R.id.tvDirector)
        val tvDuration = ViewBindings.findChildViewById<TextView>(infoView, R.id.tvDuration)
            ?: missingView(infoView, R.id.tvDuration)
        val tvGenre = ViewBindings.findChildViewById<TextView>(infoView, R.id.tvGenre)
            ?: missingView(infoView, R.id.tvGenre)
        // Another presence-only check; the no-detail text is required but never stored.
        ViewBindings.findChildViewById<TextView>(infoView, R.id.tv_no_Detail_found)
            ?: missingView(infoView, R.id.tv_no_Detail_found)
        ViewBindings.findChildViewById<TextView>(infoView, R.id.tvPlotReadMore)
        val tvReleaseDate = ViewBindings.findChildViewById<TextView>(infoView, R.id.tvReleaseDate)
            ?: missingView(infoView, R.id.tvReleaseDate)
        // Arguments are positional and must follow IncludeInfoBinding's constructor order.
        val includeInfoLayout = IncludeInfoBinding(
            infoRoot, layoutCast, layoutDescription, layoutDirector, layoutDuration, layoutGenre,
            layoutRating, layoutReleaseDate, ratingBar, tvCast, tvDescription, tvDirector,
            tvDuration, tvGenre, tvReleaseDate
        )

        // Required, since the activity shows and hides its progress overlay through this include.
        val progressView = ViewBindings.findChildViewById<View>(view, R.id.includeProgressBar)
            ?: missingView(view, R.id.includeProgressBar)
        val progressLayout = progressView as LinearLayout
        // The include's root is the LinearLayout itself and serves both as the root and as
        // llProgressBar, the view the activity toggles.
        val includeProgressBar = IncludeProgressBarBinding(progressLayout, progressLayout)
        val indicator = ViewBindings.findChildViewById<ScrollingPagerIndicator>(view, R.id.indicator)
            ?: missingView(view, R.id.indicator)
        val ivDown = ViewBindings.findChildViewById<ImageView>(view, R.id.ivDown)
            ?: missingView(view, R.id.ivDown)
        val ivMainBack = ViewBindings.findChildViewById<ImageView>(view, R.id.ivMainBack)
            ?: missingView(view, R.id.ivMainBack)
        val ivPlay = ViewBindings.findChildViewById<ImageView>(view, R.id.ivPlay)
            ?: missingView(view, R.id.ivPlay)
        val ivSort = ViewBindings.findChildViewById<ImageView>(view, R.id.ivSort)
            ?: missingView(view, R.id.ivSort)
        // ivType, like layoutBackDrop, the ad, shadow and scroll containers and the player view
        // below, is optional and may be null.
        val ivType = ViewBindings.findChildViewById<ImageView>(view, R.id.ivType)
        val layoutBackDrop = ViewBindings.findChildViewById<RelativeLayout>(view, R.id.layoutBackDrop)
        // ll_details is looked up but neither kept nor required.
        ViewBindings.findChildViewById<LinearLayout>(view, R.id.ll_details)
        ViewBindings.findChildViewById<View>(view, R.id.ll_other_data)
            ?: missingView(view, R.id.ll_other_data)
        val llSeasonFocus = ViewBindings.findChildViewById<LinearLayout>(view, R.id.llSeasonFocus)
            ?: missingView(view, R.id.llSeasonFocus)
        ViewBindings.findChildViewById<NestedScrollView>(view, R.id.nested_other_data)
        ViewBindings.findChildViewById<LinearLayout>(view, R.id.progressBarView)
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.recyclerView)
            ?: missingView(view, R.id.recyclerView)
        val rlAds = ViewBindings.findChildViewById<RelativeLayout>(view, R.id.rlAds)
        val rlAds2 = ViewBindings.findChildViewById<RelativeLayout>(view, R.id.rlAds2)
        val rlShadow = ViewBindings.findChildViewById<RelativeLayout>(view, R.id.rlShadow)
        val rlSideShadow = ViewBindings.findChildViewById<RelativeLayout>(view, R.id.rlSideShadow)
        val scrollView = ViewBindings.findChildViewById<ScrollView>(view, R.id.scrollView)
        val seasonTitleView = ViewBindings.findChildViewById<View>(view, R.id.seasonTitleView)
            ?: missingView(view, R.id.seasonTitleView)
        val tvCurrentEpisodeName = ViewBindings.findChildViewById<TextView>(view, R.id.tvCurrentEpisodeName)
            ?: missingView(view, R.id.tvCurrentEpisodeName)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_episode)
        val tvNoDataFound = ViewBindings.findChildViewById<TextView>(view, R.id.tvNoDataFound)
            ?: missingView(view, R.id.tvNoDataFound)
        val tvSeasonTitle = ViewBindings.findChildViewById<TextView>(view, R.id.tvSeasonTitle)
            ?: missingView(view, R.id.tvSeasonTitle)
        val tvSeriesName = ViewBindings.findChildViewById<TextView>(view, R.id.tvSeriesName)
            ?: missingView(view, R.id.tvSeriesName)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_session)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_youtube_trailer)
        val viewPager = ViewBindings.findChildViewById<ViewPager>(view, R.id.viewPager)
            ?: missingView(view, R.id.viewPager)
        val youtubePlayerView = ViewBindings.findChildViewById<YouTubePlayerView>(view, R.id.youtubePlayerView)
        // The top-level root must be a RelativeLayout, and the arguments must follow the
        // constructor order.
        return ActivitySeriesDetailBinding(
            view as RelativeLayout, castRecyclerView, includeFavPlaylistTrailerLayout,
            includeInfoLayout, includeProgressBar, indicator, ivDown, ivMainBack, ivPlay, ivSort,
            ivType, layoutBackDrop, llSeasonFocus, recyclerView, rlAds, rlAds2, rlShadow,
            rlSideShadow, scrollView, seasonTitleView, tvCurrentEpisodeName, tvNoDataFound,
            tvSeasonTitle, tvSeriesName, viewPager, youtubePlayerView
        )
    }

    /**
     * Returns Nothing, so it can sit on the right of ?: and each lookup keeps a non-null type; the
     * message carries the full resource name, in the package:id/entry form that getResourceName
     * returns.
     */
    private fun missingView(root: View, id: Int): Nothing {
        val resourceName = root.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
