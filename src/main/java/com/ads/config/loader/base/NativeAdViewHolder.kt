/*
 * Wraps a root ad ViewGroup and holds nullable, mutable slots for a native ad's parts: text views,
 * images, containers, a rating bar and the advertiser name. Callers fill only the slots their
 * layout has, and registerView receives the holder along with the parent view.
 */
package com.ads.config.loader.base

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.android.absbase.ui.view.RatingBar

abstract class NativeAdViewHolder(val adView:ViewGroup) {
	var advertiserView: View? = null
	var bodyView: View? = null
	var clickableContainer : ViewGroup? = null
	var callToActionContainer: ViewGroup? = null
	var clickContainer:ViewGroup? = null
	var storeView:View? = null
	var iconContainer: ViewGroup? = null
	var iconImageView:ImageView? = null
	var priceView: View? = null
	var headlineText:TextView? = null
	var bodyText:TextView? = null
	var mediaView: View? = null
	var adChoicesView: View? = null
	var adChoicesContainer: ViewGroup? = null
	var starRatingView: View? = null
	var mediaContainer: ViewGroup? = null
	var mainImageView: ImageView? = null
	var privacyView: View? = null
	var advertiserName:String? = null
	var ratingBar: RatingBar? = null
}
