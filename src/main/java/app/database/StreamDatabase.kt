/*
 * Keeps the IPTV catalogue in a local SQLite database. Every category, stream, favourite, playlist
 * and guide row is tagged with the user id, which is read from AppPreferences on each call, so
 * changing "userId" changes what every query returns. table_profiles has no user column and is
 * shared by all users. The replace methods delete a user's rows and insert the new list in one
 * transaction. Readers go through query, which maps each cursor row into an ArrayList. Streams,
 * favourites and playlist items store the whole model as JSON in a data column and are rebuilt
 * with toStream. Columns such as name and category_id are copied out only for filtering.
 */
package app.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.models.ParcelModel
import org.json.JSONObject
import w3.AppPreferences

fun ParcelModel.toJsonString() = toJson().toString()

/**
 * Parses the stored JSON into a new StreamDataModel. Malformed JSON makes JSONObject throw, and
 * the cast assumes fill returns the model it was called on.
 */
fun String.toStream() = StreamDataModel().fill(JSONObject(this)) as StreamDataModel

/**
 * Gives "-1" when no user id is stored, so all tagged reads and writes then use that id.
 */
fun userId() = AppPreferences.getString("userId", "-1")

/**
 * start and stop are stored as INTEGER columns, and getEpg orders a channel's programmes by start.
 */
class Programme(val channelId: String, val start: Long, val stop: Long, var title: String? = null, var description: String? = null)

/** The catalogue of the logged-in user, their favourites and playlists, the guide and the profiles. */
class StreamDatabase(context: Context = AppActivity.getInstance()) : SQLiteOpenHelper(context, "streams.db", null, 1) {
    // Only table_profiles has a key. Every other table allows duplicate rows and has no index.
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE table_categories(user_id TEXT, type TEXT, category_id TEXT, category_name TEXT)")
        db.execSQL("CREATE TABLE table_streams(user_id TEXT, type TEXT, category_id TEXT, stream_id TEXT, name TEXT, data TEXT)")
        db.execSQL("CREATE TABLE table_favourites(user_id TEXT, type TEXT, stream_id TEXT, data TEXT)")
        db.execSQL("CREATE TABLE table_playlists(user_id TEXT, playlist_id TEXT, name TEXT)")
        db.execSQL("CREATE TABLE table_playlist_items(user_id TEXT, playlist_id TEXT, stream_id TEXT, data TEXT)")
        db.execSQL("CREATE TABLE table_epg(user_id TEXT, channel_id TEXT, start INTEGER, stop INTEGER, title TEXT, description TEXT)")
        db.execSQL("CREATE TABLE table_profiles(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, p1 TEXT, p2 TEXT, p3 TEXT, type TEXT)")
    }

    // The schema is at version 1 and no upgrade step exists.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    // use closes the cursor even if read throws. Rows come back in the order the SQL returns them.
    private fun <T> query(sql: String, args: Array<String>, read: (Cursor) -> T): ArrayList<T> =
        readableDatabase.rawQuery(sql, args).use { c -> ArrayList<T>().apply { while (c.moveToNext()) add(read(c)) } }

    // The delete and all inserts commit together at setTransactionSuccessful, so readers see
    // either the old list or the new one. An empty list leaves the type with no categories.
    fun replaceCategories(type: String, list: List<CategoryModel>) = writableDatabase.run {
        beginTransaction()
        delete("table_categories", "user_id=? AND type=?", arrayOf(userId(), type))
        list.forEach {
            insert("table_categories", null, ContentValues().apply {
                put("user_id", userId()); put("type", type); put("category_id", it.categoryId); put("category_name", it.categoryName)
            })
        }
        setTransactionSuccessful()
        endTransaction()
    }

    // type is set from the argument for every returned model, not read from the row.
    fun getCategories(type: String) = query("SELECT category_id, category_name FROM table_categories WHERE user_id=? AND type=?", arrayOf(userId(), type)) {
        CategoryModel().apply { categoryId = it.getString(0); categoryName = it.getString(1); this.type = type }
    }

    // Copies categoryId, streamId and name into their own columns for the WHERE clauses in
    // getStreams; data keeps the full model.
    fun replaceStreams(type: String, list: List<StreamDataModel>) = writableDatabase.run {
        beginTransaction()
        delete("table_streams", "user_id=? AND type=?", arrayOf(userId(), type))
        list.forEach {
            insert("table_streams", null, ContentValues().apply {
                put("user_id", userId()); put("type", type); put("category_id", it.categoryId); put("stream_id", it.streamId)
                put("name", it.name); put("data", it.toJsonString())
            })
        }
        setTransactionSuccessful()
        endTransaction()
    }

    /** Streams of a type; categoryId null gives all of them, name filters by a part of the name. */
    fun getStreams(type: String, categoryId: String? = null, name: String = "") = query(
        "SELECT data FROM table_streams WHERE user_id=? AND type=? AND name LIKE ?" + (if (categoryId == null) "" else " AND category_id=?") + " ORDER BY rowid",
        listOfNotNull(userId(), type, "%$name%", categoryId).toTypedArray()
    ) { it.getString(0).toStream() }

    fun getFavourites(type: String) =
        query("SELECT data FROM table_favourites WHERE user_id=? AND type=?", arrayOf(userId(), type)) { it.getString(0).toStream() }

    // A null streamId is compared as "", which matches no row stored with a NULL stream_id.
    fun isFavourite(type: String, streamId: String?) =
        query("SELECT 1 FROM table_favourites WHERE user_id=? AND type=? AND stream_id=?", arrayOf(userId(), type, streamId ?: "")) { 1 }.isNotEmpty()

    // Nothing checks for an existing row, so adding twice stores two rows. removeFavourite deletes
    // all of them.
    fun addFavourite(type: String, model: StreamDataModel) = writableDatabase.insert("table_favourites", null, ContentValues().apply {
        put("user_id", userId()); put("type", type); put("stream_id", model.streamId); put("data", model.toJsonString())
    })

    fun removeFavourite(type: String, streamId: String?) =
        writableDatabase.delete("table_favourites", "user_id=? AND type=? AND stream_id=?", arrayOf(userId(), type, streamId ?: ""))

    fun clearFavourites(type: String) = writableDatabase.delete("table_favourites", "user_id=? AND type=?", arrayOf(userId(), type))

    // Playlists are returned as CategoryModel with type "playlist" so they can be listed in place
    // of categories.
    fun getPlaylists() = query("SELECT playlist_id, name FROM table_playlists WHERE user_id=? ORDER BY rowid", arrayOf(userId())) {
        CategoryModel().apply { categoryId = it.getString(0); categoryName = it.getString(1); type = "playlist" }
    }

    // The id is the current time in milliseconds, as text.
    fun addPlaylist(name: String): String {
        val id = System.currentTimeMillis().toString()
        writableDatabase.insert("table_playlists", null, ContentValues().apply { put("user_id", userId()); put("playlist_id", id); put("name", name) })
        return id
    }

    fun addToPlaylist(playlistId: String, model: StreamDataModel) = writableDatabase.insert("table_playlist_items", null, ContentValues().apply {
        put("user_id", userId()); put("playlist_id", playlistId); put("stream_id", model.streamId); put("data", model.toJsonString())
    })

    // Marks each item with the playlist it came from.
    fun getPlaylistItems(playlistId: String?) = query(
        "SELECT data FROM table_playlist_items WHERE user_id=? AND playlist_id=? ORDER BY rowid", arrayOf(userId(), playlistId ?: "")
    ) { it.getString(0).toStream().apply { this.playlistId = playlistId } }

    /** The streams of a list: "-1" all of the type, "-2" those of no known category, "-3" the favourites, a playlist's items, or a category's. */
    fun getList(type: String, categoryId: String?, name: String = ""): List<StreamDataModel> = when {
        // Playlist and favourite results are filtered in memory with a case-insensitive contains,
        // and items with a null name are dropped. Because type "playlist" is tested first,
        // categoryId is then always treated as a playlist id.
        type == "playlist" -> getPlaylistItems(categoryId).filter { it.name?.contains(name, true) == true }
        categoryId == "-3" -> getFavourites(type).filter { it.name?.contains(name, true) == true }
        // "Uncategorised" means a category id not among the stored categories of the type. For
        // example, with categories 1 and 2, streams in category 3 or with a null category are
        // kept.
        categoryId == "-2" -> getCategories(type).map { it.categoryId }.let { ids -> getStreams(type, null, name).filter { it.categoryId !in ids } }
        categoryId == "-1" || categoryId == null -> getStreams(type, null, name)
        else -> getStreams(type, categoryId, name)
    }

    // Clears the user's whole guide, every channel, before inserting the new programmes.
    fun replaceEpg(list: List<Programme>) = writableDatabase.run {
        beginTransaction()
        delete("table_epg", "user_id=?", arrayOf(userId()))
        list.forEach {
            insert("table_epg", null, ContentValues().apply {
                put("user_id", userId()); put("channel_id", it.channelId); put("start", it.start); put("stop", it.stop)
                put("title", it.title); put("description", it.description)
            })
        }
        setTransactionSuccessful()
        endTransaction()
    }

    fun getEpg(channelId: String?) = query(
        "SELECT channel_id, start, stop, title, description FROM table_epg WHERE user_id=? AND channel_id=? ORDER BY start", arrayOf(userId(), channelId ?: "")
    ) { Programme(it.getString(0), it.getLong(1), it.getLong(2), it.getString(3), it.getString(4)) }

    // Not filtered by user: every profile is returned, oldest id first.
    fun getProfiles() = query("SELECT id, name, p1, p2, p3, type FROM table_profiles ORDER BY id", arrayOf()) {
        MultiUserDBModel().apply { id = it.getString(0); name = it.getString(1); p1 = it.getString(2); p2 = it.getString(3); p3 = it.getString(4); type = it.getString(5) }
    }

    // A null id means a new profile: the row id from insert becomes the id, so a first save into
    // an empty table returns 1. Otherwise the row with that id is updated.
    fun saveProfile(model: MultiUserDBModel): Long {
        val values = ContentValues().apply { put("name", model.name); put("p1", model.p1); put("p2", model.p2); put("p3", model.p3); put("type", model.type) }
        if (model.id == null) model.id = writableDatabase.insert("table_profiles", null, values).toString()
        else writableDatabase.update("table_profiles", values, "id=?", arrayOf(model.id))
        // The return value is the id parsed from text. An insert failure returns -1 from insert,
        // so -1 is returned here.
        return model.id!!.toLong()
    }

    fun deleteProfile(id: String?) = writableDatabase.delete("table_profiles", "id=?", arrayOf(id ?: ""))
}
