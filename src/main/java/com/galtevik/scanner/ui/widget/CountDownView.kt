/*
 * A text view that shows a millisecond count as hours, minutes and seconds and ticks it down once
 * a second through a CountDownTimer. setCountDown stores the value that start() counts from, and
 * onTick writes each new value back, so a stop() followed by start() goes on from where it
 * stopped.
 */
package com.galtevik.scanner.ui.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale

/** Shows the time left as hh:mm:ss, counting down each second once started. */
class CountDownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var remaining = 0L
    private var timer: CountDownTimer? = null

    fun setCountDown(ms: Long) {
        remaining = ms
        show(ms)
    }

    fun start() {
        // Cancels any timer already running, so two timers never write the same field.
        stop()
        timer = object : CountDownTimer(remaining, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                remaining = millisUntilFinished
                show(millisUntilFinished)
            }

            override fun onFinish() {
                remaining = 0
                show(0)
            }
        }.start()
    }

    fun stop() {
        timer?.cancel()
        timer = null
    }

    private fun show(ms: Long) {
        val seconds = ms / 1000
        // Hours do not wrap at a day, so 90,061,000 ms shows 25:01:01.
        text = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }
}
