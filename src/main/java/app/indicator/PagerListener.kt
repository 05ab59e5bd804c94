/*
 * Is a ViewPagerAttacher with nothing added, so it attaches the scrolling indicator to a ViewPager
 * exactly as the library class does.
 */
package app.indicator

import ru.tinkoff.scrollingpagerindicator.ViewPagerAttacher

class PagerListener : ViewPagerAttacher()
