/*
 * Keeps, in a SQLite file, one parental PIN per user and the (type, category) pairs each user has
 * locked, always keyed by the current userId(). In table_pin userid is the primary key, so setPin
 * with CONFLICT_REPLACE overwrites the old PIN. table_locked has no key, so setRestricted deletes
 * any matching row first and duplicates never build up.
 */
package w3

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.database.userId
import com.velbevel.devplayer.activities.AppActivity

/** The parental PIN and the locked categories of each user. */
class ParentalControlDataBase(context: Context = AppActivity.getInstance()) : SQLiteOpenHelper(context, "parental.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE table_pin(userid TEXT PRIMARY KEY, pin TEXT)")
        db.execSQL("CREATE TABLE table_locked(userid TEXT, type TEXT, category_id TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * With no row for this user the result is an empty string.
     */
    fun getPin(): String = readableDatabase.rawQuery("SELECT pin FROM table_pin WHERE userid=?", arrayOf(userId()))
        .use { if (it.moveToFirst()) it.getString(0) else "" }

    fun setPin(pin: String) = writableDatabase.insertWithOnConflict(
        "table_pin", null, ContentValues().apply { put("userid", userId()); put("pin", pin) }, SQLiteDatabase.CONFLICT_REPLACE
    )

    /**
     * A null type or category id is matched as an empty string.
     */
    fun isRestricted(type: String?, categoryId: String?) = readableDatabase.rawQuery(
        "SELECT 1 FROM table_locked WHERE userid=? AND type=? AND category_id=?", arrayOf(userId(), type ?: "", categoryId ?: "")
    ).use { it.count > 0 }

    /**
     * Unlocking is the delete alone; locking twice still leaves exactly one row.
     */
    fun setRestricted(type: String, categoryId: String, locked: Boolean) {
        writableDatabase.delete("table_locked", "userid=? AND type=? AND category_id=?", arrayOf(userId(), type, categoryId))
        if (locked) writableDatabase.insert("table_locked", null, ContentValues().apply { put("userid", userId()); put("type", type); put("category_id", categoryId) })
    }
}
