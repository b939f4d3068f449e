/*
 * Builds a table schema from a CloudDBZoneObject subclass and stores it in NativeCloudDBEngine,
 * rejecting any class whose name, fields, types, keys or indexes break the table rules. build
 * first checks the class name and field count, then creates the schema handle and adds a rowid
 * field. Next it validates each declared field and adds one FieldInfo per field, and it ends by
 * appending eight bookkeeping fields. Each schema and FieldInfo is held as a long engine handle,
 * and every accessor reads or writes the engine object behind that handle. A broken rule ends the
 * build with IllegalArgumentException, and releaseBuffer hands the schema handle to
 * NativeCloudDBEngine.release.
 */
package com.huawei.agconnect.cloud.database;

import android.util.Log;

import com.huawei.agconnect.cloud.database.annotations.NotNull;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * CloudDBZoneObjectSchema
 * <p>
 * Class definition of native table schema, built from a {@link CloudDBZoneObject} class.
 */
class CloudDBZoneObjectSchema {
    private static final String TAG = "CloudDBZoneObjectSchema";

    // default init collection length
    private static final int DEFAULT_COLLECTION_LENGTH = 16;

    // schema name, alias must satisfy the following rules:
    // 1. Only ASCII letters, digits and underscores (_)
    // 2. First character must be a letter, last character cannot be an underscore
    // 3. Length is not greater than 30 characters
    private static final String NAME_CHECKER = "(^[a-zA-Z][A-Za-z0-9_]{0,28}[A-Za-z0-9]$)|(^[a-zA-Z]$)";
    /**
     * Index names are a letter followed by up to 29 letters, digits or underscores, so 1 to 30
     * characters. Unlike NAME_CHECKER, a trailing underscore is allowed: "idx_" passes here but
     * would fail as a field name.
     */
    private static final String INDEX_NAME_CHECKER = "^[a-zA-Z][A-Za-z0-9_]{0,29}$";

    /**
     * These length bounds are checked before the regex so that a separate message is logged,
     * although NAME_CHECKER alone also limits names to 1 to 30 characters.
     */
    private static final int FIELD_NAME_MIN_LENGTH = 1;
    private static final int FIELD_NAME_MAX_LENGTH = 30;
    private static final int TABLE_NAME_MIN_LENGTH = 1;
    private static final int TABLE_NAME_MAX_LENGTH = 30;

    /**
     * Upper bound on the class's declared fields, checked in validCheck before the schema handle
     * exists. The rowid field and the eight bookkeeping fields added later do not count toward it.
     */
    private static final int FIELD_MAX_COUNT = 256;

    /**
     * The primary key counter in build throws as soon as it reaches six, so a class may have one
     * to five key fields.
     */
    private static final int MAX_PRIMARYKEY_FIELDS_COUNT = 5;
    /**
     * Per-index member limit, counted by verifyIndex across all fields of one class: the sixth
     * field naming the same index throws.
     */
    private static final int MAX_COMPOSITE_INDEX_SIZE = 5;
    /**
     * Limit on distinct index names in one class, compared with the index map's size after each
     * name is added, so the 49th distinct name throws.
     */
    private static final int MAX_COMPOSITE_INDEX_CONUT = 48;
    // step of cloudDB increase the composite index size
    private static final int MAX_COMPOSITE_INDEX_SIZE_STEP = 1;
    /**
     * Only fields that FieldTypeResolver resolves to the STRING type are counted here; other
     * types, TEXT included, are not.
     */
    private static final int MAX_STRING_TYPE_FIELDS_COUNT = 100;

    /**
     * Table names that isObjectTypeNameValid refuses even though they pass NAME_CHECKER; the match
     * is exact and case-sensitive.
     */
    private static final Set<String> BLACK_LISTS = new HashSet<String>() {
        {
            add("naturalbase_metadata");
        }
    };

    /**
     * Reserved column names; isFieldNameValid rejects any user field whose name equals one of
     * them.
     */
    static class SystemFields {
        /**
         * Matches what build adds: rowid plus the eight fields from addDefaultField, 1 + 8 = 9.
         * ttlField and versionIndexField are reserved names only, and build adds neither.
         */
        static int systemFieldCount = 9;
        static String rowIdField = "rowid";
        static String versionField = "naturalbase_version";
        static String changedFieldsBitmapField = "naturalbase_changedfieldsbitmap";
        static String syncStatusField = "naturalbase_syncstatus";
        static String deletedField = "naturalbase_deleted";
        static String operationTypeField = "naturalbase_operationtype";
        static String accessTimeField = "naturalbase_accesstime";
        static String operationTimeField = "naturalbase_operationtime";
        static String creatorField = "naturalbase_creator";
        static String ttlField = "naturalbase_ttl";

        static String versionIndexField = "natural_version_index";

        final static String[] systemFieldNames = new String[] {rowIdField, versionField, changedFieldsBitmapField, syncStatusField,
                deletedField, operationTypeField, accessTimeField, operationTimeField, creatorField, ttlField,
                versionIndexField,};

        /**
         * Lookup is exact and case-sensitive, so a name that differs only in case, such as ROWID,
         * is not caught by isSystemField.
         */
        final static Set<String> systemFieldSet = new HashSet<>(Arrays.asList(systemFieldNames));
    }

    /**
     * Handle returned by nativeCreateSchema. releaseBuffer resets it to 0, and 0 makes a later
     * releaseBuffer skip nativeDestroy.
     */
    private long mSchemaPtr;

    /**
     * Instances come only from build, after validCheck has accepted the class name and field
     * count.
     */
    private CloudDBZoneObjectSchema(String schemaName, String canonicalName) {
        mSchemaPtr = nativeCreateSchema(schemaName, canonicalName);
    }

    /**
     * Build db schema from object.
     *
     * @param clazz class of object to be built.
     * @return schema built
     */
    static CloudDBZoneObjectSchema build(Class<? extends CloudDBZoneObject> clazz) {
        // The simple name becomes the table name, so a nested class Outer.Book yields "Book".
        String objectName = clazz.getSimpleName();

        Log.d(TAG, "start build schema of " + objectName);
        // getDeclaredFields returns every field declared on this class, static and private ones
        // included, but none inherited from a superclass. Java does not fix their order, and each
        // field is checked and added in the order returned.
        Field[] fields = clazz.getDeclaredFields();
        validCheck(objectName, fields);

        // create the native schema object for this class
        CloudDBZoneObjectSchema schema = new CloudDBZoneObjectSchema(objectName, clazz.getCanonicalName());

        // rowid goes in ahead of every user field, so it is present even if a later check throws.
        addRowIdField(schema);

        // Maps each index name to the number of fields that name it so far. One map serves every
        // verifyIndex call in the loop, so the per-index and total limits apply to the whole
        // class.
        HashMap<String, Integer> indexComposition = new HashMap<>(DEFAULT_COLLECTION_LENGTH);
        // check validity of all fields, and add them into schema
        int pkCnt = 0;
        boolean primaryKeyExist = false;
        int stringFieldNumCount = 0;
        // Each field is fully checked before its FieldInfo is made, so a failure leaves only the
        // earlier fields in the schema.
        for (Field field : fields) {
            String fieldName = field.getName();
            // For example, "a_b" passes, "_ab" fails on its first character, and "rowid" fails as
            // a reserved name.
            if (!isFieldNameValid(fieldName)) {
                Log.e(TAG, "Field name " + fieldName + " is invalid.");
                throw new IllegalArgumentException("Field name " + fieldName + " is invalid.");
            }

            // verifyField runs before the key and string counters, so an unsupported type, or a
            // DATE, BYTE_ARRAY or TEXT key, throws before being counted.
            verifyField(field);

            String indexName = FieldAttributes.getIndexName(field);
            // This check must come before buildFieldIndexName. It rejects an empty part, so
            // "idx_a,,idx_b" throws, and only names that passed are attached to the field.
            verifyIndex(indexName, indexComposition);

            boolean isPrimaryKey = FieldAttributes.isPrimaryKey(field);
            // With five key fields the counter reaches 5 and passes; a sixth makes it 6 and
            // throws.
            if (isPrimaryKey) {
                pkCnt++;
                if (pkCnt > MAX_PRIMARYKEY_FIELDS_COUNT) {
                    throw new IllegalArgumentException("Too many field for primary key.");
                }
                primaryKeyExist = true;
            }

            // The resolver receives Type.toString, for example "class java.lang.String" for a
            // String field or "int" for a primitive. The type is resolved again below to get the
            // native type code.
            if (FieldTypeResolver.resolve(field.getGenericType().toString())
                    == FieldType.OBJECT_FIELD_TYPE_STRING) {
                stringFieldNumCount++;
                if (stringFieldNumCount > MAX_STRING_TYPE_FIELDS_COUNT) {
                    throw new IllegalArgumentException("Too many field for string type.");
                }
            }

            FieldInfo fieldInfo = new FieldInfo();
            fieldInfo.setFieldName(fieldName);
            fieldInfo.setFieldType(
                    FieldTypeResolver.resolve(field.getGenericType().toString()).toNativeType());
            fieldInfo.setPrimaryKey(isPrimaryKey);
            fieldInfo.setNotNull(FieldAttributes.isNotNull(field));

            // One field may belong to several indexes: "idx_a, idx_b" attaches both trimmed names
            // to this FieldInfo.
            buildFieldIndexName(indexName, fieldInfo);
            // A null default means none is set, because setDefaultValue ignores null.
            fieldInfo.setDefaultValue(FieldAttributes.getDefaultValue(field));
            schema.addFieldInfo(fieldInfo);
        }

        // This runs only after the loop, so a class without a key fails after its fields are
        // already in the schema handle.
        if (!primaryKeyExist) {
            throw new IllegalArgumentException("The class " + objectName + " no primary key.");
        }

        // The bookkeeping fields are added after all user fields, which passed isFieldNameValid
        // and so cannot clash with these reserved names.
        addDefaultField(schema);
        return schema;
    }

    /**
     * Splits and trims the same way as verifyIndex, so the names attached are exactly the names
     * that were counted and checked.
     */
    private static void buildFieldIndexName(String indexName, FieldInfo fieldInfo) {
        if (indexName == null) {
            return;
        }

        // String.split drops trailing empty strings, so "idx_a," yields only "idx_a".
        String[] compositeIndexName = indexName.split(",");
        for (String subIndex : compositeIndexName) {
            fieldInfo.setIndex(subIndex.trim());
        }
    }

    /**
     * Splits a comma list of index names, trims each part, and increments that name's count in the
     * shared map. It throws when one index exceeds five fields, when a name fails
     * INDEX_NAME_CHECKER, or when the class has more than 48 distinct names.
     */
    private static void verifyIndex(String indexName, Map<String, Integer> indexComposition) {
        if (indexName == null) {
            return;
        }
        String[] compositeIndexName = indexName.split(",");
        for (String subIndex : compositeIndexName) {
            subIndex = subIndex.trim();
            // The first field naming an index stores 1. Each later field adds one, so five fields
            // on idx_a bring it to 5, and a sixth makes 6 and throws.
            if (indexComposition.containsKey(subIndex)) {
                Integer currentSize = indexComposition.get(subIndex);
                if (currentSize == null) {
                    Log.w(TAG, "Current size of index " + subIndex + " is null.");
                    continue;
                }
                currentSize++;
                if (currentSize > MAX_COMPOSITE_INDEX_SIZE) {
                    throw new IllegalArgumentException(
                            "Too many field for index " + subIndex + ".");
                }
                indexComposition.put(subIndex, currentSize);
            } else {
                indexComposition.put(subIndex, 1);
            }

            // The name is checked after counting, so an invalid name is already in the map when
            // the exception is thrown. That map is discarded along with the failed build.
            if (!isIndexNameValid(subIndex)) {
                Log.e(TAG, "build: index name \"" + subIndex + "\" is invalid.");
                throw new IllegalArgumentException("Index name " + subIndex + " is invalid.");
            }
            if (indexComposition.size() > MAX_COMPOSITE_INDEX_CONUT) {
                throw new IllegalArgumentException(
                        "Too many indexes with exceeding 48.");
            }
        }
    }

    /**
     * Checks one field's type and attribute combination. It throws on an unresolved type, and it
     * throws if a DATE, BYTE_ARRAY or TEXT field is NotNull, has a default, or is a key. A key
     * field with a default throws, and so does a non-key NotNull field without one.
     */
    private static void verifyField(Field field) {
        String fieldName = field.getName();
        FieldType fieldType = FieldTypeResolver.resolve(
                field.getGenericType().toString());
        boolean isNotNull = false;
        // NotNull is read from the annotation directly here, while build stores the value from
        // FieldAttributes.isNotNull.
        if (field.getAnnotation(NotNull.class) != null) {
            isNotNull = true;
        }
        boolean hasDefaultValue = FieldAttributes.hasDefaultValue(field);
        boolean isPrimaryKey = FieldAttributes.isPrimaryKey(field);

        if (fieldType == FieldType.OBJECT_FIELD_TYPE_INVALID) {
            Log.e(TAG, "The type of field " + fieldName + " is not supported.");
            throw new IllegalArgumentException(
                    "The type of field " + fieldName + " is not supported.");
        }

        if (fieldType == FieldType.OBJECT_FIELD_TYPE_DATE
                || fieldType == FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY
                || fieldType == FieldType.OBJECT_FIELD_TYPE_TEXT) {
            if (isNotNull) {
                Log.e(TAG, "The field " + fieldName + " does not support set not null.");
                throw new IllegalArgumentException(
                        "The field " + fieldName + " does not support set to not null.");
            }
            if (hasDefaultValue) {
                Log.e(TAG,
                        "The field " + fieldName + " does not support set default value.");
                throw new IllegalArgumentException(
                        "The field " + fieldName + " does not support set default value.");
            }

            if (isPrimaryKey) {
                throw new IllegalArgumentException("The field not support primary key.");
            }
        }

        // Cases: a key with a default throws. A non-key NotNull field without a default throws. A
        // NotNull field with a default passes, and so does a nullable non-key field with or
        // without a default.
        if (isPrimaryKey) {
            if (hasDefaultValue) {
                Log.e(TAG, "The primary key is forbidden to set default value.");
                throw new IllegalArgumentException(
                        "The primary key is forbidden to set default value.");
            }
        } else if (isNotNull && !hasDefaultValue) {
            Log.e(TAG, "The field should set default value while it is set not null.");
            throw new IllegalArgumentException(
                    "The field should set default value while it is set not null.");
        }
    }

    /**
     * The name is checked first, so a class with a bad name throws that error even if it also has
     * no fields.
     */
    private static void validCheck(String objectName, Field[] fields) {
        if (!isObjectTypeNameValid(objectName)) {
            throw new IllegalArgumentException("The object name is invalid.");
        }

        if (fields.length == 0) {
            Log.e(TAG, "the class of table to be created has no field.");
            throw new IllegalArgumentException("The class of table must have fields.");
        }

        if (fields.length > FIELD_MAX_COUNT) {
            Log.e(TAG, "the fields in the class to be created has too many"
                    + " fields over 256.");
            throw new IllegalArgumentException(
                    "The fields in the class to be created has too many fields over 256.");
        }
    }

    /**
     * rowid is a nullable long with default 0, not a key and with no index name.
     */
    private static void addRowIdField(CloudDBZoneObjectSchema schema) {
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setFieldName(SystemFields.rowIdField);
        fieldInfo.setFieldType(FieldType.OBJECT_FIELD_TYPE_LONG.toNativeType());
        fieldInfo.setPrimaryKey(false);
        fieldInfo.setNotNull(false);
        fieldInfo.setIndex(null);
        fieldInfo.setDefaultValue(
                new DataValue(FieldType.OBJECT_FIELD_TYPE_LONG.toNativeType(), 0));
        schema.addFieldInfo(fieldInfo);
    }

    /**
     * Adds the eight bookkeeping fields in a fixed order. Together with rowid they account for
     * systemFieldCount, 9.
     */
    private static void addDefaultField(CloudDBZoneObjectSchema schema) {
        addVersionField(schema);
        addChangedField(schema);
        addSyncStatusField(schema);
        addDeleteStatusField(schema);
        addSyncOperationTypeField(schema);
        addAccessTimeField(schema);
        addOperationTimeField(schema);
        addCreatorField(schema);
    }

    private static void addVersionField(CloudDBZoneObjectSchema schema) {
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setFieldName(SystemFields.versionField);
        fieldInfo.setFieldType(FieldType.OBJECT_FIELD_TYPE_LONG.toNativeType());
        fieldInfo.setPrimaryKey(false);
        fieldInfo.setNotNull(false);
        fieldInfo.setIndex(null);
        fieldInfo.setDefaultValue(
                new DataValue(FieldType.OBJECT_FIELD_TYPE_LONG.toNativeType(), 0));
        schema.addFieldInfo(fieldInfo);
    }

    /**
     * The change bitmap is a byte array whose default is a zero-length array.
     */
    private static void addChangedField(CloudDBZoneObjectSchema schema) {
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setFieldName(SystemFields.changedFieldsBitmapField);
        fieldInfo.setFieldType(FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY.toNativeType());
        fieldInfo.setPrimaryKey(false);
        fieldInfo.setNotNull(false);
        fieldInfo.setIndex(null);
        fieldInfo.setDefaultValue(
                new DataValue(FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY.toNativeType(), new byte[0]));
        schema.addFieldInfo(fieldInfo);
    }

    /**
     * Sync status is a byte field and the only bookkeeping field whose default is 1 rather than 0
     * or empty.
     */
    private static void addSyncStatusField(CloudDBZoneObjectSchema schema) {
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setFieldName(SystemFields.syncStatusField);
        fieldInfo.setFieldType(FieldType.OBJECT_FIELD_TYPE_BYTE.toNativeType());
        fieldInfo.setPrimaryKey(false);
        fieldInfo.setNotNull(false);
        fieldInfo.setIndex(null);
        fieldInfo.setDefaultValue(
                new DataValue(FieldType.OBJECT_FIELD_TYPE_BYTE.toNativeType(), 1));
        schema.addFieldInfo(fieldInfo);
    }

    /**
     * The deleted flag is a boolean field whose default is given as the int 0, paired with the
     * boolean type code.
     */
    private static void addDeleteStatusField(CloudDBZoneObjectSchema schema) {
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setFieldName(SystemFields.deletedField);
        fieldInfo.setFieldType(FieldType.OBJECT_FIELD_TYPE_BOOLEAN.toNativeType());
        fieldInfo.setPrimaryKey(false);
        fieldInfo.setNotNull(false);
        fieldInfo.setIndex(null);
        fieldInfo.setDefaultValue(
                new DataValue(FieldType.OBJECT_FIELD_TYPE_BOOLEAN.toNativeType(), 0));
        schema.addFieldInfo(fieldInfo);
    }

    private static void addSyncOperationTypeField(CloudDBZoneObjectSchema schema) {
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setFieldName(SystemFields.operationTypeField);
        fieldInfo.setFieldType(FieldType.OBJECT_FIELD_TYPE_BYTE.toNativeType());
        fieldInfo.setPrimaryKey(false);
        fieldInfo.setNotNull(false);
        fieldInfo.setIndex(null);
        fieldInfo.setDefaultValue(
                new DataValue(FieldType.OBJECT_FIELD_TYPE_BYTE.toNativeType(), 0));
        schema.addFieldInfo(fieldInfo);
    }

    private static void addAccessTimeField(CloudDBZoneObjectSchema schema) {
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setFieldName(SystemFields.accessTimeField);
        fieldInfo.setFieldType(FieldType.OBJECT_FIELD_TYPE_LONG.toNativeType());
        fieldInfo.setPrimaryKey(false);
        fieldInfo.setNotNull(false);
        fieldInfo.setIndex(null);
        fieldInfo.setDefaultValue(
                new DataValue(FieldType.OBJECT_FIELD_TYPE_LONG.toNativeType(), 0));
        schema.addFieldInfo(fieldInfo);
    }

    private static void addOperationTimeField(CloudDBZoneObjectSchema schema) {
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setFieldName(SystemFields.operationTimeField);
        fieldInfo.setFieldType(FieldType.OBJECT_FIELD_TYPE_LONG.toNativeType());
        fieldInfo.setPrimaryKey(false);
        fieldInfo.setNotNull(false);
        fieldInfo.setIndex(null);
        fieldInfo.setDefaultValue(
                new DataValue(FieldType.OBJECT_FIELD_TYPE_LONG.toNativeType(), 0));
        schema.addFieldInfo(fieldInfo);
    }

    /**
     * The creator is a string field. As elsewhere, DataValue receives the type code and the boxed
     * value separately.
     */
    private static void addCreatorField(CloudDBZoneObjectSchema schema) {
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setFieldName(SystemFields.creatorField);
        fieldInfo.setFieldType(FieldType.OBJECT_FIELD_TYPE_STRING.toNativeType());
        fieldInfo.setPrimaryKey(false);
        fieldInfo.setNotNull(false);
        fieldInfo.setIndex(null);
        fieldInfo.setDefaultValue(
                new DataValue(FieldType.OBJECT_FIELD_TYPE_STRING.toNativeType(), 0));
        schema.addFieldInfo(fieldInfo);
    }

    /**
     * Exact membership test against SystemFields.systemFieldSet.
     */
    private static boolean isSystemField(String fieldName) {
        return SystemFields.systemFieldSet.contains(fieldName);
    }

    long getSchemaPtr() {
        return mSchemaPtr;
    }

    String getSchemaName() {
        return nativeGetSchemaName(mSchemaPtr);
    }

    /**
     * The engine receives the FieldInfo's handle, not the Java wrapper. build sets every attribute
     * before this call.
     */
    void addFieldInfo(FieldInfo fieldInfo) {
        nativeAddFieldInfo(mSchemaPtr, fieldInfo.nativeHandle);
    }

    /**
     * Releases through the engine only while the handle is nonzero, then zeroes it, so repeated
     * calls release only once.
     */
    void releaseBuffer() {
        if (mSchemaPtr != 0) {
            nativeDestroy(mSchemaPtr);
        }

        mSchemaPtr = 0;
    }

    /**
     * Wraps an engine FieldInfoData record. Every getter and setter looks up the record by
     * nativeHandle and reads or writes the matching field.
     */
    static class FieldInfo {
        private long nativeHandle;

        FieldInfo() {
            nativeHandle = nativeCreateFieldInfo();
        }

        /**
         * A handle of 0 gets a fresh record, so every FieldInfo points at a record.
         */
        FieldInfo(long handle) {
            if (handle == 0) {
                nativeHandle = nativeCreateFieldInfo();
            } else {
                nativeHandle = handle;
            }

        }

        String getFieldName() {
            return nativeGetFieldName(nativeHandle);
        }

        void setFieldName(String fieldName) {
            nativeSetFieldName(nativeHandle, fieldName);
        }

        int getFieldType() {
            return nativeGetFieldType(nativeHandle);
        }

        void setFieldType(int type) {
            nativeSetFieldType(nativeHandle, type);
        }

        boolean isPrimaryKey() {
            return nativeIsPrimeKey(nativeHandle);
        }

        void setPrimaryKey(boolean isPrimaryKey) {
            nativeSetPrimeKey(nativeHandle, isPrimaryKey);
        }

        boolean isNotNull() {
            return nativeIsNotNull(nativeHandle);
        }

        void setNotNull(boolean isNotNull) {
            nativeSetNotNull(nativeHandle, isNotNull);
        }

        /**
         * True once at least one index name has been attached through setIndex.
         */
        boolean isIndex() {
            return nativeIsIndex(nativeHandle);
        }

        /**
         * Appends to the record's index list rather than replacing it, which is how one field
         * joins several indexes. A name that FieldTypeResolver.isEmpty flags is skipped.
         */
        void setIndex(String indexName) {
            if (FieldTypeResolver.isEmpty(indexName)) {
                return;
            }

            nativeSetIndexName(nativeHandle, indexName);
        }

        /**
         * A null value leaves any earlier default unchanged.
         */
        void setDefaultValue(DataValue value) {
            if (value == null) {
                return;
            }

            nativeSetDefaultValue(nativeHandle, value.getHandle());
        }

        private long nativeCreateFieldInfo() { return NativeCloudDBEngine.put(new NativeCloudDBEngine.FieldInfoData()); }

        private String nativeGetFieldName(long ptr) { return NativeCloudDBEngine.fieldInfo(ptr).name; }

        private void nativeSetFieldName(long ptr, String name) { NativeCloudDBEngine.fieldInfo(ptr).name = name; }

        private int nativeGetFieldType(long ptr) { return NativeCloudDBEngine.fieldInfo(ptr).type; }

        private void nativeSetFieldType(long ptr, int type) { NativeCloudDBEngine.fieldInfo(ptr).type = type; }

        private boolean nativeIsPrimeKey(long ptr) { return NativeCloudDBEngine.fieldInfo(ptr).primaryKey; }

        private void nativeSetPrimeKey(long ptr, boolean isPrimeKey) { NativeCloudDBEngine.fieldInfo(ptr).primaryKey = isPrimeKey; }

        private boolean nativeIsNotNull(long ptr) { return NativeCloudDBEngine.fieldInfo(ptr).notNull; }

        private void nativeSetNotNull(long ptr, boolean isNotNull) { NativeCloudDBEngine.fieldInfo(ptr).notNull = isNotNull; }

        private boolean nativeIsIndex(long ptr) { return !NativeCloudDBEngine.fieldInfo(ptr).indexNames.isEmpty(); }

        private void nativeSetIndexName(long ptr, String indexName) { NativeCloudDBEngine.fieldInfo(ptr).indexNames.add(indexName); }

        /**
         * Stores the Value object looked up from the handle, not the handle number.
         */
        private void nativeSetDefaultValue(long ptr, long valuePtr) { NativeCloudDBEngine.fieldInfo(ptr).defaultValue = NativeCloudDBEngine.get(valuePtr); }
    }

    /**
     * Runs the cheaper checks first: empty, then length outside 1 to 30, then reserved names, and
     * NAME_CHECKER last.
     */
    private static boolean isFieldNameValid(String fieldName) {
        if (FieldTypeResolver.isEmpty(fieldName)) {
            Log.w(TAG, "field name " + fieldName + " is invalid.");
            return false;
        }

        int nameLength = fieldName.length();
        if (nameLength > FIELD_NAME_MAX_LENGTH || nameLength < FIELD_NAME_MIN_LENGTH) {
            Log.w(TAG, "field name length " + nameLength + " is invalid.");
            return false;
        }

        if (isSystemField(fieldName)) {
            Log.w(TAG, "Prohibit using system predefined field: " + fieldName);
            return false;
        }

        // "a" matches the single-letter alternative. "ab1" matches the first alternative, while
        // "ab_" fails on its trailing underscore and "1ab" fails on its leading digit.
        return Pattern.matches(NAME_CHECKER, fieldName);
    }

    /**
     * Same steps as isFieldNameValid, except that a blacklisted name replaces the reserved field
     * check.
     */
    private static boolean isObjectTypeNameValid(String objectName) {
        if (FieldTypeResolver.isEmpty(objectName)) {
            Log.w(TAG, "table name " + objectName + " is invalid.");
            return false;
        }

        int nameLength = objectName.length();
        if (nameLength > TABLE_NAME_MAX_LENGTH || nameLength < TABLE_NAME_MIN_LENGTH) {
            Log.w(TAG, "table name length " + nameLength + " is invalid.");
            return false;
        }

        if (BLACK_LISTS.contains(objectName)) {
            Log.w(TAG, "table name can not in [naturalbase_metadata].");
            return false;
        }

        return Pattern.matches(NAME_CHECKER, objectName);
    }

    /**
     * A null name counts as valid; verifyIndex passes trimmed parts from split.
     */
    private static boolean isIndexNameValid(String indexName) {
        if (indexName == null) {
            return true;
        }

        return Pattern.matches(INDEX_NAME_CHECKER, indexName);
    }

    /**
     * Only schemaName is passed to createSchema, and getSchemaName reads the name stored on the
     * engine schema.
     */
    private static long nativeCreateSchema(String schemaName, String canonicalName) { return NativeCloudDBEngine.createSchema(schemaName); }

    /**
     * Looks up the engine object by handle and reads it as a Schema to get its name.
     */
    private static String nativeGetSchemaName(long ptr) { return NativeCloudDBEngine.<NativeCloudDBEngine.Schema>get(ptr).name; }

    private static void nativeAddFieldInfo(long schemaPtr, long fieldInfoPtr) { NativeCloudDBEngine.addFieldInfo(schemaPtr, fieldInfoPtr); }

    private static void nativeDestroy(long ptr) { NativeCloudDBEngine.release(ptr); }
}
