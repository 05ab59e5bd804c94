/*
 * Robolectric tests for the settings screens: language, theme, update check, parental control,
 * cache and history clearing, backup and restore, speed test, recordings, and a few informational
 * screens. Screens that do background work are polled with waitFor, which retries a check between
 * App.idle(50) calls. open() launches an activity with a chosen intent action, for screens such as
 * BackUpActivity and RecordingActivity that change mode by action. Stored results are read back
 * through AppPreferences, StreamDatabase and the other databases, not only through the views.
 */
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.RadioButton
import androidx.recyclerview.widget.GridLayoutManager
import app.database.StreamDatabase
import app.home.ParentalCategoryFragment
import app.home.ParentalUpdateFragment
import com.velbevel.devplayer.activities.*
import downloads.DownloadHelper
import dragon.xtreamplayer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import storage.ExternalPlayerDatabase
import storage.RecentWatchDatabase
import utils.DeviceUtils
import utils.PermissionHelper
import w3.AppPreferences
import w3.ParentalControlDataBase
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Checks up to 100 times with App.idle(50) between tries and returns on the first success; if
     * none succeeds, the final assertTrue fails with the condition still false.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(100) { if (check()) return; App.idle(50) }
        assertTrue(check())
    }

    /**
     * action may be null, leaving the intent without one.
     */
    private fun <T : Activity> open(type: Class<T>, action: String? = null) = App.launch(type, Intent(App.app, type).setAction(action))

    /**
     * Lays out a view at 500 by 2000 so lists and pagers create their children.
     */
    private fun layout(view: View) = view.run { measure(0, 0); layout(0, 0, 500, 2000) }

    @Test
    fun languageIsCheckedSavedAndApplied() {
        val group = App.launch(AppLanguageActivity::class.java).binding.radioGroupLanguage
        assertEquals(13, group.childCount)
        // Thirteen choices, with the first checked when nothing is stored; choosing index 2 stores
        // fr and also switches the default Locale at once.
        assertTrue((group.getChildAt(0) as RadioButton).isChecked)
        (group.getChildAt(2) as RadioButton).performClick()
        assertEquals("fr", AppPreferences.getString("language", ""))
        assertEquals("fr", java.util.Locale.getDefault().language)
        // A fresh launch reads the stored language back and checks the same button.
        assertTrue((App.launch(AppLanguageActivity::class.java).binding.radioGroupLanguage.getChildAt(2) as RadioButton).isChecked)
    }

    @Test
    fun themeIsCheckedSavedAndAppliedAndUpgradeIsUnpaid() {
        val activity = App.launch(ThemeActivity::class.java)
        // radioTheme4 is checked when no theme is stored; choosing radioTheme2 stores 2 under
        // themes and sets the status bar to DeviceUtils.getThemeColor.
        assertTrue(activity.binding.radioTheme4.isChecked)
        activity.binding.radioTheme2.performClick()
        assertEquals(2, AppPreferences.sharedPreferences!!.getInt("themes", 0))
        assertEquals(DeviceUtils.getThemeColor(activity), activity.window.statusBarColor)
        activity.binding.includeAppBar.buttonUpgradeToPro.performClick()
        assertEquals("Purchase not completed", App.toast())
    }

    @Test
    fun updateCheckShowsTheNewerVersion() {
        AppPreferences.editor!!.putString("updateUrl", App.base + "/update").apply()
        val activity = App.launch(AppUpdateActivity::class.java)
        // The update url points the check at App.base; the screen must report version 1.6 and hide
        // its progress bar.
        waitFor { activity.binding.tvMessage.text.toString() == "Version 1.6 is available" }
        assertEquals(View.GONE, activity.binding.progressBar.visibility)
    }

    @Test
    fun parentalControlSetsThePinLocksCategoriesAndChangesThePin() {
        App.catalogue()
        val activity = App.launch(ParentalControlActivity::class.java)
        // App.pin("1234") on a first launch leaves 1234 as the stored PIN.
        App.pin("1234")
        val db = ParentalControlDataBase()
        assertEquals("1234", db.getPin())
        assertEquals(4, activity.binding.viewPager.adapter!!.count)
        layout(activity.binding.root)
        // Layout and then App.idle() so the pager's fragments are attached before the lookup.
        App.idle()
        val list = activity.supportFragmentManager.fragments.filterIsInstance<ParentalCategoryFragment>()[0].binding.root
        layout(list)
        val row = list.getChildAt(0) as CheckedTextView
        row.performClick()
        val category = StreamDatabase().getCategories("movie")[0].categoryId
        // The first row maps to the first movie category, and checking it records that category as
        // restricted.
        assertTrue(row.isChecked && db.isRestricted("movie", category))
        activity.binding.viewPager.currentItem = 3
        App.idle()
        val update = activity.supportFragmentManager.fragments.filterIsInstance<ParentalUpdateFragment>()[0].binding.root
        // A wrong old PIN is refused and leaves 1234; the right one changes it to 5678, so each
        // pass checks both the toast and the stored PIN.
        for ((old, expected, pin) in listOf(Triple("0000", "Wrong PIN", "1234"), Triple("1234", "PIN changed", "5678"))) {
            update.findViewById<EditText>(R.id.etOldPin).setText(old)
            update.findViewById<EditText>(R.id.etNewPin).setText("5678")
            update.findViewById<View>(R.id.btnUpdatePin).performClick()
            assertEquals(expected, App.toast())
            assertEquals(pin, db.getPin())
        }
        activity.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Back returns RESULT_OK; a fresh launch answered with the PIN 1, which is not the stored
        // 5678, ends with the screen finishing.
        assertTrue(App.launch(ParentalControlActivity::class.java).let { App.pin("1"); it.isFinishing })
    }

    @Test
    fun clearShowsTheCacheClearsItAndDeletesAfterConfirmation() {
        App.catalogue()
        val movie = StreamDatabase().getStreams("movie")[0].apply { streamType = "movie" }
        RecentWatchDatabase().add(movie, 10)
        StreamDatabase().addFavourite("live", movie)
        val activity = App.launch(ClearActivity::class.java)
        val binding = activity.binding
        binding.checkboxAutoClearCache.performClick()
        // Read with a default of true, so false here means the toggle stored false.
        assertTrue(!AppPreferences.getBoolean("isAutoClearCache", true))
        File(activity.cacheDir, "f").writeBytes(ByteArray(4096))
        binding.buttonClearCache.performClick()
        // Clearing removes the 4096-byte file, and the label drops to 0 Kb.
        assertEquals("0 Kb cache available", binding.textCacheSize.text.toString())
        assertEquals(0, activity.cacheDir.listFiles()!!.size)
        layout(binding.recyclerView)
        for (row in listOf(0, 5)) {
            // Row 0 and row 5, each confirmed with App.press(), between them empty the recent
            // movies and the live favourites.
            binding.recyclerView.getChildAt(row).performClick()
            App.press()
        }
        assertTrue(RecentWatchDatabase().getAll("movie").isEmpty() && StreamDatabase().getFavourites("live").isEmpty())
    }

    @Test
    fun cacheSizeIsShownInKbOrMb() {
        val activity = App.launch(ClearActivity::class.java)
        // Sizes are truncated, not rounded: 500 bytes is 0 Kb, 1572864 bytes is 1.5 MiB shown as 1
        // Mb, and 5 shl 20 is 5 Mb.
        for ((bytes, shown) in listOf(500 to "0 Kb", 2048 to "2 Kb", 1572864 to "1 Mb", 5 shl 20 to "5 Mb")) {
            // Empties the cache first so each pass measures only its one file.
            DeviceUtils.clearCache(activity, false)
            File(activity.cacheDir, "f").writeBytes(ByteArray(bytes))
            activity.updateCacheSize()
            assertEquals("$shown cache available", activity.binding.textCacheSize.text.toString())
        }
    }

    @Test
    fun backUpThenRestoreBringsBackTheChosenParts() {
        App.catalogue()
        val db = StreamDatabase()
        val movie = db.getStreams("movie")[0].apply { streamType = "movie" }
        db.addFavourite("movie", movie)
        db.addToPlaylist(db.addPlaylist("Mine"), movie)
        RecentWatchDatabase().add(movie, 10)
        ExternalPlayerDatabase().add("VLC", "org.videolan.vlc")
        ParentalControlDataBase().run { setPin("1234"); setRestricted("movie", "1", true) }
        // One item for each backed-up part: favourite, playlist, recent watch, external player,
        // parental PIN and restriction, and two preferences.
        AppPreferences.editor!!.putInt("themes", 2).putLong("seekTime", 7).apply()
        open(BackUpActivity::class.java, "BackUp").binding.buttonBar.btnConfirm.performClick()
        waitFor { App.toast() == "Backup saved" }

        // Every part is then removed or changed, so a restore has something to bring back.
        db.clearFavourites("movie")
        db.writableDatabase.delete("table_playlists", null, null)
        RecentWatchDatabase().clear("movie")
        ExternalPlayerDatabase().remove("org.videolan.vlc")
        ParentalControlDataBase().run { setPin("9999"); setRestricted("movie", "1", false) }
        AppPreferences.editor!!.putInt("themes", 5).putLong("seekTime", 0).apply()
        val restore = open(BackUpActivity::class.java, "restore")
        restore.binding.btnBrowse.performClick()
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(restore).nextStartedActivityForResult.intent.action)
        // With settings unchecked, the restore brings back everything except the preferences, so
        // themes stays 5.
        restore.binding.checkboxSettings.isChecked = false
        restore.binding.buttonBar.btnConfirm.performClick()
        waitFor { restore.isFinishing }

        assertEquals(1, db.getFavourites("movie").size)
        assertEquals(listOf("Mine"), db.getPlaylists().map { it.categoryName })
        assertEquals(1, RecentWatchDatabase().getAll("movie").size)
        assertTrue(ExternalPlayerDatabase().contains("org.videolan.vlc"))
        assertTrue(ParentalControlDataBase().run { getPin() == "1234" && isRestricted("movie", "1") })
        assertEquals(5, AppPreferences.sharedPreferences!!.getInt("themes", 0))
        // A second restore with the screen's default choices also restores themes 2 and seekTime
        // 7.
        val again = open(BackUpActivity::class.java, "restore")
        again.binding.buttonBar.btnConfirm.performClick()
        waitFor { again.isFinishing }
        assertEquals(2, AppPreferences.sharedPreferences!!.getInt("themes", 0))
        assertEquals(7L, AppPreferences.sharedPreferences!!.getLong("seekTime", 0))
    }

    @Test
    fun speedTestMeasuresTheSettingsServerAndMovesTheNeedle() {
        AppPreferences.editor!!.putString("speedTestUrl", App.base + "/speedtest?bytes=300000").apply()
        val activity = App.launch(SpeedTestActivity::class.java)
        activity.binding.testButton.performClick()
        // Waits for a measured speed; the needle rotation must equal speedToAngle of it, and the
        // label must show a non-zero Mbps value.
        waitFor { activity.currentSpeed > 0 }
        assertEquals(activity.speedToAngle(activity.currentSpeed.toDouble()).toFloat(), activity.binding.ivNeedle.rotation)
        assertTrue(activity.binding.tvSpeed.text.endsWith(" Mbps") && activity.binding.tvSpeed.text.toString() != "0 Mbps")
    }

    @Test
    fun speedToAngleFollowsItsBands() {
        // Only built, never created: speedToAngle needs no lifecycle.
        val activity = Robolectric.buildActivity(SpeedTestActivity::class.java).get()
        val angles = listOf(0.5, 1.0, 5.0, 10.0, 20.0, 40.0, 75.0, 100.0, 150.0).map { activity.speedToAngle(it) }
        // Worked bands pinned here: 0.5 Mbps gives 15 degrees, 1 gives 30, 10 gives 90, 40 gives
        // 165 and 100 gives 240.
        assertEquals(listOf(15, 30, 60, 90, 120, 165, 210, 240, 0), angles)
    }

    @Test
    fun recordingsAskForStorageThenListSearchAndGrid() {
        val folder = DownloadHelper.folder(App.app, "Downloads").apply { mkdirs() }
        listOf("alpha.mp4", "beta.mp4").forEach { File(folder, it).writeText("x") }
        val activity = open(RecordingActivity::class.java, "Downloads")
        val bar = activity.binding.appBar
        assertEquals("Downloads", bar.title.text.toString())
        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(App.app).grantPermissions(*PermissionHelper.permissions)
        // Grants the requested permissions, then delivers the result by hand; an IntArray of zeros
        // means every entry is PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        waitFor { activity.adapter?.itemCount == 2 }
        // Typing alp leaves only alpha.mp4, so the count falls from 2 to 1.
        bar.searchInput.setText("alp")
        waitFor { activity.adapter?.itemCount == 1 }
        // listButton switches the list to a grid layout.
        bar.listButton.performClick()
        App.idle(100)
        assertTrue(activity.binding.recyclerView.layoutManager is GridLayoutManager)
    }

    @Test
    fun webViewAboutOtherAppsAndPortScreensWorkAsWritten() {
        val web = App.launch(WebViewActivity::class.java)
        // The web screen must load a page on the sports guide site; the about screen's icon and
        // the other-apps button must each open a link, and PortActivity must stay open.
        assertTrue(shadowOf(web.binding.webView).lastLoadedUrl.startsWith("https://www.tvsportguide.com/"))
        val about = App.launch(AboutActivity::class.java)
        assertEquals("Version-1.5", about.binding.tvAppVersion.text.toString())
        about.binding.ivWhatsApp.performClick()
        assertEquals("https://wa.me/10000000000", App.started()!!.dataString)
        App.launch(OtherAppActivity::class.java).binding.tvInstallMediaPlayer.performClick()
        assertEquals("market://details?id=com.example.ndplayer", App.started()!!.dataString)
        assertTrue(!App.launch(PortActivity::class.java).isFinishing)
    }
}
