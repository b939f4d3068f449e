package com.galtevik.scanner.banner

import androidx.recyclerview.widget.RecyclerView

/** The base of the paywall's banner strip adapters (T: the kind of item each shows). */
abstract class BaseBannerAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>()
