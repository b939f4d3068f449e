package com.huawei.agconnect.cloud.database;

/**
 * Type of a field of a CloudDBZoneObject. getValue() and toNativeType() give the same code, which
 * the query checks compare and the engine stores; the JSON query conditions carry the name.
 */
public enum FieldType {
    OBJECT_FIELD_TYPE_INVALID(0),
    OBJECT_FIELD_TYPE_BOOLEAN(1, "boolean", "class java.lang.Boolean"),
    OBJECT_FIELD_TYPE_BYTE(2, "byte", "class java.lang.Byte"),
    OBJECT_FIELD_TYPE_SHORT(3, "short", "class java.lang.Short"),
    OBJECT_FIELD_TYPE_INT(4, "int", "class java.lang.Integer"),
    OBJECT_FIELD_TYPE_LONG(5, "long", "class java.lang.Long"),
    OBJECT_FIELD_TYPE_FLOAT(6, "float", "class java.lang.Float"),
    OBJECT_FIELD_TYPE_DOUBLE(7, "double", "class java.lang.Double"),
    OBJECT_FIELD_TYPE_STRING(8, "class java.lang.String"),
    OBJECT_FIELD_TYPE_TEXT(9, "class com.huawei.agconnect.cloud.database.Text"),
    OBJECT_FIELD_TYPE_DATE(10, "class java.util.Date"),
    OBJECT_FIELD_TYPE_BYTE_ARRAY(11, "class [B");

    private final int value;

    /**
     * The Type.toString() forms of the Java field types that map to this type.
     */
    final String[] javaTypeNames;

    FieldType(int value, String... javaTypeNames) {
        this.value = value;
        this.javaTypeNames = javaTypeNames;
    }

    public int getValue() {
        return value;
    }

    int toNativeType() {
        return value;
    }
}
