/*
 * Tests of the import flow: the splash's daily reset, the Xtream catalogue import tracked by six
 * ...ApiStatus preference flags, the M3U and XMLTV imports, and the M3U line parser. Activities
 * are launched with App.launch and App.started waits for the intent they start next. The flags,
 * database contents and latest toast are checked afterwards.
 */
import android.content.Context
import android.net.ConnectivityManager
import app.database.StreamDatabase
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.ImportActivity
import com.velbevel.devplayer.activities.ImportEPGActivity
import com.velbevel.devplayer.activities.ImportM3uActivity
import com.velbevel.devplayer.activities.SplashActivity
import com.velbevel.devplayer.viewmodels.ImportViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import w3.AppPreferences
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImportTest {
    /**
     * One done flag for the category step and one for the data step of movies, series and live;
     * steps already flagged true are not fetched again.
     */
    private val flags = listOf("movieCategoryApiStatus", "movieDataApiStatus", "seriesCategoryApiStatus", "seriesDataApiStatus", "liveCategoryApiStatus", "liveDataApiStatus")

    /**
     * Stores a last-run date, marks every step done and runs the splash for 2.1 s, expecting it to
     * start the import. It returns whether the first movie flag survived, so false means the flags
     * were reset.
     */
    private fun splash(date: String): Boolean {
        AppPreferences.editor!!.putString("date", date).apply()
        flags.forEach { AppPreferences.putBoolean(it, true) }
        App.launch(SplashActivity::class.java)
        App.idle(2100)
        assertEquals(ImportActivity::class.java.name, App.started()!!.component!!.className)
        return AppPreferences.getBoolean("movieCategoryApiStatus", true)
    }

    @Test
    fun splashClearsTheCacheAndResetsTheFlagsOnANewDayWhenOnline() {
        App.login()
        val cached = File(App.app.cacheDir, "old").apply { writeText("x") }
        // An old date while online clears the cache and resets the flags; today's date keeps them;
        // with no active network an old date keeps them too.
        assertFalse(splash("2020-01-01"))
        assertFalse(cached.exists())
        assertTrue(splash(utils.AppInfoProvider.getCurrentDate()))
        shadowOf(App.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertTrue(splash("2020-01-01"))
    }

    @Test
    fun catalogueImportRunsEveryStepThenTheGuide() {
        App.login()
        App.launch(ImportActivity::class.java)
        assertEquals(ImportEPGActivity::class.java.name, App.started(10000)!!.component!!.className)
        // After a full import every flag is true.
        assertTrue(flags.all { AppPreferences.getBoolean(it, false) })
        val db = StreamDatabase()
        // Three streams per type and two movie categories come from the local server's catalogue.
        assertEquals(listOf(3, 3, 3), listOf("movie", "series", "live").map { db.getStreams(it).size })
        assertEquals(listOf("Action", "Comedy"), db.getCategories("movie").map { it.categoryName })
        assertEquals("Refreshed", App.toast())
    }

    @Test
    fun importStartsAtTheFirstUnfinishedStepAndSkipsLiveWhenHidden() {
        App.login()
        AppPreferences.putBoolean("movieCategoryApiStatus", true)
        AppPreferences.putBoolean("movieDataApiStatus", true)
        // With both movie steps done and live TV hidden, the import starts at series, fetches no
        // movies, leaves the live flags false and ends on the dashboard.
        AppPreferences.putBoolean("hideLiveTv", true)
        val activity = App.launch(ImportActivity::class.java)
        assertEquals("Updating", activity.binding.tvSeriesStatus.text.toString())
        assertEquals(DashboardActivity::class.java.name, App.started(10000)!!.component!!.className)
        assertEquals(0, StreamDatabase().getStreams("movie").size)
        assertEquals(3, StreamDatabase().getStreams("series").size)
        assertFalse(AppPreferences.getBoolean("liveCategoryApiStatus", false))
    }

    @Test
    fun aFailedRequestIsToldAndKeepsItsFlag() {
        App.login()
        // A wrong stored password makes the first request fail: an error toast shows and the first
        // flag stays false.
        AppPreferences.editor!!.putString("password", "wrong").apply()
        App.launch(ImportActivity::class.java)
        App.started(10000)
        assertEquals("Something went wrong", App.toast())
        assertFalse(AppPreferences.getBoolean("movieCategoryApiStatus", false))
    }

    @Test
    fun m3uImportStoresThePlaylistAndOpensTheDashboard() {
        // A wrong-password M3U URL starts nothing within 1 s and leaves the user logged out.
        AppPreferences.editor!!.putString("m3uUrl", App.base + "/get.php?username=demo&password=wrong").apply()
        App.launch(ImportM3uActivity::class.java)
        assertEquals(null, App.started(1000))
        assertFalse(AppPreferences.getBoolean("userLogin", false))
        AppPreferences.editor!!.putString("m3uUrl", App.base + "/get.php?username=demo&password=demo123&type=m3u_plus").apply()
        App.launch(ImportM3uActivity::class.java)
        assertEquals(DashboardActivity::class.java.name, App.started(10000)!!.component!!.className)
        val db = StreamDatabase()
        // The M3U gives 3 movies, 2 series, 3 live channels and 5 episodes; it stores the m3u
        // login type, logs the user in and marks every flag done.
        assertEquals(listOf(3, 2, 3, 5), listOf("movie", "series", "live", "episode").map { db.getStreams(it).size })
        assertEquals("xtream code m3u", AppPreferences.getString("login_type", ""))
        assertTrue(AppPreferences.getBoolean("userLogin", false))
        assertTrue(flags.all { AppPreferences.getBoolean(it, false) })
        // After resetImport, ImportActivity under the stored m3u login type sends the user back to
        // ImportM3uActivity.
        com.velbevel.devplayer.viewmodels.Repository.resetImport()
        App.launch(ImportActivity::class.java)
        assertEquals(ImportM3uActivity::class.java.name, App.started()!!.component!!.className)
    }

    @Test
    fun m3uLinesWithoutAGroupOrWithOddAttributesAreRead() {
        // Two lines give three items. The untagged line takes the default category "None", and the
        // quoted comma stays inside the group name. The "S02 E03" title under /series/ yields an
        // episode with season 2 plus a series entry named "Show".
        val items = ImportViewModel.parseM3u(
            "#EXTM3U\n#EXTINF:-1,Plain\nhttp://h/live/u/p/1.ts\n" +
                "#EXTINF:-1 group-title=\"A, B\" tvg-logo=\"x\" catchup=\"1\" tvg-name=\"T\",Show S02 E03\nhttp://h/series/u/p/9.mp4\n", "None"
        )
        assertEquals(listOf("Plain", "Show S02 E03", "Show"), items.map { it.name })
        assertEquals(listOf("None", "A, B", "A, B"), items.map { it.categoryId })
        assertEquals(listOf("live", "episode", "series"), items.map { it.streamType })
        assertEquals(2, items[1].seasonNumber)
    }

    @Test
    fun epgImportStoresTheGuideAndOpensTheDashboard() {
        App.login()
        App.launch(ImportEPGActivity::class.java)
        assertEquals(DashboardActivity::class.java.name, App.started(10000)!!.component!!.className)
        // The imported guide holds more than ten entries for news.ch, and epgLoadDate becomes
        // today's date.
        assertTrue(StreamDatabase().getEpg("news.ch").size > 10)
        assertEquals(utils.AppInfoProvider.getCurrentDate(), AppPreferences.getString("epgLoadDate", ""))
    }
}
