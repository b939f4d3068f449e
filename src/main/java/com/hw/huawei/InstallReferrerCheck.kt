package com.hw.huawei

import com.android.absbase.helper.log.ErrorLogger
import com.hw.installreferrer.HuaweiInstallReferrer

/**
 * Debug check: throws if no Huawei install referrer tracker has been created.
 */
internal object InstallReferrerCheck : Runnable {
    override fun run() {
        ErrorLogger.i(HuaweiAppHelper.TAG, "check InstallReferrer")
        // Zero means FACTORY.create() has not run in this process yet, so a debug build fails
        // loudly.
        if (HuaweiInstallReferrer.getCounter() == 0) {
            throw RuntimeException("HW InstallReferrer No access!!!")
        }
    }
}
