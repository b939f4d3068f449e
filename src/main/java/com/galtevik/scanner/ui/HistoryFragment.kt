/*
 * Builds the history tab in code over a HistoryList that has this fragment as its listener.
 * onResume reloads the list and redraws it, and each change callback posts a full rebuild of the
 * rows. A long press on a record row and the clear button both go to HistoryList.deleteItems.
 */
package com.galtevik.scanner.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.galtevik.scanner.R
import com.galtevik.scanner.function.history.HistoryList
import com.galtevik.scanner.function.history.RecordGroupItem
import com.scan.history.data.HistoryRecord

/**
 * The history tab: the scans grouped by year and day; a long press deletes a scan, the clear button
 * all of them.
 */
class HistoryFragment : BaseFragment(), HistoryList.ChangeListener {
    private lateinit var history: HistoryList
    private var rows: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // history is only set here, so onResume and the click handlers depend on onCreateView
        // having run.
        history = HistoryList(requireActivity()).also { it.listener = this }
        val root = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        root.addView(Button(inflater.context).apply {
            setText(R.string.history_clear)
            // The button passes null rather than a list of records, while a long press passes a
            // one-record list.
            setOnClickListener { history.deleteItems(null) }
        })
        rows = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        root.addView(ScrollView(inflater.context).apply { addView(rows) })
        return root
    }

    override fun onResume() {
        super.onResume()
        history.reload()
        // Redraws after the reload so that the rows match the store as it now is.
        onChanged()
    }

    /** Rebuilds the rows; the store's own reload may call this from a background thread. */
    override fun onChanged() {
        // Before onCreateView there are no rows, so a change that arrives then is ignored.
        val rows = rows ?: return
        // Posting to the row container runs the rebuild on the main thread, whatever thread the
        // change came from.
        rows.post { show(rows) }
    }

    private fun show(rows: LinearLayout) {
        // Each rebuild starts from an empty container, so rows are never doubled.
        rows.removeAllViews()
        val inflater = LayoutInflater.from(rows.context)
        for (item in history.buildItems()) {
            val view = inflater.inflate(item.layoutId, rows, false)
            if (item is RecordGroupItem) {
                for (record in item.data) (view as ViewGroup).addView(recordRow(record))
            } else if (item.data is String && item.data.isNotEmpty()) {
                view.findViewById<TextView>(android.R.id.text1).text = item.data
            }
            rows.addView(view)
        }
    }

    /**
     * Relies on rows being set, which holds because this is only called from show during a
     * rebuild.
     */
    private fun recordRow(record: HistoryRecord) = TextView(rows!!.context).apply {
        text = record.text
        setPadding(0, 12, 0, 12)
        setOnLongClickListener {
            history.deleteItems(listOf(record))
            true
        }
    }
}
