package com.huawei.agconnect.cloud.database;

/**
 * A long string field (FieldType OBJECT_FIELD_TYPE_TEXT).
 */
public final class Text {
    private final String value;

    public Text(String value) {
        this.value = value;
    }

    public String get() {
        return value;
    }
}
