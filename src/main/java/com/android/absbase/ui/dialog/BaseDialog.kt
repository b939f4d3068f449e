package com.android.absbase.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle

/** A dialog that builds its views in initView when it is first created. */
open class BaseDialog(context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView(context)
    }

    open fun initView(context: Context) {}
}
