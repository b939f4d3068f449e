package com.galtevik.scanner.function.history

import com.galtevik.scanner.R
import com.scan.history.data.HistoryRecord

/** The records of one day; selected marks the group chosen for deletion. */
class RecordGroupItem(records: List<HistoryRecord>, val selected: Boolean) :
    ListItem<List<HistoryRecord>>(R.layout.history_list_item_record, records)
