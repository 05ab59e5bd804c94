package com.velbevel.ndplayer.models

import android.app.Activity
import app.util.StreamPlayer
import com.velbevel.devplayer.models.StreamDataModel

class FileModel(val name: String, val path: String) {
    /** Plays the file with the player chosen for movies. */
    fun open(activity: Activity) = StreamPlayer.play(activity, StreamDataModel().also { it.name = name; it.url = path; it.streamType = "movie" }, null, "movie")
}
