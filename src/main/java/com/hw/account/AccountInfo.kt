/*
 * Holds the profile of a signed-in Huawei ID. Instances are built only through fromHuaweiId, and
 * every property except idToken can be set only from inside the class.
 */
package com.hw.account

import com.huawei.hms.support.hwid.result.AuthHuaweiId

class AccountInfo {
    var accessToken: String? = null
        private set
    /**
     * idToken is the only property with a public setter, and fromHuaweiId never assigns it, so it
     * stays null unless a caller sets it.
     */
    var idToken: String? = null
    var openId: String? = null
        private set
    var email: String? = null
        private set
    var displayName: String? = null
        private set
    var avatarUri: String? = null
        private set
    var gender: Int? = null
        private set

    companion object FACTORY {
        /**
         * Copies display name, email, gender and avatar URI from the SDK result, and fills
         * accessToken and openId with empty strings instead of reading them from huaweiId.
         */
        fun fromHuaweiId(huaweiId: AuthHuaweiId): AccountInfo {
            val displayName = huaweiId.displayName
            val email = huaweiId.email
            val gender = huaweiId.gender
            val avatarUriStr = huaweiId.avatarUriString

            val result = AccountInfo()
            result.accessToken = ""
            result.email = email
            result.openId = ""
            result.displayName = displayName
            result.avatarUri = avatarUriStr
            result.gender = gender
            return result
        }
    }
}
