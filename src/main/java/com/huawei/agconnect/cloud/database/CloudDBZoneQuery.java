package com.huawei.agconnect.cloud.database;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;

/**
 * CloudDB query acts as a bridge that joins a CloudDB enumerated type with a set of data operations.
 * These data operations include:
 * Matching the specified parameters one by one to retain only elements that can satisfy the restriction criteria.
 * Sorting the results in ascending or descending order for the specified column.
 * Reserving a number of results pointed to by similar array indexes in the original results.
 *
 * @param <T> This type refers to the data model class in the CloudDB zone.
 */
public class CloudDBZoneQuery<T extends CloudDBZoneObject> {
    /**
     * Log tag used only by the field-validity checks, which log an error before throwing
     * IllegalArgumentException.
     */
    private static final String TAG = "CloudDBZoneQuery";

    /**
     * Sentinel meaning that no offset was given. limit(int, int) rejects negative offsets, so -1
     * never matches a real offset. When addLimitCondition sees this value, it leaves the "offset"
     * key out of the JSON limit entry.
     */
    private static final int INVALID_OFFSET = -1;

    /**
     * Guards only the generation of the native fetch request and the temporary swap of target
     * fields in getAverageFetchRequest. The builder methods that append conditions take no lock,
     * so build a query instance fully before sharing it.
     */
    private final Object lock = new Object();

    /**
     * Every condition, sort and limit is recorded twice: as SQL text plus selection arguments in
     * mFetchRequest, and as a JSON entry in this array. Builder methods only append entries, so the
     * array keeps the order in which the builder methods were called.
     */
    private JSONArray queryConditions;

    private Class<T> mClazz;

    /**
     * Records whether " order by " has already been written. The first sort call writes it, and
     * later sort calls add a comma instead.
     */
    private boolean isSorted = false;

    private FetchRequest<T> mFetchRequest;

    /**
     * Query policy that tells where a query searches data from.
     * POLICY_QUERY_FROM_LOCAL_ONLY searches the local database only.
     * POLICY_QUERY_FROM_CLOUD_ONLY searches the cloud database only.
     * POLICY_QUERY_FROM_CLOUD_PRIOR prefers the cloud database.
     */
    public enum CloudDBZoneQueryPolicy {
        /**
         * The integer codes are given explicitly, so getIndex keeps returning 1, 2 and 3 even if
         * the constants are reordered. Change a code only together with whatever reads the index.
         */
        POLICY_QUERY_FROM_LOCAL_ONLY(1),
        POLICY_QUERY_FROM_CLOUD_ONLY(2),
        POLICY_QUERY_FROM_CLOUD_PRIOR(3);

        private int sourceIndex;

        CloudDBZoneQueryPolicy(int index) {
            sourceIndex = index;
        }

        public int getIndex() {
            return sourceIndex;
        }
    }

    /**
     * Both constructors are private, so instances are created only through where().
     */
    private CloudDBZoneQuery() {
    }

    /**
     * Each query gets its own empty condition array, so conditions are never shared between
     * instances.
     */
    private CloudDBZoneQuery(FetchRequest<T> fetchRequest, Class<T> clazz) {
        mFetchRequest = fetchRequest;
        mClazz = clazz;
        queryConditions = new JSONArray();
    }

    /**
     * Encapsulate the CloudDBZoneQuery for the specified CloudDBZoneObject type.
     *
     * @param clazz Type of Java object corresponding to a CloudDB zone field.
     * @param <T> This type refers to the data model class in the CloudDB zone.
     * @return CloudDBZoneQuery Object
     * @throws IllegalArgumentException The error will be caused by a null input.
     */
    public static <T extends CloudDBZoneObject> CloudDBZoneQuery<T> where(Class<T> clazz) {
        // Rejects a null class before getSimpleName is called on it.
        FieldTypeResolver.checkNotNull(clazz, "entityClass must not be null.");
        // The request is named by the simple class name, without the package. Two model classes
        // with the same simple name in different packages therefore produce the same name here.
        FetchRequest<T> fetchRequest = new FetchRequest<>(clazz.getSimpleName(), clazz);
        return new CloudDBZoneQuery<>(fetchRequest, clazz);
    }

    /**
     * Looks the name up among the fields declared on mClazz itself. getDeclaredField ignores
     * inherited fields, so a field defined only in a superclass is rejected, and the name must
     * match the Java field name exactly, including case. Every builder method splices fieldName
     * into the SQL text as given, so this lookup is what ties each column name in the SQL to a
     * declared field.
     */
    private Field checkFieldValidity(String fieldName) {
        FieldTypeResolver.checkNotNull(fieldName, "fieldName must not be null.");
        Field field;
        try {
            field = mClazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "checkFieldValidity: The field name is null or does not exist.");
            throw new IllegalArgumentException("The field name is null or does not exist.");
        }
        return field;
    }

    /**
     * Requires an exact FieldType match, compared by getValue(), so Java overload choice matters.
     * equalTo("count", 5) picks the int overload and is rejected for a long field, while
     * equalTo("count", 5L) is accepted.
     */
    private void checkFieldValidity(String fieldName, FieldType fieldType) {
        Field field = checkFieldValidity(fieldName);
        // The type is resolved from the field's declared generic type, not from the value passed
        // in, so the model class decides which overloads are allowed.
        FieldType resolvedFieldType = FieldTypeResolver.resolve(field.getGenericType().toString());
        if (resolvedFieldType.getValue() != fieldType.getValue()) {
            throw new IllegalArgumentException("The field type mismatches the value type.");
        }
    }

    /**
     * Accepts only SHORT, INT, LONG, FLOAT and DOUBLE fields. Byte, boolean, string, text and date
     * fields are rejected for averaging.
     */
    private void checkNumericFieldTypeValidity(String fieldName) {
        Field field = checkFieldValidity(fieldName);
        FieldType resolvedFieldType = FieldTypeResolver.resolve(field.getGenericType().toString());
        boolean isNumericFieldType = (resolvedFieldType == FieldType.OBJECT_FIELD_TYPE_SHORT
                || resolvedFieldType == FieldType.OBJECT_FIELD_TYPE_INT
                || resolvedFieldType == FieldType.OBJECT_FIELD_TYPE_LONG
                || resolvedFieldType == FieldType.OBJECT_FIELD_TYPE_FLOAT
                || resolvedFieldType == FieldType.OBJECT_FIELD_TYPE_DOUBLE);
        if (!isNumericFieldType) {
            Log.e(TAG, "checkNumericFieldTypeValidity: The field type mismatches the numeric type.");
            throw new IllegalArgumentException("The field type mismatches the numeric type.");
        }
    }

    /**
     * Shared by all equalTo overloads. Every condition is joined with " AND ", so each call can
     * only narrow the result; there is no OR. Example: equalTo("age", 30) followed by
     * equalTo("name", "x") appends " AND age = ?  AND name = ? " with the arguments 30 and "x" in
     * that order.
     */
    private CloudDBZoneQuery<T> fieldEqualTo(String sql) {
        StringBuilder eq = mFetchRequest.getSqlRequest();
        eq.append(" AND ").append(sql).append(" = ? ");
        mFetchRequest.setSqlRequest(eq);
        return this;
    }

    /**
     * Build a query for any field that contains a boolean value equal to the one input.
     *
     * @param fieldName Any field that contains a boolean value.
     * @param value A query condition that matches a boolean value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, boolean value) {
        // The type check runs first, so a rejected call leaves neither a selection argument nor a
        // JSON entry behind.
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BOOLEAN);
        // Each "?" in the SQL is bound to selection arguments by position. Add exactly one
        // argument per placeholder, in the same order the placeholders are appended across all
        // calls.
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "EqualTo", FieldType.OBJECT_FIELD_TYPE_BOOLEAN, value);
        return fieldEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a byte value equal to the one input.
     *
     * @param fieldName Any field that contains a byte value.
     * @param value A query condition that matches a byte value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, byte value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BYTE);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "EqualTo", FieldType.OBJECT_FIELD_TYPE_BYTE, value);
        // Byte fields support equality and ordering comparisons but are not accepted by
        // getAverageFetchRequest.
        return fieldEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a short value equal to the one input.
     *
     * @param fieldName Any field that contains a short value.
     * @param value A query condition that matches a short value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, short value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_SHORT);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "EqualTo", FieldType.OBJECT_FIELD_TYPE_SHORT, value);
        return fieldEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains an int value equal to the one input.
     *
     * @param fieldName Any field that contains an int value.
     * @param value A query condition that matches a int value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, int value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_INT);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "EqualTo", FieldType.OBJECT_FIELD_TYPE_INT, value);
        return fieldEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a long value equal to the one input.
     *
     * @param fieldName Any field that contains a long value.
     * @param value A query condition that matches a long value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, long value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_LONG);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "EqualTo", FieldType.OBJECT_FIELD_TYPE_LONG, value);
        return fieldEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a double value equal to the one input.
     *
     * @param fieldName Any field that contains a double value.
     * @param value A query condition that matches a double value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, double value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DOUBLE);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "EqualTo", FieldType.OBJECT_FIELD_TYPE_DOUBLE, value);
        return fieldEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a float value equal to the one input.
     *
     * @param fieldName Any field that contains a float value.
     * @param value A query condition that matches a float value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, float value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_FLOAT);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "EqualTo", FieldType.OBJECT_FIELD_TYPE_FLOAT, value);
        return fieldEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a string value equal to the one input.
     *
     * @param fieldName Any field that contains a string value.
     * @param value A query condition that matches a string value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, String value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_STRING);
        FieldTypeResolver.checkNotNull(value, "value must not be null.");
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "EqualTo", FieldType.OBJECT_FIELD_TYPE_STRING, value);
        return fieldEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a date value equal to the one input.
     *
     * @param fieldName Any field that contains a date value.
     * @param value A query condition that matches a date value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, Date value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DATE);
        FieldTypeResolver.checkNotNull(value, "value must not be null");
        // The SQL argument is the time in milliseconds, while the JSON condition keeps the Date
        // object itself. Example: a Date one and a half seconds after the epoch is bound as 1500.
        long time = value.getTime();
        mFetchRequest.addSelectionArgs(time);
        this.addQueryCondition(fieldName, "EqualTo", FieldType.OBJECT_FIELD_TYPE_DATE, value);
        return fieldEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a text value equal to the one input.
     *
     * @param fieldName Any field that contains a text value.
     * @param value A query condition that matches a text value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, Text value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_TEXT);
        FieldTypeResolver.checkNotNull(value, "value must not be null.");
        // The Text value is unwrapped with get() for both the SQL argument and the JSON value, so
        // neither side holds the Text wrapper.
        mFetchRequest.addSelectionArgs(value.get());
        this.addQueryCondition(fieldName, "EqualTo", FieldType.OBJECT_FIELD_TYPE_TEXT, value.get());
        return fieldEqualTo(fieldName);
    }

    /**
     * Same shape as fieldEqualTo, using " != ? ". Under SQL comparison rules, a row whose column
     * is NULL does not satisfy "!=", so this SQL never matches rows where the field is null.
     */
    private CloudDBZoneQuery<T> fieldNotEqualTo(String sql) {
        StringBuilder eq = mFetchRequest.getSqlRequest();
        eq.append(" AND ").append(sql).append(" != ? ");
        mFetchRequest.setSqlRequest(eq);
        return this;
    }

    /**
     * Build a query for any field that contains a boolean value that does not equal to the one input.
     *
     * @param fieldName Any field that contains a boolean value.
     * @param value A query condition that does not match a boolean value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> notEqualTo(String fieldName, boolean value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BOOLEAN);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "NotEqualTo", FieldType.OBJECT_FIELD_TYPE_BOOLEAN, value);
        // Boolean fields have only equalTo and notEqualTo overloads; there are no ordering
        // comparisons for them.
        return fieldNotEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a byte value that does not equal to the one input.
     *
     * @param fieldName Any field that contains a byte value.
     * @param value A query condition that does not match a byte value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> notEqualTo(String fieldName, byte value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BYTE);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "NotEqualTo", FieldType.OBJECT_FIELD_TYPE_BYTE, value);
        return fieldNotEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a short value that does not equal to the one input.
     *
     * @param fieldName Any field that contains a short value.
     * @param value A query condition that does not match a short value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> notEqualTo(String fieldName, short value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_SHORT);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "NotEqualTo", FieldType.OBJECT_FIELD_TYPE_SHORT, value);
        return fieldNotEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains an int value that does not equal to the one input.
     *
     * @param fieldName Any field that contains an int value.
     * @param value A query condition that does not match an int value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> notEqualTo(String fieldName, int value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_INT);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "NotEqualTo", FieldType.OBJECT_FIELD_TYPE_INT, value);
        return fieldNotEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a long value that does not equal to the one input.
     *
     * @param fieldName Any field that contains a long value.
     * @param value A query condition that does not match a long value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> notEqualTo(String fieldName, long value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_LONG);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "NotEqualTo", FieldType.OBJECT_FIELD_TYPE_LONG, value);
        return fieldNotEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a double value that does not equal to the one input.
     *
     * @param fieldName Any field that contains a double value.
     * @param value A query condition that does not match a double value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> notEqualTo(String fieldName, double value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DOUBLE);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "NotEqualTo", FieldType.OBJECT_FIELD_TYPE_DOUBLE, value);
        return fieldNotEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a float value that does not equal to the one input.
     *
     * @param fieldName Any field that contains a float value.
     * @param value A query condition that does not match a float value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> notEqualTo(String fieldName, float value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_FLOAT);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "NotEqualTo", FieldType.OBJECT_FIELD_TYPE_FLOAT, value);
        return fieldNotEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a string value that does not equal to the one input.
     *
     * @param fieldName Any field that contains a string value.
     * @param value A query condition that does not match a string value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> notEqualTo(String fieldName, String value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_STRING);
        // This overload rejects a null string before anything is recorded.
        FieldTypeResolver.checkNotNull(value, "value must not be null.");
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "NotEqualTo", FieldType.OBJECT_FIELD_TYPE_STRING, value);
        return fieldNotEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a date value that does not equal to the one input.
     *
     * @param fieldName Any field that contains a date value.
     * @param value A query condition that does not match a date value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> notEqualTo(String fieldName, Date value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DATE);
        FieldTypeResolver.checkNotNull(value, "value must not be null.");
        // Compared as milliseconds, as in equalTo(String, Date); the JSON condition keeps the
        // Date.
        long time = value.getTime();
        mFetchRequest.addSelectionArgs(time);
        this.addQueryCondition(fieldName, "NotEqualTo", FieldType.OBJECT_FIELD_TYPE_DATE, value);
        return fieldNotEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a text value that does not equal to the one input.
     *
     * @param fieldName Any field that contains a text value.
     * @param value A query condition that does not match a text value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> notEqualTo(String fieldName, Text value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_TEXT);
        FieldTypeResolver.checkNotNull(value, "value must not be null.");
        // Unwrapped once for the SQL argument and once for the JSON value.
        mFetchRequest.addSelectionArgs(value.get());
        this.addQueryCondition(fieldName, "NotEqualTo", FieldType.OBJECT_FIELD_TYPE_TEXT, value.get());
        return fieldNotEqualTo(fieldName);
    }

    /**
     * Same shape as fieldEqualTo, using " > ? ".
     */
    private CloudDBZoneQuery<T> fieldGreaterThan(String sql) {
        StringBuilder eq = mFetchRequest.getSqlRequest();
        eq.append(" AND ").append(sql).append(" > ? ");
        mFetchRequest.setSqlRequest(eq);
        return this;
    }

    /**
     * Build a query for any field that contains a byte value that is greater than the one input.
     *
     * @param fieldName Any field that contains a byte value.
     * @param value A query condition with the retained values greater than the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> greaterThan(String fieldName, byte value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BYTE);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "GreaterThan", FieldType.OBJECT_FIELD_TYPE_BYTE, value);
        return fieldGreaterThan(fieldName);
    }

    /**
     * Build a query for any field that contains a short value that is greater than the one input.
     *
     * @param fieldName Any field that contains a short value.
     * @param value A query condition with the retained values greater than the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> greaterThan(String fieldName, short value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_SHORT);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "GreaterThan", FieldType.OBJECT_FIELD_TYPE_SHORT, value);
        return fieldGreaterThan(fieldName);
    }

    /**
     * Build a query for any field that contains an int value that is greater than the one input.
     *
     * @param fieldName Any field that contains an int value.
     * @param value A query condition with the retained values greater than the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> greaterThan(String fieldName, int value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_INT);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "GreaterThan", FieldType.OBJECT_FIELD_TYPE_INT, value);
        return fieldGreaterThan(fieldName);
    }

    /**
     * Build a query for any field that contains a long value that is greater than the one input.
     *
     * @param fieldName Any field that contains a long value.
     * @param value A query condition with the retained values greater than the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> greaterThan(String fieldName, long value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_LONG);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "GreaterThan", FieldType.OBJECT_FIELD_TYPE_LONG, value);
        return fieldGreaterThan(fieldName);
    }

    /**
     * Build a query for any field that contains a double value that is greater than the one input.
     *
     * @param fieldName Any field that contains a double value.
     * @param value A query condition with the retained values greater than the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> greaterThan(String fieldName, double value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DOUBLE);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "GreaterThan", FieldType.OBJECT_FIELD_TYPE_DOUBLE, value);
        return fieldGreaterThan(fieldName);
    }

    /**
     * Build a query for any field that contains a float value that is greater than the one input.
     *
     * @param fieldName Any field that contains a float value.
     * @param value A query condition with the retained values greater than the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> greaterThan(String fieldName, float value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_FLOAT);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "GreaterThan", FieldType.OBJECT_FIELD_TYPE_FLOAT, value);
        return fieldGreaterThan(fieldName);
    }

    /**
     * Build a query for any field that contains a string value that is greater than the one input.
     *
     * @param fieldName Any field that contains a string value.
     * @param value A query condition with the retained values greater than the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> greaterThan(String fieldName, String value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_STRING);
        FieldTypeResolver.checkNotNull(value, "value must not be null.");
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "GreaterThan", FieldType.OBJECT_FIELD_TYPE_STRING, value);
        return fieldGreaterThan(fieldName);
    }

    /**
     * Build a query for any field that contains a date value that is greater than the one input.
     *
     * @param fieldName Any field that contains a date value.
     * @param value A query condition with the retained values greater than the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> greaterThan(String fieldName, Date value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DATE);
        FieldTypeResolver.checkNotNull(value, "value must not be null.");
        // Compared as milliseconds; a later Date has a larger value, so "greater" means "later".
        long time = value.getTime();
        mFetchRequest.addSelectionArgs(time);
        this.addQueryCondition(fieldName, "GreaterThan", FieldType.OBJECT_FIELD_TYPE_DATE, value);
        return fieldGreaterThan(fieldName);
    }

    /**
     * Build a query for any field that contains a text value that is greater than the one input.
     *
     * @param fieldName Any field that contains a text value.
     * @param value A query condition with the retained values greater than the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> greaterThan(String fieldName, Text value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_TEXT);
        FieldTypeResolver.checkNotNull(value, "value must not be null.");
        // The comparison runs on the unwrapped string.
        mFetchRequest.addSelectionArgs(value.get());
        this.addQueryCondition(fieldName, "GreaterThan", FieldType.OBJECT_FIELD_TYPE_TEXT, value.get());
        return fieldGreaterThan(fieldName);
    }

    /**
     * Same shape as fieldEqualTo, using " >= ? ".
     */
    private CloudDBZoneQuery<T> fieldGreaterThanOrEqualTo(String sql) {
        StringBuilder eq = mFetchRequest.getSqlRequest();
        eq.append(" AND ").append(sql).append(" >= ? ");
        mFetchRequest.setSqlRequest(eq);
        return this;
    }

    /**
     * Build a query for any field that contains a byte value that is greater than or equal to the one input.
     *
     * @param fieldName Any field that contains a byte value.
     * @param value A query condition with the retained values greater than or equal to the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String fieldName, byte value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BYTE);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "GreaterThanOrEqualTo", FieldType.OBJECT_FIELD_TYPE_BYTE, value);
        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a short value that is greater than or equal to the one input.
     *
     * @param fieldName Any field that contains a short value.
     * @param value A query condition with the retained values greater than or equal to the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String fieldName, short value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_SHORT);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "GreaterThanOrEqualTo", FieldType.OBJECT_FIELD_TYPE_SHORT, value);
        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains an int value that is greater than or equal to the one input.
     *
     * @param fieldName Any field that contains an int value.
     * @param value A query condition with the retained values greater than or equal to the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String fieldName, int value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_INT);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "GreaterThanOrEqualTo", FieldType.OBJECT_FIELD_TYPE_INT, value);
        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a long value that is greater than or equal to the one input.
     *
     * @param fieldName Any field that contains a long value.
     * @param value A query condition with the retained values greater than or equal to the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String fieldName, long value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_LONG);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "GreaterThanOrEqualTo", FieldType.OBJECT_FIELD_TYPE_LONG, value);
        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a double value that is greater than or equal to the one input.
     *
     * @param fieldName Any field that contains a double value.
     * @param value A query condition with the retained values greater than or equal to the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String fieldName, double value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DOUBLE);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "GreaterThanOrEqualTo", FieldType.OBJECT_FIELD_TYPE_DOUBLE, value);
        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a float value that is greater than or equal to the one input.
     *
     * @param fieldName Any field that contains a float value.
     * @param value A query condition with the retained values greater than or equal to the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String fieldName, float value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_FLOAT);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "GreaterThanOrEqualTo", FieldType.OBJECT_FIELD_TYPE_FLOAT, value);
        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a string value that is greater than or equal to the one input.
     *
     * @param fieldName Any field that contains a string value.
     * @param value A query condition with the retained values greater than or equal to the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String fieldName, String value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_STRING);
        FieldTypeResolver.checkNotNull(value, "value must not be null.");
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "GreaterThanOrEqualTo", FieldType.OBJECT_FIELD_TYPE_STRING, value);
        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a date value that is greater than or equal to the one input.
     *
     * @param fieldName Any field that contains a date value.
     * @param value A query condition with the retained values greater than or equal to the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String fieldName, Date value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DATE);
        FieldTypeResolver.checkNotNull(value, "value must not be null.");
        // Compared as milliseconds, so ">=" includes a Date with exactly the same millisecond
        // value.
        long time = value.getTime();
        mFetchRequest.addSelectionArgs(time);
        this.addQueryCondition(fieldName, "GreaterThanOrEqualTo", FieldType.OBJECT_FIELD_TYPE_DATE, value);
        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a text value that is greater than or equal to the one input.
     *
     * @param fieldName Any field that contains a text value.
     * @param value A query condition with the retained values greater than or equal to the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String fieldName, Text value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_TEXT);
        FieldTypeResolver.checkNotNull(value, "value must not be null.");
        mFetchRequest.addSelectionArgs(value.get());
        this.addQueryCondition(fieldName, "GreaterThanOrEqualTo", FieldType.OBJECT_FIELD_TYPE_TEXT, value.get());
        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Same shape as fieldEqualTo, using " < ? ".
     */
    private CloudDBZoneQuery<T> fieldLessThan(String sql) {
        StringBuilder eq = mFetchRequest.getSqlRequest();
        eq.append(" AND ").append(sql).append(" < ? ");
        mFetchRequest.setSqlRequest(eq);
        return this;
    }

    /**
     * Build a query for any field that contains a byte value that is less than the one input.
     *
     * @param fieldName Any field that contains a byte value.
     * @param value A query condition with the retained values less than the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> lessThan(String fieldName, byte value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BYTE);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "LessThan", FieldType.OBJECT_FIELD_TYPE_BYTE, value);
        return fieldLessThan(fieldName);
    }

    /**
     * Build a query for any field that contains a short value that is less than the one input.
     *
     * @param fieldName Any field that contains a short value.
     * @param value A query condition with the retained values less than the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> lessThan(String fieldName, short value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_SHORT);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "LessThan", FieldType.OBJECT_FIELD_TYPE_SHORT, value);
        return fieldLessThan(fieldName);
    }

    /**
     * Build a query for any field that contains an int value that is less than the one input.
     *
     * @param fieldName Any field that contains an int value.
     * @param value A query condition with the retained values less than the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> lessThan(String fieldName, int value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_INT);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "LessThan", FieldType.OBJECT_FIELD_TYPE_INT, value);
        return fieldLessThan(fieldName);
    }

    /**
     * Build a query for any field that contains a long value that is less than the one input.
     *
     * @param fieldName Any field that contains a long value.
     * @param value A query condition with the retained values less than the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> lessThan(String fieldName, long value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_LONG);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "LessThan", FieldType.OBJECT_FIELD_TYPE_LONG, value);
        return fieldLessThan(fieldName);
    }

    /**
     * Build a query for any field that contains a double value that is less than the one input.
     *
     * @param fieldName Any field that contains a double value.
     * @param value A query condition with the retained values less than the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> lessThan(String fieldName, double value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DOUBLE);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "LessThan", FieldType.OBJECT_FIELD_TYPE_DOUBLE, value);
        return fieldLessThan(fieldName);
    }

    /**
     * Build a query for any field that contains a float value that is less than the one input.
     *
     * @param fieldName Any field that contains a float value.
     * @param value A query condition with the retained values less than the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> lessThan(String fieldName, float value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_FLOAT);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "LessThan", FieldType.OBJECT_FIELD_TYPE_FLOAT, value);
        return fieldLessThan(fieldName);
    }

    /**
     * Build a query for any field that contains a string value that is less than the one input.
     *
     * @param fieldName Any field that contains a string value.
     * @param value A query condition with the retained values less than the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> lessThan(String fieldName, String value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_STRING);
        FieldTypeResolver.checkNotNull(value, "value must not be null.");
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "LessThan", FieldType.OBJECT_FIELD_TYPE_STRING, value);
        return fieldLessThan(fieldName);
    }

    /**
     * Build a query for any field that contains a date value that is less than the one input.
     *
     * @param fieldName Any field that contains a date value.
     * @param value A query condition with the retained values less than the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> lessThan(String fieldName, Date value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DATE);
        FieldTypeResolver.checkNotNull(value, "value must not be null.");
        // Compared as milliseconds; "less" means "earlier".
        long time = value.getTime();
        mFetchRequest.addSelectionArgs(time);
        this.addQueryCondition(fieldName, "LessThan", FieldType.OBJECT_FIELD_TYPE_DATE, value);
        return fieldLessThan(fieldName);
    }

    /**
     * Build a query for any field that contains a text value that is less than the one input.
     *
     * @param fieldName Any field that contains a text value.
     * @param value A query condition with the retained values less than the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> lessThan(String fieldName, Text value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_TEXT);
        FieldTypeResolver.checkNotNull(value, "value must not be null.");
        mFetchRequest.addSelectionArgs(value.get());
        this.addQueryCondition(fieldName, "LessThan", FieldType.OBJECT_FIELD_TYPE_TEXT, value.get());
        return fieldLessThan(fieldName);
    }

    /**
     * Same shape as fieldEqualTo, using " <= ? ".
     */
    private CloudDBZoneQuery<T> fieldLessThanOrEqualTo(String sql) {
        StringBuilder eq = mFetchRequest.getSqlRequest();
        eq.append(" AND ").append(sql).append(" <= ? ");
        mFetchRequest.setSqlRequest(eq);
        return this;
    }

    /**
     * Build a query for any field that contains a byte value that is less than or equal to the one input.
     *
     * @param fieldName Any field that contains a byte value.
     * @param value A query condition with the retained values less than or equal to the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String fieldName, byte value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BYTE);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "LessThanOrEqualTo", FieldType.OBJECT_FIELD_TYPE_BYTE, value);
        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a short value that is less than or equal to the one input.
     *
     * @param fieldName Any field that contains a short value.
     * @param value A query condition with the retained values less than or equal to the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String fieldName, short value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_SHORT);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "LessThanOrEqualTo", FieldType.OBJECT_FIELD_TYPE_SHORT, value);
        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains an int value that is less than or equal to the one input.
     *
     * @param fieldName Any field that contains an int value.
     * @param value A query condition with the retained values less than or equal to the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String fieldName, int value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_INT);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "LessThanOrEqualTo", FieldType.OBJECT_FIELD_TYPE_INT, value);
        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a long value that is less than or equal to the one input.
     *
     * @param fieldName Any field that contains a long value.
     * @param value A query condition with the retained values less than or equal to the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String fieldName, long value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_LONG);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "LessThanOrEqualTo", FieldType.OBJECT_FIELD_TYPE_LONG, value);
        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a double value that is less than or equal to the one input.
     *
     * @param fieldName Any field that contains a double value.
     * @param value A query condition with the retained values less than or equal to the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String fieldName, double value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DOUBLE);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "LessThanOrEqualTo", FieldType.OBJECT_FIELD_TYPE_DOUBLE, value);
        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a float value that is less than or equal to the one input.
     *
     * @param fieldName Any field that contains a float value.
     * @param value A query condition with the retained values less than or equal to the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String fieldName, float value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_FLOAT);
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "LessThanOrEqualTo", FieldType.OBJECT_FIELD_TYPE_FLOAT, value);
        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a string value that is less than or equal to the one input.
     *
     * @param fieldName Any field that contains a string value.
     * @param value A query condition with the retained values less than or equal to the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String fieldName, String value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_STRING);
        FieldTypeResolver.checkNotNull(value, "value must not be null.");
        mFetchRequest.addSelectionArgs(value);
        this.addQueryCondition(fieldName, "LessThanOrEqualTo", FieldType.OBJECT_FIELD_TYPE_STRING, value);
        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a date value that is less than or equal to the one input.
     *
     * @param fieldName Any field that contains a date value.
     * @param value A query condition with the retained values less than or equal to the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String fieldName, Date value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DATE);
        FieldTypeResolver.checkNotNull(value, "value must not be null.");
        // Compared as milliseconds, so "<=" includes a Date with exactly the same millisecond
        // value.
        long time = value.getTime();
        mFetchRequest.addSelectionArgs(time);
        this.addQueryCondition(fieldName, "LessThanOrEqualTo", FieldType.OBJECT_FIELD_TYPE_DATE, value);
        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Build a query for any field that contains a text value that is less than or equal to the one input.
     *
     * @param fieldName Any field that contains a text value.
     * @param value A query condition with the retained values less than or equal to the one input.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String fieldName, Text value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_TEXT);
        FieldTypeResolver.checkNotNull(value, "value must not be null.");
        mFetchRequest.addSelectionArgs(value.get());
        this.addQueryCondition(fieldName, "LessThanOrEqualTo", FieldType.OBJECT_FIELD_TYPE_TEXT, value.get());
        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Inserts the prepared value list verbatim between the parentheses, with no placeholders and
     * no selection arguments. The Byte, Short, Integer, Long, Double and Date overloads of in()
     * use this form. Example: the list "1, 2, 3" for field f gives " AND f IN  ( 1, 2, 3 )".
     */
    private CloudDBZoneQuery<T> fieldIn(String fieldName, String sql) {
        StringBuilder eq = mFetchRequest.getSqlRequest();
        eq.append(" AND ").append(fieldName).append(" IN ").append(" ( ").append(sql).append( " )");
        mFetchRequest.setSqlRequest(eq);
        return this;
    }

    /**
     * Writes one placeholder per element and adds that element's argument in the same loop, so
     * placeholders and arguments stay in step. Example: three values give " AND f IN  ( ? ,? ,? )"
     * with three float arguments. Each element is unboxed with floatValue(), so a null element
     * throws NullPointerException.
     */
    private CloudDBZoneQuery<T> fieldIn(String fieldName, Float[] values) {
        StringBuilder eq = mFetchRequest.getSqlRequest();
        eq.append(" AND ");
        eq.append(fieldName);
        eq.append(" IN ");
        eq.append(" ( ");

        int len = values.length;
        for (int index = 0; index < len; index++) {
            mFetchRequest.addSelectionArgs(values[index].floatValue());
            // The last element closes the list with "? )" instead of adding a comma.
            if (index < len - 1) {
                eq.append("? ,");
            } else {
                eq.append("? )");
            }
        }
        // An empty list is closed here, and matches nothing.
        if (len == 0) {
            eq.append(")");
        }
        mFetchRequest.setSqlRequest(eq);
        return this;
    }

    /**
     * Same placeholder form for strings, so the string values themselves never appear in the SQL
     * text.
     */
    private CloudDBZoneQuery<T> fieldIn(String fieldName, String[] values) {
        StringBuilder eq = mFetchRequest.getSqlRequest();
        eq.append(" AND ");
        eq.append(fieldName);
        eq.append(" IN ");
        eq.append(" ( ");

        int len = values.length;
        for (int index = 0; index < len; index++) {
            mFetchRequest.addSelectionArgs(values[index]);
            if (index < len - 1) {
                eq.append("? ,");
            } else {
                eq.append("? )");
            }
        }
        // An empty list is closed here, and matches nothing.
        if (len == 0) {
            eq.append(")");
        }
        mFetchRequest.setSqlRequest(eq);
        return this;
    }

    /**
     * Turns an array into its comma-separated element text. A null array returns "" before
     * Arrays.toString is reached.
     */
    private <V> String buildFetchString(V[] value) {
        if (value == null) {
            return "";
        }
        // Arrays.toString gives "[1, 2, 3]", and the substring drops the brackets, leaving "1, 2,
        // 3". An empty array gives "[]" and so "". Each element is written with its own toString,
        // so a Double of 1e10 appears as "1.0E10".
        String arrayString = Arrays.toString(value);
        arrayString = arrayString.substring(1, arrayString.length() - 1);
        return arrayString;
    }

    /**
     * Build a query for any field that contains a byte value that is evaluated in the input.
     *
     * @param fieldName Any field that contains a byte value.
     * @param value An input for the query condition that matches a byte value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> in(String fieldName, Byte[] value) {
        // Byte, Short, Integer, Long and Double values are written into the SQL as literal text
        // through buildFetchString rather than bound as arguments. These calls therefore add no
        // selection arguments and do not shift later placeholders. The JSON entry keeps the
        // original array.
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BYTE);
        this.addQueryCondition(fieldName, "In", FieldType.OBJECT_FIELD_TYPE_BYTE, value);
        return fieldIn(fieldName, buildFetchString(value));
    }

    /**
     * Build a query for any field that contains a short value that is evaluated in the input.
     *
     * @param fieldName Any field that contains a short value.
     * @param value An input for the query condition that matches a short value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> in(String fieldName, Short[] value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_SHORT);
        this.addQueryCondition(fieldName, "In", FieldType.OBJECT_FIELD_TYPE_SHORT, value);
        return fieldIn(fieldName, buildFetchString(value));
    }

    /**
     * Build a query for any field that contains an int value that is evaluated in the input.
     *
     * @param fieldName Any field that contains an int value.
     * @param value An input for the query condition that matches an int value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> in(String fieldName, Integer[] value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_INT);
        this.addQueryCondition(fieldName, "In", FieldType.OBJECT_FIELD_TYPE_INT, value);
        return fieldIn(fieldName, buildFetchString(value));
    }

    /**
     * Build a query for any field that contains a long value that is evaluated in the input.
     *
     * @param fieldName Any field that contains a long value.
     * @param value An input for the query condition that matches a long value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> in(String fieldName, Long[] value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_LONG);
        this.addQueryCondition(fieldName, "In", FieldType.OBJECT_FIELD_TYPE_LONG, value);
        return fieldIn(fieldName, buildFetchString(value));
    }

    /**
     * Build a query for any field that contains a double value that is evaluated in the input.
     *
     * @param fieldName Any field that contains a double value.
     * @param value An input for the query condition that matches a double value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> in(String fieldName, Double[] value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DOUBLE);
        this.addQueryCondition(fieldName, "In", FieldType.OBJECT_FIELD_TYPE_DOUBLE, value);
        return fieldIn(fieldName, buildFetchString(value));
    }

    /**
     * Build a query for any field that contains a float value that is evaluated in the input.
     *
     * @param fieldName Any field that contains a float value.
     * @param value An input for the query condition that matches a float value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> in(String fieldName, Float[] value) {
        // Unlike the other numeric overloads, Float values are bound through placeholders. The
        // null check stops fieldIn from reading the length of a null array.
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_FLOAT);
        FieldTypeResolver.checkNotNull(value, "values must not be null.");
        this.addQueryCondition(fieldName, "In", FieldType.OBJECT_FIELD_TYPE_FLOAT, value);
        return fieldIn(fieldName, value);
    }

    /**
     * Build a query for any field that contains a string value that is evaluated in the input.
     *
     * @param fieldName Any field that contains a string value.
     * @param value An input for the query condition that matches a string value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> in(String fieldName, String[] value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_STRING);
        FieldTypeResolver.checkNotNull(value, "values must not be null.");
        this.addQueryCondition(fieldName, "In", FieldType.OBJECT_FIELD_TYPE_STRING, value);
        return fieldIn(fieldName, value);
    }

    /**
     * Build a query for any field that contains a text value that is evaluated in the input.
     *
     * @param fieldName Any field that contains a text value.
     * @param value An input for the query condition that matches a text value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> in(String fieldName, Text[] value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_TEXT);
        FieldTypeResolver.checkNotNull(value, "values must not be null.");
        // Text values are unwrapped first, so both the JSON entry and the bound arguments hold
        // plain strings. A null element throws NullPointerException at get().
        int len = value.length;
        String[] textValue = new String[len];
        for (int index = 0; index < len; index++) {
            textValue[index] = value[index].get();
        }
        this.addQueryCondition(fieldName, "In", FieldType.OBJECT_FIELD_TYPE_TEXT, textValue);
        return fieldIn(fieldName, textValue);
    }

    /**
     * Build a query for any field that contains a date value that is evaluated in the input.
     *
     * @param fieldName Any field that contains a date value.
     * @param value An input for the query condition that matches a date value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    public CloudDBZoneQuery<T> in(String fieldName, Date[] value) {
        // The JSON entry is recorded before conversion and keeps the Date objects. The SQL
        // receives millisecond values written as literal text.
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DATE);
        this.addQueryCondition(fieldName, "In", FieldType.OBJECT_FIELD_TYPE_DATE, value);
        StringBuilder values = new StringBuilder();
        if (value == null) {
            values.append(" ");
        } else {
            // Example: dates at 1000 ms and 2000 ms build "1000,2000,", and the trailing comma is
            // then removed, leaving "1000,2000". An empty array leaves an empty list.
            for (Date date:value) {
                values.append(date.getTime());
                values.append(",");
            }
            if (values.length() > 0) {
                values.deleteCharAt(values.length() - 1);
            }
        }
        return fieldIn(fieldName, values.toString());
    }

    /**
     * Build a query that returns the results sorted in ascending order for the specified column.
     *
     * @param fieldName Any field, including string values, mobile phone numbers, and time.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input.
     */
    public CloudDBZoneQuery<T> orderByAsc(String fieldName) {
        // The sort field must exist on the class, but its type is not checked.
        checkFieldValidity(fieldName);
        this.addOrderByCondition(fieldName, "ASC");
        StringBuilder order = mFetchRequest.getOrder();
        // Sort keys take priority in call order, and the flag is shared with orderByDesc, so
        // ascending and descending keys combine in one clause. Example:
        // orderByAsc("a").orderByDesc("b") gives " order by a ASC ,b DESC ".
        if (isSorted) {
            order.append(',');
        } else {
            order.append(" order by ");
            isSorted = true;
        }
        order = order.append(fieldName).append(" ASC ");
        mFetchRequest.setOrder(order);
        return this;
    }

    /**
     * Build a query that returns the results sorted in descending order for the specified column.
     *
     * @param fieldName Any field, including string values, mobile phone numbers, and time.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input.
     */
    public CloudDBZoneQuery<T> orderByDesc(String fieldName) {
        checkFieldValidity(fieldName);
        this.addOrderByCondition(fieldName, "DESC");
        StringBuilder order = mFetchRequest.getOrder();
        // Same flag as in orderByAsc; only the first sort call of either kind writes " order by ".
        if (isSorted) {
            order.append(',');
        } else {
            order.append(" order by ");
            isSorted = true;
        }
        order = order.append(fieldName).append(" DESC ");
        mFetchRequest.setOrder(order);
        return this;
    }

    /**
     * Build a query that reserves the number of results with the same array index in the original results.
     *
     * @param number The number of results.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a negative input.
     */
    public CloudDBZoneQuery<T> limit(int number) {
        // Zero is accepted; only negative counts are rejected.
        if (number < 0) {
            throw new IllegalArgumentException("Input limit can not less than 0.");
        }
        this.mFetchRequest.setLimit(" limit " + number);
        // INVALID_OFFSET marks that no offset was given, so the JSON limit entry carries only
        // "number". Each call adds another Limit entry to the JSON list.
        this.addLimitCondition(number, INVALID_OFFSET);
        return this;
    }

    /**
     * Build a query that reserves a number of results pointed to by similar array indexes in the original results.
     *
     * @param number Number The number of results.
     * @param offset Offset The array index offset relative to the original result.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a negative input.
     */
    public CloudDBZoneQuery<T> limit(int number, int offset) {
        // Both values must be non-negative, and zero is accepted for each. Example: limit(10, 20)
        // produces " limit 10" and " offset 20", plus a JSON limit value holding number 10 and
        // offset 20.
        if (number < 0 || offset < 0) {
            throw new IllegalArgumentException("Input limit and offset can not less than 0.");
        }
        this.mFetchRequest.setLimit(" limit " + number);
        this.mFetchRequest.setOffset(" offset " + offset);
        this.addLimitCondition(number, offset);
        return this;
    }

    /**
     * Build a query that contains the input value at the beginning of the string field.
     *
     * @param fieldName Any field that is of the string type.
     * @param value A query condition that contains the input value at the beginning.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input.
     */
    public CloudDBZoneQuery<T> beginsWith(String fieldName, String value) {
        // Only checks that the field exists; the field type is not checked, and the JSON entry is
        // recorded with the STRING field type.
        checkFieldValidity(fieldName);
        FieldTypeResolver.checkNotNull(value, "value must not be null.");
        this.addQueryCondition(fieldName, "BeginWith", FieldType.OBJECT_FIELD_TYPE_STRING, value);
        StringBuilder eq = this.mFetchRequest.getSqlRequest().append(" AND ").append(fieldName).append(" like ? ");
        this.mFetchRequest.setSqlRequest(eq);
        // The LIKE pattern is the value followed by "%", so "ab" becomes "ab%". Under SQL LIKE,
        // any "%" or "_" inside the value also acts as a wildcard. Here the placeholder is
        // appended before its argument is added, the reverse of the comparison methods. Either
        // order keeps them in step because nothing else is appended in between.
        mFetchRequest.addSelectionArgs(value + "%");
        return this;
    }

    /**
     * Build a query that contains the input value at the beginning of the text field.
     *
     * @param fieldName Any field that is of the text type.
     * @param value     A query condition that contains the input value at the beginning.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input.
     */
    public CloudDBZoneQuery<T> beginsWith(String fieldName, Text value) {
        checkFieldValidity(fieldName);
        FieldTypeResolver.checkNotNull(value, "value must not be null.");
        // A Text prefix is recorded in the JSON with the STRING field type and its unwrapped
        // string.
        this.addQueryCondition(fieldName, "BeginWith", FieldType.OBJECT_FIELD_TYPE_STRING, value.get());
        StringBuilder eq = this.mFetchRequest.getSqlRequest().append(" AND ").append(fieldName).append(" like ? ");
        this.mFetchRequest.setSqlRequest(eq);
        mFetchRequest.addSelectionArgs(value.get() + "%");
        return this;
    }

    /**
     * Build a query that contains the input value at the end of the string field.
     *
     * @param fieldName Any field that is of the string type.
     * @param value A query condition that contains the input value at the end.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input.
     */
    public CloudDBZoneQuery<T> endsWith(String fieldName, String value) {
        checkFieldValidity(fieldName);
        FieldTypeResolver.checkNotNull(value, "value must not be null.");
        this.addQueryCondition(fieldName, "EndWith", FieldType.OBJECT_FIELD_TYPE_STRING, value);
        StringBuilder eq = this.mFetchRequest.getSqlRequest().append(" AND ").append(fieldName).append(" like ? ");
        this.mFetchRequest.setSqlRequest(eq);
        // Putting "%" before the value matches the end of the column, so "ab" becomes "%ab".
        mFetchRequest.addSelectionArgs("%" + value);
        return this;
    }

    /**
     * Build a query that contains the input value at the end of the text field.
     *
     * @param fieldName Any field that is of the text type.
     * @param value A query condition that contains the input value at the end.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input.
     */
    public CloudDBZoneQuery<T> endsWith(String fieldName, Text value) {
        checkFieldValidity(fieldName);
        FieldTypeResolver.checkNotNull(value, "value must not be null.");
        // Recorded with the STRING field type, like the Text overload of beginsWith.
        this.addQueryCondition(fieldName, "EndWith", FieldType.OBJECT_FIELD_TYPE_STRING, value.get());
        StringBuilder eq = this.mFetchRequest.getSqlRequest().append(" AND ").append(fieldName).append(" like ? ");
        this.mFetchRequest.setSqlRequest(eq);
        mFetchRequest.addSelectionArgs("%" + value.get());
        return this;
    }

    /**
     * Build a query that is null for any field.
     *
     *
     * @param fieldName Any field.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input.
     */
    public CloudDBZoneQuery<T> isNull(String fieldName) {
        checkFieldValidity(fieldName);
        // Adds no value and no placeholder: the condition is fixed SQL text, and the JSON entry
        // carries only the field name and condition type.
        this.addQueryCondition(fieldName, "IsNull");
        StringBuilder eq = this.mFetchRequest.getSqlRequest().append(" AND ").append(fieldName).append(" is null ");
        this.mFetchRequest.setSqlRequest(eq);
        return this;
    }

    /**
     * Build a query that is not null for any field.
     *
     * @param fieldName Any field.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input.
     */
    public CloudDBZoneQuery<T> isNotNull(String fieldName) {
        checkFieldValidity(fieldName);
        // Like isNull, this adds no selection argument, so later placeholders keep their
        // positions.
        this.addQueryCondition(fieldName, "IsNotNull");
        StringBuilder eq = this.mFetchRequest.getSqlRequest().append(" AND ").append(fieldName).append(" is not null ");
        this.mFetchRequest.setSqlRequest(eq);
        return this;
    }

    /**
     * Build a query that contains the specified string of the string field.
     *
     * @param fieldName Any field that is of the string type.
     * @param value A query condition that contains the input value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input.
     */
    public CloudDBZoneQuery<T> contains(String fieldName, String value) {
        checkFieldValidity(fieldName);
        FieldTypeResolver.checkNotNull(value, "value must not be null.");
        this.addQueryCondition(fieldName, "Contain", FieldType.OBJECT_FIELD_TYPE_STRING, value);
        StringBuilder eq = this.mFetchRequest.getSqlRequest().append(" AND ").append(fieldName).append(" like ? ");
        this.mFetchRequest.setSqlRequest(eq);
        // Wrapping the value in "%" on both sides matches it anywhere in the column, so "ab"
        // becomes "%ab%".
        mFetchRequest.addSelectionArgs("%" + value + "%");
        return this;
    }

    /**
     * Build a query that contains the specified string of the text field.
     *
     * @param fieldName Any field that is of the text type.
     * @param value A query condition that contains the input value.
     * @return CloudDBZoneQuery
     *
     * @throws IllegalArgumentException The error will be caused by a null input.
     */
    public CloudDBZoneQuery<T> contains(String fieldName, Text value) {
        checkFieldValidity(fieldName);
        FieldTypeResolver.checkNotNull(value, "value must not be null.");
        // Recorded with the STRING field type and the unwrapped string.
        this.addQueryCondition(fieldName, "Contain", FieldType.OBJECT_FIELD_TYPE_STRING, value.get());
        StringBuilder eq = this.mFetchRequest.getSqlRequest().append(" AND ").append(fieldName).append(" like ? ");
        this.mFetchRequest.setSqlRequest(eq);
        mFetchRequest.addSelectionArgs("%" + value.get() + "%");
        return this;
    }

    /**
     * Build an aggregating query that averages the values of the specified field of the query objects
     * matching the query conditions of the current CloudDBZoneQuery instance.
     *
     * @param fieldName Any field that is of the numeric type.
     * @return FetchRequest Return FetchRequest which will run based on
     * {@link CloudDBZoneQueryPolicy} to aggregate the average value.
     *
     * @throws IllegalArgumentException The error will be caused by a null input, or a mismatch in the field type.
     */
    FetchRequest<T> getAverageFetchRequest(String fieldName, CloudDBZoneQueryPolicy policy) {
        // Validation happens outside the lock. The "Average" JSON entry is added inside it and
        // removed again once the request is generated, so later runs of the query do not carry it.
        checkNumericFieldTypeValidity(fieldName);
        synchronized (lock) {
            this.addQueryCondition(fieldName, "Average");
            // The current target fields are stashed here and restored after the native request is
            // generated, so AVG(...) applies only to the request built in this block. The stash,
            // edit, generate and revert steps must stay together inside the lock. Splitting them
            // would let another caller generate a request while the AVG target is still in place.
            mFetchRequest.stashTargetFields();

            String targetFields = mFetchRequest.getTargetFields();
            // Build an aggregating query that determines the average value of the specified field of
            // the query objects.
            targetFields += "AVG(" + fieldName + ")";
            mFetchRequest.setTargetFields(targetFields);

            // The JSON condition string is rebuilt only for policies that can reach the cloud. A
            // local-only average keeps whatever query condition was set before.
            if (policy != CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_LOCAL_ONLY) {
                generateQueryCondition();
            }

            // Generated before revertTargetFields, so the native request includes the AVG target.
            mFetchRequest.generateNativeFetchRequest();
            mFetchRequest.revertTargetFields();
            queryConditions.remove(queryConditions.size() - 1);
        }
        return mFetchRequest;
    }

    /**
     * Get FetchRequest
     *
     * @return updated FetchRequest contains target native SQL string and query conditions.
     */
    FetchRequest<T> getFetchRequest() {
        // Unlike getAverageFetchRequest, this does not rebuild the JSON condition string;
        // generateQueryCondition does that separately.
        synchronized (lock) {
            mFetchRequest.generateNativeFetchRequest();
        }
        return mFetchRequest;
    }

    /**
     * Serializes every recorded entry under the single key "queryConditions". Example: a single
     * equalTo("age", 30) call gives an array with one entry whose conditionType is "EqualTo" and
     * whose value is 30. Because the array is only appended to, each call includes every condition
     * recorded so far.
     */
    void generateQueryCondition() {
        JSONObject query = new JSONObject();
        query.put("queryConditions",queryConditions);
        String queryCondition = query.toString();
        mFetchRequest.setQueryCondition(queryCondition);
    }

    /**
     * Used for conditions that carry no value: IsNull, IsNotNull and Average.
     */
    private void addQueryCondition(String fieldName, String conditionType) {
        JSONObject query = new JSONObject();
        query.put("fieldName", fieldName);
        query.put("conditionType", conditionType);
        queryConditions.add(query);
    }

    /**
     * "value" keeps whatever the caller passed: a boxed primitive, a String, a Date, or an array
     * for In conditions.
     */
    private void addQueryCondition(String fieldName, String conditionType, FieldType fieldType, Object value) {
        JSONObject query = new JSONObject();
        query.put("fieldName", fieldName);
        query.put("fieldType", fieldType);
        query.put("conditionType", conditionType);
        query.put("value", value);
        queryConditions.add(query);
    }

    /**
     * Sort entries carry "ASC" or "DESC" as their value and have no field type.
     */
    private void addOrderByCondition(String fieldName, String value) {
        JSONObject query = new JSONObject();
        query.put("fieldName", fieldName);
        query.put("conditionType", "OrderBy");
        query.put("value", value);
        queryConditions.add(query);
    }

    /**
     * Limit entries have no field name. Their value is a nested object with "number" and, only
     * when an offset was given, "offset".
     */
    private void addLimitCondition(int number, int offset) {
        JSONObject query = new JSONObject();
        query.put("conditionType", "Limit");
        JSONObject limit = new JSONObject();
        if (offset != INVALID_OFFSET) {
            limit.put("offset", offset);
        }
        limit.put("number", number);
        query.put("value", limit);
        queryConditions.add(query);
    }
}
