// DataBaseOpenHelper: the question database helper.
package com.bratero.otkal.common

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * One shared helper per database file. Presenters on several threads use it at once, so close()
 * leaves the shared connection open: one caller's close never breaks another's query, and the
 * helper stays usable after it.
 */
class DataBaseOpenHelper private constructor(
    context: Context,
    name: String,
    version: Int,
    private val tableSqls: List<String>
) : SQLiteOpenHelper(context, name, null, version) {

    companion object {
        private val instances = HashMap<String, DataBaseOpenHelper>()

        /**
         * The bundled file is copied in first when it is absent, so an empty database is never
         * created in its place. A helper whose file was deleted (database recovery) is dropped.
         * tableSqls run only when the file has no schema version yet.
         */
        @Synchronized
        fun getInstance(context: Context, name: String, version: Int, tableSqls: List<String>): DataBaseOpenHelper {
            val file = context.getDatabasePath(name)
            if (!file.exists()) {
                instances.remove(file.path)?.closeConnection()
            }
            val path = DBManager.copyIfAbsent(context, name).path
            var helper = instances[path]
            if (helper == null) {
                helper = DataBaseOpenHelper(context.applicationContext, name, version, tableSqls)
                instances[path] = helper
            }
            return helper
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        tableSqls.forEach { db.execSQL(it) }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun rawQuery(sql: String, args: Array<String>?): Cursor {
        return writableDatabase.rawQuery(sql, args)
    }

    /**
     * SELECT * FROM table followed by clause as given (WHERE, ORDER BY, LIMIT or nothing).
     */
    fun query(table: String, clause: String): Cursor {
        return writableDatabase.rawQuery("SELECT * FROM $table $clause", null)
    }

    fun update(table: String, values: ContentValues, whereClause: String?, whereArgs: Array<String>?): Int {
        return writableDatabase.update(table, values, whereClause, whereArgs)
    }

    fun insert(table: String, values: ContentValues): Long {
        return writableDatabase.insert(table, null, values)
    }

    fun execSQL(sql: String) {
        writableDatabase.execSQL(sql)
    }

    /**
     * The connection is shared with every other user of this file and stays open.
     */
    override fun close() {
    }

    private fun closeConnection() {
        super.close()
    }
}
