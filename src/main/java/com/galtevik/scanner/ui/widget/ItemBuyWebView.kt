package com.galtevik.scanner.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** The in-app web page's view. */
class ItemBuyWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs)
