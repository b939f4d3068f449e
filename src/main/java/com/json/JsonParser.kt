package com.json

import com.google.gson.Gson
import com.google.gson.JsonParser as GsonTree

/**
 * JSON text to objects with Gson: an array fills items and gives its first element, an object
 * gives the object.
 */
class JsonParser {
    private val gson = Gson()

    fun <T> parse(text: String, type: Class<T>, items: MutableList<T>): T? {
        val tree = GsonTree.parseString(text)
        if (tree.isJsonArray) {
            tree.asJsonArray.forEach { items.add(gson.fromJson(it, type)) }
            return items.firstOrNull()
        }
        return gson.fromJson(tree, type)
    }
}
