/*
 * Provides adapters for stream lists, the home backdrop pager and the user's playlists.
 * StreamAdapter draws posters or rows and sends clicks either to a StreamSelectListener, when one
 * is given, or to its Listener. AllStreamsAdapter builds one backdrop page per stream and marks
 * favourites by querying StreamDatabase as each page is built. PlaylistAdapter does its own
 * binding and gets its data only through setItems.
 */
package app.adapters

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import app.database.StreamDatabase
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import dialogs.PopUpHelper
import dragon.xtreamplayer.R
import helpers.SimpleAdapter
import helpers.load
import helpers.row
import listeners.StreamSelectListener

/**
 * Posters of streams (home rows) or, for the player's channel list, rows of channels. A click opens
 * the item (or picks the channel); a long click offers the item's menu.
 */
class StreamAdapter(
    val list: ArrayList<StreamDataModel>, context: Context, val type: String, val categoryId: String?, isRow: Boolean,
    listener: Listener?, popUpHelper: PopUpHelper, current: StreamDataModel? = null, category: CategoryModel? = null, selectListener: StreamSelectListener? = null
) : SimpleAdapter<StreamDataModel>(list, if (isRow) R.layout.item_row else R.layout.item_poster, { view, item, _ ->
    view.row(item.name, item.streamIcon ?: item.cover).isSelected = item.streamId == current?.streamId
    /**
     * When a selectListener is present it takes every click, and the Listener is not told.
     */
    view.setOnClickListener {
        if (selectListener != null) selectListener.onSelectionChanged(item, category, list, false) else listener?.onItemClick(item)
    }
    /**
     * The menu has two entries. Index 0 is "remove" for types starting with "recent_watch" and
     * "add to favourite" otherwise; index 1 is "more".
     */
    view.setOnLongClickListener {
        val remove = type.startsWith("recent_watch")
        popUpHelper.showMenu(it, listOf(context.getString(if (remove) R.string.remove else R.string.add_to_favourite), context.getString(R.string.more))) { pick ->
            when {
                // Index 1 is checked first, so "more" always opens the item menu whatever the
                // type. For example, type "recent_watch_movie" with pick 0 calls onItemRemoved.
                pick == 1 -> listener?.onItemMenu(item)
                remove -> listener?.onItemRemoved(item)
                else -> listener?.onFavouriteAdded(item)
            }
        }
        // Consuming the long press keeps the click listener from also firing.
        true
    }
}) {
    // Builds a channel list: type is fixed to "live", the category id comes from category, and no
    // Listener is set. Long-press menu picks therefore call nothing.
    constructor(context: Context, list: ArrayList<StreamDataModel>, current: StreamDataModel?, category: CategoryModel?, isRow: Boolean, popUpHelper: PopUpHelper, listener: StreamSelectListener) :
        this(list, context, "live", category?.categoryId, isRow, null, popUpHelper, current, category, listener)

    // Only onItemClick has no default body. onFilterChanged, onEmptyResult and onDataChanged are
    // never called by this adapter.
    interface Listener {
        fun onItemClick(model: StreamDataModel)
        fun onItemRemoved(model: StreamDataModel) {}
        fun onFavouriteAdded(model: StreamDataModel) {}
        fun onItemMenu(model: StreamDataModel) {}
        fun onFilterChanged(type: String?) {}
        fun onEmptyResult() {}
        fun onDataChanged(type: Int) {}
    }
}

/** The home backdrop pager: a page per stream, a click opens it. */
class AllStreamsAdapter(private val activity: Activity, private val list: ArrayList<StreamDataModel>, private val streamDatabase: StreamDatabase, private val listener: Listener) : PagerAdapter() {
    interface Listener {
        fun onItemClick(model: StreamDataModel)
        /**
         * Not called by this adapter.
         */
        fun onReloadRequested(toAll: Boolean)
    }

    override fun getCount() = list.size
    override fun isViewFromObject(view: View, item: Any) = view === item
    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val model = list[position]
        val view = activity.layoutInflater.inflate(R.layout.item_backdrop, container, false)
        // backdropPath may hold several comma-separated URLs, and only the first is shown;
        // "a.jpg,b.jpg" loads a.jpg. A null backdropPath falls back to cover, then to streamIcon.
        view.findViewById<ImageView>(R.id.ivIcon).load(model.backdropPath?.split(",")?.first() ?: model.cover ?: model.streamIcon)
        // A null streamType is looked up as "movie". Favourite state is read only when the page is
        // built, so a page already shown keeps its heart until it is rebuilt.
        val favourite = streamDatabase.isFavourite(model.streamType ?: "movie", model.streamId)
        view.findViewById<TextView>(R.id.tvName).text = if (favourite) "♥ " + model.name else model.name
        view.setOnClickListener { listener.onItemClick(model) }
        container.addView(view)
        return view
    }
}

/** The user's playlists: a click opens one, a long click offers to delete it. */
class PlaylistAdapter(private val context: Context, private val type: String, private val popUpHelper: PopUpHelper, private val listener: Listener) :
    SimpleAdapter<CategoryModel>(ArrayList(), bind = { _, _, _ -> }) {
    interface Listener {
        fun onCategoryOpened(category: CategoryModel)
        fun onCategoryClick(category: CategoryModel)
        fun onRefresh()
    }

    // Replaces the whole list and redraws every row.
    fun setItems(list: ArrayList<CategoryModel>) {
        items = list
        notifyDataSetChanged()
    }

    // A click reports onCategoryClick. A long click shows a one-entry menu whose pick reports
    // onCategoryOpened. onRefresh is not called here.
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val category = items[position]
        holder.itemView.row(category.categoryName).setOnClickListener { listener.onCategoryClick(category) }
        holder.itemView.setOnLongClickListener {
            popUpHelper.showMenu(it, listOf(context.getString(R.string.open))) { listener.onCategoryOpened(category) }
            true
        }
    }
}
