package cache

import com.velbevel.devplayer.models.EpisodeSeasonModel

/** The episodes of the series being shown. */
object EpisodeCache {
    var episodes: ArrayList<EpisodeSeasonModel>? = null
}
