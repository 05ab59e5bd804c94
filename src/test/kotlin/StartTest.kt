/*
 * Runs under Robolectric with native graphics mode and asserts that App.start() returns a
 * WelcomeActivity instance.
 */
import com.velbevel.devplayer.activities.WelcomeActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Test
    fun newUserLandsOnWelcome() {
        assertTrue(App.start() is WelcomeActivity)
    }
}
