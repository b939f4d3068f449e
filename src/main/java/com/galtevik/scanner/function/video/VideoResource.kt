package com.galtevik.scanner.function.video

/** Where the paywall's videos are: the app's own assets. */
object VideoResource {
    fun getUrl(path: String): String = "file:///android_asset/$path"
}
