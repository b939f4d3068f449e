/*
 * Loads one text payload for a subclass from a local cache file, bundled fallbacks, or an HTTP
 * GET, and hands each result to onDataLoaded. Most of the work runs on a private HandlerThread.
 * configure sets the sources and queues a refresh message; refresh reads the local copy once, then
 * load decides whether a request message is needed. A request message runs fetchWithRetry, which
 * downloads the data, rewrites the cache file and schedules the next fetch after cacheExpiry. The
 * cache file holds an 8-byte save time followed by the payload bytes, and lastSaveTime mirrors
 * that header to judge expiry.
 */
package com.online.config

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import android.util.Base64
import com.android.absbase.AppContext
import com.android.absbase.helper.log.ErrorLogger
import com.android.absbase.utils.DebugFlags
import com.android.absbase.utils.NetworkUtils
import com.milevio.StatisticsReporter
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

abstract class DataRequester : Handler.Callback {
  private var handlerThread: HandlerThread? = null
  private var handler: Handler? = null

  private var rawResId = 0
  private var lastLoadTime: Long = 0

  /**
   * Time of the last cache write, or the header read from the cache file; while it is 0, load
   * treats the cache as expired.
   */
  private var lastSaveTime: Long = 0
  /**
   * Freshness window in ms, replaced by configure; the default is 2 * 3600 * 1000 = 7,200,000 ms.
   */
  private var cacheExpiry: Long = 2 * 3600 * 1000L

  private var assetPath: String? = ""
  private var filePath: String? = ""
  protected var url: String? = ""
    private set
  private var localFileName: String? = ""

  // 日志专用
  private var dataDescription: String? = "data"

  /**
   * Starts a new thread when none exists or the old one has died, discarding the old handler's
   * queued messages. It then binds a handler with this class as its callback.
   */
  @Synchronized
  private fun checkThread() {
    if (handlerThread == null || !handlerThread!!.isAlive) {
      if (handler != null) {
        handler!!.removeCallbacksAndMessages(null)
        handler = null
      }
      handlerThread = HandlerThread("datareqThread")
      handlerThread!!.start()
    }
    if (handler == null) {
      handler = Handler(handlerThread!!.looper, this)
    }
  }

  /**
   * Returning false lets the Handler continue to its own handleMessage after this callback.
   */
  override fun handleMessage(msg: Message): Boolean {
    if (msg.what == HANDLER_MSG_WHAT_REQUEST) {
      val url = msg.obj as? String
      val retryCount = msg.arg1
      if (!url.isNullOrEmpty()) fetchWithRetry(url, retryCount)
    } else if (msg.what == HANDLER_MSG_WHAT_REFRESH) {
      refresh()
    }
    return false
  }

  private var enabled = true // 配置开关
  /**
   * Sets all sources at once and, through deriveLocalFileName, always queues a refresh, so calling
   * it starts loading.
   */
  fun configure(
      dataDescription: String,
      rawResId: Int,
      url: String?,
      cacheExpiry: Long,
      localSaveFileName: String
  ) {
    this.dataDescription = dataDescription
    this.rawResId = rawResId
    this.url = url
    this.cacheExpiry = cacheExpiry
    this.localFileName = localSaveFileName
    deriveLocalFileName()
  }

  // 为本地存储生成专用的文件名
  private fun deriveLocalFileName() {
    // Base64 with URL_SAFE and NO_WRAP keeps the name free of '/' and line breaks, so it works as
    // a single file name under filesDir.
    if (!url.isNullOrEmpty() && TextUtils.isEmpty(localFileName)) {
      try {
        localFileName = Base64.encodeToString(url!!.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
      } catch (e: Exception) {
        // ignore
      }
    }
    requestRefresh()
  }

  protected fun requestRefresh() {
    checkThread()
    // At most one refresh message is queued at a time; repeated calls before it runs are dropped.
    if (handler?.hasMessages(HANDLER_MSG_WHAT_REFRESH) == true) return
    handler?.sendEmptyMessage(HANDLER_MSG_WHAT_REFRESH)
  }

  private fun loadIfEmpty() {
    checkThread()
    // The condition reduces to having no raw id, asset, file path or url; only then is the
    // subclass asked, and its answer is not used.
    if (rawResId <= 0 && TextUtils.isEmpty(assetPath) &&
        TextUtils.isEmpty(filePath) && TextUtils.isEmpty(url) &&
        (TextUtils.isEmpty(url) || TextUtils.isEmpty(localFileName))) {
      shouldRefresh()
    }
  }

  /**
   * Runs on the handler thread. The local read repeats only until a stream has once been opened;
   * after that, load with onlyNet false fetches only when the cache has expired.
   */
  private fun refresh() {
    loadIfEmpty()
    // 第一次加载线程还没来得及执行，这里提前读取下
    if (lastLoadTime == 0L) loadFromLocal()

    // 直接加载，load将决定是否应该刷新
    load(url, 3, false)
  }

  /**
   * Deleting the file first makes the following loadFromLocal fall through to the file path, asset
   * or raw resource, so any default data gets delivered.
   */
  fun clearLocalCache() {
    try {
      val context = AppContext.getContext()
      val file = File(context.filesDir, localFileName)
      if (file.exists()) file.delete()
      loadFromLocal()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  private fun sendLoadMessage(url: String, retryCount: Int, delay: Long) {
    checkThread()
    // The retry count travels in arg1 and the URL in obj, as handleMessage expects.
    handler?.apply { sendMessageDelayed(obtainMessage(HANDLER_MSG_WHAT_REQUEST, retryCount, 0, url), delay) }
  }

  @Synchronized
  private fun fetchWithRetry(url: String, retryCount: Int) {
    // With retryCount 3, failures resend with 2 and then 1, each after 10 minutes. At 1 the check
    // 1 - 1 > 0 fails, so a third failure falls through with null content, which saveToLocal
    // ignores, and the cycle restarts after cacheExpiry.
    var content = fetchRemote(url)
    if (content == null && retryCount - 1 > 0) // 最多尝試買3次, 間隔時間10分鐘
    {
      sendLoadMessage(url, retryCount - 1, (10 * 60 * 1000).toLong())
      return
    }
    // When content is non-empty, saving also passes it to onDataLoaded.
    saveToLocal(content, true) // 確保local file被更新

    // When disabled, no further fetch is scheduled, so periodic updates stop after this one.
    if (!enabled) return

    // 根据过期时间发送requestWebContent
    sendLoadMessage(url, 3, cacheExpiry)
  }

  /**
   * 从内存缓存, 或local file_store获取/从web_server获取
   *
   * @param onlyNet 是否直接从网络端读取
   */
  @Synchronized
  fun load(url: String?, retryCount: Int, onlyNet: Boolean) {
    if (url.isNullOrEmpty()) return
    // onlyNet drops pending request messages for this url and fetches immediately. Otherwise a
    // fetch is sent only when the cache is older than cacheExpiry and no request is queued. E.g.
    // with an 8-hour window and a save 9 hours ago it fetches now, and lastSaveTime 0 always
    // counts as expired.
    if (onlyNet) {
      if (handler!=null && handler!!.hasMessages(HANDLER_MSG_WHAT_REQUEST)) {
        handler?.removeMessages(HANDLER_MSG_WHAT_REQUEST, url)
      }
      sendLoadMessage(url, retryCount, 0)
    } else if (System.currentTimeMillis() - lastSaveTime > cacheExpiry) {
      // not onlyNet mode

      // 缓存过期
      if (handler?.hasMessages(HANDLER_MSG_WHAT_REQUEST) == true) return  // 本地缓存过时，但仍然可以继续使用
      if (System.currentTimeMillis() - lastSaveTime > cacheExpiry) {
        sendLoadMessage(url, retryCount, 0)
      }
    }
  }

  /**
   * Enabling queues a refresh; disabling only stops the rescheduling in fetchWithRetry and leaves
   * queued messages in place.
   */
  fun setEnabled(enabled: Boolean) {
    this.enabled = enabled
    if (enabled) {
      requestRefresh()
    }
  }

  // 从本地加载缓存
  private fun loadFromLocal() {
    // Sources are tried in order: cache file in filesDir, filePath, assetPath, rawResId. Only the
    // cache file has the timestamp header, so isDefault marks the others and skips readLong.
    val context = AppContext.getContext()
    var stream: InputStream? = null
    var inputData: DataInputStream? = null
    var data: String? = null
    var isDefault = false
    var exception: Exception? = null
    try {
      var file: File? = null
      if (!TextUtils.isEmpty(localFileName)) file = File(context.filesDir, localFileName)
      if (file != null && file.exists()) { // 首先检查网络本地存储
        stream = FileInputStream(file)
        StatisticsReporter.instance.logEventWithSubtype("fun", "reqdata", "readfile", "local")
      } else { // 其次尝试运行资源
        if (!TextUtils.isEmpty(filePath)) { // 从文件读取
          stream = FileInputStream(File(filePath))
        } else if (!TextUtils.isEmpty(assetPath)) { // 从assets读取
          stream = AppContext.getContext().assets.open(assetPath)
        } else if (rawResId != 0) { // 从raw读取
          stream = AppContext.getContext().resources.openRawResource(rawResId)
        } else {
          StatisticsReporter.instance.logEventWithSubtype("fun", "reqdata", "error_$dataDescription", "locall_null:" + this.javaClass.name)
          return
        }
        isDefault = true
        StatisticsReporter.instance.logEventWithSubtype("fun", "reqdata", "readfile", "default")
      }
      if (stream != null) {
        inputData = DataInputStream(stream)
        // Stamped as soon as a stream opens, even if reading then fails, which stops refresh from
        // repeating the local read.
        lastLoadTime = System.currentTimeMillis()
        if (!isDefault) {
          lastSaveTime = inputData.readLong()
        }
        val outputData = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var length = 0
        while (true) {
          // DataInputStream reads the 8-byte header straight from stream, so reading stream here
          // continues with the payload bytes. toString then decodes them with the platform default
          // charset.
          length = stream.read(buffer)
          if (length > 0) {
            outputData.write(buffer, 0, length)
          } else {
            break
          }
        }
        data = outputData.toString()
        outputData.close()
      }
    } catch (e: Exception) {
      exception = e
    } finally {
      // A failing cache file is deleted and loading restarts from the bundled sources; a failing
      // bundled source is only logged.
      exception?.let {
        it.printStackTrace()
        StatisticsReporter.instance.logEventWithSubtype("fun", "reqdata", "error_" + dataDescription, "locall_read:" + it.message)
        // local invalid
        if (!isDefault) clearLocalCache()
      }
      try {
        if (stream != null) stream.close()
      } catch (e: IOException) {
        e.printStackTrace()
      }
      try {
        if (inputData != null) inputData.close()
      } catch (e: IOException) {
        e.printStackTrace()
      }
    }
    if (!data.isNullOrEmpty()) {
      onDataLoaded(data, isDefault)
    }
  }

  @Synchronized
  private fun saveToLocal(data: String?, enableCallBack: Boolean) {
    // Nothing is written for empty data or when no file name is set.
    if (data.isNullOrEmpty() || TextUtils.isEmpty(localFileName)) return
    val context = AppContext.getContext()
    val file = File(context.filesDir, localFileName)
    var stream: DataOutputStream? = null
    try {
      stream = DataOutputStream(FileOutputStream(file))
      // The header time is taken before writing, so lastSaveTime advances even if writing the
      // bytes then fails.
      lastSaveTime = System.currentTimeMillis()
      stream.writeLong(lastSaveTime)
      val bytes = data.toByteArray()
      stream.write(bytes, 0, bytes.size)
    } catch (e: Exception) {
      e.printStackTrace()
      StatisticsReporter.instance.logEventWithSubtype("fun", "reqdata", "error_$dataDescription", "save_local:" + e.message)
    } finally {
      try {
        stream?.close()
      } catch (e1: IOException) {
        e1.printStackTrace()
      }
    }
    // The callback runs whether or not the write succeeded.
    if (enableCallBack && !data.isNullOrEmpty()) {
      onDataLoaded(data, false)
    }
  }

  private fun fetchRemote(url: String?): String? {
    var data: String? = null
    var urlConnection: HttpURLConnection? = null
    // With no network this returns null at once, which fetchWithRetry counts as a failed attempt.
    if (!NetworkUtils.isNetworkAvailable()) return null
    try {
      if (DebugFlags.isDebuggable()) {
        ErrorLogger.log("reqdata", "request: $url (${this.javaClass.name})")
      }
      urlConnection = URL(url).openConnection() as HttpURLConnection
      urlConnection.setConnectTimeout(30 * 1000)
      urlConnection.setReadTimeout(30 * 1000)
      urlConnection.setRequestMethod("GET")
      // For error statuses HttpURLConnection throws here, landing in the catch; other non-200
      // codes leave data null.
      val inputStream = urlConnection.inputStream
      if (urlConnection.responseCode == 200) {
        val output = ByteArrayOutputStream()
        val buf = ByteArray(1024)
        var len = 0
        while (true) {
          len = inputStream.read(buf)
          if (len != -1) {
            output.write(buf, 0, len)
          } else {
            break
          }
        }
        data = output.toString()
        output.close()
      }
      inputStream.close()
      StatisticsReporter.instance.logEventWithSubtype("fun", "reqdata", "state_$dataDescription", true.toString())
    } catch (e: Throwable) {
      e.printStackTrace()
      data = null
      StatisticsReporter.instance.logEventWithSubtype("fun", "reqdata", "state_$dataDescription", "false", "error_$dataDescription", e.toString())
    } finally {
      urlConnection?.apply { disconnect() }
    }
    return data
  }

  /**
   * 没有配置任何数据源时调用
   */
  protected abstract fun shouldRefresh(): Boolean

  /**
   * 数据回调
   */
  protected abstract fun onDataLoaded(data: String, isDefault: Boolean)

  companion object {
    private val TAG = DataRequester::class.java.name
    // Message codes: 1 carries a fetch, 2 a refresh.
    private const val HANDLER_MSG_WHAT_REQUEST = 1
    private const val HANDLER_MSG_WHAT_REFRESH = 2
  }
}
