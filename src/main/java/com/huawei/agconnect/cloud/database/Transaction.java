package com.huawei.agconnect.cloud.database;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

/**
 * The writes of one CloudDBZone.runTransaction attempt, committed together. Objects read through
 * executeQuery are verified at commit: if one of them changed meanwhile, the commit fails and the
 * function runs again.
 */
public class Transaction {
    static final int OPERATION_UPSERT = 1;
    static final int OPERATION_DELETE = 2;

    /**
     * Each entry: the operation and the data-map handles of its objects.
     */
    final List<AbstractMap.SimpleEntry<Integer, long[]>> transactionList = new ArrayList<>();

    private final List<CloudDBZoneObject> needVerifyObjects = new ArrayList<>();

    private final CloudDBZone cloudDBZone;

    private long upsertObjectsSize = 0;

    public interface Function {
        boolean apply(Transaction transaction);
    }

    Transaction(CloudDBZone cloudDBZone) {
        this.cloudDBZone = cloudDBZone;
    }

    /**
     * Reads the objects of a query inside the transaction; a failed query throws
     * IllegalStateException.
     */
    public <T extends CloudDBZoneObject> List<T> executeQuery(CloudDBZoneQuery<T> query) {
        CloudDBZoneTask<CloudDBZoneSnapshot<T>> task = cloudDBZone.executeQuery(query,
                CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY);
        task.await();
        AGConnectCloudDBException exception = task.getException();
        if (exception != null) {
            throw new IllegalStateException(exception.getMessage(), exception);
        }
        CloudDBZoneObjectList<T> snapshotObjects = task.getResult().getSnapshotObjects();
        List<T> objects = new ArrayList<>();
        for (int i = 0; i < snapshotObjects.size(); i++) {
            objects.add(snapshotObjects.get(i));
        }
        task.getResult().release();
        needVerifyObjects.addAll(objects);
        return objects;
    }

    public void executeUpsert(List<? extends CloudDBZoneObject> objectList) {
        add(OPERATION_UPSERT, objectList, true);
        for (CloudDBZoneObject object : objectList) {
            upsertObjectsSize += object.getObjectSize();
        }
    }

    public void executeDelete(List<? extends CloudDBZoneObject> objectList) {
        add(OPERATION_DELETE, objectList, false);
    }

    private void add(int operation, List<? extends CloudDBZoneObject> objectList, boolean withAllFields) {
        FieldTypeResolver.checkNotNull(objectList, "objectList must not be null.");
        long[] handles = new long[objectList.size()];
        for (int i = 0; i < handles.length; i++) {
            handles[i] = objectList.get(i).generateDataMap(withAllFields);
        }
        transactionList.add(new AbstractMap.SimpleEntry<>(operation, handles));
    }

    List<CloudDBZoneObject> getNeedVerifyObjects() {
        return needVerifyObjects;
    }

    long getUpsertObjectsSize() {
        return upsertObjectsSize;
    }

    boolean isTransactionEmpty() {
        return transactionList.isEmpty();
    }

    /**
     * Frees the handles and empties the transaction for the next attempt.
     */
    void release() {
        for (AbstractMap.SimpleEntry<Integer, long[]> entry : transactionList) {
            for (long handle : entry.getValue()) {
                CloudDBZoneObject.releaseNativeObject(handle);
            }
        }
        transactionList.clear();
        needVerifyObjects.clear();
        upsertObjectsSize = 0;
    }
}
