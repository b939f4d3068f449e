package com.huawei.agconnect.cloud.database;

/**
 * DataValue
 * <p>
 * Wrapper of a native data value object used in the native layer.
 */
class DataValue {
    /**
     * Handle created once in the constructor; FieldInfo.setDefaultValue passes it to native code.
     */
    private long mNativePtr;

    /**
     * fieldType is a native code from FieldType.toNativeType(), as the schema builders pass it.
     */
    DataValue(int fieldType, Object value) {
        mNativePtr = nativeCreate(fieldType, value);
    }

    long getHandle() {
        return mNativePtr;
    }

    int getType() {
        return nativeGetType(mNativePtr);
    }

    Object getObject() {
        return nativeGetObject(mNativePtr);
    }

    // create the native value from the field type and value
    private static long nativeCreate(int type, Object value) { return NativeCloudDBEngine.createDataValue(type, value); }

    // get the object data from native data value
    private static Object nativeGetObject(long ptr) { return NativeCloudDBEngine.<NativeCloudDBEngine.Value>get(ptr).value; }

    private static int nativeGetType(long ptr) { return NativeCloudDBEngine.<NativeCloudDBEngine.Value>get(ptr).type; }
}
