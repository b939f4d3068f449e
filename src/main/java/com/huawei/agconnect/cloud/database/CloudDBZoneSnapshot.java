package com.huawei.agconnect.cloud.database;

/**
 * The object provides a snapshot of the data when querying.
 *
 * @param <T> type of the queried {@link CloudDBZoneObject}
 */
public class CloudDBZoneSnapshot<T extends CloudDBZoneObject> {
    /**
     * 0 marks a snapshot with no native handle.
     */
    private static final long INVALID_HANDLE = 0;
    private static final String TAG = "CloudDBZoneSnapshot";

    private CloudDBZoneObjectList<T> snapshotObjects;
    private CloudDBZoneObjectList<T> upsertObjects;
    private CloudDBZoneObjectList<T> deletedObjects;
    private boolean isSourceFromCloud;
    private boolean isPendingWrites;
    private long nativeHandle = INVALID_HANDLE;

    CloudDBZoneSnapshot() {
    }

    /**
     * Check whether the query is pending writes
     *
     * @return True if the snapshot contains local changes that have not been committed to the backend yet.
     */
    public boolean hasPendingWrites() {
        return isPendingWrites;
    }

    /**
     * Check whether the query is from cloud or local
     *
     * @return The snapshot's data came from cloud.
     */
    public boolean isFromCloud() {
        return isSourceFromCloud;
    }

    /**
     * Get the contents of the result.
     *
     * @return Collection of all object values in the {@link CloudDBZoneSnapshot}.
     */
    public CloudDBZoneObjectList<T> getSnapshotObjects() {
        return snapshotObjects;
    }

    void setSnapshotObjects(
            CloudDBZoneObjectList<T> snapshotObjects) {
        this.snapshotObjects = snapshotObjects;
    }

    void setChangedObjects(CloudDBZoneObjectList<T> upsertObjects, CloudDBZoneObjectList<T> deletedObjects,
            boolean isSourceFromCloud, boolean isPendingWrites) {
        this.upsertObjects = upsertObjects;
        this.deletedObjects = deletedObjects;
        this.isSourceFromCloud = isSourceFromCloud;
        this.isPendingWrites = isPendingWrites;
    }

    /**
     * Gets the contents of the upserted object.
     *
     * @return Collection of upserted object values in the {@link CloudDBZoneSnapshot}.
     */
    public CloudDBZoneObjectList<T> getUpsertedObjects() {
        return this.upsertObjects;
    }

    /**
     * Gets the contents of the deleted object.
     *
     * @return Collection of deleted object values in the {@link CloudDBZoneSnapshot}.
     */
    public CloudDBZoneObjectList<T> getDeletedObjects() {
        return this.deletedObjects;
    }

    /**
     * Release the local buffer of this snapshot. Invoke after ending all operations on the snapshot and
     * all object returned from it.
     */
    public void release() {
        // With a native handle, the native snapshot is freed and the three lists are only detached
        // by zeroing their handles, not released one by one. Without one, snapshotObjects is
        // released by itself and the upserted and deleted lists are left untouched.
        if (this.nativeHandle != INVALID_HANDLE) {
            nativeRelease(this.nativeHandle);
            if (snapshotObjects != null) {
                this.snapshotObjects.setNativeHandle(INVALID_HANDLE);
            }

            if (upsertObjects != null) {
                this.upsertObjects.setNativeHandle(INVALID_HANDLE);
            }
            if (deletedObjects != null) {
                this.deletedObjects.setNativeHandle(INVALID_HANDLE);
            }
        } else {
            if (snapshotObjects != null) {
                snapshotObjects.release();
            }
        }
        // Always left at 0, so any later call takes the second path.
        this.nativeHandle = INVALID_HANDLE;
    }

    private void nativeRelease(long ptr) { NativeCloudDBEngine.release(ptr); }
}
