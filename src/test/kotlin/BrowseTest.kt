/*
 * Robolectric tests of the dashboard. Each one builds an imported catalogue with App.catalogue (or
 * only logs in), resets the selected tab and launches DashboardActivity. It then drives the bottom
 * bar, header, drawer and fragments by clicks and checks the fragment shown, list counts,
 * visibility and the intents started. App.idle lets posted work run between clicks. App.started
 * reads the next started intent without launching it.
 */
import android.view.KeyEvent
import android.view.View
import app.home.HomeFragment
import app.home.SearchFragment
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.WelcomeActivity
import fragments.AllStreamsFragment
import fragments.LiveStreamsFragment
import fragments.PlaylistFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import w3.AppPreferences

@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    private fun dashboard(): DashboardActivity {
        // Static tab state, set before launch so the dashboard opens on home whatever tab an
        // earlier test left.
        utils.DashboardState.selectedTab = 0
        App.catalogue()
        return App.launch(DashboardActivity::class.java)
    }

    @Test
    fun tabsShowTheirListAndHeaderAndBackLeadsHomeThenToExit() {
        val activity = dashboard()
        val bar = activity.binding.includedBottomBar
        assertTrue(activity.currentFragment is HomeFragment)
        // With default preferences the live tab is expected visible and the playlist tab gone.
        assertEquals(View.VISIBLE to View.GONE, bar.liveView.visibility to bar.playlistView.visibility)
        for ((tab, expected) in listOf(bar.movieView to "Movies", bar.seriesView to "Series", bar.liveView to "Live TV")) {
            tab.performClick()
            // Waits 300 ms so the fragment change posted by the click has run before it is
            // checked.
            App.idle(300)
            assertTrue(activity.currentFragment is SearchFragment)
            assertEquals(expected, activity.binding.includeAppBar.tvTitle.text.toString())
            activity.onBackPressed()
            App.idle()
            assertTrue(activity.currentFragment is HomeFragment)
        }
        bar.moreView.performClick()
        assertTrue(activity.currentFragment is PlaylistFragment)
        // The first back leaves the playlist for home; the second, on home, shows the exit dialog
        // checked next.
        activity.onBackPressed()
        activity.onBackPressed()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun viewTypesHeaderActionsKeysAndDrawer() {
        // Stored before launch; with these values the movie tab opens a LiveStreamsFragment and
        // the series tab an AllStreamsFragment, as asserted below.
        AppPreferences.editor!!.putInt("movieDashboardContentView", 3).putInt("seriesDashboardContentView", 1).apply()
        val activity = dashboard()
        activity.binding.includedBottomBar.movieView.performClick()
        App.idle(300)
        assertTrue(activity.currentFragment is LiveStreamsFragment)
        activity.binding.includedBottomBar.seriesView.performClick()
        App.idle(300)
        assertTrue(activity.currentFragment is AllStreamsFragment)
        val drawer = activity.binding.drawer!!
        activity.binding.includeAppBar.ivMenu.performClick()
        // The drawer moves by scroller, so each idle plus computeScroll steps it; ten rounds let
        // it settle open.
        repeat(10) { App.idle(); drawer.computeScroll() }
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.START))
        // Back with the drawer open closes it and keeps the current fragment.
        activity.onBackPressed()
        repeat(10) { App.idle(); drawer.computeScroll() }
        assertTrue(!activity.binding.drawer!!.isDrawerOpen(android.view.Gravity.START) && activity.currentFragment is AllStreamsFragment)
        // Releasing the MENU key moves focus to the bottom bar's home tab.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU))
        assertTrue(activity.binding.includedBottomBar.homeView.isFocused)
        activity.binding.includeAppBar.ivVpn.performClick()
        assertEquals(android.provider.Settings.ACTION_VPN_SETTINGS, App.started()!!.action)
        // Marks the movie data step done so the refresh click can be seen resetting it to false.
        AppPreferences.putBoolean("movieDataApiStatus", true)
        activity.binding.includeAppBar.ivRefresh!!.performClick()
        assertEquals(com.velbevel.devplayer.activities.ImportActivity::class.java.name, App.started()!!.component!!.className)
        assertTrue(!AppPreferences.getBoolean("movieDataApiStatus", true))
    }

    @Test
    fun sortOrdersTheCurrentList() {
        val activity = dashboard()
        activity.binding.includedBottomBar.movieView.performClick()
        App.idle(300)
        // Opens the sort dialog; the next line clicks its item at index 2, and the expected names
        // are the order that choice gives the three movies.
        activity.binding.includeAppBar.ivSort.performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 2, 2)
        App.idle()
        val list = (activity.currentFragment as SearchFragment).binding.recyclerView.adapter as app.adapters.StreamAdapter
        assertEquals(listOf("Night Run", "Laugh Track", "Fast Lane"), list.list.map { it.name })
    }

    @Test
    fun listsFilterByCategoryAndSearchText() {
        val activity = dashboard()
        activity.binding.includedBottomBar.movieView.performClick()
        App.idle(300)
        val fragment = activity.currentFragment as SearchFragment
        val rows = fragment.binding.recyclerView
        assertEquals(3, rows.adapter!!.itemCount)
        val categories = fragment.binding.recyclerViewCat
        // RecyclerView makes child rows only after measure and layout; a 500x2000 frame gives room
        // for the category rows clicked below.
        categories.measure(0, 0); categories.layout(0, 0, 500, 2000)
        // The fourth category row narrows the three movies to two.
        categories.getChildAt(3).performClick()
        assertEquals(2, fragment.binding.recyclerView.adapter!!.itemCount)
        fragment.binding.includeAppBar.ivSearch.performClick()
        assertEquals(View.VISIBLE, fragment.binding.includeAppBar.rlSearch.visibility)
        // The text "night" leaves one movie; pressing the search icon again closes search and
        // brings back the category's two.
        fragment.binding.includeAppBar.etSearchText.setText("night")
        assertEquals(1, fragment.binding.recyclerView.adapter!!.itemCount)
        fragment.binding.includeAppBar.ivSearch.performClick()
        assertEquals(2, fragment.binding.recyclerView.adapter!!.itemCount)
        // The second category row holds no movies, so the no-data view shows.
        categories.getChildAt(1).performClick()
        assertEquals(View.VISIBLE, fragment.binding.tvNoData.visibility)
    }

    @Test
    fun headerSearchOpensTheSearchScreenOfTheTab() {
        val activity = dashboard()
        activity.binding.includedBottomBar.seriesView.performClick()
        App.idle(300)
        activity.binding.includeAppBar.ivSearch.performClick()
        // Header search starts a screen with action_search and the tab type; launching it gives a
        // SearchFragment already in search mode listing all three series.
        val intent = App.started()!!
        assertTrue(intent.getBooleanExtra("action_search", false) && intent.getStringExtra("type") == "series")
        val screen = App.launch(intent) as com.velbevel.devplayer.activities.StreamFragmentActivity
        val fragment = screen.supportFragmentManager.fragments[0] as SearchFragment
        assertTrue(fragment.searchOpen)
        assertEquals(3, fragment.binding.recyclerView.adapter!!.itemCount)
    }

    @Test
    fun homeShowsSectionsAndOpensAMovieOnlyWithTheParentalPinOfALockedCategory() {
        val activity = dashboard()
        val home = activity.currentFragment as HomeFragment
        assertEquals(3, home.binding.recyclerViewRecentMovie.adapter!!.itemCount)
        assertEquals(3, home.binding.recyclerViewRecentSeries.adapter!!.itemCount)
        // A movie of category 1, the category locked further on.
        val movie = home.movies!!.first { it.categoryId == "1" }
        home.onFavouriteAdded(movie)
        assertEquals(View.VISIBLE, home.binding.llPlaylistView.visibility)
        // With no PIN or lock set, the click starts the player straight away.
        home.onItemClick(movie)
        assertEquals(com.velbevel.devplayer.players.exo.StreamLiveExoIJKPlayerActivity::class.java.name, App.started()!!.component!!.className)
        // Sets PIN 1234 and locks movie category 1 for the current user, so the next clicks ask
        // for the PIN.
        w3.ParentalControlDataBase().run { setPin("1234"); setRestricted("movie", "1", true) }
        home.onItemClick(movie)
        // A wrong PIN starts nothing within 500 ms; the right PIN later lets an activity start.
        App.pin("0000")
        assertEquals(null, App.started(500))
        home.onItemClick(movie)
        App.pin("1234")
        assertTrue(App.started() != null)
    }

    @Test
    fun menuOpensTheSettingsScreens() {
        val activity = dashboard()
        activity.binding.includedBottomBar.moreView.performClick()
        App.idle(300)
        val rows = (activity.currentFragment as PlaylistFragment).binding.root
        // Lays the menu out so its rows exist; row 0 opens account info and row 9 starts a
        // "restore" action.
        rows.measure(0, 0); rows.layout(0, 0, 500, 5000)
        rows.getChildAt(0).performClick()
        assertEquals(com.velbevel.devplayer.activities.AccountInfoActivity::class.java.name, App.started()!!.component!!.className)
        rows.getChildAt(9).performClick()
        App.started()!!.let { assertEquals("restore", it.action) }
    }

    @Test
    fun anEmptyCatalogueShowsNoSections() {
        utils.DashboardState.selectedTab = 0
        // Login only, nothing imported: home hides the recent-movies section and the backdrop, and
        // the movie tab shows its empty message.
        App.login()
        val activity = App.launch(DashboardActivity::class.java)
        val home = activity.currentFragment as HomeFragment
        assertEquals(View.GONE, home.binding.llOuterRecentMovie.visibility)
        assertEquals(View.GONE, home.binding.backdropView.visibility)
        activity.binding.includedBottomBar.movieView.performClick()
        App.idle(300)
        assertEquals(View.VISIBLE, (activity.currentFragment as SearchFragment).binding.tvNoData.visibility)
    }

    @Test
    fun aRefusedAccountLeadsToTheWelcomeScreen() {
        App.catalogue()
        // A stored password changed after import makes the account check fail, so the dashboard
        // starts the welcome screen.
        AppPreferences.editor!!.putString("password", "changed").apply()
        App.launch(DashboardActivity::class.java)
        assertEquals(WelcomeActivity::class.java.name, App.started()!!.component!!.className)
    }
}
