/*
 * Reads the Index, PrimaryKey, NotNull and DefaultValue annotations of a model field by
 * reflection. The yes/no checks test only whether an annotation is present. getDefaultValue also
 * turns the annotation's text into a value of the field's resolved FieldType and pairs it with
 * that type's native code.
 */
package com.huawei.agconnect.cloud.database;

import com.huawei.agconnect.cloud.database.annotations.DefaultValue;
import com.huawei.agconnect.cloud.database.annotations.Index;
import com.huawei.agconnect.cloud.database.annotations.NotNull;
import com.huawei.agconnect.cloud.database.annotations.PrimaryKey;

import java.lang.reflect.Field;

/**
 * Reads the schema annotations of a CloudDBZoneObject field.
 */
final class FieldAttributes {
    private FieldAttributes() {
    }

    /**
     * Null when the field is in no index, else the comma-separated index names.
     */
    static String getIndexName(Field field) {
        Index index = field.getAnnotation(Index.class);
        return index == null ? null : index.value();
    }

    static boolean isPrimaryKey(Field field) {
        return field.getAnnotation(PrimaryKey.class) != null;
    }

    static boolean isNotNull(Field field) {
        return field.getAnnotation(NotNull.class) != null;
    }

    static boolean hasDefaultValue(Field field) {
        return field.getAnnotation(DefaultValue.class) != null;
    }

    /**
     * The default text read as the field's type; a text that does not parse throws
     * IllegalArgumentException (NumberFormatException).
     */
    static DataValue getDefaultValue(Field field) {
        DefaultValue defaultValue = field.getAnnotation(DefaultValue.class);
        if (defaultValue == null) {
            return null;
        }
        // Resolves from the string form of the generic type, so both int and Integer (class
        // java.lang.Integer) reach the INT case; a type with no match falls to the default branch.
        FieldType fieldType = FieldTypeResolver.resolve(field.getGenericType().toString());
        String text = defaultValue.value();
        Object value;
        switch (fieldType) {
            case OBJECT_FIELD_TYPE_BOOLEAN:
                // parseBoolean never throws: any text other than true, in any letter case, gives
                // false.
                value = Boolean.parseBoolean(text);
                break;
            case OBJECT_FIELD_TYPE_BYTE:
                // Text out of range throws, so "200" fails for a byte field.
                value = Byte.valueOf(text);
                break;
            case OBJECT_FIELD_TYPE_SHORT:
                value = Short.valueOf(text);
                break;
            case OBJECT_FIELD_TYPE_INT:
                value = Integer.valueOf(text);
                break;
            case OBJECT_FIELD_TYPE_LONG:
                value = Long.valueOf(text);
                break;
            case OBJECT_FIELD_TYPE_FLOAT:
                value = Float.valueOf(text);
                break;
            case OBJECT_FIELD_TYPE_DOUBLE:
                value = Double.valueOf(text);
                break;
            default:
                // String, text, date and byte-array fields keep the raw text, and so does an
                // invalid type.
                value = text;
        }
        return new DataValue(fieldType.toNativeType(), value);
    }
}
