/*
 * Drives a RecyclerView carousel that appears endless. It reports Int.MAX_VALUE items and maps
 * each position back onto the image and caption lists with a modulo, so the same few entries
 * repeat. Holders are created from the given layout. Binding loads the image with Glide and sets
 * the caption, but only while the context is an Activity that is still alive.
 */
package com.galtevik.scanner.banner

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galtevik.scanner.R

/**
 * bannerStyle holds Ints for Glide's load, which treats an Int as a resource id, and stringRes
 * holds the captions. The two lists are indexed separately, so their lengths may differ.
 */
class BannerAdapter(private val context: Context, private val layoutId: Int, private val bannerStyle: ArrayList<Int>, private val stringRes: ArrayList<String>) : BaseBannerAdapter<String>() {

    /**
     * The position itself serves as the id, so repeated slots keep distinct ids even when they
     * show the same entry.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return Int.MAX_VALUE// 模拟一个很大的值实现无限轮播
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BannerViewHolder.create(context, parent, layoutId)
    }

    /**
     * 绑定数据
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bannerHolder = holder as? BannerViewHolder
        //绑定数据

        // 仅在 Activity 可用时绑定
        val activity = context as? Activity
        // Binding stops here when the holder is not a BannerViewHolder or the Activity is
        // finishing or destroyed, because Glide.with rejects a destroyed Activity. Example: with
        // three images and two captions, position 4 shows image 1 and caption 0. An empty list
        // makes the modulo throw.
        if (activity == null || bannerHolder == null || activity.isFinishing || activity.isDestroyed) {
            return
        }
        // 使用 Glide 加载图片
        Glide.with(activity).load(bannerStyle[position % bannerStyle.size]).into(bannerHolder.getView<ImageView>(R.id.iv_small_banner))
        // 设置文字
        bannerHolder.getView<TextView>(R.id.tv_small_banner_text).text = stringRes[position % stringRes.size]
    }
}
