/*
 * Hand-written ViewBinding classes. Each one holds its layout's root and child views, and its
 * companion either inflates the layout or binds a view that is already inflated, looking children
 * up by id. Screen bindings nest the smaller bar bindings, binding each included bar from its
 * container view. The last four classes have no companion and are built from views their users
 * already hold. Each class returns its root field from getRoot, so it works wherever a ViewBinding
 * is expected.
 */
package s3

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewpager.widget.ViewPager
import bindings.AppBarBinding as BackBarBinding
import com.google.android.material.tabs.TabLayout
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import databinding.NoDataFoundBinding
import databinding.ProgressBarBinding
import dragon.xtreamplayer.R

/**
 * The target type is inferred from where the result goes, e.g. a TextView parameter; an id missing
 * from the layout gives null, which only the nullable parameters accept.
 */
private fun <T : View> View.v(id: Int): T = findViewById(id)

/**
 * Title bar with a title and an upgrade button. It is distinct from the AppBarBinding imported as
 * BackBarBinding, which the About and account screens use.
 */
class AppBarBinding(@JvmField val root: View, val tvTitle: TextView, val buttonUpgradeToPro: Button) : ViewBinding {
    override fun getRoot() = root

    companion object {
        /**
         * Binds a view that is already inflated, such as the container of an included bar.
         */
        fun bind(v: View) = AppBarBinding(v, v.v(R.id.tvTitle), v.v(R.id.buttonUpgradeToPro))
    }
}

/**
 * Header bar with a menu icon, a title and an add control, nested by the profile, other-apps and
 * parental control screens.
 */
class HeaderBinding(
    @JvmField val root: View, val imgMenu: View, val txtTitle: TextView, val textAdd: TextView, val clAdd: View
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun bind(v: View) = HeaderBinding(v, v.v(R.id.imgMenu), v.v(R.id.txtTitle), v.v(R.id.textAdd), v.v(R.id.clAdd))
    }
}

/**
 * Title bar with a back control, nested by the external player and speed test screens.
 */
class TitleBarBinding(@JvmField val root: View, val titleTxt: TextView, val back: View) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun bind(v: View) = TitleBarBinding(v, v.v(R.id.titleTxt), v.v(R.id.back))
    }
}

/**
 * Both buttons are nullable, so a layout lacking either one still binds.
 */
class RefreshBarBinding(@JvmField val root: View, val refreshButton: Button?, val backButton: Button?) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun bind(v: View) = RefreshBarBinding(v, v.v(R.id.refreshButton), v.v(R.id.backButton))
    }
}

/**
 * About screen: the imported bar, the social icons and the version text.
 */
class AboutBinding(
    @JvmField val root: View, val appBar: BackBarBinding, val ivYoutube: View, val ivGram: View,
    val ivWhatsApp: View, val ivTele: View, val ivSkype: View, val tvAppVersion: TextView
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        /**
         * Inflated with no parent, so the root stays unattached until the screen sets it as
         * content.
         */
        fun inflate(inflater: LayoutInflater) = inflater.inflate(R.layout.activity_about, null).run {
            AboutBinding(
                this, BackBarBinding.bind(v(R.id.appBar)), v(R.id.ivYoutube), v(R.id.ivGram), v(R.id.ivWhatsApp),
                v(R.id.ivTele), v(R.id.ivSkype), v(R.id.tvAppVersion)
            )
        }
    }
}

/**
 * Account screen fields; the refresh bar is bound from the includedButton view.
 */
class AccountInfoBinding(
    @JvmField val root: View, val appBar: BackBarBinding, val includedButton: RefreshBarBinding?,
    val rlAds: RelativeLayout, val rlAds2: RelativeLayout, val tvUsername: TextView, val tvAccountStatus: TextView,
    val tvActiveConnection: TextView, val tvMaxConnection: TextView, val tvIsTrail: TextView,
    val tvCreatedAt: TextView, val tvExpriy: TextView
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun inflate(inflater: LayoutInflater) = inflater.inflate(R.layout.activity_account_info, null).run {
            AccountInfoBinding(
                this, BackBarBinding.bind(v(R.id.appBar)), RefreshBarBinding.bind(v(R.id.includedButton)),
                v(R.id.rlAds), v(R.id.rlAds2), v(R.id.tvUsername), v(R.id.tvAccountStatus),
                v(R.id.tvActiveConnection), v(R.id.tvMaxConnection), v(R.id.tvIsTrail), v(R.id.tvCreatedAt),
                v(R.id.tvExpriy)
            )
        }
    }
}

/**
 * Binds only the root of activity_enter.
 */
class ActivityEnterBinding(@JvmField val root: View) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityEnterBinding(inflater.inflate(R.layout.activity_enter, null))
    }
}

/**
 * Binds only the root of the stream fragment layout.
 */
class ActivityStreamFragmentBinding(@JvmField val root: View) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityStreamFragmentBinding(inflater.inflate(R.layout.activity_stream_fragment, null))
    }
}

/**
 * Import screen: one status text per data kind plus a message line; the header is nullable for
 * layouts without it.
 */
class ActivityImportBinding(
    @JvmField val root: View, val headerView: View?, val layoutContent: View, val layoutLive: View,
    val layoutEpg: View, val layoutM3u: View, val tvMoviesStatus: TextView, val tvSeriesStatus: TextView,
    val tvLiveStatus: TextView, val tvEpgStatus: TextView, val tvM3uStatus: TextView, val tvMessage: TextView
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun inflate(inflater: LayoutInflater) = inflater.inflate(R.layout.activity_import, null).run {
            ActivityImportBinding(
                this, v(R.id.headerView), v(R.id.layoutContent), v(R.id.layoutLive), v(R.id.layoutEpg),
                v(R.id.layoutM3u), v(R.id.tvMoviesStatus), v(R.id.tvSeriesStatus), v(R.id.tvLiveStatus),
                v(R.id.tvEpgStatus), v(R.id.tvM3uStatus), v(R.id.tvMessage)
            )
        }
    }
}

/**
 * Profile list screen with an empty view and the add-user and restore-backup actions.
 */
class ActivityMultiUserBinding(
    @JvmField val root: View, val includeAppBar: HeaderBinding, val recyclerView: RecyclerView,
    val emptyView: View, val addUserView: View, val restoreBackupView: View
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun inflate(inflater: LayoutInflater) = inflater.inflate(R.layout.activity_multi_user, null).run {
            ActivityMultiUserBinding(
                this, HeaderBinding.bind(v(R.id.includeAppBar)), v(R.id.recyclerView), v(R.id.emptyView),
                v(R.id.addUserView), v(R.id.restoreBackupView)
            )
        }
    }
}

/**
 * Other-apps screen: three install links and two ad containers.
 */
class ActivityOtherAppBinding(
    @JvmField val root: View, val includeAppBar: HeaderBinding, val tvInstallXtreamPlayer: TextView,
    val tvInstallMediaPlayer: TextView, val tvInstallDiary: TextView, val rlAds: RelativeLayout,
    val rlAds2: RelativeLayout
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun inflate(inflater: LayoutInflater) = inflater.inflate(R.layout.activity_other_app, null).run {
            ActivityOtherAppBinding(
                this, HeaderBinding.bind(v(R.id.includeAppBar)), v(R.id.tvInstallXtreamPlayer),
                v(R.id.tvInstallMediaPlayer), v(R.id.tvInstallDiary), v(R.id.rlAds), v(R.id.rlAds2)
            )
        }
    }
}

/**
 * Parental control screen with its tab strip, its pager and two ad containers.
 */
class ActivityParentalControlBinding(
    @JvmField val root: View, val includeAppBar: HeaderBinding, val tabLayout: TabLayout, val viewPager: ViewPager,
    val rlAds: RelativeLayout, val rlAds2: RelativeLayout
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun inflate(inflater: LayoutInflater) = inflater.inflate(R.layout.activity_parental_control, null).run {
            ActivityParentalControlBinding(
                this, HeaderBinding.bind(v(R.id.includeAppBar)), v(R.id.tabLayout), v(R.id.viewPager),
                v(R.id.rlAds), v(R.id.rlAds2)
            )
        }
    }
}

/**
 * External player list: the progress and no-data includes are bound through their own bindings, so
 * each included container must exist in the layout.
 */
class ActivityShowExternalPlayerBinding(
    @JvmField val root: View, val includeAppBar: TitleBarBinding, val includeProgressBar: ProgressBarBinding,
    val includeNoDataLayout: NoDataFoundBinding, val recyclerView: RecyclerView, val rlAds: RelativeLayout,
    val rlAds2: RelativeLayout
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun inflate(inflater: LayoutInflater) = inflater.inflate(R.layout.activity_show_external_player, null).run {
            ActivityShowExternalPlayerBinding(
                this, TitleBarBinding.bind(v(R.id.includeAppBar)), ProgressBarBinding.bind(v(R.id.includeProgressBar)),
                NoDataFoundBinding.bind(v(R.id.includeNoDataLayout)), v(R.id.recyclerView), v(R.id.rlAds), v(R.id.rlAds2)
            )
        }
    }
}

/**
 * Speed test screen: the needle image, the speed text and the start button.
 */
class ActivitySpeedTestBinding(
    @JvmField val root: View, val includeAppBar: TitleBarBinding, val ivNeedle: ImageView, val tvSpeed: TextView,
    val testButton: Button, val rlAds: RelativeLayout
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun inflate(inflater: LayoutInflater) = inflater.inflate(R.layout.activity_speed_test, null).run {
            ActivitySpeedTestBinding(
                this, TitleBarBinding.bind(v(R.id.includeAppBar)), v(R.id.ivNeedle), v(R.id.tvSpeed),
                v(R.id.testButton), v(R.id.rlAds)
            )
        }
    }
}

/**
 * Splash screen texts only.
 */
class ActivitySplashBinding(
    @JvmField val root: View, val companyName: TextView, val textDevBy: TextView, val tvPre: TextView
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun inflate(inflater: LayoutInflater) = inflater.inflate(R.layout.activity_splash, null).run {
            ActivitySplashBinding(this, v(R.id.companyName), v(R.id.textDevBy), v(R.id.tvPre))
        }
    }
}

/**
 * No companion: the screen builds it from views it has already found, including the local
 * AppBarBinding; the second ad container may be null.
 */
class ThemeBinding(
    @JvmField val root: View, val includeAppBar: AppBarBinding, val radioGroup: RadioGroup,
    val radioTheme1: RadioButton, val radioTheme2: RadioButton, val radioTheme3: RadioButton,
    val radioTheme4: RadioButton, val radioTheme5: RadioButton, val rlAds: RelativeLayout, val rlAds2: RelativeLayout?
) : ViewBinding {
    override fun getRoot() = root
}

/**
 * The root is typed RelativeLayout, so getRoot returns that narrower type.
 */
class WebViewBinding(
    @JvmField val root: RelativeLayout, val includeAppBar: AppBarBinding, val includeProgressBar: ProgressBarBinding,
    val webView: WebView
) : ViewBinding {
    override fun getRoot() = root
}

/**
 * Welcome screen choices: playlist URL, local media and Xtream login buttons, plus an optional
 * back icon.
 */
class WelcomeBinding(
    @JvmField val root: View, val buttonVpn: Button, val ivBack: ImageView?, val rlAds: RelativeLayout,
    val tvLoadYourPlaylistUrl: Button, val tvLocalMedia: Button, val tvLoginWithXtreamCodeApi: Button
) : ViewBinding {
    override fun getRoot() = root
}

/**
 * Holds the YouTube player view inside a RelativeLayout root.
 */
class YouTubePlayerBinding(@JvmField val root: RelativeLayout, val youtubePlayerView: YouTubePlayerView) : ViewBinding {
    override fun getRoot() = root
}
