/*
 * Robolectric tests for getting into the app: the welcome screen's routes, the StartFragment login
 * form, the M3U form checked against a Base64 panel list in preferences, the saved-profile list,
 * and the account-info refresh. Each form is filled by a helper that types into the fields and
 * presses the positive button. The test then reads the started intent, a toast, a field error or
 * the StreamDatabase profiles. Logins go to the server at App.base, where demo with demo123 is
 * accepted.
 */
import android.provider.Settings
import android.util.Base64
import android.widget.EditText
import app.database.StreamDatabase
import app.home.SearchFragment
import app.home.StartFragment
import com.velbevel.devplayer.activities.AccountInfoActivity
import com.velbevel.devplayer.activities.BackUpActivity
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.EditProfileActivity
import com.velbevel.devplayer.activities.EnterActivity
import com.velbevel.devplayer.activities.ImportActivity
import com.velbevel.devplayer.activities.ImportM3uActivity
import com.velbevel.devplayer.activities.M3uLogActivity
import com.velbevel.devplayer.activities.MultiUserActivity
import com.velbevel.devplayer.activities.WelcomeActivity
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.ndplayer.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import w3.AppPreferences

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Assumes the first fragment of EnterActivity is StartFragment. Fills etName, etP1, etP2 and
     * etP3 with name, user, pass and url, submits, and returns the fragment so callers can read
     * field errors.
     */
    private fun xtreamForm(name: String, user: String, pass: String, url: String): StartFragment {
        val fragment = App.launch(EnterActivity::class.java).supportFragmentManager.fragments[0] as StartFragment
        with(fragment.binding) {
            etName.setText(name); etP1.setText(user); etP2.setText(pass); etP3.setText(url)
            includedButton.buttonPositive.performClick()
        }
        return fragment
    }

    @Test
    fun welcomeButtonsOpenTheLogins() {
        val welcome = App.launch(WelcomeActivity::class.java)
        val ids = listOf(dragon.xtreamplayer.R.id.tvLoginWithXtreamCodeApi, dragon.xtreamplayer.R.id.tvLoadYourPlaylistUrl, dragon.xtreamplayer.R.id.tvLocalMedia)
        // Clicks each button in turn and records the class of the activity it starts, in the same
        // order as ids.
        val targets = ids.map { welcome.findViewById<android.view.View>(it).performClick(); App.started()!!.component!!.className }
        assertEquals(listOf(EnterActivity::class, M3uLogActivity::class, MainActivity::class).map { it.java.name }, targets)
        welcome.findViewById<android.view.View>(dragon.xtreamplayer.R.id.buttonVpn).performClick()
        // buttonVpn opens the system VPN settings rather than an app screen.
        assertEquals(Settings.ACTION_VPN_SETTINGS, App.started()!!.action)
    }

    @Test
    fun xtreamLoginStoresTheProfileAndImports() {
        xtreamForm("Home", "demo", "demo123", App.base)
        assertEquals(ImportActivity::class.java.name, App.started()!!.component!!.className)
        // A successful login stores status Active and saves exactly one profile of type xtream
        // code api; single() fails on zero profiles or on more than one.
        assertEquals("Active", AppPreferences.getString("status", ""))
        assertEquals("xtream code api", StreamDatabase().getProfiles().single().type)
        // After setup and recreate, EnterActivity still holds one fragment, so recreation does not
        // add a second StartFragment.
        assertEquals(1, Robolectric.buildActivity(EnterActivity::class.java).setup().recreate().get().supportFragmentManager.fragments.size)
    }

    @Test
    fun xtreamLoginTellsAWrongPassword() {
        xtreamForm("Home", "demo", "nope", App.base)
        // A refused login starts nothing within App.started(2000) and is reported as a toast.
        assertNull(App.started(2000))
        assertEquals("Wrong username or password", App.toast())
    }

    @Test
    fun xtreamLoginShakesAnEmptyField() {
        val fragment = xtreamForm("Home", "", "demo123", App.base)
        // An empty etP1 is flagged with the error Required, and nothing reaches the database.
        assertEquals("Required", fragment.binding.etP1.error)
        assertEquals(0, StreamDatabase().getProfiles().size)
    }

    @Test
    fun xtreamLoginRefusesAUrlWithASpace() {
        xtreamForm("Home", "demo", "demo123", "http://bad host")
        assertEquals("Remove the spaces", App.toast())
        assertEquals(0, StreamDatabase().getProfiles().size)
    }

    /**
     * Types a fixed name and the given url, submits, and runs App.idle() so the validation result
     * exists before the caller checks.
     */
    private fun m3uForm(url: String): M3uLogActivity {
        val activity = App.launch(M3uLogActivity::class.java)
        activity.findViewById<EditText>(dragon.xtreamplayer.R.id.etName).setText("List")
        activity.findViewById<EditText>(dragon.xtreamplayer.R.id.etP3).setText(url)
        activity.findViewById<android.view.View>(dragon.xtreamplayer.R.id.btnPositive).performClick()
        App.idle()
        return activity
    }

    @Test
    fun m3uLoginSavesTheProfileAndImports() {
        val url = App.base + "/get.php?username=demo&password=demo123&type=m3u_plus"
        // The panel list holds the Base64 of exactly the url entered, encoded with NO_WRAP so no
        // line break is added; the next test stores another host to get the refusal.
        AppPreferences.editor!!.putString("panelNDS", Base64.encodeToString(url.toByteArray(), Base64.NO_WRAP)).apply()
        m3uForm(url)
        assertEquals(ImportM3uActivity::class.java.name, App.next()!!.javaClass.name)
        assertEquals(url, AppPreferences.getString("m3uUrl", ""))
        // Waits through App.next(10000) for DashboardActivity, then checks that it starts nothing
        // further within App.started(1000).
        val dashboard = App.next(10000) as DashboardActivity
        App.idle(500)
        assertNull(App.started(1000))
        dashboard.binding.includedBottomBar.movieView.performClick()
        App.idle(300)
        // Measured and laid out so RecyclerView creates its rows before App.texts reads the titles
        // in list order.
        val movies = (dashboard.currentFragment as SearchFragment).binding.recyclerView.apply { measure(0, 0); layout(0, 0, 1000, 2000) }
        assertEquals(listOf("Night Run", "Fast Lane", "Laugh Track"), App.texts(movies))
        assertFalse(dashboard.isFinishing)
    }

    @Test
    fun m3uLoginRefusesAUrlOutsideThePanelList() {
        AppPreferences.editor!!.putString("panelNDS", Base64.encodeToString("other.host:8080".toByteArray(), Base64.NO_WRAP)).apply()
        m3uForm(App.base)
        assertEquals("The URL is not valid", App.toast())
        assertNull(App.started(1000))
    }

    @Test
    fun profilesLogInEditDeleteAddAndRestore() {
        val db = StreamDatabase()
        // One profile of each type, saved in this order. The rows follow that order, so row 0 logs
        // in through ImportActivity and row 1 through ImportM3uActivity.
        db.saveProfile(MultiUserDBModel().apply { name = "Home"; p1 = "demo"; p2 = "demo123"; p3 = App.base; type = "xtream code api" })
        db.saveProfile(MultiUserDBModel().apply { name = "List"; p3 = App.base + "/get.php"; type = "xtream code m3u" })
        val activity = App.launch(MultiUserActivity::class.java)
        val rows = activity.binding.recyclerView
        rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
        assertEquals(2, rows.adapter!!.itemCount)
        rows.getChildAt(0).performClick()
        assertEquals(ImportActivity::class.java.name, App.started()!!.component!!.className)
        rows.getChildAt(1).performClick()
        assertEquals(ImportM3uActivity::class.java.name, App.started()!!.component!!.className)
        rows.getChildAt(0).findViewById<android.view.View>(dragon.xtreamplayer.R.id.ivEdit).performClick()
        // The edit screen is started for a result, so its intent is taken from
        // nextStartedActivityForResult and launched through App.
        val edit = App.launch(shadowOf(activity).nextStartedActivityForResult.intent) as EditProfileActivity
        edit.binding.etName.setText("Renamed")
        edit.binding.includedButton.buttonPositive.performClick()
        App.idle(300)
        assertEquals("Renamed", db.getProfiles()[0].name)
        rows.getChildAt(1).findViewById<android.view.View>(dragon.xtreamplayer.R.id.ivEdit).performClick()
        val m3uEdit = App.launch(shadowOf(activity).nextStartedActivityForResult.intent) as EditProfileActivity
        // Saving the m3u profile unchanged just finishes the edit screen.
        m3uEdit.binding.includedButton.buttonPositive.performClick()
        assertTrue(m3uEdit.isFinishing)
        rows.getChildAt(1).findViewById<android.view.View>(dragon.xtreamplayer.R.id.ivDelete).performClick()
        App.press()
        // Deleting row 1 and then calling App.press() leaves only the renamed first profile.
        assertEquals(listOf("Renamed"), db.getProfiles().map { it.name })
        activity.binding.addUserView.performClick()
        assertEquals(WelcomeActivity::class.java.name, App.started()!!.component!!.className)
        activity.binding.restoreBackupView.performClick()
        // Restore opens BackUpActivity with the action restore, the same mode SettingsTest opens
        // directly.
        App.started()!!.let { assertEquals(BackUpActivity::class.java.name to "restore", it.component!!.className to it.action) }
    }

    @Test
    fun accountInfoRefreshLogsInAgainAndShowsTheFields() {
        App.login()
        // Clearing the stored status after App.login() means Active can only come back through the
        // refresh.
        AppPreferences.editor!!.putString("status", "").apply()
        val activity = App.launch(AccountInfoActivity::class.java)
        activity.binding.includedButton!!.refreshButton!!.performClick()
        App.idle(1500)
        assertEquals("Active", activity.binding.tvAccountStatus.text.toString())
        assertEquals("demo", activity.binding.tvUsername.text.toString())
    }
}
