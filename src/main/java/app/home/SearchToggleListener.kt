/*
 * Toggles the search bar of a SearchFragment when invoked as a click handler, hiding the keyboard
 * first. Opening clears any earlier query and text, focuses the input, swaps the icon to a cancel
 * drawable and points focus-down at the input. Closing hides the bar, resets the search and
 * returns focus to the icon with the search drawable. The fragment's searchOpen flag is flipped on
 * each call, so the next call takes the other branch.
 */
package app.home

import android.view.View
import androidx.core.content.ContextCompat
import dragon.xtreamplayer.R
import utils.DeviceUtils

class SearchToggleListener(
    val fragment: SearchFragment
) : (View) -> Unit {

    override fun invoke(view: View) {
        DeviceUtils.hideKeyboard(fragment.activity, view)

        if (fragment.searchOpen) {
            fragment.searchOpen = false
            with(fragment.binding) {
                includeAppBar.rlSearch.visibility = View.GONE
                fragment.search("")
                includeAppBar.ivSearch.apply {
                    requestFocus()
                    requestFocusFromTouch()
                    setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_search))
                }
            }
        } else {
            fragment.searchOpen = true
            with(fragment.binding) {
                // Only leftover text triggers a reset search, so reopening an empty box runs no
                // extra search("").
                if (includeAppBar.etSearchText.text.toString().isNotEmpty()) {
                    fragment.search("")
                }
                includeAppBar.etSearchText.apply {
                    setText("")
                    isFocusable = true
                    requestFocus()
                    requestFocusFromTouch()
                }
                includeAppBar.ivSearch.apply {
                    setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_cancel))
                    nextFocusDownId = R.id.etSearchText
                }
                includeAppBar.rlSearch.visibility = View.VISIBLE
            }
        }
    }
}
