package com.galtevik.scanner.ui

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galtevik.scanner.R
import com.scan.history.data.RecordStore

/**
 * The scan tab. The camera is the device's; a code scanned by another app and handed over in the
 * start intent ("SCAN_RESULT") is kept in the scan history.
 */
class ScanFragment : BaseFragment(), IntentHandler {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            setText(R.string.scan_hint)
        }
    }

    override fun handleIntent(intent: Intent) {
        val text = intent.getStringExtra(EXTRA_RESULT) ?: return
        RecordStore.add(HISTORY_NAME, System.currentTimeMillis(), text)
    }

    companion object {
        const val EXTRA_RESULT = "SCAN_RESULT"
        const val HISTORY_NAME = "VisenzeScan"
    }
}
