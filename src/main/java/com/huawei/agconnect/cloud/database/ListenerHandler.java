package com.huawei.agconnect.cloud.database;

/**
 * Handle of a snapshot listener registered with CloudDBZone.subscribeSnapshot.
 */
public class ListenerHandler {
    private final long zoneHandle;
    private final String listenerId;

    ListenerHandler(long zoneHandle, String listenerId) {
        this.zoneHandle = zoneHandle;
        this.listenerId = listenerId;
    }

    /**
     * Stops the listener; later writes are no longer reported to it.
     */
    public void remove() {
        NativeCloudDBEngine.removeSnapshotListener(zoneHandle, listenerId);
    }
}
