/*
 * A list entry that shows a year string in history_list_item_year.
 */
package com.galtevik.scanner.function.history

import com.galtevik.scanner.R

class YearItem(year: String) : ListItem<String>(R.layout.history_list_item_year, year)
