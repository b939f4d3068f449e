/*
 * Backs the history list: reload swaps in the records stored under ScanFragment.HISTORY_NAME, and
 * buildItems turns them into year headers, day headers and per-day group items. deleteItems
 * removes records from memory at once and from RecordStore on a background thread. Headers follow
 * the order of records, with a new header whenever a record's year or day differs from the one
 * before. ChangeListener hears of reloads and deletions.
 */
package com.galtevik.scanner.function.history

import android.app.Activity
import com.android.absbase.utils.ThreadUtils
import com.android.absbase.utils.TimeUtils
import com.galtevik.scanner.R
import com.galtevik.scanner.ui.ScanFragment
import com.galtevik.scanner.ui.widget.ListSource
import com.scan.history.data.HistoryRecord
import com.scan.history.data.RecordStore
import java.text.SimpleDateFormat
import java.util.Locale

class HistoryList(private val activity: Activity) : ListSource() {
    var listener: ChangeListener? = null
    var records: MutableList<HistoryRecord> = ArrayList()
        private set
    /**
     * Maps a "yyyy.MM.dd" key to that day's records; each list is shared with its RecordGroupItem
     * and rebuilt on every buildItems call.
     */
    private val dateRecords = HashMap<String, List<HistoryRecord>>()

    override fun getDisplayItems(): List<Any> {
        // Returns a snapshot copy of the records, not the built header and group items.
        return records.toList()
    }

    override fun reload() {
        var records = RecordStore.load(ScanFragment.HISTORY_NAME)
        // Listeners are told of a change unless the old and new lists hold the same records and
        // are not empty.
        var notifyDataSetChanged = !(records == this.records && records.size != 0)
        this.records = records
        if (notifyDataSetChanged) {
            listener?.onChanged()
        }
    }


    override fun buildItems(): List<ListItem<*>> {
        dateRecords.clear()
        val list = ArrayList<ListItem<*>>()
        var currentYear: String? = null
        var currentDate: String? = null
        records.forEach {
            val yearStr = TimeUtils.format(it.timestamp, SimpleDateFormat("yyyy", Locale.getDefault()))
            val dateStr = TimeUtils.format(it.timestamp, SimpleDateFormat("MM.dd", Locale.getDefault()))
            if (currentYear == null || currentYear != yearStr) {
                currentYear = yearStr
                // 新的一年重新显示日期
                currentDate = null
                list.add(YearItem(yearStr))
            }

            if (currentDate == null || currentDate != dateStr) {
                currentDate = dateStr
                list.add(DayItem(dateStr))
            }

            // 按年份和日期分组
            val groupKey = "$yearStr.$dateStr"
            var recordGroup = dateRecords[groupKey]
            if (recordGroup == null) {
                recordGroup = ArrayList()
                dateRecords[groupKey] = recordGroup
                // The group item gets the list while it is still empty, and records added below
                // land in that same list.
                list.add(RecordGroupItem(recordGroup, false))
            }

            (recordGroup as MutableList).add(it)
        }

        // No records gives only the empty-state row; otherwise a placeholder row closes the list.
        if (list.size == 0) {
            list.add(
                ListItem(
                    R.layout.history_list_item_empty,
                    ""
                )
            )
        } else {
            // 加上占位布局
            list.add(ListItem(R.layout.history_list_item_placeholder, ""))
        }
        return list
    }

    override fun deleteItems(items: List<*>?) {
        // A null list means delete all: memory clears now and storage clears in the background.
        if (items == null) {
            records.clear()
            ThreadUtils.runInBackground({
                RecordStore.clear()
            })
        } else {
            val delete = ArrayList<HistoryRecord>()
            // Only HistoryRecord entries are deleted; header and other items are skipped.
            items.forEach {
                if (it is HistoryRecord) {
                    delete.add(it)
                }
            }
            records.removeAll(delete)
            ThreadUtils.runInBackground({
                delete.forEach {
                    RecordStore.delete(it.id)
                }
                // This reload runs on the background thread, so any onChanged it triggers runs
                // there too.
                reload()
            })
        }
        // Fires right after the in-memory removal, before the background storage work finishes.
        listener?.onChanged()
    }

    interface ChangeListener {
        fun onChanged()
    }
}
