// DBManager: the question database installer.
package com.bratero.otkal.common

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.bratero.otkal.app.App
import java.io.File

/**
 * Puts the bundled question database for the current configuration (the asset named
 * ConfigManager.dbName) into the app's databases directory. An existing file is never
 * overwritten, because it holds the user's progress.
 */
class DBManager(private val context: Context) {

    companion object {
        /** The app's databases directory. */
        val DB_PATH: String
            get() = App.app.getDatabasePath("x").parent!!

        /**
         * Copies the asset dbName to the databases directory when that file is absent.
         */
        @Synchronized
        fun copyIfAbsent(context: Context, dbName: String): File {
            val file = context.getDatabasePath(dbName)
            if (!file.exists()) {
                file.parentFile?.mkdirs()
                // Written under a temporary name first, so a broken copy is never taken for the
                // database.
                val tmp = File(file.parentFile, "$dbName.tmp")
                context.assets.open(dbName).use { input ->
                    tmp.outputStream().use { output -> input.copyTo(output) }
                }
                tmp.renameTo(file)
            }
            return file
        }
    }

    private var database: SQLiteDatabase? = null

    fun openDatabase(): SQLiteDatabase {
        val file = copyIfAbsent(context, ConfigManager.getInstance().dbName)
        val db = SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READWRITE)
        database = db
        return db
    }

    fun closeDatabase() {
        database?.close()
        database = null
    }
}
