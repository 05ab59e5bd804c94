/*
 * Two SQLite stores that open on the app instance's context by default. RecentWatchDatabase keeps
 * one row per user, stream type and stream (or series, for episodes), holding a JSON-serialized
 * StreamDataModel and a playback position. add replaces the old row, so id order equals recency,
 * and readers rebuild models from the data column. ExternalPlayerDatabase keeps name/package pairs
 * of players with no uniqueness constraint.
 */
package storage

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.database.toJsonString
import app.database.toStream
import app.database.userId
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.devplayer.models.ExternalPlayerModelClass
import com.velbevel.devplayer.models.StreamDataModel

/** What the user watched last, per user: movies, episodes (by series) and live channels. */
class RecentWatchDatabase(context: Context = AppActivity.getInstance()) : SQLiteOpenHelper(context, "recent.db", null, 1) {
    var database: SQLiteDatabase? = null
    /**
     * Reads and writes the same reference as database.
     */
    var db: SQLiteDatabase?
        get() = database
        set(value) { database = value }

    /**
     * The autoincrement id grows with every insert, and getAll sorts by it to get recency.
     */
    override fun onCreate(db: SQLiteDatabase) = db.execSQL(
        "CREATE TABLE table_recent_watches(id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, stream_type TEXT, series_id TEXT, stream_id TEXT, data TEXT, seek_time INTEGER)"
    )

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Stores the model as the newest row of its stream (for an episode: of its series) with its position. */
    fun add(model: StreamDataModel, seekTime: Long) = writableDatabase.run {
        // An episode carries a seriesId, so its whole series has one row: watching episode 3 of
        // series 7 after episode 2 replaces the episode-2 row.
        val key = if (model.seriesId != null) "series_id" else "stream_id"
        // Deleting first keeps a single row per key, and the new insert gets the highest id,
        // moving the item to the top of getAll.
        delete("table_recent_watches", "userid=? AND stream_type=? AND $key=?", arrayOf(userId(), model.streamType, model.seriesId ?: model.streamId))
        insert("table_recent_watches", null, ContentValues().apply {
            put("userid", userId()); put("stream_type", model.streamType); put("series_id", model.seriesId)
            put("stream_id", model.streamId); put("data", model.toJsonString()); put("seek_time", seekTime)
        })
    }

    /**
     * Newest first; each row's data column is turned back into a model.
     */
    fun getAll(type: String) = readableDatabase.rawQuery(
        "SELECT * FROM table_recent_watches WHERE userid=? AND stream_type=? ORDER BY id DESC", arrayOf(userId(), type)
    ).use { c -> ArrayList<StreamDataModel>().apply { while (c.moveToNext()) add(readStreamModel(c)) } }

    /** The position stored for the stream, or -1. */
    fun seekTime(model: StreamDataModel) = readableDatabase.rawQuery(
        "SELECT seek_time FROM table_recent_watches WHERE userid=? AND stream_type=? AND stream_id=?", arrayOf(userId(), model.streamType, model.streamId)
    ).use { if (it.moveToFirst()) it.getLong(0) else -1L }

    /**
     * Matches on stream_id, so an episode row is removed only when the model passed has that
     * episode's stream id.
     */
    fun remove(model: StreamDataModel) = writableDatabase.delete(
        "table_recent_watches", "userid=? AND stream_type=? AND stream_id=?", arrayOf(userId(), model.streamType, model.streamId)
    )

    /**
     * Clears every row of one stream type, for the current user only.
     */
    fun clear(type: String) = writableDatabase.delete("table_recent_watches", "userid=? AND stream_type=?", arrayOf(userId(), type))

    companion object {
        // Throws if the cursor lacks the data column, so feeding queries must select it, as
        // getAll's SELECT * does.
        fun readStreamModel(cursor: Cursor): StreamDataModel = cursor.getString(cursor.getColumnIndexOrThrow("data")).toStream()
        // Returns the same model, typed as Any.
        fun fromCursor(cursor: Cursor): Any = readStreamModel(cursor)
    }
}

/** The external players the user added. */
class ExternalPlayerDatabase(context: Context = AppActivity.getInstance()) : SQLiteOpenHelper(context, "players.db", null, 1) {
    /**
     * No key or unique constraint, so adding a package twice stores two rows; check contains
     * before add to avoid that.
     */
    override fun onCreate(db: SQLiteDatabase) = db.execSQL("CREATE TABLE table_players(app_name TEXT, package_name TEXT)")
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Columns are read by position, app name then package name, matching the constructor order.
     */
    fun getAll() = readableDatabase.rawQuery("SELECT app_name, package_name FROM table_players", null).use { c ->
        ArrayList<ExternalPlayerModelClass>().apply { while (c.moveToNext()) add(ExternalPlayerModelClass(c.getString(0), c.getString(1))) }
    }

    /**
     * Loads the whole table and compares package names.
     */
    fun contains(packageName: String) = getAll().any { it.packageName == packageName }

    fun add(appName: String, packageName: String) =
        writableDatabase.insert("table_players", null, ContentValues().apply { put("app_name", appName); put("package_name", packageName) })

    /**
     * Removes every row with this package name.
     */
    fun remove(packageName: String) = writableDatabase.delete("table_players", "package_name=?", arrayOf(packageName))
}
