/*
 * Talks to the panel's player_api.php over HttpURLConnection and maps its JSON arrays into
 * category and stream models. The panel address and credentials are read from preferences on every
 * access, so a new login takes effect at once. The companion holds the stateless calls: get
 * fetches a body, api builds an action URL on top of it, login checks and stores account fields,
 * and categories, streams and toStream convert JSON. Instances hold the local databases, each
 * created on first use. MessageHelper shows a long toast from a string resource.
 */
package com.velbevel.devplayer.viewmodels

import android.content.Context
import android.widget.Toast
import app.database.StreamDatabase
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import org.json.JSONArray
import org.json.JSONObject
import storage.RecentWatchDatabase
import w3.AppPreferences
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors

/** The panel of the logged-in user (the "url", "username" and "password" preferences) and the local databases. */
class Repository {
    /**
     * Created on first access, separately for each Repository instance.
     */
    val streamDatabase by lazy { StreamDatabase() }
    val recentWatchDatabase by lazy { RecentWatchDatabase() }

    /** Runs the task off the main thread and waits for it, so that its failure reaches the caller. */
    fun execute(task: Runnable) {
        try {
            // Blocks the caller until the task ends. Unwrapping ExecutionException lets the caller
            // catch the task's own exception.
            Executors.newSingleThreadExecutor().submit(task).get()
        } catch (e: ExecutionException) {
            throw e.cause ?: e
        }
    }

    companion object {
        val url get() = AppPreferences.getString("url", "")
        val username get() = AppPreferences.getString("username", "")
        val password get() = AppPreferences.getString("password", "")

        /**
         * Throws IOException for any final status other than 200, after the 15 s connect and 30 s
         * read timeouts. The whole body is read into memory and decoded as UTF-8.
         */
        fun get(address: String): String {
            val connection = URL(address).openConnection() as HttpURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 30000
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP " + connection.responseCode)
            return connection.inputStream.bufferedReader().use { it.readText() }
        }

        /** Marks every import step (and the guide) as to be done again. */
        fun resetImport() = listOf(
            "movieCategoryApiStatus", "movieDataApiStatus", "seriesCategoryApiStatus", "seriesDataApiStatus",
            "backdropApiStatus", "liveCategoryApiStatus", "liveDataApiStatus", "epg_api_status"
        ).forEach { AppPreferences.putBoolean(it, false) }

        /**
         * Form encoding: "a b&c" becomes "a+b%26c".
         */
        fun encode(text: String): String = URLEncoder.encode(text, "UTF-8")

        /**
         * A null action gives the plain account request that login uses. The extra is appended
         * raw, so it must start with "&". For example, api("get_vod_info", "&vod_id=5") ends in
         * "&action=get_vod_info&vod_id=5".
         */
        fun api(action: String?, extra: String = "", base: String = url, user: String = username, pass: String = password) =
            get("$base/player_api.php?username=${encode(user)}&password=${encode(pass)}" + (action?.let { "&action=$it" } ?: "") + extra)

        /**
         * Logs the user in at the panel. A known user's fields are stored (with the credentials, when
         * [store] is set); returns whether the panel accepted the user.
         */
        fun login(base: String, user: String, pass: String, store: Boolean = true): Boolean {
            // A missing user_info makes this throw to the caller. A missing auth reads as 0 and
            // counts as refused.
            val info = JSONObject(api(null, base = base, user = user, pass = pass)).getJSONObject("user_info")
            if (info.optInt("auth") != 1) return false
            // With a null editor nothing is stored, yet true is still returned.
            AppPreferences.editor?.apply {
                if (store) putString("url", base).putString("username", user).putString("password", pass)
                putString("status", info.optString("status"))
                putString("activeconnection", info.optString("active_cons"))
                putString("MaxConnection", info.optString("max_connections"))
                putString("istrail", if (info.optString("is_trial") == "1") "Yes" else "No")
                putString("createdAt", info.optString("created_at"))
                putString("expDate", info.optString("exp_date"))
                apply()
            }
            return true
        }

        /**
         * Not encoded. For example, streamUrl("movie", "12", "mkv") gives
         * "<url>/movie/<username>/<password>/12.mkv".
         */
        fun streamUrl(type: String, id: String?, extension: String?) = "$url/$type/$username/$password/$id.$extension"

        fun categories(json: String, type: String) = JSONArray(json).let { array ->
            (0 until array.length()).map { i ->
                array.getJSONObject(i).let { CategoryModel().apply { categoryId = it.optString("category_id"); categoryName = it.optString("category_name"); this.type = type } }
            }
        }

        fun streams(json: String, type: String) = JSONArray(json).let { array -> (0 until array.length()).map { toStream(array.getJSONObject(it), type) } }

        /**
         * Series rows take their id from series_id and all others from stream_id. The icon and the
         * cover fall back on each other, and the container is "ts" when the key is absent.
         */
        fun toStream(json: JSONObject, type: String) = StreamDataModel().apply {
            streamType = type
            streamId = json.optString(if (type == "series") "series_id" else "stream_id")
            if (type == "series") seriesId = streamId else vodId = streamId
            name = json.optString("name")
            categoryId = json.optString("category_id")
            streamIcon = json.optString("stream_icon").ifEmpty { json.optString("cover") }
            cover = json.optString("cover").ifEmpty { streamIcon }
            rating = json.optString("rating")
            rating5based = json.optString("rating_5based")
            added = json.optString("added")
            containerExtension = json.optString("container_extension", "ts")
            plot = json.optString("plot")
            cast = json.optString("cast")
            director = json.optString("director")
            genre = json.optString("genre")
            releaseDate = json.optString("releaseDate")
            // The backdrop array is joined with commas; MovieSeriesViewModel splits it again on
            // commas.
            backdropPath = json.optJSONArray("backdrop_path")?.let { b -> (0 until b.length()).joinToString(",") { b.getString(it) } }
            youtubeTrailer = json.optString("youtube_trailer")
            trailer = youtubeTrailer
            epgChannelId = json.optString("epg_channel_id")
            tvArchive = json.optInt("tv_archive")
            // Series rows get no URL; their episodes are played instead.
            if (type != "series") url = streamUrl(type, streamId, containerExtension)
        }
    }
}

/** Tells the user the outcome of a step. */
class MessageHelper(val context: Context) {
    fun showMessage(message: Int) = Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}
