/*
 * Turns series episodes into stream models and starts them, either in the app's player with the
 * season queued or on a connected cast device. Both starting methods map every episode through
 * toStream, so the naming, type and URL rules live in one place.
 */
package common

import android.app.Activity
import app.util.StreamPlayer
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.common.images.WebImage
import android.net.Uri
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.viewmodels.Repository

object PlayerUtils {
    /** The episode as a playable stream of its series. */
    fun toStream(episode: EpisodeSeasonModel, series: StreamDataModel?) = StreamDataModel().apply {
        streamId = episode.id
        episodeId = episode.id
        seasonNumber = episode.seasonNumber
        seriesId = series?.seriesId
        categoryId = series?.categoryId
        streamType = "series"
        // Example: series "Show" with season 2 and episode 5 gives "Show S2E5"; with no series the
        // name begins with a space.
        name = (series?.name ?: "") + " S${episode.seasonNumber}E${episode.episodeNumber}"
        cover = series?.cover
        // The episode's own URL is used when present; otherwise a URL is built from the id and the
        // container extension.
        url = episode.url ?: Repository.streamUrl("series", episode.id, episode.containerExtension)
    }

    /** Plays the episode, with the rest of its season queued for auto-play. */
    fun startSeriesPlayer(activity: Activity, episode: EpisodeSeasonModel?, episodes: List<EpisodeSeasonModel>, series: StreamDataModel?) {
        // With no episode given, the first one in the list plays; an empty list plays nothing.
        val current = episode ?: episodes.firstOrNull() ?: return
        StreamPlayer.play(activity, toStream(current, series), series?.categoryId, "series", ArrayList(episodes.map { toStream(it, series) }))
    }

    /** Hands the episode to the connected cast device. */
    fun castEpisode(activity: Activity, session: CastSession?, episode: EpisodeSeasonModel, background: String?, episodes: List<EpisodeSeasonModel>) {
        // Because no series is passed, the stream name is only the episode code, so the episode
        // title is tried first for the cast title.
        val stream = toStream(episode, null)
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW).apply {
            putString(MediaMetadata.KEY_TITLE, episode.title ?: stream.name ?: "")
            if (!background.isNullOrEmpty()) addImage(WebImage(Uri.parse(background)))
        }
        session?.remoteMediaClient?.load(
            MediaInfo.Builder(stream.url ?: "").setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType("video/*").setMetadata(metadata).build()
        )
    }
}
