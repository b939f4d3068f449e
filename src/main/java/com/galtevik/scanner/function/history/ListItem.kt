package com.galtevik.scanner.function.history

/** One row of a list: the layout that shows it and the data it shows. */
open class ListItem<T>(val layoutId: Int, val data: T)
