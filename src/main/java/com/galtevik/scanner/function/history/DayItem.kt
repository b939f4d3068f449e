package com.galtevik.scanner.function.history

import com.galtevik.scanner.R

/** Header entry holding the day text that starts each day's records. */
class DayItem(date: String) : ListItem<String>(R.layout.history_list_item_year, date)
