/*
 * Provides a base DialogFragment that inflates its view binding in onCreateView, then runs three
 * hooks in a fixed order: listeners, observers, then the first load of data.
 */
package app.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding

/** Base of the dialog fragments: inflates the binding, then listeners, observers and the first load. */
open class BaseDialogFragment<B : ViewBinding>(private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> B) : DialogFragment() {
    /**
     * Nullable and never cleared here, so it still points at the last views after they are
     * destroyed.
     */
    var binding: B? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        observeData()
        loadCategories()
    }

    open fun setupListeners() {}
    open fun observeData() {}
    open fun loadCategories() {}
}
