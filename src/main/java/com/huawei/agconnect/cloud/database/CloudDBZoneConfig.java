/*
 * Holds the settings for one zone: a validated name, sync and access modes, persistence, an
 * encryption key pair and a capacity. The public constructor validates the name and sets defaults:
 * persistence on, empty keys and 104,857,600 capacity. The setters apply their own rules only at
 * the time they are called. CloudDBZone reads the sync mode and persistence flag to decide which
 * operations it permits. generateCloudDBZoneConfig hands this object to NativeCloudDBEngine for a
 * native handle, which destroy frees.
 */
package com.huawei.agconnect.cloud.database;

import android.util.Log;

import java.util.regex.Pattern;

public class CloudDBZoneConfig {
    private static final String TAG = "CloudDBZoneConfig";
    /**
     * One letter followed by up to 19 letters or digits, so 1 to 20 characters; "Zone1" matches,
     * but "1Zone" and "my_zone" do not.
     */
    private static final Pattern NATURAL_STORE_NAME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9]{0,19}$");
    private static final int CLOUDDBZONE_NAME_MAX_LENGTH = 20;

    /**
     * 100 * 1024 * 1024 = 104,857,600; also the fallback when setCapacity gets an out-of-range
     * value.
     */
    private static final long CLOUDDBZONE_SIZE_DEFAULT = 100 * 1024 * 1024; // Default capacity is 100M
    private static final long CLOUDDBZONE_SIZE_MIN = 1024 * 1024; // Minimum capacity is 1M
    /**
     * The only value below the minimum that setCapacity keeps.
     */
    private static final long CLOUDDBZONE_SIZE_UNLIMITED = -1; // unlimited capacity

    private static final String EMPTY_STRING = "";
    private static final int KEY_MAX_LENGTH = 128;

    private static final long INVALID_ADDRESS = 0;

    private String cloudDBZoneName;

    private CloudDBZoneSyncProperty syncProperty;

    /**
     * Zero until generateCloudDBZoneConfig runs, and zero again after destroy.
     */
    private long nativeHandle = INVALID_ADDRESS;

    private CloudDBZoneAccessProperty accessProperty;

    private boolean isPersistenceEnabled;

    private String dbEncryptedKey;

    private String dbEncryptedReKey;

    private long nsCapacity;

    public CloudDBZoneConfig(String cloudDBZoneNameSource,
            CloudDBZoneSyncProperty syncPropertySource, CloudDBZoneAccessProperty accessPropertySource) {
        FieldTypeResolver.checkNotNull(cloudDBZoneNameSource, "cloudDBZoneNameSource must not be null.");
        FieldTypeResolver.checkNotNull(syncPropertySource, "syncPropertySource must not be null.");
        FieldTypeResolver.checkNotNull(accessPropertySource, "accessPropertySource must not be null.");
        checkInput(cloudDBZoneNameSource);

        this.cloudDBZoneName = cloudDBZoneNameSource;
        this.syncProperty = syncPropertySource;
        this.accessProperty = accessPropertySource;

        this.isPersistenceEnabled = true;
        this.dbEncryptedKey = EMPTY_STRING;
        this.dbEncryptedReKey = EMPTY_STRING;
        this.nsCapacity = CLOUDDBZONE_SIZE_DEFAULT;
    }

    /**
     * Empty and over-20 names are rejected before the pattern runs. Both branches throw the same
     * IllegalArgumentException.
     */
    private void checkInput(String cloudDBZoneNameSource) {
        if (FieldTypeResolver.isEmpty(cloudDBZoneNameSource)
            || cloudDBZoneNameSource.length() > CLOUDDBZONE_NAME_MAX_LENGTH) {
            Log.e(TAG, "checkInput: cloudDBZone name is invalid");
            throw new IllegalArgumentException("CloudDBZone name is invalid.");
        } else if (!isCloudDBZoneNameValid(cloudDBZoneNameSource)) {
            Log.e(TAG, "checkInput: cloudDBZone name is invalid");
            throw new IllegalArgumentException("CloudDBZone name is invalid.");
        }
    }

    /**
     * Maps integer codes through the enum valueOf methods, so an unknown code leaves that property
     * null. It skips name validation and the defaults, which leaves persistence false, keys null
     * and capacity 0.
     */
    private CloudDBZoneConfig(String cloudDBZoneNameSource, int syncPropertySource, int accessPropertySource) {
        this.cloudDBZoneName = cloudDBZoneNameSource;
        this.syncProperty = CloudDBZoneSyncProperty.valueOf(syncPropertySource);
        this.accessProperty = CloudDBZoneAccessProperty.valueOf(accessPropertySource);
    }

    private boolean isCloudDBZoneNameValid(String cloudDBZoneNameSource) {
        return NATURAL_STORE_NAME.matcher(cloudDBZoneNameSource).matches();
    }

    int getSyncPropertyValue() {
        return syncProperty.getValue();
    }

    int getAccessPropertyValue() {
        return accessProperty.getValue();
    }

    public String getCloudDBZoneName() {
        return cloudDBZoneName;
    }

    public CloudDBZoneSyncProperty getSyncProperty() {
        return syncProperty;
    }

    public CloudDBZoneAccessProperty getAccessProperty() {
        return accessProperty;
    }

    public boolean getPersistenceEnabled() {
        return isPersistenceEnabled;
    }

    public long getCapacity() {
        return nsCapacity;
    }

    /**
     * Only the key decides this; the rekey is ignored.
     */
    public boolean isEncrypted() {
        if (FieldTypeResolver.isEmpty(dbEncryptedKey)) {
            return false;
        } else {
            return true;
        }
    }

    public void setPersistenceEnabled(boolean isPersistenceEnabledSource) {
        this.isPersistenceEnabled = isPersistenceEnabledSource;
    }

    /**
     * An empty key with an empty rekey changes nothing and keeps any earlier key, while an empty
     * key with a non-empty rekey throws. With a key present, a null rekey is stored as empty. Each
     * string may be at most 128 characters, so a 129-character key throws before anything is
     * stored.
     */
    public void setEncryptedKey(String optionKey, String optionReKey) {
        if (FieldTypeResolver.isEmpty(optionKey)) {
            if(!FieldTypeResolver.isEmpty(optionReKey)) {
                throw new IllegalArgumentException("Invalid parameters: key is null, but rekey is not null.");
            }
            return;
        }
        if(optionReKey == null) {
            optionReKey = EMPTY_STRING;
        }
        if(optionKey.length() > KEY_MAX_LENGTH || optionReKey.length() > KEY_MAX_LENGTH) {
            throw new IllegalArgumentException("Invalid parameters: length of key or rekey exceed range of " + KEY_MAX_LENGTH + ".");
        }

        this.dbEncryptedKey = optionKey;
        this.dbEncryptedReKey = optionReKey;
    }

    /**
     * Allowed only while persistence is on at the time of this call. Values below 1,048,576 other
     * than -1 fall back to the default instead of throwing: 500,000 stores 104,857,600, while
     * 2,000,000 and -1 are kept.
     */
    public void setCapacity(long naturalStoreSizeSource) {
        if (!isPersistenceEnabled) {
            throw new IllegalArgumentException("Not support setCapacity with persistence disabled.");
        }

        if (naturalStoreSizeSource < CLOUDDBZONE_SIZE_MIN && naturalStoreSizeSource != CLOUDDBZONE_SIZE_UNLIMITED) {
            Log.w(TAG, "setCapacity: Capacity out of range");
            this.nsCapacity = CLOUDDBZONE_SIZE_DEFAULT;
        } else {
            this.nsCapacity = naturalStoreSizeSource;
        }
    }

    public enum CloudDBZoneSyncProperty {
        CLOUDDBZONE_LOCAL_ONLY(1),

        CLOUDDBZONE_CLOUD_CACHE(2);

        private final int value;

        CloudDBZoneSyncProperty(int value) {
            this.value = value;
        }

        /**
         * Reverse lookup from the integer code; any code other than 1 or 2 returns null instead of
         * throwing.
         */
        static CloudDBZoneSyncProperty valueOf(int value) {
            switch (value) {
                case 1:
                    return CLOUDDBZONE_LOCAL_ONLY;
                case 2:
                    return CLOUDDBZONE_CLOUD_CACHE;
                default:
                    return null;
            }
        }

        int getValue() {
            return value;
        }
    }

    public enum CloudDBZoneAccessProperty {
        CLOUDDBZONE_PUBLIC(1);

        private final int value;

        CloudDBZoneAccessProperty(int value) {
            this.value = value;
        }

        /**
         * Only code 1 maps to a value; every other code returns null.
         */
        static CloudDBZoneAccessProperty valueOf(int value) {
            switch (value) {
                case 1:
                    return CLOUDDBZONE_PUBLIC;
                default:
                    return null;
            }
        }

        int getValue() {
            return value;
        }
    }

    // Generate the naturalStore native handle.
    long generateCloudDBZoneConfig() {
        nativeHandle = nativeCreateNSConfig(this);
        return nativeHandle;
    }

    /**
     * Frees the native handle only when one is set and then resets it to zero, so a second call
     * does nothing.
     */
    void destroy() {
        if (nativeHandle != INVALID_ADDRESS) {
            nativeDestroy(nativeHandle);
        }
        nativeHandle = INVALID_ADDRESS;
    }

    private long nativeCreateNSConfig(CloudDBZoneConfig cloudDBZoneConfig) { return NativeCloudDBEngine.put(cloudDBZoneConfig); }

    private void nativeDestroy(long nativeHandle) { NativeCloudDBEngine.release(nativeHandle); }

}
