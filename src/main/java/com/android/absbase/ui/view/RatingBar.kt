package com.android.absbase.ui.view

import android.content.Context
import android.util.AttributeSet

/** The base library's rating bar of native ad layouts. */
open class RatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : android.widget.RatingBar(context, attrs)
