/*
 * Small view helpers. Every visibility variant in ViewUtils, and the View extensions show and
 * hide, funnel into visible, which switches between VISIBLE and GONE and never uses INVISIBLE.
 * ViewUtils also wraps LiveData observation, including a one-shot observer. ClickUtils and Logger
 * are thin wrappers over setOnClickListener and Log.
 */
package extensions

import android.util.Log
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

fun View.show(show: Boolean = true) = ViewUtils.visible(this, show)
fun View.hide(hide: Boolean = true) = ViewUtils.visible(this, !hide)

object ViewUtils {
    fun visible(view: View?, show: Boolean) {
        // A null view is ignored.
        view?.visibility = if (show) View.VISIBLE else View.GONE
    }
    fun gone(view: View?, hide: Boolean) = visible(view, !hide)
    fun show(view: View?, show: Boolean) = visible(view, show)
    fun hide(view: View?, hide: Boolean) = visible(view, !hide)
    fun setVisible(view: View?, show: Boolean) = visible(view, show)
    fun updateVisibility(view: View?, show: Boolean) = visible(view, show)
    fun setVisibleOrHidden(view: View?, show: Boolean) = visible(view, show)
    fun setHidden(view: View?, hide: Boolean) = visible(view, !hide)
    fun setHiddenOrVisible(view: View?, hide: Boolean) = visible(view, !hide)

    fun <T> observe(data: LiveData<T>, owner: LifecycleOwner, observer: Observer<in T>) = data.observe(owner, observer)

    /** Delivers the next value only, then stops observing. */
    fun <T> observeOnce(data: LiveData<T>, owner: LifecycleOwner, onValue: (T) -> Unit) {
        data.observe(owner, object : Observer<T> {
            override fun onChanged(value: T) {
                // The observer detaches before the callback runs, so a value set during onValue is
                // not delivered to it again.
                data.removeObserver(this)
                onValue(value)
            }
        })
    }
}

object ClickUtils {
    fun setClickListener(view: View, listener: View.OnClickListener) = view.setOnClickListener(listener)
    fun setOnClick(view: View, action: (View) -> Unit) = view.setOnClickListener(action)
    fun onClick(view: View, action: (View) -> Unit) = view.setOnClickListener(action)
}

object Logger {
    /**
     * Logs at error level, tagged with the simple class name of whatever object is passed.
     */
    fun log(database: Any, message: String) = Log.e(database.javaClass.simpleName, message)
}
