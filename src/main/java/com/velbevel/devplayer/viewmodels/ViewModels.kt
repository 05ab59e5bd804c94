/*
 * View models that read and write preferences, the stream database and the panel through
 * Repository, and hand their results to the screens through LiveData. A profile is saved by
 * MultiUserViewModel. A playlist profile is made current at once, while a panel profile is logged
 * in first and made current only when accepted. Making a profile current clears the import flags.
 * LogViewModel logs the stored panel user in again. StreamCatViewModel builds the home lists from
 * the stored catalogue with database calls on the calling thread. MovieSeriesViewModel fills in
 * the details from the panel and the details source, keeping episodes in EpisodeCache. The suspend
 * functions set LiveData values directly, so they must run on the main dispatcher.
 */
package com.velbevel.devplayer.viewmodels

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.velbevel.devplayer.activities.StreamFragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import android.widget.Toast
import app.database.StreamDatabase
import dragon.xtreamplayer.R
import kotlinx.coroutines.launch
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.models.TmdbModel
import cache.EpisodeCache
import com.velbevel.devplayer.models.EpisodeSeasonModel
import common.PlayerUtils
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import utils.AppInfoProvider
import kotlinx.coroutines.withContext
import w3.AppPreferences

/** The login view model: logs the stored user in again. */
class LogViewModel(application: Application) : AndroidViewModel(application) {
    val progress = MutableLiveData<Boolean>()
    val refresh = MutableLiveData<Boolean>()
    val logLiveData = MutableLiveData<Boolean>()

    /** Logs the stored Xtream user in again; the answer (accepted or refused) goes to [logLiveData]. */
    suspend fun loadLogs(showProgress: Boolean) {
        // The login type counts as "xtream code api" when unset. Any other type returns without
        // touching the LiveData.
        if (AppPreferences.getString("login_type", "xtream code api") != "xtream code api") return
        progress.value = showProgress
        val accepted = try {
            // login stores the same address and credentials again, together with fresh account
            // fields.
            withContext(Dispatchers.IO) { Repository.login(Repository.url, Repository.username, Repository.password) }
        } catch (e: Exception) {
            e.printStackTrace()
            // null marks a failure, as distinct from false, a refused login. On failure only
            // progress is reset.
            null
        }
        progress.value = false
        accepted?.let {
            logLiveData.value = it
            refresh.value = it
        }
    }
}

/** The stored profiles: saving, listing, deleting, and logging one in. */
class MultiUserViewModel(application: Application) : AndroidViewModel(application) {
    val repository = Repository()
    val progressBarLiveData = MutableLiveData<Boolean>()
    val multiUserLiveData = MutableLiveData<Boolean>()
    val importM3uLiveData = MutableLiveData<Boolean>()
    val profileAddLiveData = MutableLiveData<ArrayList<MultiUserDBModel>>()
    val showProgress = MutableLiveData<Boolean>()
    val importLiveCategoryLiveData = MutableLiveData<Boolean>()
    val importM3uCategoryLiveData = MutableLiveData<Boolean>()

    /** Stores the profile (a profile without a type is a playlist URL one); a new one is then logged in. */
    suspend fun saveMultiUser(model: MultiUserDBModel, isShowDialog: Boolean, isInsert: Boolean) {
        progressBarLiveData.value = isShowDialog
        // A profile without a type counts as a playlist profile.
        if (model.type == null) model.type = "xtream code m3u"
        withContext(Dispatchers.IO) { repository.streamDatabase.saveProfile(model) }
        progressBarLiveData.value = false
        // An edit only reports success. A new playlist profile is made current and imported at
        // once. A new panel profile is logged in first, and loadProfile makes it current only when
        // accepted.
        when {
            !isInsert -> multiUserLiveData.value = true
            model.type == "xtream code m3u" -> {
                select(model)
                importM3uLiveData.value = true
            }
            else -> loadProfile(model, false)
        }
    }

    fun loadProfiles() {
        // Reads the database on the calling thread.
        profileAddLiveData.value = repository.streamDatabase.getProfiles()
    }

    fun deleteUser(id: String?) {
        repository.streamDatabase.deleteProfile(id)
    }

    /** Logs an Xtream profile in at its panel; a refused login is told. */
    fun loadProfile(model: MultiUserDBModel, isEdit: Boolean) {
        viewModelScope.launch {
            showProgress.value = true
            val accepted = try {
                // p3, p1 and p2 go to login as the address, user and password, with null becoming
                // empty. On acceptance login stores them as the current user.
                withContext(Dispatchers.IO) { Repository.login(model.p3 ?: "", model.p1 ?: "", model.p2 ?: "") }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            showProgress.value = false
            if (accepted == true) {
                select(model)
                importLiveCategoryLiveData.value = true
            } else {
                // null, a failed call, gives the generic message; false, a refused login, gives
                // the invalid-login message.
                Toast.makeText(getApplication(), if (accepted == null) R.string.something_went_wrong else R.string.invalid_login, Toast.LENGTH_LONG).show()
            }
        }
    }

    /** Opens a playlist URL profile. */
    fun loadProfileXtream(model: MultiUserDBModel, isEdit: Boolean, isShowDialog: Boolean) {
        // Makes the profile current and signals an import, without any login.
        select(model)
        importM3uCategoryLiveData.value = true
    }

    /** Makes the profile the current user (a playlist URL's panel and account as its login); its catalogue is imported anew. */
    private fun select(model: MultiUserDBModel) {
        val playlist = Uri.parse(model.p3 ?: "")
        // With a null editor none of the profile is written.
        AppPreferences.editor?.putString("userId", model.id)?.putString("name", model.name)?.putString("login_type", model.type)
            ?.putString("m3uUrl", model.p3)?.apply {
                if (model.type == "xtream code m3u") putString("url", "${playlist.scheme}://${playlist.authority}")
                    .putString("username", playlist.getQueryParameter("username")).putString("password", playlist.getQueryParameter("password"))
            }?.apply()
        // Clears every import flag, so the next import fetches the new user's catalogue in full.
        Repository.resetImport()
    }
}

/**
 * Saves an edited profile on the IO dispatcher, through a StreamDatabase made for that single
 * call.
 */
class EditProfileViewModel(application: Application) : AndroidViewModel(application) {
    suspend fun saveProfile(profile: MultiUserDBModel) {
        withContext(Dispatchers.IO) { StreamDatabase().saveProfile(profile) }
    }
}

/** The home sections, the lists of a type and the player's channel list, from the stored catalogue. */
class StreamCatViewModel(application: Application) : AndroidViewModel(application) {
    val repository = Repository()
    private val db get() = repository.streamDatabase
    val movieList = MutableLiveData<ArrayList<StreamDataModel>>()
    val seriesList = MutableLiveData<ArrayList<StreamDataModel>>()
    val allStreams = MutableLiveData<ArrayList<StreamDataModel>>()
    val recentMovies = MutableLiveData<ArrayList<StreamDataModel>>()
    val recentSeries = MutableLiveData<ArrayList<StreamDataModel>>()
    val playlistList = MutableLiveData<ArrayList<CategoryModel>>()
    val refreshFlag = MutableLiveData<Boolean>()
    val categoryList = MutableLiveData<ArrayList<CategoryModel>?>()
    val streamList = MutableLiveData<ArrayList<StreamDataModel>?>()

    /**
     * Sorts by added as a number, newest first, with a missing or non-numeric value counting as 0,
     * and keeps 20. For example, "30", "x" and "50" sort as "50", "30", "x".
     */
    private fun latest(type: String) = ArrayList(db.getStreams(type).sortedByDescending { it.added?.toLongOrNull() ?: 0 }.take(20))

    fun fetchMovies() {
        movieList.value = latest("movie")
    }

    fun fetchSeries() {
        seriesList.value = latest("series")
    }

    /** The favourites (when there are any) and the user's playlists. */
    fun fetchFavourites() {
        val favourites = CategoryModel().apply { categoryId = "-3"; categoryName = getApplication<Application>().getString(R.string.favorites); type = "movie" }
        // The favourites entry ("-3") comes first, but only while movie favourites exist; the
        // playlists follow.
        playlistList.value = ArrayList(listOfNotNull(favourites.takeIf { db.getFavourites("movie").isNotEmpty() }) + db.getPlaylists())
    }

    fun fetchRecentMovies() {
        recentMovies.value = repository.recentWatchDatabase.getAll("movie")
    }

    fun fetchRecentSeries() {
        recentSeries.value = repository.recentWatchDatabase.getAll("series")
    }

    /** The backdrop pager: the newest movies and series. */
    fun refreshStreams() {
        // The five newest movies come before the five newest series.
        allStreams.value = ArrayList(latest("movie").take(5) + latest("series").take(5))
    }

    fun removeItem(model: StreamDataModel) {
        repository.recentWatchDatabase.remove(model)
        // Reloads only the recent list of the removed item's type.
        if (model.streamType == "series") fetchRecentSeries() else fetchRecentMovies()
    }

    fun addFavourite(model: StreamDataModel, type: String) {
        // A null stream type counts as "movie". The check keeps the same stream from being added
        // twice.
        if (!db.isFavourite(model.streamType ?: "movie", model.streamId)) db.addFavourite(model.streamType ?: "movie", model)
        fetchFavourites()
    }

    fun openCategory(category: CategoryModel, context: Context?) = openCategoryList(category, context)

    /** Opens the list screen on the category (a playlist, or the favourites of its type). */
    fun openCategoryList(category: CategoryModel, context: Context?) {
        // "-3" opens the favourites of the category's own type, and any other id opens it as a
        // playlist. A null context opens nothing.
        context?.startActivity(Intent(context, StreamFragmentActivity::class.java)
            .putExtra("type", if (category.categoryId == "-3") category.type else "playlist").putExtra("model", category))
    }

    /** The live categories after the favourites, and the streams of no known category last. */
    fun fetchCategories(unCategoryText: String, favouriteText: String) {
        // The favourites ("-3") come first and the uncategorised entry ("-2") last, around the
        // stored live categories.
        categoryList.value = ArrayList(
            listOf(CategoryModel().apply { categoryId = "-3"; categoryName = favouriteText }) + db.getCategories("live") +
                CategoryModel().apply { categoryId = "-2"; categoryName = unCategoryText }
        )
    }

    fun loadStreams(type: String, categoryId: String?, streamType: String, isSearch: Boolean) {
        // Only type and categoryId reach the database query.
        streamList.value = ArrayList(db.getList(type, categoryId))
    }
}

/** A movie's or a series' details: panel info, the details source, episodes, related streams, favourite. */
class MovieSeriesViewModel(application: Application) : AndroidViewModel(application) {
    val repository = Repository()
    private val db get() = repository.streamDatabase
    val movieInfo = MutableLiveData<StreamDataModel>()
    val favouriteResult = MutableLiveData<Boolean?>()
    val relatedStreams = MutableLiveData<ArrayList<StreamDataModel>>()
    val backdropImages = MutableLiveData<ArrayList<String>?>()
    val streamResult = MutableLiveData<String>()
    val tmdbInfo = MutableLiveData<TmdbModel?>()
    val seriesInfo = MutableLiveData<StreamDataModel>()
    val isFavourite = MutableLiveData<Boolean>()
    val isLoading = MutableLiveData<Boolean>()
    val episodeInfo = MutableLiveData<StreamDataModel>()
    /**
     * Read on every access, so it follows the current login type.
     */
    private val xtream get() = AppPreferences.getString("login_type", "xtream code api") == "xtream code api"

    /** Fills the movie from the panel's vod info; its backdrops go to [backdropImages]. */
    fun loadVodInfo(model: StreamDataModel) {
        viewModelScope.launch {
            // Panel info is asked for only on a panel login. Any failure gives null, and the model
            // is then shown as it is.
            val info = if (!xtream) null else runCatching {
                withContext(Dispatchers.IO) { JSONObject(Repository.api("get_vod_info", "&vod_id=" + model.streamId)).optJSONObject("info") }
            }.getOrNull()
            // toStream reads "releaseDate", so the panel's "releasedate" is copied under that key
            // first.
            info?.let { merge(model, it.put("releaseDate", it.optString("releasedate"))) }
            movieInfo.value = model
            // A null or empty backdrop gives an empty list.
            backdropImages.value = ArrayList(model.backdropPath?.split(",")?.filter { it.isNotEmpty() } ?: emptyList())
        }
    }

    /** The panel's fields the stream lacks. */
    private fun merge(model: StreamDataModel, info: JSONObject) = Repository.toStream(info, "movie").let { found ->
        model.plot = model.plot.orIf(found.plot); model.cast = model.cast.orIf(found.cast); model.director = model.director.orIf(found.director)
        model.genre = model.genre.orIf(found.genre); model.releaseDate = model.releaseDate.orIf(found.releaseDate); model.rating = model.rating.orIf(found.rating)
        model.backdropPath = model.backdropPath.orIf(found.backdropPath); model.youtubeTrailer = model.youtubeTrailer.orIf(found.youtubeTrailer)
        // duration is read straight from info, since toStream does not map it.
        model.trailer = model.youtubeTrailer; model.duration = model.duration.orIf(info.optString("duration"))
    }

    /**
     * Both null and "" count as missing.
     */
    private fun String?.orIf(other: String?) = if (isNullOrEmpty()) other else this

    /** Other streams of the movie's category ([categoryId] holds the movie's id), of a playlist, or the favourites ("-3"). */
    fun loadRelatedStreams(categoryId: String?, contentType: String, type: String, limit: Int) {
        val all = db.getStreams(type)
        // The stream whose id is the given categoryId supplies the category to match. For example,
        // movie "12" in category "7" gives the other category-7 movies, up to limit.
        val own = all.firstOrNull { it.streamId == categoryId }
        relatedStreams.value = ArrayList(when {
            contentType == "playlist" -> db.getPlaylistItems(categoryId)
            categoryId == "-3" -> db.getFavourites(type)
            else -> all.filter { it.categoryId == own?.categoryId && it.streamId != categoryId }
        }.take(limit))
    }

    fun checkFavourite(model: StreamDataModel?) {
        // Always looks in the movie favourites; the series variant is checkSeriesFavourite.
        favouriteResult.value = db.isFavourite("movie", model?.streamId)
    }

    fun toggleFavourite(favourite: Boolean, model: StreamDataModel?) {
        if (favourite) db.removeFavourite("movie", model?.streamId) else model?.let { db.addFavourite("movie", it) }
        // Reports the new state without reading the database back.
        favouriteResult.value = !favourite
    }

    fun loadStreamUrl(url: String) {
        streamResult.value = url
    }

    fun checkSeriesFavourite(model: StreamDataModel?) {
        isFavourite.value = db.isFavourite("series", model?.streamId)
    }

    fun performFavouriteAction(favourite: Boolean, model: StreamDataModel?) {
        if (favourite) db.removeFavourite("series", model?.streamId) else model?.let { db.addFavourite("series", it) }
        isFavourite.value = !favourite
    }

    /** Loads the series' episodes (panel, or the playlist's stored ones) into EpisodeCache, then the details source's info. */
    fun getSeries(model: StreamDataModel, picture: String) {
        viewModelScope.launch {
            isLoading.value = true
            // The episodes go to the shared EpisodeCache. A failure leaves it null, so
            // getEpisodeInfo then finds nothing.
            EpisodeCache.episodes = runCatching { withContext(Dispatchers.IO) { if (xtream) panelEpisodes(model) else storedEpisodes(model) } }.getOrNull()
            isLoading.value = false
            seriesInfo.value = model
            // Fetched after the episodes. The address comes from AppInfoProvider.setting with
            // R.string.details_url, and a failure gives a null tmdbInfo.
            tmdbInfo.value = runCatching {
                withContext(Dispatchers.IO) {
                    details(Repository.get(AppInfoProvider.setting("detailsUrl", R.string.details_url) + "?type=series&name=" + Repository.encode(model.name ?: "")))
                }
            }.getOrNull()
        }
    }

    private fun panelEpisodes(model: StreamDataModel): ArrayList<EpisodeSeasonModel> {
        // The episodes object is keyed by season. When it is missing, the list is empty.
        val seasons = JSONObject(Repository.api("get_series_info", "&series_id=" + model.seriesId)).optJSONObject("episodes") ?: JSONObject()
        // Flattens every season's array in key order into one list.
        return ArrayList(seasons.keys().asSequence().flatMap { season ->
            seasons.getJSONArray(season).let { array -> (0 until array.length()).map { array.getJSONObject(it) } }
        }.map {
            EpisodeSeasonModel().apply {
                id = it.optString("id"); title = it.optString("title"); seasonNumber = it.optInt("season"); episodeNumber = it.optInt("episode_num")
                containerExtension = it.optString("container_extension"); plot = it.optJSONObject("info")?.optString("plot")
                duration = it.optJSONObject("info")?.optString("duration"); image = it.optJSONObject("info")?.optString("movie_image")
            }
        }.toList())
    }

    /**
     * Picks the stored episodes whose seriesId matches. An episodeId that is not a number becomes
     * a null episode number.
     */
    private fun storedEpisodes(model: StreamDataModel) = ArrayList(db.getStreams("episode").filter { it.seriesId == model.seriesId }.map {
        EpisodeSeasonModel().apply { id = it.streamId; title = it.name; seasonNumber = it.seasonNumber; episodeNumber = it.episodeId?.toIntOrNull(); url = it.url }
    })

    /** The episode's info, from the episodes loaded. */
    fun getEpisodeInfo(id: String) {
        // Finds the episode by id among the loaded episodes and converts it with seriesInfo's
        // current value.
        EpisodeCache.episodes?.firstOrNull { it.id == id }?.let { episodeInfo.value = PlayerUtils.toStream(it, seriesInfo.value) }
    }

    companion object {
        /** The details source's answer. */
        fun details(json: String) = JSONObject(json).let { o ->
            TmdbModel().apply {
                releaseDate = o.optString("release_date")
                // A genre or cast entry without a name throws, and getSeries then leaves tmdbInfo
                // null. Missing numbers read as 0 for runtime and NaN for voteAverage.
                genres = o.optJSONArray("genres")?.let { a -> (0 until a.length()).map { TmdbModel.GenreModel(a.getJSONObject(it).getString("name")) } }
                credits = o.optJSONObject("credits")?.optJSONArray("cast")?.let { a ->
                    TmdbModel.CreditsModel((0 until a.length()).map { a.getJSONObject(it).let { c -> TmdbModel.CastModel(c.getString("name"), c.optString("profile_path")) } })
                }
                director = o.optString("director")
                backdrop_path = o.optString("backdrop_path")
                overview = o.optString("overview")
                runtime = o.optInt("runtime")
                voteAverage = o.optDouble("vote_average")
            }
        }
    }
}

class AppUpdateViewModel : ViewModel()
