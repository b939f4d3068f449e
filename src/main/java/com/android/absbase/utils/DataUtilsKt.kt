/*
 * Gathers small stand-alone helpers: date formatting and parsing, URL-style path joining, tolerant
 * int parsing and regex splitting, nested lookup in org.json objects, conversion of JSON trees to
 * Java collections, CRC32 and MD5 checksums, Base64, and AES encryption. getBySiameseKeys splits
 * one string into keys and passes them through getByKeysArray to getByKeys. toMap and toList call
 * each other to convert nested objects and arrays at any depth. optStringArray reads either a JSON
 * array through optArray or a delimited string through splitByRegex.
 */
package com.android.absbase.utils

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.zip.CRC32
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

/**
 * A new SimpleDateFormat is built on each call with the default locale and time zone.
 */
fun Long.formatDate(pattern: String = "yyyy-MM-dd HH:mm:ss"): String {
    val dateFormat = SimpleDateFormat(pattern)
    return dateFormat.format(Date(this))
}

fun joinPath(host: String, path: String): String {
    // All trailing slashes of host and all leading slashes of path are removed, so "a.com//" and
    // "/x" give "a.com/x".
    return "${host.trimEnd('/')}/${path.trimStart('/')}"
}

fun String.parseIntOrDefault(defaultValue: Int): Int {
    return try {
        // Trimming drops every char up to space, control chars included; " 42 " gives 42, while
        // "4.2" or an Int overflow throws and yields defaultValue.
        this.trim { it <= ' ' }.toInt()
    } catch (e: Exception) {
        defaultValue
    }
}

fun String.splitTrimmed(): Array<String> {
    return splitByRegex("\\s*,\\s*")
}

fun String.splitByRegex(split: String): Array<String> {
    // Only trailing empty items are dropped: "a, b,," split by splitTrimmed gives ["a","b"], and
    // an empty string gives an empty array.
    return this.trim { it <= ' ' }.split(split.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
}

/**
 * Basically same as [splitByRegex] except that It does not drop trailing empty element.
 */
fun String.splitAllByRegex(split: String): Array<String> {
    return this.trim { it <= ' ' }.split(split.toRegex()).toTypedArray()
}

fun String.toDate(pattern: String): Date? {
    if (this.isEmpty()) return null
    return try {
        val format = SimpleDateFormat(pattern)
        // The ParsePosition overload returns null instead of throwing on unparsable text, and text
        // after a matching prefix is ignored; the catch covers an invalid pattern.
        format.parse(this, ParsePosition(0))
    } catch (e: Exception) {
        null
    }
}

/**
 * Finds the value at the nested path given by the keys, each key looked up in the object found by the previous one.
 */
fun JSONObject.getByKeys(default: (() -> Any?)?, vararg keys: String): Any? {
    var result: Any? = null
    // Example: keys "a","b" on {"a":{"b":1}} give 1; once a value along the path is missing or not
    // a JSONObject, every later key leaves result null, and then default is invoked. With no keys,
    // default is invoked too.
    keys.forEachIndexed { index, key ->
        when {
            (index > 0) && (result is JSONObject) -> {
                result = (result as JSONObject).opt(key)
            }
            index == 0 -> {
                result = this.opt(key)
            }
            else -> {
                result = null
                return@forEachIndexed
            }
        }
    }
    return result ?: default?.invoke()
}

/**
 * @see [JSONObject.getByKeys]
 */
fun JSONObject.getByKeysArray(keys: Array<String>, default: (() -> Any?)?): Any? {
    return getByKeys(default, *keys)
}

fun JSONObject.getBySiameseKeys(keys: String, separator: String = "/", default: (() -> Any?)? = null): Any? {
    // Kotlin splits on the separator as literal text, not as a regex, so "a/b/c" gives keys a, b,
    // c.
    return getByKeysArray(keys.split(separator).toTypedArray(), default)
}

fun JSONObject.optStringArray(key: String, delimiter: String = "\\s*,\\s*", defaultValue: Array<String>? = null): Array<String>? {
    // An empty JSONArray yields null, not defaultValue, because optArray returns null for it.
    return when (val value: Any? = this.opt(key)) {
        is JSONArray -> value.optArray()?.map { it.toString() }?.toTypedArray()
        is String    -> value.splitByRegex(delimiter)
        else         -> defaultValue
    }
}

/*--------------------Function Extension--------------------*/

fun JSONObject.merge(isReplace: Boolean, vararg jsonObjs: JSONObject) {
    for (jsonObj: JSONObject in jsonObjs) {
        val iterator = jsonObj.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            // Without replace, a key already in this object, or taken from an earlier argument, is
            // kept.
            if (!isReplace && this.has(key)) continue
            try {
                // If put throws, the key is skipped and merging goes on.
                this.put(key, jsonObj.opt(key))
            } catch (e: Exception) {
            }
        }
    }
}

fun JSONObject.toMap(): HashMap<String, Any> {
    val map: HashMap<String, Any> = hashMapOf()
    val keysItr: Iterator<String> = this.keys()
    while (keysItr.hasNext()) {
        val key: String = keysItr.next()
        when (val value: Any = this.opt(key)) {
            is JSONObject -> map[key] = value.toMap()
            is JSONArray  -> map[key] = value.toList()
            else          -> map[key] = value
        }
    }
    return map
}

fun JSONArray.toList(): ArrayList<Any> {
    val list: ArrayList<Any> = arrayListOf()
    for (i: Int in 0 until this.length()) {
        when (val value = this.opt(i)) {
            is JSONArray  -> list.add(value.toList())
            is JSONObject -> list.add(value.toMap())
            else          -> list.add(value)
        }
    }
    return list
}

fun JSONArray.optArray(): Array<Any?>? {
    // An empty array gives null rather than an empty array.
    if (this.length() == 0) return null
    return (0 until this.length()).map { this.opt(it) }.toTypedArray()
}

fun ByteArray.toBase64(): String {
    return Base64.getEncoder().encodeToString(this)
}

fun ByteArray.toMD5Bytes(): ByteArray? {
    try {
        return MessageDigest.getInstance("MD5")
                .apply { this.update(this@toMD5Bytes) }.digest()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}

fun ByteArray.toCrc32Long(): Long {
    val crc32: CRC32 = CRC32()
    crc32.update(this)
    // The checksum is an unsigned 32-bit value held in a Long, from 0 to 4294967295.
    return crc32.value
}

@Throws(Exception::class)
fun ByteArray.toCrc32(): String {
    // The hex string has no leading zeros, so it is 1 to 8 characters long.
    return java.lang.Long.toHexString(toCrc32Long())
}

@Throws(Exception::class)
fun ByteArray.aesEncrypt(key: ByteArray): ByteArray {
    // The key must be 16, 24 or 32 bytes or init throws; ECB encrypts each 16-byte block on its
    // own, and padding makes the output a multiple of 16 bytes.
    val cipher: Cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
    val secretKeySpec: SecretKeySpec = SecretKeySpec(key, "AES")
    cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec)
    return cipher.doFinal(this)
}

@Throws(Exception::class)
fun ByteArray.aesDecrypt(key: ByteArray): ByteArray {
    val cipher: Cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
    val secretKeySpec: SecretKeySpec = SecretKeySpec(key, "AES")
    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec)
    // With a wrong key or altered data, doFinal usually throws on bad padding.
    return cipher.doFinal(this)
}
