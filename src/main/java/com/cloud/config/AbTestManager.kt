package com.cloud.config

import com.android.absbase.utils.Prefs
import java.util.Random

/** The install's A/B test group: each install falls into the test half or not, once, for good. */
class AbTestManager private constructor() {
    val isAbTestEnabled: Boolean
        get() {
            var group = Prefs.get().get(GROUP_KEY, -1)
            if (group < 0) {
                group = Random().nextInt(2)
                Prefs.get().put(GROUP_KEY, group)
            }
            return group == 1
        }

    companion object {
        private const val GROUP_KEY = "ab_test_group"
        private val manager = AbTestManager()

        @JvmStatic
        fun getInstance(): AbTestManager = manager
    }
}
