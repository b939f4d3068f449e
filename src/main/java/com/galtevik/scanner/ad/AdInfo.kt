package com.galtevik.scanner.ad

/** The ad shown in a list's ad row: the unit it comes from. */
class AdInfo(val unitId: String)
