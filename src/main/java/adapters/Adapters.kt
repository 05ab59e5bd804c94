/*
 * Provides the list adapters for the player's secondary screens: backdrop images, a series'
 * episodes and seasons, cache options, external players and recorded files. Each SimpleAdapter
 * subclass passes a bind lambda that fills a row through the row helper and sends clicks to a
 * listener interface declared beside it. The behaviour therefore lives in whoever implements those
 * listeners. RecordingAdapter is the one that swaps its items after construction, through its
 * FileFilter.
 */
package adapters

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.ExternalPlayerModelClass
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.ndplayer.models.FileModel
import dialogs.PopUpHelper
import dragon.xtreamplayer.R
import helpers.SimpleAdapter
import helpers.load
import helpers.row
import items.CacheOption
import listeners.OptionSelectListener

/** A pager of backdrop images. */
class BackdropAdapter(private val context: Context, private val urls: List<String>) : PagerAdapter() {
    override fun getCount() = urls.size
    /**
     * Each page is the ImageView returned by instantiateItem, so the pager matches a page to its
     * view by identity.
     */
    override fun isViewFromObject(view: View, item: Any) = view === item
    /**
     * Removes the same view that instantiateItem added, so the cast to View always holds.
     */
    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)

    /**
     * A new ImageView is built for every page the pager asks for; nothing is reused between
     * positions.
     */
    override fun instantiateItem(container: ViewGroup, position: Int) = ImageView(context).also {
        it.scaleType = ImageView.ScaleType.CENTER_CROP
        // The position is always below getCount, so it indexes urls directly.
        it.load(urls[position])
        container.addView(it)
    }
}

class EpisodeAdapter(
    episodes: ArrayList<EpisodeSeasonModel>, activity: Activity, imageUrls: List<String>?, series: StreamDataModel?,
    popUpHelper: PopUpHelper, listener: EpisodeListener
) : SimpleAdapter<EpisodeSeasonModel>(episodes, bind = { view, episode, _ ->
    view.row("E${episode.episodeNumber} ${episode.title ?: ""}", episode.image?.ifEmpty { null } ?: imageUrls?.firstOrNull() ?: series?.cover)
    view.setOnClickListener { listener.onEpisodeClick(it, episode) }
    view.setOnLongClickListener {
        // The menu has a single entry, so the pick callback ignores which item was chosen and
        // always reports a download.
        popUpHelper.showMenu(it, listOf(activity.getString(R.string.download))) { listener.onDownloadClick(episode) }
        // Returning true consumes the long press, so the click listener does not also fire.
        true
    }
}) {
    // onDownloadClick takes a nullable episode, although this adapter always passes the bound,
    // non-null one.
    interface EpisodeListener {
        fun onEpisodeClick(view: View, episodeModel: EpisodeSeasonModel)
        fun onDownloadClick(episode: EpisodeSeasonModel?)
    }
}

/**
 * selected is fixed when the adapter is built, so only the row whose season equals it is
 * highlighted; picking another season does not move the highlight unless a new adapter is created.
 */
class SeasonAdapter(seasons: List<Int>, selected: Int, context: Context, listener: SeasonListener, onPicked: () -> Unit) :
    SimpleAdapter<Int>(seasons, bind = { view, season, _ ->
        view.row(context.getString(R.string.sessons) + " " + season).isSelected = season == selected
        view.setOnClickListener {
            // Passes false for fromFocus to mark the choice as a click.
            listener.onSeasonSelected(season, false)
            // Runs after the listener, so the new season is already reported when onPicked is
            // called.
            onPicked()
        }
    }) {
    interface SeasonListener {
        fun onSeasonSelected(seasonNumber: Int, fromFocus: Boolean)
    }
}

/**
 * Each row shows the option's label and reports that option when clicked.
 */
class OptionsAdapter(context: Context, options: List<CacheOption>, listener: OptionSelectListener) :
    SimpleAdapter<CacheOption>(options, bind = { view, option, _ ->
        view.row(option.label).setOnClickListener { listener.onOptionSelected(option) }
    })

/** The added external players, each with its remove button. */
class PlayerAdapter(players: List<ExternalPlayerModelClass>?, listener: Listener) :
    SimpleAdapter<Any>(ArrayList<Any>(players ?: emptyList()), bind = { view, player, position ->
        player as ExternalPlayerModelClass
        view.row(player.appName)
        view.findViewById<View>(R.id.ivDelete).apply { visibility = View.VISIBLE }.setOnClickListener { listener.onRemoveClick(position, player.packageName ?: "") }
    }) {
    // Exposes the ArrayList copy built in the constructor so callers can add or remove players.
    // The cast holds only while items is still that list.
    @Suppress("UNCHECKED_CAST")
    val list get() = items as MutableList<Any>

    // The index is the position at bind time. A missing package name arrives as an empty string.
    interface Listener {
        fun onRemoveClick(index: Int, packName: String)
    }
}

/** The recordings or downloads; [FileFilter] narrows them by name. */
class RecordingAdapter(private val activity: Activity, private val files: ArrayList<FileModel>, private val type: String) :
    SimpleAdapter<FileModel>(files, bind = { view, file, _ ->
        view.row(file.name).setOnClickListener { file.open(activity) }
    }) {
    // Filters the full files list given to the constructor, not the current items, so widening the
    // query brings back entries hidden by a narrower one.
    inner class FileFilter : Filter() {
        /**
         * The match is case-insensitive and looks anywhere in the name. A null query becomes "",
         * which matches every file. For example, "rec" keeps "Recording_1".
         */
        override fun performFiltering(text: CharSequence?) =
            FilterResults().apply { values = files.filter { it.name.contains(text ?: "", true) } }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(text: CharSequence?, results: FilterResults) {
            // Only items is replaced; files stays whole for the next filtering pass.
            items = results.values as List<FileModel>
            notifyDataSetChanged()
        }
    }
}
