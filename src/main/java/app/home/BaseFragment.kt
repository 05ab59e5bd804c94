/*
 * Provides a base Fragment that holds its view binding only while its view exists. The binding is
 * created in onCreateView and dropped in onDestroyView. Once the view exists, four hooks run in a
 * fixed order for subclasses to fill.
 */
package app.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * The star projection lets code hold any of these fragments without naming its binding type.
 */
typealias BaseContentFragment = BaseFragment<*>

/** Base of the fragments: inflates the binding, then calls the hooks once the view exists. */
open class BaseFragment<B : ViewBinding>(private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> B) : Fragment() {
    var viewBinding: B? = null
    // Throws if used before onCreateView or after onDestroyView, when viewBinding is null.
    val binding: B get() = viewBinding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflate(inflater, container, false).also { viewBinding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters to subclasses: views exist before buttons are wired, and observers are
        // attached before initData loads anything.
        setupViews()
        setupButtons()
        observeViewModel()
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep its destroyed views.
        viewBinding = null
    }

    open fun setupViews() {}
    open fun setupButtons() {}
    open fun observeViewModel() {}
    open fun initData() {}
}
