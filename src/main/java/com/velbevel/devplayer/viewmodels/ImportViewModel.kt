package com.velbevel.devplayer.viewmodels

import android.app.Application
import android.util.Xml
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import dragon.xtreamplayer.R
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
    val importStatus = MutableLiveData<String>()
    val importCompleted = MutableLiveData<Boolean>()
    val m3uImported = MutableLiveData<Boolean>()
    val epgLoaded = MutableLiveData<Boolean>()
    val epgSaving = MutableLiveData<Boolean>()
    val repository = Repository()
    val messageHelper = MessageHelper(application)
    var progressCount = 0
    var requestCount = 0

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

    fun loadCategories(action: String) = load(action)
    fun loadStreams(action: String) = load(action)
    fun loadSeries() = load("get_series")

    /** Runs one step: its result replaces the stored one and sets its flag, then the next unfinished step runs. */
    private fun load(action: String) {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val json = Repository.api(action)
                    val type = when {
                        action.contains("vod") -> "movie"
                        action.contains("series") -> "series"
                        else -> "live"
                    }
                    if (action.endsWith("categories")) repository.streamDatabase.replaceCategories(type, Repository.categories(json, type))
                    else repository.streamDatabase.replaceStreams(type, Repository.streams(json, type))
                    AppPreferences.putBoolean(steps.first { it.first == action }.second, true)
                }
                progressCount++
                val next = steps.firstOrNull { !AppPreferences.getBoolean(it.second, false) && !(it.first.contains("live") && AppPreferences.isLiveTvHidden()) }
                if (next == null) {
                    importCompleted.value = true
                } else {
                    requestCount++
                    importStatus.value = next.third
                    load(next.first)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                messageHelper.showMessage(R.string.something_went_wrong)
                requestCount = 0
                importCompleted.value = true
            }
        }
    }

    fun refreshM3u(): Unit = TODO("[import]")
    fun fetchM3u(): Unit = TODO("[import]")
    /** Downloads the guide (the panel's xmltv.php, or beside an M3U playlist's get.php) and stores its programmes. */
    suspend fun refreshEpg() {
        epgLoaded.value = try {
            withContext(Dispatchers.IO) {
                val m3u = AppPreferences.getString("login_type", "") == "xtream code m3u"
                val address = if (m3u) AppPreferences.getString("m3uUrl", "").replace("get.php", "xmltv.php")
                    else "${Repository.url}/xmltv.php?username=${Repository.encode(Repository.username)}&password=${Repository.encode(Repository.password)}"
                val xml = Repository.get(address)
                epgSaving.postValue(true)
                repository.streamDatabase.replaceEpg(parseXmltv(xml))
            }
            AppPreferences.putBoolean("epg_api_status", true)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    companion object {
        private val xmltvDate = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)

        /** The programmes of an XMLTV guide: channel, start, stop (ms), title, description. */
        fun parseXmltv(xml: String): List<Programme> {
            val parser = Xml.newPullParser()
            parser.setInput(StringReader(xml))
            val list = ArrayList<Programme>()
            var current: Programme? = null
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
