package com.scan.history.data

/** One scan: its id in the store, when it was made, and the text of the code. */
data class HistoryRecord(val id: Long, val timestamp: Long, val text: String)
