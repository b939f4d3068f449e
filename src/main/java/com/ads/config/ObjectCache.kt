/*
 * Wraps a String-keyed ConcurrentHashMap; get and remove return null for an absent key.
 */
package com.ads.config

import java.util.concurrent.ConcurrentHashMap

class ObjectCache {

    private val store = ConcurrentHashMap<String, Any>()

    operator fun get(key: String) = store[key]
    fun put(key: String, `object`: Any) { store[key] = `object` }
    fun contains(key: String) = store.containsKey(key)
    fun remove(key: String) = store.remove(key)
}
