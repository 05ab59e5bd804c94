/*
 * Row and image helpers for lists. SimpleAdapter inflates one layout per row and leaves filling it
 * to a caller lambda. Such a lambda can call row to set the name and optional picture, and row
 * loads the picture through Picasso via load.
 */
package helpers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import dragon.xtreamplayer.R

object ViewHelper {
    /**
     * Shows the no-data text in the given view.
     */
    fun bindText(context: Context?, view: TextView) = view.setText(R.string.no_data_found)
    fun applyDefaults(view: RecyclerView) = view.setHasFixedSize(true)
}

fun ImageView.load(url: String?) {
    // A null or empty URL leaves the image view unchanged.
    if (!url.isNullOrEmpty()) Picasso.get().load(url).into(this)
}

/** A list whose rows are one layout (item_row by default) filled by [bind]. */
open class SimpleAdapter<T>(var items: List<T>, private val layout: Int = R.layout.item_row, private val bind: (View, T, Int) -> Unit) :
    RecyclerView.Adapter<SimpleAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Inflated against the parent without attaching, since RecyclerView attaches rows itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    /**
     * Reads items live, so assigning a new list does not refresh the view until the adapter is
     * notified.
     */
    override fun getItemCount() = items.size
    override fun onBindViewHolder(holder: Holder, position: Int) = bind(holder.itemView, items[position], position)
}

/** Sets a row's name and, if given, its picture. */
fun View.row(name: CharSequence?, picture: String? = null): View {
    findViewById<TextView>(R.id.tvName).text = name
    // A null picture hides the icon; any other value shows it and loads it.
    findViewById<ImageView>(R.id.ivIcon).apply { visibility = if (picture == null) View.GONE else View.VISIBLE }.load(picture)
    return this
}
