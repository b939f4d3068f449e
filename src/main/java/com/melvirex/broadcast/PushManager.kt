/*
 * Routes push messages from registered proxies to the rest of the app. Registering a proxy gives
 * it the application context and a HandlerAdapter listener, which passes each incoming PushMessage
 * to dispatch. dispatch sends "update" messages to NotificationHelper and sends every other typed
 * message as an in-process local broadcast, with one action per type. PushMessage wraps a Bundle
 * of trimmed string pairs and parses ints, booleans and int lists from it. Enabled proxies are
 * also collected in a ProxyGroup, which can forward one listener to all its members.
 */
package com.melvirex.broadcast

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.absbase.AppContext
import com.android.absbase.utils.DebugFlags
import com.melvirex.update.NotificationHelper

object PushManager {

    private val pushAction = "broadcast_action_push_message"
    /**
     * The group's forced flag follows the debuggable build flag.
     */
    private val proxyGroup = ProxyGroup(DebugFlags.isDebuggable())
    /**
     * Keyed by proxy name and kept in registration order. A later proxy with the same name
     * replaces the earlier map entry.
     */
    private val proxies: MutableMap<String, PushProxy> = linkedMapOf()

    /**
     * Register a new push proxy
     */
    @JvmStatic
    fun register(context: Context, proxy: PushProxy): PushManager {
        val appContext = context.applicationContext
        proxy.initialize(appContext)
        // The adapter forwards each message the proxy reports into dispatch.
        proxy.attachListener(HandlerAdapter())

        proxies[proxy.getProxyName()] = proxy

        //register proxy to ProxyGroup
        if (proxy.options.isEnabled) {
            proxyGroup.addProxy(proxy)
        }

        // Returning the object lets register calls be chained.
        return this
    }

    /**
     * For example, type "chat" becomes "broadcast_action_push_message_type_chat". Receivers must
     * register for exactly this action to get that type.
     */
    private fun actionForType(type: String): String = "${pushAction}_type_$type"

    fun send(type: String, msg: PushManager.PushMessage) {

        val localBroadcastMng = LocalBroadcastManager.getInstance(AppContext.getContext())

        // The message's Bundle becomes the intent extras, and LocalBroadcastManager delivers it
        // only inside this process.
        localBroadcastMng.sendBroadcast(Intent(actionForType(type)).apply {
            putExtras(msg.bundle)
        })
    }

    /**
     * Returns 1 when the message was delivered, 0 when it has no type.
     */
    fun dispatch(msg: PushManager.PushMessage): Int {

        // getType yields "" when the key is missing, so the isEmpty check covers both a missing
        // and an empty type.
        val type = msg.getType()

        if (TextUtils.isEmpty(type)) {
            return 0
        } else {
            when {
                // Update messages skip the broadcast: process runs first, then show uses the
                // application context.
                TextUtils.equals(type, PushMessage.UpdateKeys.VALUES.updateKey) -> { // update package
                    NotificationHelper.process(msg)
                    NotificationHelper.instance.show(AppContext.getContext())
                }
                else -> send(type, msg)
            }
            return 1
        }
    }

    class ProxyGroup(forced: Boolean) :
            PushProxy(ProxyOptions(forced)) {

        private val members: MutableList<PushProxy> = ArrayList()

        fun addProxy(proxy: PushProxy) {
            // contains compares with equals, so registering the same proxy twice adds it only
            // once.
            if (!members.contains(proxy)) {
                members.add(proxy)
            }
        }

        override fun getProxyName(): String {
            return ProxyGroup::class.java.name
        }

        override fun attachListener(listener: MessageHandler) {
            // Only members present at call time receive the listener; proxies added afterwards do
            // not.
            members.forEach { it.attachListener(listener) }
        }
    }

    class PushMessage {
        /**
         * All values are stored as strings, and the typed getters below parse them on read.
         */
        val bundle: Bundle = Bundle()

        fun getType(): String {
            return getString(MessageKeys.COMMON.typeKey, "")
        }

        fun getTitle(): String {
            return getString(MessageKeys.COMMON.titleKey, "")
        }

        fun getBody(): String {
            return getString(MessageKeys.COMMON.bodyKey, "")
        }

        fun getStyle(): String {
            return getString(MessageKeys.COMMON.styleKey, "")
        }

        fun getString(key: String, defaultVersion: String): String {
            return bundle.getString(key, defaultVersion)
        }

        fun put(key: String, value: String): PushMessage {
            // Both sides are trimmed, so put(" type ", "chat ") is stored as "type" -> "chat".
            bundle.putString(key.trim(), value.trim())
            return this
        }

        fun putAll(keyAndValues: Map<String, String>): PushMessage {
            for ((key, value) in keyAndValues) {
                put(key, value)
            }

            return this
        }

        /**
         * Arguments alternate key, value; putPairs("type", "chat", "title", "Hi") stores two
         * entries. The count must be even, or reading i + 1 for the last key goes past the array.
         */
        fun putPairs(vararg keyAndValus: String): PushMessage {
            var i = 0
            while (i < keyAndValus.size) {
                val key = keyAndValus[i]
                val value = keyAndValus[i + 1]
                put(key, value)

                i += 2
            }

            return this
        }


        fun getInt(key: String, defaultValue: Int): Int {

            // A missing key reads as "", which parseInt turns into defaultValue.
            getString(key, "").let {

                return parseInt(it, defaultValue)
            }
        }

        fun getBoolean(key: String, defaultValue: Boolean): Boolean {

            getString(key, "").let {

                return parseBoolean(it, defaultValue)
            }
        }

        fun getIntList(key: String, defaultValue: List<Int>): List<Int> {

            getString(key, "").let {

                // "1, x ,3" splits into ["1", "x", "3"] and returns [1, 3]; bad entries are
                // skipped. A non-empty value with no valid numbers returns an empty list, not
                // defaultValue.
                if (TextUtils.isEmpty(it).not()) {

                    val strings = splitValues(it)
                    return ArrayList<Int>().apply {
                        strings.forEach {
                            try {
                                add(it.toInt())
                            } catch (ignored: Exception) {

                            }
                        }
                    }
                } else {
                    return defaultValue
                }
            }
        }

        interface MessageKeys {
            object CommonKeys {
                val titleKey = "title"
                val bodyKey = "body"
                val styleKey = "style"
                val typeKey = "type"
                val msgIdKey = "msgid"
                val silentKey = "silent"

                val trueValue = "true"
                val falseValue = "false"
            }

            companion object {
                @JvmField
                val COMMON = CommonKeys
            }
        }

        interface UpdateKeys : MessageKeys {
            object UpdateKeyValues {
                val updateKey = "update"
                val forciblyKey = "forcibly"
                val packageNameKey = "packagename"
                val urlKey = "url"
                val versionKey = "version"
                val freqKey = "freq"
                val okTextKey = "oktext"
                val cancelTextKey = "canceltext"
                val sceneKey = "scene"
                val showIntervalKey = "showinterval"
            }

            companion object {
                @JvmField
                val VALUES = UpdateKeyValues
            }
        }

        companion object FACTORY {
            fun create(): PushMessage {
                return PushMessage()
            }

            private val destMsgKey = "dst_msg"

            protected fun splitValues(valueStr: String): Array<String> {
                // Commas and the spaces around them separate items. Trailing empty items are
                // dropped, so "1,2," gives ["1", "2"], but ",1" keeps a leading "".
                return valueStr.trim().split("\\s*,\\s*".toRegex())
                        .dropLastWhile { it.isEmpty() }
                        .toTypedArray()
            }

            fun parseBoolean(value: String, defaultValue: Boolean): Boolean {

                if (TextUtils.isEmpty(value).not()) {

                    val boolCode = value.trim()

                    // Matching is case-sensitive: "true", "1" and "t" are true, "false", "0" and
                    // "f" are false, and anything else such as "TRUE" gives defaultValue.
                    if (TextUtils.equals(boolCode, MessageKeys.COMMON.trueValue)
                            || boolCode == "1" || boolCode == "t") {
                        return true
                    } else if (TextUtils.equals(boolCode, MessageKeys.COMMON.falseValue)
                            || boolCode == "0" || boolCode == "f") {
                        return false
                    } else {
                        return defaultValue
                    }
                } else {
                    return defaultValue
                }
            }

            fun parseInt(value: String, defaultValue: Int): Int {

                if (TextUtils.isEmpty(value).not()) {
                    try {
                        // " 42 " parses to 42. Text that is not a number, or is out of Int range,
                        // throws and falls through to defaultValue.
                        return value.trim().toInt()
                    } catch (ignored: Exception) {
                    }
                }

                return defaultValue
            }
        }
    }

    abstract class PushProxy(val options: ProxyOptions) {

        open fun initialize(context: Context) {
            //do nothing.
        }

        /**
         * The returned name is the key register stores the proxy under.
         */
        abstract fun getProxyName(): String

        open fun attachListener(listener: MessageHandler) {
            //do nothing.
        }

        /**
         * isForced is fixed when the object is built, while label and isEnabled can change later;
         * isEnabled starts false.
         */
        open class ProxyOptions(forced: Boolean) {

            constructor() : this(false)

            val isForced: Boolean

            var label: String? = null
            var isEnabled: Boolean = false

            init {
                this.isForced = forced
            }
        }
    }


    private class HandlerAdapter : MessageHandler {
        /**
         * Returns dispatch's result: 1 when delivered, 0 when the message has no type.
         */
        override fun handle(msg: PushMessage): Int {
            return dispatch(msg)
        }
    }

    interface MessageHandler {
        fun handle(msg: PushMessage): Int
    }
}
