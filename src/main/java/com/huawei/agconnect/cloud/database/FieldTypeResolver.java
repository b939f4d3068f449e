package com.huawei.agconnect.cloud.database;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

import java.util.Arrays;

/**
 * Argument checks and the mapping of Java field types to FieldType.
 */
final class FieldTypeResolver {
    private FieldTypeResolver() {
    }

    static void checkNotNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    static AGConnectCloudDBException newCloudDBException(int code, String message) {
        return new AGConnectCloudDBException(message, code);
    }

    /**
     * Takes a field's getGenericType().toString(), such as "int" or "class java.lang.String";
     * any other type is OBJECT_FIELD_TYPE_INVALID.
     */
    static FieldType resolve(String typeName) {
        for (FieldType fieldType : FieldType.values()) {
            if (Arrays.asList(fieldType.javaTypeNames).contains(typeName)) {
                return fieldType;
            }
        }
        return FieldType.OBJECT_FIELD_TYPE_INVALID;
    }
}
