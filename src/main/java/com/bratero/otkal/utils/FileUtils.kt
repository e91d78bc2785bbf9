// FileUtils: the file helper.
package com.bratero.otkal.utils

import android.content.ContentValues
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.bratero.otkal.app.App
import java.io.File
import java.io.FileOutputStream

object FileUtils {

    /**
     * Saves the picture as a JPEG in the public Pictures collection. Returns false for a null
     * bitmap or a failed write.
     */
    fun saveBitmap(bitmap: Bitmap?): Boolean {
        if (bitmap == null) return false
        // The name comes from the current millisecond, so two saves in the same millisecond would
        // get the same name.
        val name = "IMG_${System.currentTimeMillis()}.jpg"
        return try {
            // From Android 10, the image goes through MediaStore with a relative path; earlier
            // versions write the file directly and then ask the media scanner to index it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, name)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
                val resolver = App.app.contentResolver
                // A null Uri means no row was created, so the save reports false.
                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
                // The result is the Boolean from compress, and a null output stream gives false.
                resolver.openOutputStream(uri)?.use {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                } ?: false
            } else {
                @Suppress("DEPRECATION")
                val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                // The result of mkdirs is not checked; if the folder is missing, FileOutputStream
                // throws and the catch below returns false.
                if (!dir.exists()) dir.mkdirs()
                val file = File(dir, name)
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                // The scan runs asynchronously with no callback, so true is returned before the
                // image is indexed.
                MediaScannerConnection.scanFile(App.app, arrayOf(file.absolutePath), arrayOf("image/jpeg"), null)
                true
            }
        } catch (e: Exception) {
            // Any exception, such as a missing storage permission, turns into false.
            e.printStackTrace()
            false
        }
    }

    /**
     * Deletes the files directly inside dir; a missing dir is left alone.
     */
    fun deleteFilesByDirectory(dir: File) {
        if (dir.exists() && dir.isDirectory) {
            // listFiles returns null on an I/O error, in which case nothing is deleted; subfolders
            // are kept, and the results of delete are not checked.
            dir.listFiles()?.forEach {
                if (it.isFile) it.delete()
            }
        }
    }
}
