/*
 * Keeps one process-wide store of ad objects and ad requests in an ObjectCache, with ads under
 * their unit id and requests under that id prefixed by "request_". put, remove and isCached call
 * release on any object they evict, which ends its resources. When a cached value is an AdChain,
 * isCached, release and getStatus act on the ad inside it. loadRequest prepares a request and
 * swaps it in for any earlier request with the same id, detaching the old listener. remove can
 * keep a loaded ad that is valid and not yet shown, but it always drops the request entry.
 */
package com.ads.config

import android.app.Activity
import android.content.Context
import com.ads.sdk.BuildFlags
import com.ads.config.loader.base.AdLoader
import com.ads.sdk.config.loader.mopub.MoPubNativeLoader
import com.android.absbase.utils.DebugFlags
import com.mopub.mobileads.MoPubView

class AdCacheManager private constructor() {

    private val cache = ObjectCache()

    /**
     * Checking has a side effect: an AdLoader that is no longer valid is removed and released, and
     * false is returned. Any other non-null object, or an AdChain holding one, counts as cached.
     */
    fun isCached(unitId: String?): Boolean {
        if (unitId.isNullOrEmpty()) return false
        if (cache.contains(unitId)) {
            var obj = cache[unitId]
            if (obj is AdChain)
                obj = obj.getAd()
            if (obj == null) return false
            if (obj is AdLoader && !obj.isValid) {
                cache.remove(unitId)
                release(obj)
                return false
            }
            return true
        }
        return false
    }


    /**
     * For uid "abc" the key is "request_abc", so a request never overwrites the ad stored under
     * "abc". A null uid gives "request_null".
     */
    private fun buildRequestKey(uid: String?): String {
        return "request_$uid"
    }

    /**
     * A null request gives "", and a request with an empty id is prepared but not cached.
     * clearListener takes the old request out before put runs, so put finds nothing to release and
     * the old request is only detached.
     */
    fun loadRequest(context: Context?, request: AdRequest?): String? {
        if (request == null) return ""
        request.prepare(context)
        val uid = request.getId()
        if (!uid.isNullOrEmpty()) {
            val key = buildRequestKey(uid)
            clearListener(key)
            put(key, request)
        }
        return uid
    }

    /**
     * 释放此广告所持有的资源
     */
    fun release(cacheObj: Any?) {
        if (cacheObj == null) return
        // The inner ad is read before clear runs, so it is still destroyed after the chain is
        // emptied.
        var ad = cacheObj
        if (ad is AdChain) {
            val inner = ad.getAd()
            ad.clear()
            ad = inner
        }
        // An AdLoader has its view unregistered before destroy. Objects of any other type, such as
        // an AdRequest, are left untouched.
        if (ad is AdLoader) {
            ad.unregisterView()
            ad.destroy()
        } else if (ad is MoPubView) {
            ad.destroy()
        } else if (ad is MoPubNativeLoader.NativeAd) {
            ad.destroy()
        }
    }

    private fun clearListener(uid: String?) {
        if (uid.isNullOrEmpty()) return
        // The removed object is not released. An AdRequest only loses its listener.
        val obj = cache.remove(uid)
        if (obj is AdRequest) {
            obj.setListener(null)
        }
    }

    /**
     * 缓存广告对象
     * @param uid 广告uid
     * @param obj 广告对象，可为AdRequest
     */
    fun put(uid: String?, obj: Any?) {
        if (uid.isNullOrEmpty() || obj == null) return
        // Putting the same instance again does not destroy it. put("a", x) followed by put("a", x)
        // keeps x, while put("a", y) releases x.
        val oldObj: Any? = cache.remove(uid)
        if (oldObj != null && oldObj !== obj) {
            release(oldObj)
        }
        cache.put(uid, obj)
    }

    /**
     * 得到缓存对象
     */
    operator fun get(uid: String?): Any? {
        // Returns the raw entry, which may be an AdChain, an AdRequest or an ad.
        return if (uid.isNullOrEmpty()) null else cache.get(uid)
    }

    fun getAdObject(uid: String?): AdLoader? {
        if (uid.isNullOrEmpty()) return null
        val obj = cache[uid]
        if (obj != null) {
            return if (obj is AdLoader) {
                obj
            } else {
                // A non-AdLoader entry, including an AdChain, throws in debug builds but gives
                // null in release builds.
                if (DebugFlags.isDebuggable() || BuildFlags.isDebug()) {
                    throw RuntimeException("type error:" + obj.javaClass.name)
                }
                null
            }
        }
        return null
    }

    fun isDone(uid: String?): Boolean {
        if (uid.isNullOrEmpty()) return false
        val ad = getAdObject(uid)
        // True only for a cached AdLoader whose state is 4.
        return ad != null && ad.state == 4
    }

    /**
     * 删除广告对象
     */
    fun remove(uid: String?, keepValid: Boolean = true) {
        if (uid.isNullOrEmpty()) return
        var removeImmediately: Boolean
        // With keepValid, an AdLoader that is not shown and still valid stays cached. A shown or
        // invalid loader, or any other object, is released.
        if (keepValid) {
            val obj = cache[uid]
            removeImmediately = if (obj is AdLoader) {
                obj.isShown || !obj.isValid
            } else {
                true
            }
        } else {
            removeImmediately = true
        }
        if (removeImmediately) {
            release(cache.remove(uid))
        }
        // The request entry is always detached, even when the ad itself is kept.
        clearListener(buildRequestKey(uid))
    }

    fun newRequest(unitId: String): AdRequest {
        return AdRequest(unitId)
    }

    companion object {

        /**
         * Created eagerly, so every caller shares this one cache.
         */
        private val instance = AdCacheManager()

        @JvmStatic
        fun getInstance(): AdCacheManager {
            return instance
        }

        fun canShow(activity: Activity): Boolean {
            return AdRequest.getShowChecker().canShow(activity)
        }

        /**
         * buildKey(1, "native", "2", "home") gives "1_native_2_home". Null parts appear as "null".
         */
        fun buildKey(index: Int?, unitType: String?, unitNo: String?, page: String?): String {
            return "$index" + "_" + unitType + "_" + unitNo + "_" + page
        }

        /**
         * 返回状态
         */
        fun getStatus(cacheObj: Any?): Int {
            // A String is treated as a cache key. For example, "abc" returns the state of the
            // AdLoader cached under "abc", and a missing key or a non-loader gives 0.
            if (cacheObj != null) {
                var obj = cacheObj
                if (cacheObj is String) {
                    obj = getInstance().cache[cacheObj]
                }
                if (obj is AdChain) {
                    obj = obj.getAd()
                }
                if (obj != null && (obj is AdLoader)) {
                    return obj.state
                }
            }
            return 0
        }

    }
}
