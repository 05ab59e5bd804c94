/*
 * Fills each item_poster row from a cast member's name and profile path, and hands the tapped
 * member to onClick.
 */
package credits

import android.content.Context
import com.velbevel.devplayer.models.TmdbModel
import dragon.xtreamplayer.R
import helpers.SimpleAdapter
import helpers.row

class CastAdapter(context: Context, cast: List<TmdbModel.CastModel>, onClick: (TmdbModel.CastModel) -> Unit) :
    SimpleAdapter<TmdbModel.CastModel>(cast, R.layout.item_poster, { view, member, _ ->
        view.row(member.name, member.profilePath).setOnClickListener { onClick(member) }
    })
