package com.huawei.agconnect.cloud.database;

import java.util.ArrayList;
import java.util.List;

/**
 * The objects of a query result, filled in by the engine through the list's handle.
 */
public class CloudDBZoneObjectList<T extends CloudDBZoneObject> {
    private final List<T> objects = new ArrayList<>();

    private long nativeHandle;

    /**
     * fetchHandle is the request whose result this list receives.
     */
    CloudDBZoneObjectList(long fetchHandle) {
        nativeHandle = NativeCloudDBEngine.put(this);
    }

    long getObjectListHandle() {
        return nativeHandle;
    }

    void setNativeHandle(long handle) {
        nativeHandle = handle;
    }

    void add(T object) {
        objects.add(object);
    }

    public int size() {
        return objects.size();
    }

    public T get(int index) {
        return objects.get(index);
    }

    /**
     * Frees the engine's handle and empties the list.
     */
    void release() {
        NativeCloudDBEngine.release(nativeHandle);
        nativeHandle = 0;
        objects.clear();
    }
}
