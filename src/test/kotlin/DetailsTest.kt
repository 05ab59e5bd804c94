/*
 * Tests of the movie and series detail screens. Each is launched with a StreamDataModel taken from
 * the imported catalogue, with detailsUrl pointed at the local server's details path. Each test
 * waits with App.idle for loading, then checks the info shown, the favourite, playlist and
 * download actions, and the intents for playing and trailers. The series tests also cover the
 * season picked from recent-watch history, casting an episode, rating scaling and plot truncation.
 */
import android.content.Intent
import android.view.View
import android.widget.RatingBar
import app.database.StreamDatabase
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.velbevel.devplayer.activities.MovieDetailActivity
import com.velbevel.devplayer.activities.SeriesDetailActivity
import com.velbevel.devplayer.activities.YouTubePlayerActivity
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.players.exo.StreamLiveExoIJKPlayerActivity
import com.velbevel.ndplayer.viewmodels.AppViewModel
import dragon.xtreamplayer.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import storage.RecentWatchDatabase
import w3.AppPreferences

@RunWith(RobolectricTestRunner::class)
class DetailsTest {
    @Before
    fun catalogue() {
        App.catalogue()
        // Points the detail screens at the local server's /details path for their extra fields.
        AppPreferences.editor!!.putString("detailsUrl", App.base + "/details").apply()
    }

    /**
     * Looks a stream up by type and id in the imported catalogue; first throws if none matches.
     */
    private fun stream(type: String, id: String) = StreamDatabase().getStreams(type).first { it.streamId == id }

    /**
     * Launches the series screen and waits 1.5 s for its background loads.
     */
    private fun series(model: StreamDataModel): SeriesDetailActivity =
        App.launch(SeriesDetailActivity::class.java, Intent(App.app, SeriesDetailActivity::class.java).putExtra("model", model)).also { App.idle(1500) }

    @Test
    fun movieDetailsShowTheInfoAndPlayFavouriteTrailerPlaylistAndDownload() {
        val activity = App.launch(MovieDetailActivity::class.java, Intent(App.app, MovieDetailActivity::class.java).putExtra("model", stream("movie", "11")))
        App.idle(1500)
        assertTrue(activity.binding.includeInfo.tvInfo.text.startsWith("A courier races") && activity.binding.includeInfo.rlInfo.isShown)
        activity.binding.includeInfo.ivFavouriteHeart!!.performClick()
        assertTrue(StreamDatabase().isFavourite("movie", "11"))
        activity.binding.tvPlay!!.performClick()
        App.started()!!.let { assertEquals(StreamLiveExoIJKPlayerActivity::class.java.name, it.component!!.className) }
        activity.binding.btnTrailer!!.performClick()
        assertEquals("abc123", App.started()!!.getStringExtra("youtube_trailer"))
        // Picks the first entry of the playlist dialog and presses its positive button; that
        // playlist then holds Night Run.
        activity.binding.tvPlayList!!.performClick()
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 0, 0)
        App.press()
        assertEquals(listOf("Night Run"), StreamDatabase().run { getPlaylistItems(getPlaylists()[0].categoryId) }.map { it.name })
        activity.binding.includeFavPlaylistTrailerLayout!!.layoutDownload.performClick()
        App.idle(1500)
        // Loads the Downloads folder and blocks until done; the downloaded file is named after the
        // title with a .wav ending.
        val files = AppViewModel(App.app).apply { runBlocking { loadFiles("Downloads") } }.fileList.value!!
        assertEquals(listOf("Night Run.wav"), files.map { it.name })
    }

    @Test
    fun seriesDetailsShowSeasonsEpisodesTheLastWatchedAndPlayOrCast() {
        val model = stream("series", "21")
        // A recent-watch entry for episode 2111 of season 2 makes the screen open on Season 2,
        // which has one episode.
        RecentWatchDatabase().add(StreamDataModel().apply { streamId = "2111"; episodeId = "2111"; seriesId = "21"; seasonNumber = 2; streamType = "series" }, 0)
        val activity = series(model)
        assertEquals("Season 2", activity.binding.tvSeasonTitle.text.toString())
        assertEquals(1, activity.binding.recyclerView.adapter!!.itemCount)
        // Switching with onSeasonSelected(1, false) shows a season with two episodes.
        activity.onSeasonSelected(1, false)
        assertEquals(2, activity.binding.recyclerView.adapter!!.itemCount)
        activity.binding.includeFavPlaylistTrailerLayout.layoutFavourite.performClick()
        assertTrue(StreamDatabase().isFavourite("series", "21"))
        activity.binding.ivPlay.performClick()
        // Play starts the player on the last-watched episode, whose URL ends in
        // /series/user/password/2111.wav.
        App.started()!!.let { assertTrue(it.getParcelableExtra<StreamDataModel>("model")!!.url!!.endsWith("/series/demo/demo123/2111.wav")) }
        // With a cast session started, clicking the first episode row and confirming the dialog
        // loads episode 2101 on the session's remote media client.
        val session = CastSession("s1")
        CastContext.getSharedInstance().sessionManager.startSession(session)
        val rows = activity.binding.recyclerView
        rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
        rows.getChildAt(0).performClick()
        App.press()
        assertTrue(session.remoteMediaClient.mediaInfo!!.contentId.endsWith("/2101.wav"))
        // Ends the shared session so it doesn't carry into other tests.
        CastContext.getSharedInstance().sessionManager.endCurrentSession()
    }

    @Test
    fun trailerScreenTakesTheVideoId() {
        val activity = App.launch(YouTubePlayerActivity::class.java, Intent(App.app, YouTubePlayerActivity::class.java).putExtra("youtube_trailer", "abc123"))
        assertTrue(activity.findViewById<View>(R.id.youtubePlayerView).isShown)
    }

    @Test
    fun ratingsAreHalvedAndReadWithCommaDecimals() {
        val activity = series(stream("series", "22").apply { rating = "7,4" })
        // "7,4" is read with a comma decimal as 7.4, then halved to 3.7 stars.
        assertEquals(3.7f, activity.findViewById<RatingBar>(R.id.ratingBar).rating, 0.01f)
    }

    @Test
    fun aLongPlotIsCutWithViewMoreAndOnlyMissingFieldsAreFilled() {
        val activity = series(stream("series", "21").apply { plot = "x".repeat(300); genre = "Mine"; director = null; cast = null })
        val info = activity.binding.includeInfoLayout
        // A 300-character plot is cut to 260 plus "...view more"; the given genre stays, while the
        // null director and cast are filled in.
        assertEquals("x".repeat(260) + "...view more", info.tvDescription.text.toString())
        assertEquals("Mine", info.tvGenre.text.toString())
        assertEquals("Lou Grant", info.tvDirector.text.toString())
        assertEquals("Eva Moss, Ken Ray", info.tvCast.text.toString())
    }

    @Test
    fun aMissingLastWatchedSeasonOpensTheFirstAndNoEpisodesAreTold() {
        // Series 21 has no season 9, so the screen falls back to Season 1; series 23 has no
        // episodes, so a toast and the no-data view appear.
        RecentWatchDatabase().add(StreamDataModel().apply { streamId = "9"; episodeId = "9"; seriesId = "21"; seasonNumber = 9; streamType = "series" }, 0)
        assertEquals("Season 1", series(stream("series", "21")).binding.tvSeasonTitle.text.toString())
        val empty = series(stream("series", "23"))
        assertEquals("No episodes found", App.toast())
        assertEquals(View.VISIBLE, empty.binding.tvNoDataFound.visibility)
    }
}
