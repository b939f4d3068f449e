/*
 * Inflates a banner item's layout into a holder that caches child views by id, so each id walks
 * the view tree only on its first use.
 */
package com.galtevik.scanner.banner

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A banner item's views, looked up once by id. */
class BannerViewHolder private constructor(view: View) : RecyclerView.ViewHolder(view) {
    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(id: Int): T = (views.get(id) ?: itemView.findViewById<View>(id).also { views.put(id, it) }) as T

    companion object {
        /**
         * The view is inflated without attaching it, since RecyclerView adds item views itself.
         */
        fun create(context: Context, parent: ViewGroup, layoutId: Int): BannerViewHolder =
            BannerViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
    }
}
