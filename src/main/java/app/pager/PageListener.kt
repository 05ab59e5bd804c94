/*
 * Is a page-change listener with no overrides; every callback keeps the empty default of
 * SimpleOnPageChangeListener.
 */
package app.pager

import androidx.viewpager.widget.ViewPager

class PageListener : ViewPager.SimpleOnPageChangeListener()
