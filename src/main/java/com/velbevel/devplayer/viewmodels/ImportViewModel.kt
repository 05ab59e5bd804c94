/*
 * Imports the catalogue, a playlist and an XMLTV guide into the stream database, and reports
 * progress through LiveData. The catalogue import is a chain: load runs one panel action on the IO
 * dispatcher, replaces the stored rows for that action's type and sets the step's preference flag.
 * It then picks the first step in `steps` whose flag is still unset and calls itself again. When
 * no step is left, it sets importCompleted. The playlist import is split in two: fetchM3u
 * completes the shared deferred, and refreshM3u waits on it, so refreshM3u suspends until fetchM3u
 * has succeeded. The companion's parsers turn text into models without touching any state.
 */
package com.velbevel.devplayer.viewmodels

import android.app.Application
import android.util.Xml
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import dragon.xtreamplayer.R
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.database.Programme
import org.xmlpull.v1.XmlPullParser
import w3.AppPreferences
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Locale

/** The catalogue, playlist and guide imports. */
class ImportViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * During the catalogue import this holds the status code of the step about to run; during the
     * playlist import it holds a formatted count for each type.
     */
    val importStatus = MutableLiveData<String>()
    val importCompleted = MutableLiveData<Boolean>()
    val m3uImported = MutableLiveData<Boolean>()
    val epgLoaded = MutableLiveData<Boolean>()
    val epgSaving = MutableLiveData<Boolean>()
    val repository = Repository()
    val messageHelper = MessageHelper(application)
    /**
     * Counts the steps that finished; requestCount counts the steps the chain started, and goes
     * back to 0 when a step fails.
     */
    var progressCount = 0
    var requestCount = 0

    /**
     * These codes go out through importStatus, and each one is the third field of its entry in
     * steps.
     */
    val statusMovieCategory = "0"
    val statusMovieData = "1"
    val statusSeriesCategory = "2"
    val statusSeriesData = "3"
    val statusLiveCategory = "4"
    val statusLiveData = "5"

    /** The catalogue steps in their order: action, flag, status. */
    private val steps = listOf(
        Triple("get_vod_categories", "movieCategoryApiStatus", statusMovieCategory),
        Triple("get_vod_streams", "movieDataApiStatus", statusMovieData),
        Triple("get_series_categories", "seriesCategoryApiStatus", statusSeriesCategory),
        Triple("get_series", "seriesDataApiStatus", statusSeriesData),
        Triple("get_live_categories", "liveCategoryApiStatus", statusLiveCategory),
        Triple("get_live_streams", "liveDataApiStatus", statusLiveData)
    )

    /**
     * Every entry point goes to the same chained load, so the action name alone decides the type,
     * the table and the flag.
     */
    fun loadCategories(action: String) = load(action)
    fun loadStreams(action: String) = load(action)
    fun loadSeries() = load("get_series")

    /** Runs one step: its result replaces the stored one and sets its flag, then the next unfinished step runs. */
    private fun load(action: String) {
        // Runs on viewModelScope's main dispatcher, so the LiveData below can be set with value
        // once withContext has returned.
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val json = Repository.api(action)
                    // Derives the type from the action name. For example, "get_vod_streams"
                    // contains "vod" and gives "movie", while "get_live_categories" matches
                    // neither test and gives "live".
                    val type = when {
                        action.contains("vod") -> "movie"
                        action.contains("series") -> "series"
                        else -> "live"
                    }
                    // An action ending in "categories" fills the category table. Anything else
                    // fills the stream table, so "get_series" stores streams of type "series".
                    if (action.endsWith("categories")) repository.streamDatabase.replaceCategories(type, Repository.categories(json, type))
                    else repository.streamDatabase.replaceStreams(type, Repository.streams(json, type))
                    // An action that is not in steps makes first throw, and that ends in the catch
                    // branch below. The flag is set only after the stored data has been replaced.
                    AppPreferences.putBoolean(steps.first { it.first == action }.second, true)
                }
                progressCount++
                val next = steps.firstOrNull { !AppPreferences.getBoolean(it.second, false) && !(it.first.contains("live") && AppPreferences.isLiveTvHidden()) }
                if (next == null) {
                    importCompleted.value = true
                } else {
                    requestCount++
                    importStatus.value = next.third
                    // Starts a new coroutine for the next step, and the current one ends.
                    load(next.first)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                messageHelper.showMessage(R.string.something_went_wrong)
                requestCount = 0
                // Set just as on success, so importCompleted marks the end of the chain, not that
                // the import succeeded.
                importCompleted.value = true
            }
        }
    }

    /**
     * The only link between fetchM3u and refreshM3u. A deferred completes once, so a later
     * complete call returns false and the first list stays.
     */
    private val playlist = CompletableDeferred<List<StreamDataModel>>()

    /** Downloads and parses the profile's playlist (the caller tells its failures). */
    fun fetchM3u() {
        // Downloads on the calling thread, so it has to be called off the main thread. If the
        // download or the parse throws, the exception reaches the caller and the deferred stays
        // incomplete.
        playlist.complete(parseM3u(Repository.get(AppPreferences.getString("m3uUrl", "")), messageHelper.context.getString(R.string.uncategories)))
    }

    /** Stores the fetched playlist as categories and streams of each type, telling what each type holds; the catalogue steps are then done. */
    suspend fun refreshM3u() {
        // Suspends until fetchM3u has completed the deferred.
        val items = playlist.await()
        // "episode" comes last and gets no status line; its streams are stored all the same.
        for (type in listOf("movie", "series", "live", "episode")) {
            val streams = items.filter { it.streamType == type }
            withContext(Dispatchers.IO) {
                repository.streamDatabase.replaceStreams(type, streams)
                // Builds one category for each distinct group, named after the group itself. For
                // example, streams in "News", "News" and "Sport" give two categories.
                repository.streamDatabase.replaceCategories(type, streams.distinctBy { it.categoryId }.map { s ->
                    CategoryModel().apply { categoryId = s.categoryId; categoryName = s.categoryId }
                })
            }
            // Setting value needs the main thread, so refreshM3u must run on the main dispatcher.
            if (type != "episode") importStatus.value = messageHelper.context.getString(R.string.m3u_status, type, streams.size)
        }
        // Sets every catalogue flag, so a later load chain finds nothing left to do.
        steps.forEach { AppPreferences.putBoolean(it.second, true) }
        m3uImported.value = true
    }
    /** Downloads the guide (the panel's xmltv.php, or beside an M3U playlist's get.php) and stores its programmes. */
    suspend fun refreshEpg() {
        epgLoaded.value = try {
            withContext(Dispatchers.IO) {
                val m3u = AppPreferences.getString("login_type", "") == "xtream code m3u"
                val address = if (m3u) AppPreferences.getString("m3uUrl", "").replace("get.php", "xmltv.php")
                    else "${Repository.url}/xmltv.php?username=${Repository.encode(Repository.username)}&password=${Repository.encode(Repository.password)}"
                val xml = Repository.get(address)
                // postValue is used because this runs on an IO thread; it signals that the
                // download is done and storing has begun.
                epgSaving.postValue(true)
                repository.streamDatabase.replaceEpg(parseXmltv(xml))
            }
            // Set only after the programmes have been stored, so a failed download or parse leaves
            // the guide to be fetched again.
            AppPreferences.putBoolean("epg_api_status", true)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    companion object {
        /**
         * Matches key="value" pairs whose keys are word characters or hyphens, such as
         * tvg-logo="x".
         */
        private val attribute = Regex("([\\w-]+)=\"([^\"]*)\"")
        /**
         * The name is matched lazily before S and E digits. For example, "Show S01 E02" gives
         * "Show", "01" and "02".
         */
        private val episodeName = Regex("(.*?)\\s*S(\\d+)\\s*E(\\d+)", RegexOption.IGNORE_CASE)

        /**
         * The items of an M3U playlist. The URL tells the type (/movie/, /series/, else live); a series
         * item is an episode ("Name S01 E02") of a series stream made once per name. An item without
         * a group gets [noGroup].
         */
        fun parseM3u(text: String, noGroup: String): List<StreamDataModel> {
            val items = ArrayList<StreamDataModel>()
            var info: String? = null
            for (line in text.lines().map { it.trim() }) {
                // The #EXTINF line is kept until the next URL line. Being a # line, it is then
                // skipped by the check below.
                if (line.startsWith("#EXTINF", true)) info = line
                // Skips blank lines, other directives, and URLs that have no pending #EXTINF.
                if (line.isEmpty() || line.startsWith("#") || info == null) continue
                // Keys are lowercased, so TVG-LOGO and tvg-logo are read the same way.
                val tags = attribute.findAll(info).associate { it.groupValues[1].lowercase() to it.groupValues[2] }
                // Removes the attributes and keeps the text after the first comma. For example,
                // `#EXTINF:-1 tvg-id="a",Channel One` gives "Channel One". An empty title falls
                // back to tvg-name, then to the URL.
                val title = info.replace(attribute, "").substringAfter(",").trim().ifEmpty { tags["tvg-name"] ?: line }
                items.add(StreamDataModel().apply {
                    name = title
                    url = line
                    streamIcon = tags["tvg-logo"]
                    epgChannelId = tags["tvg-id"]
                    categoryId = tags["group-title"]?.ifEmpty { null } ?: noGroup
                    // Takes the last path segment up to its first dot. For example,
                    // `.../movie/u/p/123.mkv` gives "123".
                    streamId = line.substringAfterLast("/").substringBefore(".")
                    streamType = if (line.contains("/movie/")) "movie" else if (line.contains("/series/")) "episode" else "live"
                    // The episode fields are filled only for /series/ URLs whose title matches.
                    // "01" becomes season 1, while the episode stays the string "02".
                    episodeName.find(title)?.takeIf { streamType == "episode" }?.let {
                        seriesId = it.groupValues[1]
                        seasonNumber = it.groupValues[2].toInt()
                        episodeId = it.groupValues[3]
                    }
                })
                // Cleared so that each #EXTINF pairs with exactly one URL.
                info = null
            }
            // Adds one "series" item for each distinct seriesId, taking the category and icon of
            // its first episode.
            items.filter { it.streamType == "episode" }.distinctBy { it.seriesId }.forEach { episode ->
                items.add(StreamDataModel().apply {
                    name = episode.seriesId; streamId = episode.seriesId; seriesId = episode.seriesId
                    categoryId = episode.categoryId; cover = episode.streamIcon; streamIcon = episode.streamIcon; streamType = "series"
                })
            }
            return items
        }

        /**
         * Reads fourteen digits followed by a space and a zone offset such as +0100.
         */
        private val xmltvDate = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)

        /** The programmes of an XMLTV guide: channel, start, stop (ms), title, description. */
        fun parseXmltv(xml: String): List<Programme> {
            val parser = Xml.newPullParser()
            parser.setInput(StringReader(xml))
            val list = ArrayList<Programme>()
            var current: Programme? = null
            // Only start tags matter here; text is read through nextText.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                when (parser.name) {
                    "programme" -> current = Programme(
                        parser.getAttributeValue(null, "channel"),
                        xmltvDate.parse(parser.getAttributeValue(null, "start"))!!.time,
                        xmltvDate.parse(parser.getAttributeValue(null, "stop"))!!.time
                    ).also { list.add(it) }
                    "title" -> current?.title = parser.nextText()
                    "desc" -> current?.description = parser.nextText()
                }
            }
            return list
        }
    }
}
