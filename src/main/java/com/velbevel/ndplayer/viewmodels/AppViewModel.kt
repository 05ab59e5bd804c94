/*
 * Lists playable files for a screen and publishes them through fileList: device videos or audio
 * come from MediaStore in display-name order, and any other type comes from an app folder sorted
 * by file name.
 */
package com.velbevel.ndplayer.viewmodels

import android.app.Application
import android.provider.MediaStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.velbevel.ndplayer.models.FileModel
import downloads.DownloadHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The files of a kind: the device's videos ("type_video") or audio ("type_audio"), or the app's "Recording" and "Downloads" folders. */
class AppViewModel(application: Application) : AndroidViewModel(application) {
    val fileList = MutableLiveData<ArrayList<FileModel>>()

    /**
     * The lookup runs on the IO dispatcher, and fileList.value is set after control returns to the
     * caller's context, so the caller must be on the main thread.
     */
    suspend fun loadFiles(type: String) {
        fileList.value = withContext(Dispatchers.IO) {
            val media = when (type) {
                "type_video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                "type_audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                else -> null
            }
            ArrayList(if (media == null) {
                // If listFiles returns null, for example because the folder is missing, the result
                // is an empty list.
                DownloadHelper.folder(getApplication(), type).listFiles()?.sortedBy { it.name }?.map { FileModel(it.name, it.path) } ?: emptyList()
            } else {
                // Column 0 is read as the name and column 1 as the path; use closes the cursor,
                // and a null cursor gives an empty list.
                getApplication<Application>().contentResolver.query(media, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA), null, null, MediaStore.MediaColumns.DISPLAY_NAME)
                    ?.use { c -> generateSequence { if (c.moveToNext()) FileModel(c.getString(0), c.getString(1)) else null }.toList() } ?: emptyList()
            })
        }
    }
}
