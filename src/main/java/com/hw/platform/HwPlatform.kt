package com.hw.platform

/** The Huawei analytics platform under the name the application registers it by. */
typealias HwPlatform = com.hw.analytics.HWAnalyticsProxy
