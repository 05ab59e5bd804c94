/*
 * Builds the app's small dialogs and menus: popup menus, the sort choice, favourite and playlist
 * actions, and a progress indicator. The sort order is kept per list type in shared preferences
 * under "sort_<type>": showSortDialog writes it and sorted reads it, so a caller must redraw its
 * list in onSorted to show the new order.
 */
package dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.Toast
import app.database.StreamDatabase
import androidx.appcompat.app.AlertDialog
import app.callbacks.ActionListener
import com.velbevel.devplayer.models.StreamDataModel
import dragon.xtreamplayer.R
import utils.AppUtils
import utils.LoadingHelper
import w3.AppPreferences

/** Popups: a dialog from a layout, and a menu at a view. */
class PopUpHelper {
    /**
     * Each item's id and order equal its index, so onPick receives the position in items;
     * returning true marks the click as handled.
     */
    fun showMenu(anchor: View, items: List<String>, onPick: (Int) -> Unit) = PopupMenu(anchor.context, anchor).apply {
        items.forEachIndexed { i, item -> menu.add(0, i, i, item) }
        setOnMenuItemClickListener { onPick(it.itemId); true }
        show()
    }

    companion object {
        fun create(context: Context, layout: Int) = Dialog(context).apply { setContentView(layout) }
    }
}

object DialogUtils {
    fun createDialog(context: Context, layout: Int) = PopUpHelper.create(context, layout)

    /**
     * Reorders the arguments for AppUtils.confirm, which takes the yes and no labels before the
     * callback.
     */
    fun showConfirmDialog(context: Context, title: String, message: String, onConfirm: () -> Unit, yes: String, no: String) =
        AppUtils.confirm(context, title, message, yes, no, onYes = onConfirm)

    /** Lets the user pick the order of a type's list ("sort_<type>": 0 as stored, 1 A-Z, 2 Z-A, 3 newest). */
    fun showSortDialog(context: Context, type: String, onSorted: () -> Unit) {
        AlertDialog.Builder(context).setTitle(R.string.sort)
            .setSingleChoiceItems(context.resources.getStringArray(R.array.sort_orders), AppPreferences.sharedPreferences?.getInt("sort_$type", 0) ?: 0) { dialog, which ->
                AppPreferences.editor?.putInt("sort_$type", which)?.apply()
                dialog.dismiss()
                onSorted()
            }.show()
    }

    /** A list sorted by the user's order for its type. */
    fun sorted(type: String, list: List<StreamDataModel>) = when (AppPreferences.sharedPreferences?.getInt("sort_$type", 0)) {
        // Names are compared in lowercase so that letter case does not split the order; a null
        // name sorts first.
        1 -> list.sortedBy { it.name?.lowercase() }
        2 -> list.sortedByDescending { it.name?.lowercase() }
        // Example: the values "20", "x" and null become 20, 0 and 0, so the two unparseable or
        // missing values end up last.
        3 -> list.sortedByDescending { it.added?.toLongOrNull() ?: 0 }
        else -> list
    }
}

class DialogManager {
    /** The item menu: add to or remove from the favourites, add to a playlist; [listener] hears of a change. */
    fun show(context: Context, model: StreamDataModel, listener: ActionListener, extra: Any?) {
        val db = StreamDatabase()
        // A stream with no type is treated as a movie for favourites.
        val type = model.streamType ?: "movie"
        // The favourite state is read once, when the menu opens, and it sets both the first item's
        // label and what tapping that item does.
        val favourite = db.isFavourite(type, model.streamId)
        val items = arrayOf(context.getString(if (favourite) R.string.remove_favourite else R.string.add_to_favourite), context.getString(R.string.add_to_playlist))
        AlertDialog.Builder(context).setTitle(model.name).setItems(items) { _, which ->
            if (which == 1) showPlaylistDialog(context, model, listener, null)
            else {
                if (favourite) db.removeFavourite(type, model.streamId) else db.addFavourite(type, model)
                listener.onAction()
            }
        }.show()
    }

    /** Adds the stream to a playlist the user picks, or to a new one the user names. */
    fun showPlaylistDialog(context: Context, model: StreamDataModel, listener: ActionListener?, extra: Any?) {
        val db = StreamDatabase()
        val playlists = db.getPlaylists()
        // Shared by both paths: it saves the stream, shows a toast and then notifies the listener.
        val add = { id: String ->
            db.addToPlaylist(id, model)
            Toast.makeText(context, R.string.added_to_playlist, Toast.LENGTH_SHORT).show()
            listener?.onAction()
        }
        AlertDialog.Builder(context).setTitle(R.string.add_to_playlist)
            .setItems((playlists.map { it.categoryName } + context.getString(R.string.new_playlist)).toTypedArray()) { _, which ->
                if (which < playlists.size) add(playlists[which].categoryId!!) else {
                    val name = EditText(context)
                    AlertDialog.Builder(context).setTitle(R.string.new_playlist).setView(name)
                        .setPositiveButton(R.string.save) { _, _ -> add(db.addPlaylist(name.text.toString().ifBlank { model.name ?: "" })) }
                        .show()
                }
            }.show()
    }

    companion object {
        fun showProgress(activity: Activity) = LoadingHelper.show(activity)
        fun hideProgress() = LoadingHelper.hide()

        fun rateUs(activity: Activity, dialog: Dialog) {
            // The rating dialog is closed before the store page for this app's own package opens.
            dialog.dismiss()
            AppUtils.openStore(activity, activity.packageName)
        }
    }
}
