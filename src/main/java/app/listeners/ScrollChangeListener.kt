package app.listeners

import android.graphics.Color
import androidx.core.widget.NestedScrollView
import app.home.HomeFragment
import com.velbevel.devplayer.activities.DashboardActivity
import utils.DeviceUtils

/** Home: the header is clear over the backdrop and takes the theme colour once the page scrolls. */
class ScrollChangeListener(private val index: Int, private val fragment: HomeFragment) : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        val activity = fragment.activity as? DashboardActivity ?: return
        activity.binding.includeAppBar.appBarLayout.setBackgroundColor(if (scrollY > 0) DeviceUtils.getTintColor(activity) else Color.TRANSPARENT)
    }
}
