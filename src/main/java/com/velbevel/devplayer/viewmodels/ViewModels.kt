package com.velbevel.devplayer.viewmodels

import android.app.Application
import android.content.Context
import android.content.Intent
import com.velbevel.devplayer.activities.StreamFragmentActivity
import android.content.pm.PackageManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import android.widget.Toast
import app.database.StreamDatabase
import dragon.xtreamplayer.R
import kotlinx.coroutines.launch
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.ExternalPlayerModelClass
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.models.TmdbModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import w3.AppPreferences

/** The login view model: logs the stored user in again. */
class LogViewModel(application: Application) : AndroidViewModel(application) {
    val progress = MutableLiveData<Boolean>()
    val refresh = MutableLiveData<Boolean>()
    val logLiveData = MutableLiveData<Boolean>()

    /** Logs the stored Xtream user in again; the answer (accepted or refused) goes to [logLiveData]. */
    suspend fun loadLogs(showProgress: Boolean) {
        if (AppPreferences.getString("login_type", "xtream code api") != "xtream code api") return
        progress.value = showProgress
        val accepted = try {
            withContext(Dispatchers.IO) { Repository.login(Repository.url, Repository.username, Repository.password) }
        } catch (e: Exception) {
            e.printStackTrace()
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
        if (model.type == null) model.type = "xtream code m3u"
        withContext(Dispatchers.IO) { repository.streamDatabase.saveProfile(model) }
        progressBarLiveData.value = false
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
                Toast.makeText(getApplication(), if (accepted == null) R.string.something_went_wrong else R.string.invalid_login, Toast.LENGTH_LONG).show()
            }
        }
    }

    /** Opens a playlist URL profile. */
    fun loadProfileXtream(model: MultiUserDBModel, isEdit: Boolean, isShowDialog: Boolean) {
        select(model)
        importM3uCategoryLiveData.value = true
    }

    /** Makes the profile the current user; its catalogue is imported anew. */
    private fun select(model: MultiUserDBModel) {
        AppPreferences.editor?.putString("userId", model.id)?.putString("name", model.name)?.putString("login_type", model.type)
            ?.putString("m3uUrl", model.p3)?.apply()
        Repository.resetImport()
    }
}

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
        allStreams.value = ArrayList(latest("movie").take(5) + latest("series").take(5))
    }

    fun removeItem(model: StreamDataModel) {
        repository.recentWatchDatabase.remove(model)
        if (model.streamType == "series") fetchRecentSeries() else fetchRecentMovies()
    }

    fun addFavourite(model: StreamDataModel, type: String) {
        if (!db.isFavourite(model.streamType ?: "movie", model.streamId)) db.addFavourite(model.streamType ?: "movie", model)
        fetchFavourites()
    }

    fun openCategory(category: CategoryModel, context: Context?) = openCategoryList(category, context)

    /** Opens the list screen on the category (a playlist, or the favourites of its type). */
    fun openCategoryList(category: CategoryModel, context: Context?) {
        context?.startActivity(Intent(context, StreamFragmentActivity::class.java)
            .putExtra("type", if (category.categoryId == "-3") category.type else "playlist").putExtra("model", category))
    }

    /** The live categories after the favourites, and the streams of no known category last. */
    fun fetchCategories(unCategoryText: String, favouriteText: String) {
        categoryList.value = ArrayList(
            listOf(CategoryModel().apply { categoryId = "-3"; categoryName = favouriteText }) + db.getCategories("live") +
                CategoryModel().apply { categoryId = "-2"; categoryName = unCategoryText }
        )
    }

    fun loadStreams(type: String, categoryId: String?, streamType: String, isSearch: Boolean) {
        streamList.value = ArrayList(db.getList(type, categoryId))
    }
}

class MovieSeriesViewModel(application: Application) : AndroidViewModel(application) {
    val repository = Repository()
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

    fun loadVodInfo(model: StreamDataModel): Unit = TODO("[details]")
    fun loadRelatedStreams(categoryId: String?, contentType: String, type: String, limit: Int): Unit = TODO("[details]")
    fun checkFavourite(model: StreamDataModel?): Unit = TODO("[details]")
    fun toggleFavourite(favourite: Boolean, model: StreamDataModel?): Unit = TODO("[details]")
    fun loadStreamUrl(url: String): Unit = TODO("[details]")
    fun checkSeriesFavourite(model: StreamDataModel?): Unit = TODO("[details]")
    fun getSeries(model: StreamDataModel, picture: String): Unit = TODO("[details]")
    fun getEpisodeInfo(id: String): Unit = TODO("[details]")
    fun performFavouriteAction(favourite: Boolean, model: StreamDataModel?): Unit = TODO("[details]")
}

/** Unused by its screen. */
class AppUpdateViewModel : ViewModel()
