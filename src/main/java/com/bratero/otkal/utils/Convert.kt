// Convert: the JSON helper.
package com.bratero.otkal.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * JSON through Gson. Keys are the field names of the target class.
 */
object Convert {

    private val gson = Gson()

    fun <T> fromJson(json: String, clazz: Class<T>): T {
        return gson.fromJson(json, clazz)
    }

    fun <T> fromJson(json: String, type: Type): T {
        return gson.fromJson(json, type)
    }

    fun <T> fromListJson(json: String, clazz: Class<T>): List<T> {
        return gson.fromJson(json, TypeToken.getParameterized(List::class.java, clazz).type)
    }

    fun toJson(obj: Any): String {
        return gson.toJson(obj)
    }
}
