/*
 * Hand-written ViewBinding classes for the app's layouts, each holding the views of one layout
 * looked up by id. Small included parts have a bind that wraps an existing view. Screens have an
 * inflate that creates the layout and builds nested bindings for its include blocks with those
 * parts' bind. Classes with neither receive every view from their caller. All lookups go through
 * the private v extension, whose result type comes from the parameter it fills.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewpager.widget.ViewPager
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.velbevel.devplayer.utils.fabbutton.FabButton
import dragon.xtreamplayer.R
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator
import bindings.AppBarBinding as BackBarBinding

/**
 * T is inferred from the constructor parameter each call fills, so one helper serves every view
 * class; the search covers the whole subtree under the receiver.
 */
private fun <T : View> View.v(id: Int): T = findViewById(id)

/**
 * Wraps a view that already exists; bind reads btnBack and tvTitle from beneath it.
 */
class AppBarBinding(@JvmField val root: View, val btnBack: View, val tvTitle: TextView) : ViewBinding {
    // root is also exposed as a plain Java field through JvmField, and getRoot returns the same
    // view to code that accepts any ViewBinding.
    override fun getRoot() = root

    companion object {
        fun bind(v: View) = AppBarBinding(v, v.v(R.id.btnBack), v.v(R.id.tvTitle))
    }
}

/**
 * Cancel and confirm buttons; ActivityBackUpBinding holds one as buttonBar.
 */
class ButtonBarBinding(@JvmField val root: View, val btnCancel: Button, val btnConfirm: Button) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun bind(v: View) = ButtonBarBinding(v, v.v(R.id.btnCancel), v.v(R.id.btnConfirm))
    }
}

/**
 * Back and action buttons; ActivityAppUpdateBinding's inflate builds it from the includeButton
 * block.
 */
class ActionButtonsBinding(@JvmField val root: View, val btnBack: Button, val btnAction: Button) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun bind(v: View) = ActionButtonsBinding(v, v.v(R.id.btnBack), v.v(R.id.btnAction))
    }
}

/**
 * Both fields are typed as plain View, so any view class can sit under btnNegative and
 * btnPositive; FragmentM3uLogBinding builds it from includeButtons.
 */
class ButtonsBinding(@JvmField val root: View, val btnNegative: View, val btnPositive: View) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun bind(v: View) = ButtonsBinding(v, v.v(R.id.btnNegative), v.v(R.id.btnPositive))
    }
}

/**
 * The toolbar used by the language, update and external-player screens, each of which binds it
 * from its includeAppBar block; only the version and publish-date labels are nullable, so callers
 * must check those two before use.
 */
class ToolbarBinding(
    @JvmField val root: View, val ivBack: View, val tvToolbarTitle: TextView, val tvVersionName: TextView?,
    val tvPublishDate: TextView?, val ivAdd: View, val ivInfo: View
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun bind(v: View) = ToolbarBinding(
            v, v.v(R.id.ivBack), v.v(R.id.tvToolbarTitle), v.v(R.id.tvVersionName), v.v(R.id.tvPublishDate),
            v.v(R.id.ivAdd), v.v(R.id.ivInfo)
        )
    }
}

/**
 * Bar of the recording screen, bound by RecordingBinding from its appBar block; none of its views
 * is nullable.
 */
class RecordingBarBinding(
    @JvmField val root: View, val toolbarLayout: View, val title: TextView, val backButton: View,
    val searchButton: View, val gridButton: View, val listButton: View, val actionButton: View,
    val recyclerViewToggle: View, val searchInput: EditText, val closeButton: View, val clearButton: View,
    val noDataView: View
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun bind(v: View) = RecordingBarBinding(
            v, v.v(R.id.toolbarLayout), v.v(R.id.title), v.v(R.id.backButton), v.v(R.id.searchButton),
            v.v(R.id.gridButton), v.v(R.id.listButton), v.v(R.id.actionButton), v.v(R.id.recyclerViewToggle),
            v.v(R.id.searchInput), v.v(R.id.closeButton), v.v(R.id.clearButton), v.v(R.id.noDataView)
        )
    }
}

/**
 * Dashboard header, bound by ContentNewDashboardBinding from includeAppBar; ivRefresh and ivCast
 * are the only nullable views.
 */
class DashboardHeaderBinding(
    @JvmField val root: View, val appBarLayout: View, val tvTitle: TextView, val tvTime: TextView,
    val tvDate: TextView, val searchSortGroup: View, val ivSearch: ImageView, val ivSort: ImageView,
    val ivMenu: View, val ivVpn: ImageView, val ivRefresh: ImageView?, val ivCast: ImageView?
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun bind(v: View) = DashboardHeaderBinding(
            v, v.v(R.id.appBarLayout), v.v(R.id.tvTitle), v.v(R.id.tvTime), v.v(R.id.tvDate),
            v.v(R.id.searchSortGroup), v.v(R.id.ivSearch), v.v(R.id.ivSort), v.v(R.id.ivMenu), v.v(R.id.ivVpn),
            v.v(R.id.ivRefresh), v.v(R.id.ivCast)
        )
    }
}

/**
 * Home, movie, series, live and more each have a container, an icon and a label; playlist has a
 * container and a label only, and ivDot stands on its own.
 */
class BottomBarBinding(
    @JvmField val root: View, val homeView: View, val movieView: View, val seriesView: View, val liveView: View,
    val moreView: View, val playlistView: View, val ivHome: ImageView, val ivMovie: ImageView,
    val ivSeries: ImageView, val ivLive: ImageView, val ivMore: ImageView, val ivDot: ImageView,
    val tvHome: TextView, val tvMovie: TextView, val tvSeries: TextView, val tvLive: TextView,
    val tvMore: TextView, val tvPlaylist: TextView
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun bind(v: View) = BottomBarBinding(
            v, v.v(R.id.homeView), v.v(R.id.movieView), v.v(R.id.seriesView), v.v(R.id.liveView),
            v.v(R.id.moreView), v.v(R.id.playlistView), v.v(R.id.ivHome), v.v(R.id.ivMovie), v.v(R.id.ivSeries),
            v.v(R.id.ivLive), v.v(R.id.ivMore), v.v(R.id.ivDot), v.v(R.id.tvHome), v.v(R.id.tvMovie),
            v.v(R.id.tvSeries), v.v(R.id.tvLive), v.v(R.id.tvMore), v.v(R.id.tvPlaylist)
        )
    }
}

/**
 * Shared empty-state block; RecordingBinding binds it from includeNoDataFoundView, while
 * ActivityCatchUpBinding receives one from its caller.
 */
class NoDataFoundBinding(
    @JvmField val root: View, val noDataView: View, val noDataText: TextView, val adContainer: View
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun bind(v: View) = NoDataFoundBinding(v, v.v(R.id.noDataView), v.v(R.id.noDataText), v.v(R.id.adContainer))
    }
}

/**
 * Wraps a block that holds a ProgressBar with the id progress.
 */
class ProgressBarBinding(@JvmField val root: View, val progress: ProgressBar) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun bind(v: View) = ProgressBarBinding(v, v.v(R.id.progress))
    }
}

class IncludeProgressBarBinding(@JvmField val root: LinearLayout, val llProgressBar: LinearLayout) : ViewBinding {
    override fun getRoot() = root

    companion object {
        /**
         * The view itself serves as both root and llProgressBar, and the explicit cast throws a
         * ClassCastException if it is not a LinearLayout.
         */
        fun bind(v: View) = IncludeProgressBarBinding(v as LinearLayout, v)
    }
}

/**
 * Has no bind; the caller passes both the root and the progress layout.
 */
class ProgressBarBinding2(@JvmField val root: LinearLayout, val progressLayout: LinearLayout) : ViewBinding {
    override fun getRoot() = root
}

/**
 * Action row with play, trailer, playlist, favourite, download and info parts; only tvPlay is
 * nullable. Both the movie and the series detail bindings hold one.
 */
class IncludeFavPlaylistBinding(
    @JvmField val root: View, val layoutPlay: View, val tvPlay: TextView?, val layoutWatchTrailer: View,
    val tvWatchTrailer: View, val layoutPlaylist: View, val layoutFavourite: View, val ivFavourite: ImageView,
    val layoutDownload: View, val layoutInfo: View
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun bind(v: View) = IncludeFavPlaylistBinding(
            v, v.v(R.id.layoutPlay), v.v(R.id.tvPlay), v.v(R.id.layoutWatchTrailer), v.v(R.id.tvWatchTrailer),
            v.v(R.id.layoutPlaylist), v.v(R.id.layoutFavourite), v.v(R.id.ivFavourite), v.v(R.id.layoutDownload),
            v.v(R.id.layoutInfo)
        )
    }
}

/**
 * Each info field has both a container row and a text view. The caller supplies every view, and
 * ActivitySeriesDetailBinding holds it as includeInfoLayout.
 */
class IncludeInfoBinding(
    @JvmField val root: RelativeLayout, val layoutCast: LinearLayout, val layoutDescription: View,
    val layoutDirector: LinearLayout, val layoutDuration: LinearLayout, val layoutGenre: LinearLayout,
    val layoutRating: LinearLayout, val layoutReleaseDate: LinearLayout, val ratingBar: RatingBar,
    val tvCast: TextView, val tvDescription: TextView, val tvDirector: TextView, val tvDuration: TextView,
    val tvGenre: TextView, val tvReleaseDate: TextView
) : ViewBinding {
    override fun getRoot() = root
}

/**
 * Both children are nullable, so callers null-check them.
 */
class DetailAppBarBinding(@JvmField val root: View, val ivBack: View?, val tvAppBarTitle: TextView?) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun bind(v: View) = DetailAppBarBinding(v, v.v(R.id.ivBack), v.v(R.id.tvAppBarTitle))
    }
}

/**
 * Backdrop pager, indicator, shadow, name and play button; every view except root is nullable.
 */
class TopDetailsBinding(
    @JvmField val root: View, val layoutBackdrop: View?, val viewPager: ViewPager?,
    val indicator: ScrollingPagerIndicator?, val rlShadow: View?, val tvMovieName: TextView?, val ivPlay: View?
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun bind(v: View) = TopDetailsBinding(
            v, v.v(R.id.layoutBackdrop), v.v(R.id.viewPager), v.v(R.id.indicator), v.v(R.id.rlShadow),
            v.v(R.id.tvMovieName), v.v(R.id.ivPlay)
        )
    }
}

/**
 * Only ivFavouriteHeart is nullable; ActivityMovieNewDetailBinding binds it from includeInfo.
 */
class MovieInfoBinding(
    @JvmField val root: View, val rlInfo: View, val ivFavouriteHeart: View?, val progressBarDetailsLoading: View, val tvInfo: TextView
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun bind(v: View) = MovieInfoBinding(v, v.v(R.id.rlInfo), v.v(R.id.ivFavouriteHeart), v.v(R.id.progressBarDetailsLoading), v.v(R.id.tvInfo))
    }
}

/**
 * Audio and video items, each with a container, an icon and a label; built by the caller and held
 * by ActivityMainBinding.
 */
class NavigationBinding(
    @JvmField val root: LinearLayout, val audioView: LinearLayout, val ivAudio: ImageView, val ivVideo: ImageView,
    navigation: LinearLayout, val tvAudio: TextView, val tvVideo: TextView, val videoView: LinearLayout
) : ViewBinding {
    override fun getRoot() = root
}

class ActivityAppLanguageBinding(
    @JvmField val root: View, val includeAppBar: ToolbarBinding, val radioGroupLanguage: RadioGroup,
    val rlAds: RelativeLayout, val rlAds2: RelativeLayout
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        /**
         * Inflating with no parent means the root's own XML layout parameters are not applied. The
         * toolbar binding is built from the view found under includeAppBar, because an include
         * tag's id replaces the id of the included layout's root.
         */
        fun inflate(inflater: LayoutInflater) = inflater.inflate(R.layout.activity_app_language, null).run {
            ActivityAppLanguageBinding(
                this, ToolbarBinding.bind(v(R.id.includeAppBar)), v(R.id.radioGroupLanguage), v(R.id.rlAds),
                v(R.id.rlAds2)
            )
        }
    }
}

/**
 * Message, progress and two buttons of the update screen, with the toolbar and the button pair as
 * nested bindings.
 */
class ActivityAppUpdateBinding(
    @JvmField val root: View, val includeAppBar: ToolbarBinding, val tvMessage: TextView, val progressBar: ProgressBar,
    val includeButton: ActionButtonsBinding, val rlAds: RelativeLayout, val rlAds2: RelativeLayout
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun inflate(inflater: LayoutInflater) = inflater.inflate(R.layout.activity_app_update, null).run {
            ActivityAppUpdateBinding(
                this, ToolbarBinding.bind(v(R.id.includeAppBar)), v(R.id.tvMessage), v(R.id.progressBar),
                ActionButtonsBinding.bind(v(R.id.includeButton)), v(R.id.rlAds), v(R.id.rlAds2)
            )
        }
    }
}

/**
 * Six checkboxes, a browse button and a path label, plus the app bar and button bar as nested
 * bindings; built by the caller, and rlAds2 is the only nullable view.
 */
class ActivityBackUpBinding(
    @JvmField val root: View, val btnBrowse: Button, val checkboxExternalPlayer: CheckBox,
    val checkboxFavorite: CheckBox, val checkboxParentalControl: CheckBox, val checkboxPlaylist: CheckBox,
    val checkboxRecentWatch: CheckBox, val checkboxSettings: CheckBox, val appBar: AppBarBinding,
    val buttonBar: ButtonBarBinding, val rlAds: RelativeLayout, val rlAds2: RelativeLayout?,
    val textTitle: TextView, val tvPath: TextView
) : ViewBinding {
    override fun getRoot() = root
}

/**
 * List screen with a toolbar, an empty-state block and a progress block; built by the caller.
 */
class ActivityCatchUpBinding(
    @JvmField val root: RelativeLayout, val includeAppBar: ToolbarBinding, val includeNoDataView: NoDataFoundBinding,
    val includeProgressBar: ProgressBarBinding, val recyclerView: RecyclerView, val rlAds: RelativeLayout
) : ViewBinding {
    override fun getRoot() = root
}

/**
 * Permission buttons and layouts plus the NavigationBinding; built by the caller.
 */
class ActivityMainBinding(
    @JvmField val root: RelativeLayout, val buttonGrant: Button, val buttonOk: Button,
    val llPermissionRequired: LinearLayout, val llSettingPermission: LinearLayout, val navigation: NavigationBinding
) : ViewBinding {
    override fun getRoot() = root
}

/**
 * Most views are nullable; only root, the info block and tvName are required.
 */
class ActivityMovieNewDetailBinding(
    @JvmField val root: View, val includeAppBar: DetailAppBarBinding?, val includeTopDetails: TopDetailsBinding?,
    val includeFavPlaylistTrailerLayout: IncludeFavPlaylistBinding?, val includeInfo: MovieInfoBinding,
    val ivMainBack: View?, val ivBackdrop: ImageView?, val ivPoster: ImageView?, val tvName: TextView,
    val tvPlay: View?, val tvPlayList: View?, val btnTrailer: View?, val youtubePlayerView: YouTubePlayerView?,
    val llMovieDetails: View?, val progressBarRelatedVideos: View?, val recyclerView: RecyclerView?,
    val rlAds: RelativeLayout?, val rlAds2: RelativeLayout?
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        /**
         * When built through inflate, the three include fields always hold a binding, because each
         * bind returns one.
         */
        fun inflate(inflater: LayoutInflater) = inflater.inflate(R.layout.activity_movie_new_detail, null).run {
            ActivityMovieNewDetailBinding(
                this, DetailAppBarBinding.bind(v(R.id.includeAppBar)), TopDetailsBinding.bind(v(R.id.includeTopDetails)),
                IncludeFavPlaylistBinding.bind(v(R.id.includeFavPlaylistTrailerLayout)),
                MovieInfoBinding.bind(v(R.id.includeInfo)), v(R.id.ivMainBack), v(R.id.ivBackdrop), v(R.id.ivPoster),
                v(R.id.tvName), v(R.id.tvPlay), v(R.id.tvPlayList), v(R.id.btnTrailer), v(R.id.youtubePlayerView),
                v(R.id.llMovieDetails), v(R.id.progressBarRelatedVideos), v(R.id.recyclerView), v(R.id.rlAds),
                v(R.id.rlAds2)
            )
        }
    }
}

/**
 * Player list with an add-player view and a progress block bound through
 * IncludeProgressBarBinding, whose included view must be a LinearLayout.
 */
class ActivitySelectExternalPlayerBinding(
    @JvmField val root: View, val includeAppBar: ToolbarBinding, val includeProgressBar: IncludeProgressBarBinding,
    val addPlayerView: View, val recyclerView: RecyclerView, val rlAds: RelativeLayout, val rlAds2: RelativeLayout
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun inflate(inflater: LayoutInflater) = inflater.inflate(R.layout.activity_select_external_player, null).run {
            ActivitySelectExternalPlayerBinding(
                this, ToolbarBinding.bind(v(R.id.includeAppBar)),
                IncludeProgressBarBinding.bind(v(R.id.includeProgressBar)), v(R.id.addPlayerView),
                v(R.id.recyclerView), v(R.id.rlAds), v(R.id.rlAds2)
            )
        }
    }
}

/**
 * Series detail screen built by the caller, with season controls, the episode list, a pager with
 * its indicator, a cast list, and the shared action and info blocks.
 */
class ActivitySeriesDetailBinding(
    @JvmField val root: RelativeLayout, val castRecyclerView: RecyclerView?,
    val includeFavPlaylistTrailerLayout: IncludeFavPlaylistBinding, val includeInfoLayout: IncludeInfoBinding,
    val includeProgressBar: IncludeProgressBarBinding, val indicator: ScrollingPagerIndicator, val ivDown: ImageView,
    val ivMainBack: ImageView, val ivPlay: ImageView, val ivSort: ImageView, val ivType: ImageView?,
    val layoutBackDrop: RelativeLayout?, val llSeasonFocus: LinearLayout, val recyclerView: RecyclerView,
    val rlAds: RelativeLayout?, val rlAds2: RelativeLayout?, val rlShadow: RelativeLayout?,
    val rlSideShadow: RelativeLayout?, scrollView: ScrollView?, val seasonTitleView: View,
    val tvCurrentEpisodeName: TextView, val tvNoDataFound: TextView, val tvSeasonTitle: TextView,
    val tvSeriesName: TextView, val viewPager: ViewPager, val youtubePlayerView: YouTubePlayerView?
) : ViewBinding {
    override fun getRoot() = root
}

/**
 * Views of the auto-play dialog layout: a FabButton in its container, a backdrop and a title;
 * built by the caller.
 */
class AutoPlayDialogLayoutBinding(
    @JvmField val root: ConstraintLayout, val fabButton: FabButton, val llFabContainer: LinearLayout,
    val ivBackdrop: ImageView, val tvTitle: TextView
) : ViewBinding {
    override fun getRoot() = root
}

class Check123Binding(@JvmField val root: LinearLayout, val tvAppLink: TextView, val tvCheckFailed: TextView) : ViewBinding {
    override fun getRoot() = root
}

/**
 * drawer and llDrawer are nullable, unlike the header and bottom bar, which inflate binds from
 * their include blocks.
 */
class ContentNewDashboardBinding(
    @JvmField val root: View, val drawer: DrawerLayout?, val llDrawer: View?, val includeAppBar: DashboardHeaderBinding,
    val includedBottomBar: BottomBarBinding
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun inflate(inflater: LayoutInflater) = inflater.inflate(R.layout.content_new_dashboard, null).run {
            ContentNewDashboardBinding(
                this, v(R.id.drawer), v(R.id.llDrawer), DashboardHeaderBinding.bind(v(R.id.includeAppBar)),
                BottomBarBinding.bind(v(R.id.includedBottomBar))
            )
        }
    }
}

class FragmentM3uLogBinding(
    @JvmField val root: View, val etName: EditText, val etP3: EditText, val textEpgUrl: View, val etEPG: EditText,
    val includeButtons: ButtonsBinding, val rlAds: View?
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        /**
         * The layout is always inflated detached and is added to parent only when attach is true,
         * so parent must be non-null in that case. The binding's root is the inflated view either
         * way, whereas an attached LayoutInflater call would return the parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            inflater.inflate(R.layout.fragment_m3u_log, parent, false).also { if (attach) parent!!.addView(it) }.run {
                FragmentM3uLogBinding(
                    this, v(R.id.etName), v(R.id.etP3), v(R.id.textEpgUrl), v(R.id.etEPG),
                    ButtonsBinding.bind(v(R.id.includeButtons)), v(R.id.rlAds)
                )
            }
    }
}

/**
 * A category list and a second list, with back, next and previous buttons and a
 * ProgressBarBinding2 block; built by the caller.
 */
class LiveCatDialogeFragmentBinding(
    @JvmField val root: ConstraintLayout, val endLayout: View, val includeProgressBar: ProgressBarBinding2,
    val ivBack: ImageView, val ivNext: ImageView, val ivPrev: ImageView, val recyclerView: RecyclerView,
    val recyclerViewCat: RecyclerView
) : ViewBinding {
    override fun getRoot() = root
}

/**
 * One spinner per stream kind plus a catch-up spinner inside catchupSpinnerView. appBar uses the
 * AppBarBinding from package bindings, imported as BackBarBinding so that it does not clash with
 * this file's class.
 */
class PlayerSelectionBinding(
    @JvmField val root: View, val appBar: BackBarBinding, val spinnerLive: Spinner, val spinnerMovie: Spinner,
    val spinnerSeries: Spinner, val catchupSpinnerView: View, val spinnerCatchUp: Spinner, val rlAds: RelativeLayout,
    val rlAds2: RelativeLayout
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun inflate(inflater: LayoutInflater) = inflater.inflate(R.layout.activity_player_selection, null).run {
            PlayerSelectionBinding(
                this, BackBarBinding.bind(v(R.id.appBar)), v(R.id.spinnerLive), v(R.id.spinnerMovie),
                v(R.id.spinnerSeries), v(R.id.catchupSpinnerView), v(R.id.spinnerCatchUp), v(R.id.rlAds),
                v(R.id.rlAds2)
            )
        }
    }
}

class RecordingBinding(
    @JvmField val root: View, val appBar: RecordingBarBinding, val includeProgressBar: ProgressBarBinding,
    val includeNoDataFoundView: NoDataFoundBinding, val recyclerView: RecyclerView, val rlAds: RelativeLayout,
    val rlAds2: RelativeLayout
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        /**
         * The bar, the progress block and the empty-state block are each bound from their include
         * ids, so the recording layout must hold all three.
         */
        fun inflate(inflater: LayoutInflater) = inflater.inflate(R.layout.activity_recording, null).run {
            RecordingBinding(
                this, RecordingBarBinding.bind(v(R.id.appBar)), ProgressBarBinding.bind(v(R.id.includeProgressBar)),
                NoDataFoundBinding.bind(v(R.id.includeNoDataFoundView)), v(R.id.recyclerView), v(R.id.rlAds),
                v(R.id.rlAds2)
            )
        }
    }
}
