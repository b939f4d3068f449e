package com.android.absbase.ui

import androidx.appcompat.app.AppCompatActivity

/** The base library's activity: an AppCompatActivity, so its screens need an AppCompat theme. */
open class BaseActivity : AppCompatActivity()
