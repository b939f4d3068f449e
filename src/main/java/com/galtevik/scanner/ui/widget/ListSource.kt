package com.galtevik.scanner.ui.widget

import com.galtevik.scanner.function.history.ListItem

/** The data behind a list screen: what it shows, how it reloads, its rows, and deletion. */
abstract class ListSource {
    abstract fun getDisplayItems(): List<Any>

    abstract fun reload()

    abstract fun buildItems(): List<ListItem<*>>

    abstract fun deleteItems(items: List<*>?)
}
