package com.galtevik.scanner.compat.preference

import android.content.Context
import android.preference.SwitchPreference
import android.util.AttributeSet

/** The settings' switch row. */
@Suppress("DEPRECATION")
class CustomSwitchPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwitchPreference(context, attrs)
