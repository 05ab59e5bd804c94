package com.velbevel.devplayer.players.viewmodels

import android.app.Application
import android.content.pm.PackageManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.velbevel.devplayer.models.ExternalPlayerModelClass

class ExternalPlayerViewModel(application: Application) : AndroidViewModel(application) {
    val isBackPress = MutableLiveData<Boolean>()
    val playerListLiveData = MutableLiveData<ArrayList<ExternalPlayerModelClass>?>()
    val externalPlayersList = MutableLiveData<ArrayList<ExternalPlayerModelClass>?>()

    fun onBackPress() {
        isBackPress.value = true
    }

    fun loadExternalPlayers(): Unit = TODO("[play]")
    suspend fun loadExternalPlayers(packageManager: PackageManager): Unit = TODO("[play]")
    fun removePlayer(packageName: String): Unit = TODO("[play]")
}
