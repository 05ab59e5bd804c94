/*
 * Robolectric tests for playback: the in-app player with its resume point, media-info dialog,
 * channel list, episode autoplay, seeking and retry counting, plus catch-up, live-tab autoplay,
 * external player choice and the cast button. Before each test App.catalogue() fills the
 * catalogue, and stream() picks entries from StreamDatabase by id. player() launches
 * StreamLiveExoIJKPlayerActivity with model, type and optional episodes extras, then idles before
 * returning. rows() lays out a list so getChildAt can reach its rows. Several tests drive the
 * player through helper, either by its methods or by messages sent straight to helper.handler.
 */
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Message
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.database.StreamDatabase
import app.ui.dialog.LiveCategoryDialogFragment
import app.util.StreamPlayer
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.velbevel.devplayer.activities.AddedExternalPlayerActivity
import com.velbevel.devplayer.activities.CatchUpActivity
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.PlayerSelectionActivity
import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.players.exo.StreamLiveExoIJKPlayerActivity
import common.PlayerUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import storage.ExternalPlayerDatabase
import storage.RecentWatchDatabase
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import w3.AppPreferences

@RunWith(RobolectricTestRunner::class)
class PlayTest {
    @Before
    fun catalogue() = App.catalogue()

    /**
     * Throws NoSuchElementException when no stream of that type has the id.
     */
    private fun stream(type: String, id: String) = StreamDatabase().getStreams(type).first { it.streamId == id }

    private fun player(model: StreamDataModel, type: String, episodes: ArrayList<StreamDataModel>? = null) = App.launch(
        StreamLiveExoIJKPlayerActivity::class.java,
        Intent(App.app, StreamLiveExoIJKPlayerActivity::class.java).putExtra("model", model).putExtra("type", type).putParcelableArrayListExtra("episodes", episodes)
    ).also { App.idle(1000) }

    /**
     * A fixed 1000 by 2000 layout so RecyclerView binds its visible rows; getChildAt then indexes
     * those rows from the top.
     */
    private fun rows(list: RecyclerView) = list.apply { measure(0, 0); layout(0, 0, 1000, 2000) }

    @Test
    fun aMovieResumesWhereItWasLeftShowsItsMediaInfoAndKeepsItsPosition() {
        val movie = stream("movie", "11")
        // A saved position of 3000 makes the player start at or past that point.
        RecentWatchDatabase().add(movie, 3000)
        val activity = player(movie, "movie")
        assertTrue(activity.helper.isPlayerReady() && activity.helper.currentPosition >= 3000)
        assertEquals("00:00:20", activity.binding.tvDuration.text.toString())
        activity.binding.ivInfo.performClick()
        val texts = App.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        // containsAll leaves room for other lines in the dialog; these four must all be among its
        // texts.
        assertTrue(texts.containsAll(listOf("Length: 00:20", "Type: Audio", "Stream #0 Selected audio track", "Sample rate: 8000 Hz")))
        activity.helper.seekTo(8000)
        activity.helper.releaseResources()
        // Releasing stores the position. Dividing by 1000 and multiplying back drops the
        // milliseconds, so a stored 8123 still compares as 8000.
        assertEquals(8000L, RecentWatchDatabase().seekTime(movie) / 1000 * 1000)
    }

    @Test
    fun theLiveChannelListSwitchesTheChannel() {
        val activity = player(stream("live", "31"), "live")
        activity.binding.ivChannels.performClick()
        App.idle(500)
        val dialog = activity.supportFragmentManager.findFragmentByTag("channels") as LiveCategoryDialogFragment
        // Category row 2 is picked first, then App.idle() lets the channel list fill before its
        // row 0 is clicked.
        rows(dialog.binding!!.recyclerViewCat).getChildAt(2).performClick()
        App.idle()
        rows(dialog.binding!!.recyclerView).getChildAt(0).performClick()
        App.idle(1000)
        assertEquals("Sport One", activity.helper.model!!.name)
        assertTrue(activity.helper.isPlayerReady())
    }

    @Test
    fun theNextEpisodePlaysAfterTheCountdown() {
        val series = stream("series", "21")
        // Two episodes of season 1 built from the series by PlayerUtils.toStream; the player gets
        // the first episode and the whole list.
        val episodes = listOf("2101", "2102").map { id ->
            PlayerUtils.toStream(com.velbevel.devplayer.models.EpisodeSeasonModel().apply { this.id = id; seasonNumber = 1; containerExtension = "wav" }, series)
        }
        val activity = player(episodes[0], "series", ArrayList(episodes))
        // Seeking to 19900 makes the autoplay panel's first child visible within App.idle(500);
        // after App.idle(6000) the model is episode 2102.
        activity.helper.seekTo(19900)
        App.idle(500)
        assertEquals(View.VISIBLE, activity.binding.autoPlayContainer.getChildAt(0).visibility)
        App.idle(6000)
        assertEquals("2102", activity.helper.model!!.streamId)
    }

    @Test
    fun catchUpListsArchivedChannelsAndPlaysAPastProgramme() {
        val activity = App.launch(CatchUpActivity::class.java)
        val list = rows(activity.binding.recyclerView)
        assertEquals(1, list.adapter!!.itemCount)
        list.getChildAt(0).performClick()
        // The first click fills the same list with the channel's programmes, so it is laid out
        // again before row 0 is played.
        rows(list).getChildAt(0).performClick()
        // A catch-up play starts with type catchup and a model url built on the timeshift path for
        // demo/demo123.
        App.started()!!.let { assertTrue(it.getStringExtra("type") == "catchup" && it.getParcelableExtra<StreamDataModel>("model")!!.url!!.contains("/timeshift/demo/demo123/60/")) }
    }

    @Test
    fun theLiveTabPlaysTheLastChannelWhenAutoPlayIsOn() {
        // Autoplay on, plus a recent live channel, makes the dashboard, opened on selected tab 3,
        // start that channel within App.idle(2100).
        AppPreferences.putBoolean("auto_play_live_channel", true)
        RecentWatchDatabase().add(stream("live", "32"), 0)
        utils.DashboardState.selectedTab = 3
        App.launch(DashboardActivity::class.java)
        App.idle(2100)
        assertEquals("Sport One", App.started()!!.getParcelableExtra<StreamDataModel>("model")!!.name)
    }

    @Test
    fun externalPlayersAreChosenAddedAndRemoved() {
        val selection = App.launch(PlayerSelectionActivity::class.java)
        // The movie spinner offers four players; selecting index 3 stores its package name.
        assertEquals(4, selection.binding.spinnerMovie.adapter.count)
        selection.binding.spinnerMovie.setSelection(3)
        App.idle()
        assertEquals("org.videolan.vlc", AppPreferences.getString("Movie_player_package_name", ""))
        shadowOf(App.app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW).setDataAndType(android.net.Uri.parse("http://host/video.mp4"), "video/*"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.other.player"; name = "Main"; applicationInfo = android.content.pm.ApplicationInfo() }; nonLocalizedLabel = "Other" })
        val list = App.launch(ShowExternalPlayerListActivity::class.java)
        App.idle(500)
        rows(list.binding.recyclerView).getChildAt(0).performClick()
        App.press()
        // Choosing row 0 and then App.press() adds the package to ExternalPlayerDatabase.
        assertTrue(ExternalPlayerDatabase().contains("com.other.player"))
        val added = App.launch(AddedExternalPlayerActivity::class.java)
        // In the added list this player is row 2; its delete button followed by App.press()
        // removes it.
        rows(added.binding.recyclerView).getChildAt(2).findViewById<View>(dragon.xtreamplayer.R.id.ivDelete).performClick()
        App.press()
        assertTrue(!ExternalPlayerDatabase().contains("com.other.player"))
    }

    @Test
    fun playbackFollowsThePlayerChoiceAndOffersToInstallAMissingOne() {
        val movie = stream("movie", "12")
        // Each stored choice is played once and the intent it starts is recorded: the in-app
        // player, a chooser, an intent with a player_type extra, and an intent limited to the
        // chosen package.
        val targets = listOf("Native Player", "Default Player", "org.videolan.vlc", "com.other.player").map {
            AppPreferences.editor!!.putString("Movie_player_package_name", it).apply()
            StreamPlayer.play(App.launch(DashboardActivity::class.java), movie, "1", "movie")
            App.started()!!
        }
        assertEquals(StreamLiveExoIJKPlayerActivity::class.java.name, targets[0].component!!.className)
        assertEquals(Intent.ACTION_CHOOSER, targets[1].action)
        assertEquals("vlc", targets[2].getStringExtra("player_type"))
        assertEquals("com.other.player", targets[3].`package`)
        // Launching the third intent while that player is not installed shows a dialog offering to
        // install it.
        App.launch(targets[2])
        assertEquals("VLC Player is not installed. Install it?", App.texts(ShadowDialog.getLatestDialog().window!!.decorView).first { it.startsWith("VLC") })
    }

    @Test
    fun theCastButtonFollowsTheSession() {
        val activity = App.launch(DashboardActivity::class.java)
        val session = CastSession("s2")
        // Starting a session through the shared CastContext sets castSession and shows the route
        // button; ending it sets castSession back to null.
        CastContext.getSharedInstance().sessionManager.startSession(session)
        assertTrue(activity.castSession === session && activity.mediaRouteButton!!.visibility == View.VISIBLE)
        CastContext.getSharedInstance().sessionManager.endCurrentSession()
        assertEquals(null, activity.castSession)
    }

    @Test
    fun seeksClampAtZeroAndRetriesAreCounted() {
        val activity = player(stream("movie", "13"), "movie")
        val helper = activity.helper
        helper.seekTo(2000)
        helper.rewindForwardSkipMilliseconds = -10000
        // With a skip of -10000 from 2000, message 6 must leave the position near zero rather than
        // negative.
        helper.handler.handleMessage(Message.obtain(helper.handler, 6))
        assertTrue(helper.currentPosition < 500)
        // Message 8 is reported as a toast marking the first of three counted retries.
        helper.handler.handleMessage(Message.obtain(helper.handler, 8))
        assertEquals("Playback error (1/3)", App.toast())
    }

    @Test
    fun onlyMoviesShowProgress() {
        val movie = player(stream("movie", "13"), "movie")
        val live = player(stream("live", "31"), "live")
        // The same message 1 goes to both players; only the movie fills tvDuration, and the live
        // player leaves it empty.
        for (activity in listOf(movie, live)) activity.helper.handler.handleMessage(Message.obtain(activity.helper.handler, 1))
        assertEquals("00:00:10", movie.binding.tvDuration.text.toString())
        assertEquals("", live.binding.tvDuration.text.toString())
    }

    @Test
    fun mediaInfoFormatsTheLength() {
        val activity = player(stream("movie", "13"), "movie")
        val lengths = listOf(3725000L, 125000L, 360000000L, 0L).map { ms ->
            activity.binding.player.mediaPlayer = object : IMediaPlayer by IjkMediaPlayer() {
                override val duration = ms
                override val trackInfo = null
            }
            activity.binding.ivInfo.performClick()
            App.texts(ShadowDialog.getLatestDialog().window!!.decorView).first { it.startsWith("Length") }
        }
        // 3725000 ms is 1 h 2 min 5 s, giving 01:02:05; 125000 ms drops the hour as 02:05;
        // 360000000 ms is 100 hours, written with three hour digits; 0 gives --:--.
        assertEquals(listOf("Length: 01:02:05", "Length: 02:05", "Length: 100:00:00", "Length: --:--"), lengths)
    }
}
