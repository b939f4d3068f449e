package com.huawei.agconnect.cloud.database;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the model classes stored in a CloudDBZone. A subclass declares its fields, with the
 * annotations of the annotations package, and a constructor without arguments; its simple name
 * is the object type name.
 */
public abstract class CloudDBZoneObject {
    /**
     * True for objects read from the store; only those can be deleted or verified.
     */
    boolean isFromNaturalStore = false;

    /**
     * Version of the stored row the object was read from; a transaction that verifies the object
     * fails when the row has been written since.
     */
    long naturalbaseVersion = 0;

    protected CloudDBZoneObject() {
    }

    String getObjectTypeName() {
        return getClass().getSimpleName();
    }

    /**
     * Hands the declared fields' values to the engine: all of them for an upsert or a verify
     * (true), the primary key only for a delete (false). A null primary key throws
     * IllegalArgumentException.
     */
    long generateDataMap(boolean withAllFields) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<Field, Object> entry : fieldValues().entrySet()) {
            Field field = entry.getKey();
            boolean isPrimaryKey = FieldAttributes.isPrimaryKey(field);
            if (isPrimaryKey && entry.getValue() == null) {
                throw new IllegalArgumentException("The primary key " + field.getName() + " must not be null.");
            }
            if (withAllFields || isPrimaryKey) {
                values.put(field.getName(), entry.getValue());
            }
        }
        return NativeCloudDBEngine.createDataMap(getClass(), values, naturalbaseVersion);
    }

    /**
     * Bytes of the field values: strings, texts and byte arrays by their length, other values
     * 8 each.
     */
    long getObjectSize() {
        long size = 0;
        for (Object value : fieldValues().values()) {
            if (value instanceof Text) {
                value = ((Text) value).get();
            }
            if (value instanceof String) {
                size += ((String) value).getBytes(StandardCharsets.UTF_8).length;
            } else if (value instanceof byte[]) {
                size += ((byte[]) value).length;
            } else if (value != null) {
                size += 8;
            }
        }
        return size;
    }

    static void releaseNativeObject(long handle) {
        NativeCloudDBEngine.release(handle);
    }

    private Map<Field, Object> fieldValues() {
        Map<Field, Object> values = new LinkedHashMap<>();
        for (Field field : getClass().getDeclaredFields()) {
            field.setAccessible(true);
            try {
                values.put(field, field.get(this));
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Field " + field.getName() + " can not be read.", e);
            }
        }
        return values;
    }
}
