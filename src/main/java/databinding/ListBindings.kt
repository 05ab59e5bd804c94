/*
 * Hand-built view bindings for the list screens; each class looks its views up by id once, when it
 * is constructed from an inflated root. LiveStreamsBinding extends the search binding, so any
 * layout it inflates must also hold every view FragmentSearchBinding looks for.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import dragon.xtreamplayer.R

class SearchBarBinding(@JvmField val root: View, val ivSearch: ImageView, val rlSearch: RelativeLayout, val etSearchText: EditText) : ViewBinding {
    override fun getRoot() = root
}

/** The list screen of one type: search bar, categories, streams and the no-data text. */
open class FragmentSearchBinding(@JvmField val root: View) : ViewBinding {
    /**
     * The bar's parts are looked up from the screen root rather than from the bar's own view, so
     * the first view with each id anywhere on the screen is the one used.
     */
    val includeAppBar = SearchBarBinding(root.findViewById(R.id.includeAppBar), root.findViewById(R.id.ivSearch), root.findViewById(R.id.rlSearch), root.findViewById(R.id.etSearchText))
    val recyclerViewCat: RecyclerView = root.findViewById(R.id.recyclerViewCat)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val tvNoData: TextView = root.findViewById(R.id.tvNoData)

    override fun getRoot() = root

    companion object {
        /**
         * With attach true, LayoutInflater adds the view to parent and returns parent, so root is
         * then the parent and the lookups search all of it.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentSearchBinding(inflater.inflate(R.layout.fragment_search, parent, attach))
    }
}

/** The live list: the search list with a header that search hides and a search field of its own. */
class LiveStreamsBinding(root: View) : FragmentSearchBinding(root) {
    val headerLayout: View = root.findViewById(R.id.headerLayout)
    val searchField: EditText = root.findViewById(R.id.searchField)

    companion object {
        // Runs the base lookups first, then headerLayout and searchField, all from the same root.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            LiveStreamsBinding(inflater.inflate(R.layout.live_streams, parent, attach))
    }
}

/** A screen that is one list. */
class ListBinding(@JvmField val root: RecyclerView) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ListBinding(inflater.inflate(R.layout.fragment_list, parent, attach) as RecyclerView)
    }
}
