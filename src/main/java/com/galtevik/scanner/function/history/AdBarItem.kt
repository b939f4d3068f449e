/*
 * A list entry that shows an AdInfo with the ad_item_bar layout.
 */
package com.galtevik.scanner.function.history

import com.galtevik.scanner.R
import com.galtevik.scanner.ad.AdInfo

class AdBarItem(ad: AdInfo) : ListItem<AdInfo>(R.layout.ad_item_bar, ad)
