/*
 * Base class for loading one ad unit: load checks the switches and the unit id, starts a timeout
 * timer, then on the main thread calls requestAd and the subclass's doLoad. Subclasses report
 * results through onAdLoaded, onError, onShow, onClick, onRewarded and onClose. These update the
 * shared state code, send statistics through reportSource or reportError, and forward to the
 * AdStateListener. A timer thread and the caller's thread both touch timeoutTimer, so cancelTimer
 * is synchronized. Once state is 7, a late load or error result releases the loader instead.
 */
package com.ads.config.loader.base

import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.ads.config.BuildFlags
import com.ads.config.AdLoadListener
import com.oblara.core.attribution.AppSettings
import com.android.absbase.helper.log.ErrorLogger
import com.android.absbase.helper.log.Logger
import com.android.absbase.utils.DebugFlags
import com.android.absbase.utils.WorkTask
import com.android.absbase.utils.thread.MainHandler
import com.milevio.StatisticsReporter
import java.util.Timer
import java.util.TimerTask

abstract class AdLoader(options: AdOptions? = null) : AdFactory {

    companion object {
        protected val TAG: String = AdLoader::class.java.name
    }

    private var options: AdOptions? = options
    /**
     * Fixed at construction: on for debuggable builds or when BuildFlags enables it, and it gates
     * all Logger output here.
     */
    private var debug: Boolean = DebugFlags.isDebuggable() || BuildFlags.isEnabled()
    /**
     * Ensures a click is reported at most once per loaded ad; onAdLoaded and release reset it.
     */
    private var clicked: Boolean = false

    protected var listener: AdStateListener? = null
        private set

    val typeName: String
        get() = adType.toString()

    open var unitId: String? = null
        protected set

    protected var loadedObject: Any? = null
        private set

    // 1 loading, 2 failed, 3 loaded, 4 shown, 5 clicked, 6 closed or released, 7 timed out
    var state: Int = 0
        private set

    var isShown: Boolean = false
        private set

    /**
     * Set by onAdLoaded and read by isValid; release puts it back to 0.
     */
    private var loadTime: Long = 0L
    private var timeoutTimer: Timer? = null
    /**
     * Milliseconds before a load counts as timed out, read when load starts; zero or negative
     * schedules no timer.
     */
    var timeout: Long = 30000L

    open fun canRegister(parentView: ViewGroup): Boolean = false

    protected val isDebug: Boolean
        get() = debug

    private val isSwitchOn: Boolean
        get() = AdSwitchChecker.isTypeOn(adType)

    protected val isSwitchEnabled: Boolean
        get() = true

    override val adType: Int
        get() = 0

    var placement: String? = null
    var adPosition: String? = null

    /**
     * True only while an object is held and fewer than 2,700,000 ms have passed since onAdLoaded;
     * e.g. checked 2,760,000 ms after loading, it returns false.
     */
    open val isValid: Boolean
        get() {
            if (loadedObject == null) {
                if (debug) {
                    Logger.d(TAG, "$typeName<$placement> invalid: object is null")
                }
                return false
            }
            // loaded ads expire after 45 minutes
            val isValid = System.currentTimeMillis() - loadTime < 45 * 60 * 1000L
            if (debug) {
                Logger.d(TAG, "$typeName<$placement> valid status: $isValid")
            }
            return isValid
        }

    /**
     * Runs inline when already on the main looper, so callers on the main thread get synchronous
     * behaviour; otherwise the runnable is posted through MainHandler.
     */
    protected fun runOnMainThread(runnable: Runnable) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run()
        } else {
            MainHandler.post(runnable)
        }
    }

    override fun load(unitId: String) {
        // These checks run before state changes, so if an earlier load timed out (state 7),
        // onError releases the loader instead of reporting the error.
        if (!isSwitchEnabled) {
            onError("switch off")
            return
        }

        if (!isSwitchOn) {
            onError("config switch off")
            return
        }

        if (TextUtils.isEmpty(unitId)) {
            onError("unit id is null")
            return
        }

        // State becomes 1 only after every check passes.
        state = 1
        this.unitId = unitId

        if (debug) {
            Logger.d(TAG, "$typeName<$placement> load " + " " + (this.unitId ?: "null"))
        }

        // Schedule timeout task safely
        try {
            // The timer of an earlier load ends here, so it cannot time this one out.
            cancelTimer()
            if (timeout > 0) {
                timeoutTimer = Timer()
                // The task fires once on the Timer's own thread, hands onTimeout to
                // WorkTask.execute, then cancels the Timer so its thread ends.
                timeoutTimer?.schedule(object : TimerTask() {
                    override fun run() {
                        WorkTask.execute(object : WorkTask(1) {
                            override fun run() {
                                onTimeout()
                            }
                        })
                        cancelTimer()
                    }
                }, timeout)
            }
        } catch (t: Throwable) {
            ErrorLogger.log(t)
        }

        // requestAd runs first, so the request is counted and the listener is reset before the
        // subclass starts; an exception from either becomes onError with the exception's text.
        runOnMainThread {
            try {
                requestAd()
                doLoad()
            } catch (e: Exception) {
                onError(e.toString())
                if (isDebug) {
                    Logger.e(TAG, "load error: " + e.toString())
                }
            }
        }
    }

    /**
     * Shared by destroy and by late results after a timeout; it leaves the loader in state 6 with
     * no listener, unit id or object.
     */
    private fun release() {
        loadedObject?.let { obj ->
            runOnMainThread {
                try {
                    destroyObject(obj)
                } catch (e: Exception) {
                    if (isDebug) {
                        Logger.e(TAG, "destory error: " + e.toString())
                    }
                }
            }
        }

        listener = null
        unitId = null
        loadedObject = null
        state = 6
        isShown = false
        clicked = false
        loadTime = 0L
        cancelTimer()
    }

    open fun destroy() {
        if (debug) {
            Logger.d(TAG, "$typeName<$placement> destroy " + " " + unitId)
        }
        release()
    }

    /**
     * Synchronized because both the Timer thread and load or result callbacks call it.
     */
    @Synchronized
    private fun cancelTimer() {
        timeoutTimer?.cancel()
        timeoutTimer = null
    }

    fun setListener(listener: AdStateListener) {
        this.listener = listener
    }

    fun setCallback(l: AdLoadListener?) {
        // Replaces any listener set earlier with an adapter that forwards to l; when l is null,
        // every event is dropped.
        listener = object : AdStateListener {
            override fun onRewarded(type: String, amount: Int) {
                l?.onStatusChanged(type, amount)
            }

            override fun onReset() {
                l?.onReset()
            }

            override fun onClose() {
                l?.onLoaded(this@AdLoader)
            }

            override fun onLoaded(model: AdLoader) {
                l?.onClicked(this@AdLoader)
            }

            override fun onError(msg: String) {
                l?.onError(msg)
            }

            override fun onShow() {
                l?.onImpression(this@AdLoader)
            }

            override fun onClick() {
                l?.onShown(this@AdLoader)
            }
        }
    }

    protected abstract fun destroyObject(loadedObject: Any?)

    /**
     * Counts a "request" for the current unitId and tells the listener to reset before doLoad
     * starts.
     */
    protected fun requestAd() {
        if (debug) {
            Logger.d(TAG, "$typeName<$placement> request $unitId")
        }
        reportSource(unitId, "request")
        listener?.onReset()
    }

    protected abstract fun doLoad()

    protected open fun onAdLoaded(loadedObject: Any) {
        // A result arriving after a timeout is not reported as a fill, and the listener is not
        // told about it.
        if (state == 7) {
            release()
            return
        }

        cancelTimer()
        isShown = false
        clicked = false
        loadTime = System.currentTimeMillis()

        if (debug) {
            Logger.d(TAG, "$typeName<$placement> loaded " + loadedObject.javaClass.name + "   " + unitId)
        }

        reportSource(unitId, "fill")
        // State and object are set before the listener runs, so the listener sees state 3 and
        // isValid true.
        state = 3
        this.loadedObject = loadedObject
        listener?.onLoaded(this)
    }

    protected fun onError(errorMsg: String) {
        // After a timeout, later errors are swallowed by release, so the listener only sees the
        // single "timeout" error.
        if (state == 7) {
            release()
            return
        }

        cancelTimer()

        if (debug) {
            Logger.d(TAG, "$typeName<$placement> error [$errorMsg] $unitId")
        }

        reportError(unitId, errorMsg)
        state = 2
        listener?.onError(errorMsg)
    }

    protected fun onTimeout() {
        // onError runs while state is not yet 7, so the timeout is reported once as "timeout".
        // Only after that does state become 7.
        cancelTimer()
        onError("timeout")
        state = 7
    }

    /**
     * Reports "click", plus "expired" when isValid is false, e.g. a click 50 minutes after
     * loading; clicked is set only after the listener returns.
     */
    protected fun onClick() {
        if (clicked) {
            if (debug) {
                Logger.d(TAG, "$typeName<$placement> has been clicked " + " " + unitId)
            }
            return
        } else {
            if (debug) {
                Logger.d(TAG, "$typeName<$placement> clicked " + " " + unitId)
            }
        }
        reportSource(unitId, "click")
        if (!isValid) {
            reportSource(unitId, "expired")
        }
        state = 5
        listener?.onClick()
        clicked = true
    }

    @Synchronized
    protected fun onShow() {
        // Synchronized with isShown, so a repeated show call for the same ad is logged and
        // ignored.
        if (isShown) {
            if (debug) {
                Logger.d(TAG, "$typeName<$placement> has been show " + " " + unitId)
            }
            return
        } else {
            if (debug) {
                Logger.d(TAG, "$typeName<$placement> show " + " " + unitId)
            }
        }
        reportSource(unitId, "show")
        state = 4
        listener?.onShow()
        isShown = true
    }

    /**
     * Unlike clicks and shows, rewards are not deduplicated, so each call reports and notifies.
     */
    protected fun onRewarded(type: String, amount: Int) {
        if (debug) {
            Logger.d(TAG, "$typeName<$placement> rewarded " + " " + unitId)
        }
        reportSource(unitId, "rewarded")
        listener?.onRewarded(type, amount)
    }

    protected fun onClose() {
        if (debug) {
            Logger.d(TAG, "$typeName<$placement> close " + " " + unitId)
        }
        // Closing only sets the state and notifies the listener; the loaded object is kept until
        // destroy.
        state = 6
        listener?.onClose()
    }

    open fun registerView(parentView: View, view: View?, clickableViews: List<View>?, adViewHolder: NativeAdViewHolder?) {
        if (debug) {
            Logger.d(TAG, "$typeName<$placement> registerView " + " " + unitId)
        }
    }

    open fun unregisterView() {
        if (debug) {
            Logger.d(TAG, "$typeName<$placement> unregisterView " + " " + unitId)
        }
    }

    open fun onUserClick() {
        if (debug) {
            Logger.d(TAG, "$typeName<$placement> userClickAction " + " " + unitId)
        }
    }

    /**
     * With typeName "3", adUnitId "abc" and action "click", uid is "3_[abc]_click" and source is
     * "3_click"; a null id gives "3_[null]_click".
     */
    fun reportSource(adUnitId: String?, action: String) {
        val adType = typeName
        StatisticsReporter.log("ad", "source",
            "usertype" , AppSettings.get().userType.toString(),
            "buyuser"  , AppSettings.get().buyUser ?: "unknown",
            "uid"      , adType + "_[" + adUnitId + "]_" + action,
            "source"   , adType + "_" + action
        )
    }

    fun reportError(adUnitId: String?, error: String) {
        val adType = typeName
        // An empty message is logged as "error_null", so a type-3 loader logs "3_error_null"; a
        // timeout logs "3_timeout".
        val err = if (TextUtils.isEmpty(error)) "error_null" else error
        StatisticsReporter.log("ad", "source",
            "usertype"  , AppSettings.get().userType.toString(),
            "buyuser"   , AppSettings.get().buyUser ?: "unknown",
            "error"     , adType + "_" + err
        )
    }
}
