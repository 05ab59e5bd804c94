package pager

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/** Fades the backdrop pages as they slide. */
class PagerTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.alpha = 1 - abs(position).coerceAtMost(1f)
    }
}
