/*
 * backUp and restore run their work on Dispatchers.IO through perform, which turns any exception
 * into a failure toast and reports the outcome in operationDone. The five table flags choose
 * groups of tables by position in tables, and the settings flag adds the shared preferences. The
 * file is one JSON object keyed by table name, each holding an array of rows that map column names
 * to strings. A settings object pairs each preference's type name with its value. Restore reads
 * the same shape and replaces every table present in it.
 */
package com.velbevel.devplayer.viewmodels

import android.app.Application
import android.content.ContentValues
import android.net.Uri
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.database.StreamDatabase
import dragon.xtreamplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import storage.ExternalPlayerDatabase
import storage.RecentWatchDatabase
import utils.FileHelper
import w3.AppPreferences
import w3.ParentalControlDataBase
import java.io.File

/** Backs up the chosen parts (their tables, and the preferences) to a JSON file and restores them from one. */
class BackUpViewModel(application: Application) : AndroidViewModel(application) {
    val operationDone = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()
    val restoreRequested = MutableLiveData<Boolean>()
    private val app get() = getApplication<Application>()

    /**
     * Flags must come in this list's order: favourites, playlists, recent watches, external
     * players, parental control. For example, true, true, false, false, false selects
     * table_favourites, table_playlists and table_playlist_items, each paired with a
     * StreamDatabase.
     */
    private fun tables(vararg chosen: Boolean) = listOf(
        StreamDatabase() to listOf("table_favourites"),
        StreamDatabase() to listOf("table_playlists", "table_playlist_items"),
        RecentWatchDatabase() to listOf("table_recent_watches"),
        ExternalPlayerDatabase() to listOf("table_players"),
        ParentalControlDataBase() to listOf("table_pin", "table_locked")
    ).filterIndexed { i, _ -> chosen[i] }.flatMap { (db, names) -> names.map { db to it } }

    /**
     * The toast and the LiveData update run after withContext returns, so callers must be on the
     * main thread. Any exception thrown by work shows operation_failed and sets false.
     */
    private suspend fun perform(message: Int, work: () -> Unit) {
        val done = withContext(Dispatchers.IO) { runCatching(work).isSuccess }
        Toast.makeText(app, if (done) message else R.string.operation_failed, Toast.LENGTH_SHORT).show()
        operationDone.value = done
    }

    suspend fun prepareRestore() {
        restoreRequested.value = true
    }

    suspend fun backUp(favourites: Boolean, playlists: Boolean, recentWatches: Boolean, externalPlayers: Boolean, parentalControl: Boolean, settings: Boolean, uri: Uri?) = perform(R.string.backup_saved) {
        val json = JSONObject()
        for ((db, table) in tables(favourites, playlists, recentWatches, externalPlayers, parentalControl)) json.put(table, JSONArray().apply {
            // Every column is read with getString, so numbers are saved as text. A null column is
            // left out of its row, because put with a null value removes the key.
            db.readableDatabase.rawQuery("SELECT * FROM $table", null).use { c ->
                while (c.moveToNext()) put(JSONObject().apply { for (i in 0 until c.columnCount) put(c.getColumnName(i), c.getString(i)) })
            }
        })
        if (settings) json.put("settings", JSONObject().apply {
            // Each preference becomes a two-element array such as ["Long", 5], so restore can
            // choose the matching put method. A null value fails at the !!, which perform reports
            // as a failure.
            AppPreferences.sharedPreferences!!.all.forEach { (key, value) -> put(key, JSONArray().put(value!!.javaClass.simpleName).put(value)) }
        })
        (uri?.let { app.contentResolver.openOutputStream(it, "wt") } ?: File(FileHelper.defaultPath()).outputStream()).use { it.write(json.toString().toByteArray()) }
    }

    suspend fun restore(uri: Uri?, favourites: Boolean, playlists: Boolean, recentWatches: Boolean, externalPlayers: Boolean, parentalControl: Boolean, settings: Boolean, path: String) = perform(R.string.restored) {
        // The whole file is read into memory. A uri is used instead of path whenever one is given.
        val json = JSONObject((uri?.let { app.contentResolver.openInputStream(it) } ?: File(path).inputStream()).use { String(it.readBytes()) })
        // A table missing from the file is left untouched. A table that is present is emptied
        // first, even when its array is empty.
        for ((db, table) in tables(favourites, playlists, recentWatches, externalPlayers, parentalControl)) json.optJSONArray(table)?.let { rows ->
            db.writableDatabase.delete(table, null, null)
            for (i in 0 until rows.length()) rows.getJSONObject(i).let { row ->
                db.writableDatabase.insert(table, null, ContentValues().apply { row.keys().forEach { put(it, row.getString(it)) } })
            }
        }
        if (settings) json.optJSONObject("settings")?.let { prefs ->
            val editor = AppPreferences.editor!!
            prefs.keys().forEach { key ->
                val value = prefs.getJSONArray(key).get(1)
                // JSON numbers can come back as Integer, Long or Double, so numeric types go
                // through Number. Any other type name, String included, is stored with toString.
                when (prefs.getJSONArray(key).getString(0)) {
                    "Boolean" -> editor.putBoolean(key, value as Boolean)
                    "Integer" -> editor.putInt(key, (value as Number).toInt())
                    "Long" -> editor.putLong(key, (value as Number).toLong())
                    "Float" -> editor.putFloat(key, (value as Number).toFloat())
                    else -> editor.putString(key, value.toString())
                }
            }
            // One apply after all keys. Preferences missing from the file keep their current
            // values.
            editor.apply()
        }
    }
}
