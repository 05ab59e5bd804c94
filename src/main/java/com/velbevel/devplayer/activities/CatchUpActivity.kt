/*
 * One RecyclerView switches between two lists. channel is null while channels are listed and holds
 * the chosen channel while its programmes are listed, and back uses this to return to the channels
 * before leaving. Both lists go through show, which installs a new SimpleAdapter and toggles the
 * no-data view. Playing a programme builds a timeshift URL from Repository's login fields and
 * hands StreamPlayer a new live model carrying that URL.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.database.StreamDatabase
import app.util.StreamPlayer
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.viewmodels.Repository
import databinding.ActivityCatchUpBinding
import dragon.xtreamplayer.R
import helpers.SimpleAdapter
import helpers.row
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Catch-up: the live channels with an archive, then a channel's past programmes; one plays with the catch-up player. */
class CatchUpActivity : AppCompatActivity() {
    lateinit var binding: ActivityCatchUpBinding
    private val db = StreamDatabase()
    /**
     * Non-null exactly while a channel's programmes are on screen; onBackPressed reads it.
     */
    private var channel: StreamDataModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CatchUpBindingInflater(layoutInflater)
        setContentView(binding.root)
        binding.includeAppBar.tvToolbarTitle.setText(R.string.catch_up)
        binding.includeAppBar.ivBack.setOnClickListener { onBackPressed() }
        // Both lists are filled directly from the database calls below, so the progress bar is
        // never shown here.
        binding.includeProgressBar.root.visibility = View.GONE
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        showChannels()
    }

    private fun showChannels() {
        channel = null
        // Only channels with tvArchive above 0 are listed. Clearing channel first means the next
        // back press leaves the screen.
        show(db.getStreams("live").filter { it.tvArchive > 0 }) { view, item -> view.row(item.name, item.streamIcon).setOnClickListener { showProgrammes(item) } }
    }

    private fun showProgrammes(item: StreamDataModel) {
        channel = item
        val now = System.currentTimeMillis()
        // start and stop are epoch milliseconds, compared with currentTimeMillis. Only programmes
        // that have already ended are kept.
        show(db.getEpg(item.epgChannelId).filter { it.stop < now }) { view, programme ->
            view.row(SimpleDateFormat("dd/MM HH:mm", Locale.getDefault()).format(Date(programme.start)) + "  " + programme.title).setOnClickListener {
                // The start goes into the URL in yyyy-MM-dd:HH-mm with Locale.US, so digits stay
                // ASCII in any language. The device time zone applies.
                val start = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).format(Date(programme.start))
                // Whole minutes, truncated: 20:00 to 21:30 gives 90, and a 59.5-minute programme
                // gives 59.
                val minutes = (programme.stop - programme.start) / 60000
                // For example, base B, user U, password P, 90 minutes and stream 7 give
                // B/timeshift/U/P/90/<start>/7.ts.
                val url = "${Repository.url}/timeshift/${Repository.username}/${Repository.password}/$minutes/$start/${item.streamId}.ts"
                // The played model carries the programme title but the channel's stream id and
                // category. streamType is live, and the mode passed to StreamPlayer is catchup.
                StreamPlayer.play(this, StreamDataModel().apply { name = programme.title; streamId = item.streamId; streamType = "live"; this.url = url }, item.categoryId, "catchup")
            }
        }
    }

    private fun <T> show(items: List<T>, bind: (View, T) -> Unit) {
        // A new adapter is built on every switch, not an update of the old one.
        binding.recyclerView.adapter = SimpleAdapter(items, bind = { view, item, _ -> bind(view, item) })
        binding.includeNoDataView.root.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * From the programmes list, back reloads the channel list instead of closing the screen.
     */
    override fun onBackPressed() = if (channel != null) showChannels() else super.onBackPressed()
}
