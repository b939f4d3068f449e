/*
 * Keeps scans in one records table, each row tagged with the name of its list, through a lazily
 * built SQLiteOpenHelper. Every operation goes through helper, which builds a new open helper
 * whenever AppContext returns a different application object. load filters by list and orders by
 * timestamp, newest first; add gives back the record with its new row id; delete removes one row
 * by id, and clear removes the rows of all lists.
 */
package com.scan.history.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.android.absbase.AppContext

/**
 * The scan history on the device: a SQLite table of records, each in a named list, newest first.
 */
object RecordStore {
    private var context: Context? = null
    private var openHelper: SQLiteOpenHelper? = null

    /** The database of the running app (tests run one app after another). */
    private val helper: SQLiteOpenHelper
        /**
         * Synchronized so two threads cannot each build a helper for the same application; the
         * identity check (!==) means only a new application object causes a rebuild.
         */
        @Synchronized get() {
            val app = AppContext.get()
            if (context !== app) {
                context = app
                openHelper = object : SQLiteOpenHelper(app, "scan_history.db", null, 1) {
                    override fun onCreate(db: SQLiteDatabase) {
                        db.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT, list TEXT NOT NULL, timestamp INTEGER NOT NULL, text TEXT NOT NULL)")
                    }

                    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                }
            }
            return openHelper!!
        }

    @JvmStatic
    fun load(name: String): MutableList<HistoryRecord> {
        val records = ArrayList<HistoryRecord>()
        helper.readableDatabase.query("records", arrayOf("id", "timestamp", "text"), "list = ?", arrayOf(name),
                null, null, "timestamp DESC").use {
            // Column indexes follow the projection order: 0 is id, 1 timestamp, 2 text.
            while (it.moveToNext()) records.add(HistoryRecord(it.getLong(0), it.getLong(1), it.getString(2)))
        }
        return records
    }

    /** Adds a scan to the named list. */
    @JvmStatic
    fun add(name: String, timestamp: Long, text: String): HistoryRecord {
        val values = ContentValues().apply {
            put("list", name)
            put("timestamp", timestamp)
            put("text", text)
        }
        // insert's return value, the new row id or -1 on error, becomes the record's id.
        return HistoryRecord(helper.writableDatabase.insert("records", null, values), timestamp, text)
    }

    @JvmStatic
    fun delete(id: Long) {
        helper.writableDatabase.delete("records", "id = ?", arrayOf(id.toString()))
    }

    @JvmStatic
    fun clear() {
        // A null where clause matches every row, whatever its list.
        helper.writableDatabase.delete("records", null, null)
    }
}
