/*
 * Robolectric tests for the local-media side of MainActivity: the permission panels, the video and
 * audio tabs backed by a fake media store, tab highlighting and reuse, and the rate dialog driven
 * by the stored "RateUsCount". Most tests build the activity through local(), which only creates
 * it. Each test then calls showMainContent or loadTabFragment itself and reads the outcome through
 * tab(), panels and count. Only the file-listing test registers Media as the MediaStore provider.
 */
import adapters.RecordingAdapter
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import com.velbevel.ndplayer.activities.MediaTab
import androidx.fragment.app.FragmentController
import com.velbevel.devplayer.activities.Check123Activity
import com.velbevel.devplayer.activities.WelcomeActivity
import com.velbevel.devplayer.players.exo.StreamLiveExoIJKPlayerActivity
import com.velbevel.ndplayer.activities.MainActivity
import dragon.xtreamplayer.R
import fragments.MediaListFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import utils.PermissionHelper
import w3.AppPreferences

/** The device's media store: one video, one audio file. */
class Media : ContentProvider() {
    override fun onCreate() = true
    /**
     * Answers with the caller's own projection and one row of two values, so the projection must
     * name exactly two columns or MatrixCursor rejects the row. A path containing "video" gets the
     * clip, any other path gets the song, and a uri with no path throws.
     */
    override fun query(uri: Uri, columns: Array<String>?, where: String?, args: Array<String>?, order: String?) = MatrixCursor(columns)
        .apply { addRow(if ("video" in uri.path!!) arrayOf("clip.mp4", "/sdcard/clip.mp4") else arrayOf("song.mp3", "/sdcard/song.mp3")) }
    /**
     * Type lookups, inserts, deletes and updates change nothing; only query returns data.
     */
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, where: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, where: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class LocalTest {
    /** The screen behind the licence check: created, never started (its start runs the check). */
    private fun local(granted: Boolean = true, tab: Int = 0): MainActivity {
        // Set before create so the new activity opens on that tab; selectedTabIsHighlighted shows
        // that 1 highlights the audio label.
        MediaTab.selected = tab
        if (granted) shadowOf(App.app).grantPermissions(*PermissionHelper.permissions)
        return Robolectric.buildActivity(MainActivity::class.java).create().get()
    }

    /**
     * Runs App.idle() first so fragment work queued by a click or by showMainContent has run;
     * yields null while R.id.container is empty.
     */
    private fun MainActivity.tab() = App.idle().let { supportFragmentManager.findFragmentById(R.id.container) as MediaListFragment? }
    /**
     * Visibilities in a fixed order (permission-required panel, setting-permission panel,
     * navigation bar), which the tests compare against three-element lists.
     */
    private val MainActivity.panels get() = with(binding) { listOf(llPermissionRequired, llSettingPermission, navigation.root).map { it.visibility } }
    /**
     * Reads 0 when the key was never written; each showMainContent call with the permission
     * granted adds one, so 80 becomes 81.
     */
    private val count get() = AppPreferences.sharedPreferences!!.getInt("RateUsCount", 0)

    @Test
    fun localMediaShowsTheFailedLicenceCheck() {
        // MainActivity, opened from the welcome screen, is already finishing and the next screen
        // is Check123Activity; App.texts() must equal the failure string and the store link, in
        // that order.
        App.launch(WelcomeActivity::class.java).findViewById<View>(R.id.tvLocalMedia).performClick()
        assertTrue(App.next()!!.let { it is MainActivity && it.isFinishing })
        App.current = App.next() as Check123Activity
        assertEquals(listOf(App.app.getString(R.string.check_failed), "https://play.google.com/store/apps/details?id=dragon.xtreamplayer"), App.texts())
    }

    @Test
    fun permissionPanelsAskAndOpenTheSettings() {
        val main = local(granted = false)
        main.showMainContent()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), main.panels)
        main.binding.buttonGrant.performClick()
        assertArrayEquals(PermissionHelper.permissions, shadowOf(main).lastRequestedPermission.requestedPermissions)
        // buttonOk leads to this app's details page in system settings, addressed by a package:
        // uri.
        main.binding.buttonOk.performClick()
        val settings = App.started()!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to "package:dragon.xtreamplayer", settings.action to settings.dataString)
    }

    @Test
    fun onlyAGrantedPermissionOpensTheTabs() {
        val main = local(granted = false)
        main.showMainContent()
        // The denied pass neither attaches a tab nor raises the count; only the granted pass
        // brings the count to 1.
        assertNull(main.tab())
        assertEquals(0, count)
        shadowOf(App.app).grantPermissions(*PermissionHelper.permissions)
        main.showMainContent()
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), main.panels)
        assertEquals("type_video", main.tab()!!.requireArguments().getString("type"))
        assertEquals(1, count)
    }

    @Test
    fun tabsListTheDevicesVideosAndAudio() {
        // Registers Media under the MediaStore authority, so the activity's media queries reach
        // it.
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
        val main = local()
        main.showMainContent()
        // local() never starts the activity, so its fragments are pushed through activity-created
        // and start by hand, through the private FragmentController field, before the list adapter
        // is awaited.
        ReflectionHelpers.getField<FragmentController>(main, "mFragments").run { dispatchActivityCreated(); dispatchStart() }
        fun files(): RecordingAdapter {
            val list = main.tab()!!.binding.root
            // Polls up to 100 rounds of App.idle(20) for the adapter; if it is still null, the
            // cast below throws and the test fails.
            repeat(100) { if (list.adapter == null) App.idle(20) }
            return list.adapter as RecordingAdapter
        }
        assertEquals(listOf("clip.mp4"), files().items.map { it.name })
        main.binding.navigation.audioView.performClick()
        val audio = files()
        assertEquals(listOf("song.mp3"), audio.items.map { it.name })
        // The list is never laid out here, so row 0 is created and bound by hand before its click,
        // which must start the player activity.
        audio.createViewHolder(main.tab()!!.binding.root, 0).also { audio.bindViewHolder(it, 0) }.itemView.performClick()
        assertEquals(StreamLiveExoIJKPlayerActivity::class.java.name, App.started()!!.component!!.className)
    }

    @Test
    fun selectedTabIsHighlighted() {
        val main = local(tab = 1)
        main.loadTabFragment()
        val (white, accent) = listOf(R.color.colorWhite, R.color.colorAccent).map { main.getColor(it) }
        with(main.binding.navigation) {
            // Tab 1 from local() highlights the audio label; clicking video swaps the colours and
            // writes 0 back to MediaTab.selected.
            assertEquals(listOf(accent, white), listOf(tvVideo.currentTextColor, tvAudio.currentTextColor))
            videoView.performClick()
            assertEquals(listOf(white, accent), listOf(tvVideo.currentTextColor, tvAudio.currentTextColor))
        }
        assertEquals(0, MediaTab.selected)
    }

    @Test
    fun reselectingATabKeepsItsList() {
        val main = local()
        main.loadTabFragment()
        val video = main.tab()
        main.binding.navigation.videoView.performClick()
        // Clicking the tab already shown keeps the same fragment instance; assertSame compares
        // identity, not equality.
        assertSame(video, main.tab())
        main.binding.navigation.audioView.performClick()
        val audio = main.tab()!!
        assertEquals("type_audio", audio.requireArguments().getString("type"))
        main.binding.navigation.audioView.performClick()
        assertSame(audio, main.tab())
    }

    @Test
    fun rateDialogOpensTheStore() {
        // A stored 81 is above 80, so the first showMainContent shows the dialog and raises the
        // count to 82.
        AppPreferences.editor!!.putInt("RateUsCount", 81).apply()
        local().showMainContent()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.buttonPositive).performClick()
        assertFalse(dialog.isShowing)
        // The positive button closes the dialog and opens the store page through a market: uri.
        assertEquals("market://details?id=dragon.xtreamplayer", App.started()!!.dataString)
        assertEquals(82, count)
    }

    @Test
    fun rateDialogComesFromAStoredCountAbove80() {
        // Boundary case: 80 is not above 80, so the first call only counts up to 81; the second
        // call sees 81 and shows the dialog.
        AppPreferences.editor!!.putInt("RateUsCount", 80).apply()
        val main = local()
        main.showMainContent()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(81, count)
        main.showMainContent()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
