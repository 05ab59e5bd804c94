/*
 * Backs the external player settings with two lists: the players the user has added, read from
 * ExternalPlayerDatabase, and the installed apps that can open video, minus those already added
 * and this app itself. The back press is signalled to the screen through the isBackPress flag.
 */
package com.velbevel.devplayer.players.viewmodels

import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.velbevel.devplayer.models.ExternalPlayerModelClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import storage.ExternalPlayerDatabase

class ExternalPlayerViewModel(application: Application) : AndroidViewModel(application) {
    val isBackPress = MutableLiveData<Boolean>()
    val playerListLiveData = MutableLiveData<ArrayList<ExternalPlayerModelClass>?>()
    val externalPlayersList = MutableLiveData<ArrayList<ExternalPlayerModelClass>?>()

    fun onBackPress() {
        isBackPress.value = true
    }

    /** The players the user added. */
    fun loadExternalPlayers() {
        // Reads the database on the calling thread and sets value directly, so it must be called
        // on the main thread.
        externalPlayersList.value = ExternalPlayerDatabase().getAll()
    }

    /** The installed apps that play video and are not added yet. */
    suspend fun loadExternalPlayers(packageManager: PackageManager) {
        // The added players are read before switching threads, on the caller's thread.
        val added = ExternalPlayerDatabase().getAll().map { it.packageName }
        // The package query runs on Dispatchers.IO. value is set after returning to the caller's
        // context, which must be the main thread.
        playerListLiveData.value = withContext(Dispatchers.IO) {
            ArrayList(packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://host/video.mp4"), "video/*"), 0)
                .map { ExternalPlayerModelClass(it.loadLabel(packageManager).toString(), it.activityInfo.packageName) }
                .filter { it.packageName !in added && it.packageName != getApplication<Application>().packageName })
        }
    }

    fun removePlayer(packageName: String) {
        ExternalPlayerDatabase().remove(packageName)
    }
}
