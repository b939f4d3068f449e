package com.huawei.agconnect.cloud.database;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

/**
 * Declares object types and opens and closes CloudDBZones on the cloud DB engine.
 */
public final class CloudDBZoneOpener {
    private CloudDBZoneOpener() {
    }

    /**
     * Checks the class as a schema (IllegalArgumentException when it breaks a rule) and gives
     * every zone, open or opened later, a table for it.
     */
    public static void createObjectType(Class<? extends CloudDBZoneObject> clazz) {
        FieldTypeResolver.checkNotNull(clazz, "clazz must not be null.");
        CloudDBZoneObjectSchema schema = CloudDBZoneObjectSchema.build(clazz);
        try {
            NativeCloudDBEngine.addSchema(schema.getSchemaPtr());
        } finally {
            schema.releaseBuffer();
        }
    }

    public static CloudDBZone openCloudDBZone(CloudDBZoneConfig config) throws AGConnectCloudDBException {
        FieldTypeResolver.checkNotNull(config, "config must not be null.");
        CloudDBZone cloudDBZone = new CloudDBZone(config);
        try {
            long handle = NativeCloudDBEngine.openZone(config.generateCloudDBZoneConfig());
            cloudDBZone.attach(handle, NativeCloudDBEngine.getZoneId(handle));
        } finally {
            config.destroy();
        }
        return cloudDBZone;
    }

    /**
     * Afterwards every operation on the zone fails with code 3.
     */
    public static void closeCloudDBZone(CloudDBZone cloudDBZone) {
        FieldTypeResolver.checkNotNull(cloudDBZone, "cloudDBZone must not be null.");
        NativeCloudDBEngine.closeZone(cloudDBZone.getID());
        cloudDBZone.releaseNSResources();
    }
}
