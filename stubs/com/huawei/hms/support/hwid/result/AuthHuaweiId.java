/*
 * Stand-in for HMS account's AuthHuaweiId (com.huawei.hms:hwid, not served): a signed-in account.
 * The local account of the stand-in sign-in has an id, a name, an email and an avatar; the rest
 * of what the real account carries is empty.
 */
package com.huawei.hms.support.hwid.result;

import android.accounts.Account;
import android.net.Uri;
import java.util.Collections;
import java.util.Set;

public class AuthHuaweiId {
    private final String openId;
    private final String displayName;
    private final String email;
    private final String avatarUriString;

    public AuthHuaweiId(String openId, String displayName, String email, String avatarUriString) {
        this.openId = openId;
        this.displayName = displayName;
        this.email = email;
        this.avatarUriString = avatarUriString;
    }

    public String getOpenId() { return openId; }

    /**
     * Gives the open ID, unlike HMS Account Kit, where the union ID is its own value, shared by
     * one developer's apps, while the open ID differs for each app.
     */
    public String getUnionId() { return openId; }

    public String getUid() { return openId; }

    public String getDisplayName() { return displayName; }

    public String getEmail() { return email; }

    public String getAvatarUriString() { return avatarUriString; }

    public Uri getAvatarUri() { return avatarUriString == null ? null : Uri.parse(avatarUriString); }

    public Account getHuaweiAccount() { return email == null ? null : new Account(email, "com.huawei.hwid"); }

    public String getAccessToken() { return null; }

    public String getIdToken() { return null; }

    public String getAuthorizationCode() { return null; }

    public String getFamilyName() { return null; }

    public String getGivenName() { return null; }

    public String getServiceCountryCode() { return null; }

    public String getCountryCode() { return null; }

    /** -1: not given. */
    public int getGender() { return -1; }

    public int getStatus() { return 0; }

    public long getExpirationTimeSecs() { return 0; }

    public boolean isExpired() { return false; }

    public Set<String> getAuthorizedScopes() { return Collections.emptySet(); }

    public Set<String> getExtensionScopes() { return Collections.emptySet(); }

    public Set<String> getRequestedScopes() { return Collections.emptySet(); }

    public int describeContents() { return 0; }
}
