/*
 * List and pager adapters and two listener interfaces. In the adapters built on SimpleAdapter, the
 * bind lambda fills each row and wires its clicks straight to the listener passed in.
 * MultiUserAdapter forwards select, edit and delete of a profile, and PlayerListAdapter forwards
 * the chosen player's package and app name. ViewPagerAdapter serves fragments and titles from a
 * single list, in the order they were added.
 */
package u3

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.velbevel.devplayer.models.ExternalPlayerModelClass
import com.velbevel.devplayer.models.MultiUserDBModel
import dragon.xtreamplayer.R
import helpers.SimpleAdapter
import helpers.row
import z3.MultiUserClickListener

/** The stored profiles: select, edit, delete. */
class MultiUserAdapter(context: Context, listener: MultiUserClickListener, models: List<MultiUserDBModel>) :
    SimpleAdapter<MultiUserDBModel>(models, bind = { view, model, _ ->
        view.row(model.name + "\n" + (model.p3 ?: "")).setOnClickListener { listener.onProfileSelected(model) }
        view.findViewById<View>(R.id.ivEdit).apply { visibility = View.VISIBLE }.setOnClickListener { listener.onEditProfile(model) }
        view.findViewById<View>(R.id.ivDelete).apply { visibility = View.VISIBLE }.setOnClickListener { listener.onDeleteProfile(model.id) }
    })

/** The installed players that can be added. */
class PlayerListAdapter(context: Context, players: List<ExternalPlayerModelClass>, listener: Listener) :
    SimpleAdapter<ExternalPlayerModelClass>(players, bind = { view, player, _ ->
        view.row(player.appName).setOnClickListener { listener.confirmAddPlayer(player.packageName, player.appName) }
    }) {
    interface Listener {
        fun confirmAddPlayer(packageName: String?, appName: String?)
    }
}

/**
 * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed, and the other
 * pages stop at STARTED.
 */
class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val fragments = ArrayList<Pair<Fragment, String>>()

    /**
     * Call order sets page order, so add every page before the pager first asks getCount.
     */
    fun addFragment(fragment: Fragment, title: String) = fragments.add(fragment to title)
    override fun getCount() = fragments.size
    override fun getItem(position: Int) = fragments[position].first
    override fun getPageTitle(position: Int) = fragments[position].second
}

/** What an external player hands back. */
object PlayerCallback {
    interface Listener {
        fun onResult(first: String?, second: String?)
    }
}
