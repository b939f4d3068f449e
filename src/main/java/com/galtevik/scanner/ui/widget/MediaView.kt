/*
 * Stacks a video surface, an image over it and a title at the bottom, and shows either the image
 * or an asset video on play(). setDefaultImage clears the video path and setAssetDataSource sets
 * it, so whichever of the two was called last decides what play() shows. Each play() with a video
 * releases the previous player and builds a new one that starts itself once prepared. A player is
 * freed only by release() or by the next play().
 */
package com.galtevik.scanner.ui.widget

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.Gravity
import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

/**
 * One onboarding page: an image, or a video from the app's assets, with a title over it. The
 * listener hears when a video has played to its end.
 */
class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val surface = SurfaceView(context)
    private val title = TextView(context).apply { textSize = 20f; gravity = Gravity.CENTER }
    private var player: MediaPlayer? = null
    private var assetPath: String? = null
    private var listener: SimpleListener? = null
    var isLooping = false

    var titleText: String
        get() = title.text.toString()
        set(value) {
            title.text = value
        }

    init {
        // The surface is added first so that the image drawn over it hides it; play() hides the
        // image when a video is set.
        addView(surface, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(title, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    fun setListener(listener: SimpleListener) {
        this.listener = listener
    }

    fun setDefaultImage(resId: Int) {
        assetPath = null
        image.setImageResource(resId)
    }

    fun setAssetDataSource(path: String) {
        assetPath = path
    }

    /** Shows the image, or plays the video when one is set. */
    fun play() {
        val path = assetPath
        image.visibility = if (path == null) VISIBLE else GONE
        if (path == null) return
        release()
        player = MediaPlayer().apply {
            context.assets.openFd(path).use { setDataSource(it.fileDescriptor, it.startOffset, it.length) }
            setDisplay(surface.holder)
            // Copied when the player is built, so a later change to isLooping takes effect only on
            // the next play().
            isLooping = this@MediaView.isLooping
            setOnCompletionListener { listener?.onCompletion(it) }
            setOnPreparedListener { it.start() }
            prepareAsync()
        }
    }

    fun stop() {
        player?.takeIf { it.isPlaying }?.stop()
    }

    fun release() {
        player?.release()
        player = null
    }

    open class SimpleListener {
        open fun onCompletion(mp: MediaPlayer?) {}
    }
}
