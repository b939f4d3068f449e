/*
 * Wraps one opened zone behind a native engine handle. It turns each public write, delete, query,
 * average and transaction call into a call on NativeCloudDBEngine. The handle and zone ID start
 * unset, attach fills them and releaseNSResources clears them, and subscribeSnapshot and every
 * execute method check the handle before doing any work. Objects are turned into native data-map
 * handles before a write, and this class releases those handles itself when argument checks fail
 * partway. The zone's config decides what is allowed: snapshots and transactions need cloud-cache
 * sync, and a local-only policy for snapshots needs persistence.
 */
package com.huawei.agconnect.cloud.database;

import android.util.Log;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;
import com.huawei.hmf.tasks.Tasks;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public class CloudDBZone {
    private static final String TAG = "CloudDBZone";

    /**
     * Cap on the summed getObjectSize of a batch, 2 * 1024 * 1024 = 2,097,152. It applies to an
     * upsert batch only when persistence is off in cloud-cache mode, and to a transaction's
     * upserts always.
     */
    private static final long MAX_OBJECT_LIST_SIZE = 2 * 1024 * 1024; //upsert数据最大为2M

    /**
     * Zero marks both an unattached zone handle and an unfilled slot in a handle array, which
     * releaseObjects skips.
     */
    private static final long INVALID_HANDLE = 0;

    /**
     * Upper bound on how many times getCloudDBZoneResult re-runs the user function while the
     * native commit keeps returning a nonzero code.
     */
    private static final int MAX_FAILED_COUNT = 5; // maximum attempts of a transaction

    /**
     * Stays INVALID_HANDLE until attach and returns to it on releaseNSResources;
     * checkCloudDBZoneHandle tests exactly this value.
     */
    private long mNativeNSHandle = INVALID_HANDLE;

    private String mCloudDBZoneID;

    private CloudDBZoneConfig mCloudDBZoneConfig = null;

    /**
     * Only stores the config; every operation that checks the handle fails until attach supplies
     * one.
     */
    CloudDBZone(CloudDBZoneConfig config) {
        mCloudDBZoneConfig = config;
    }

    /**
     * Set by the opener once the engine has opened the zone.
     */
    void attach(long nativeNSHandle, String cloudDBZoneID) {
        mNativeNSHandle = nativeNSHandle;
        mCloudDBZoneID = cloudDBZoneID;
    }

    String getID() {
        return mCloudDBZoneID;
    }

    /**
     * Only forgets the handle and ID on the Java side; later checked operations then fail with
     * error code 3.
     */
    void releaseNSResources() {
        mNativeNSHandle = INVALID_HANDLE;
        mCloudDBZoneID = null;
    }

    /**
     * Runs on the caller's thread, unlike the execute methods, so validation and registration
     * errors are thrown directly. The native call fills listenerID[0] through the one-element
     * array, and the returned ListenerHandler pairs that ID with the zone handle.
     */
    public <T extends CloudDBZoneObject> ListenerHandler subscribeSnapshot(CloudDBZoneQuery<T> cloudDBZoneQuery,
        CloudDBZoneQuery.CloudDBZoneQueryPolicy queryPolicy, OnSnapshotListener<T> listener)
        throws AGConnectCloudDBException {
        FieldTypeResolver.checkNotNull(cloudDBZoneQuery, "cloudDBZoneQuery must not be null.");
        FieldTypeResolver.checkNotNull(listener, "listener must not be null.");
        FieldTypeResolver.checkNotNull(queryPolicy, "queryPolicy must not be null.");

        // Snapshots are refused for local-only zones whatever the policy.
        if (mCloudDBZoneConfig.getSyncProperty() != CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE) {
            Log.e(TAG, "snapshot only support cloud cache mode");
            throw new IllegalArgumentException("Snapshot only support cloud cache mode.");
        }

        // With persistence off, the local-only policy is refused before any native work.
        if (!mCloudDBZoneConfig.getPersistenceEnabled()
            && queryPolicy == CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_LOCAL_ONLY) {
            Log.e(TAG, "invalid query policy while open CloudDBZone with persistence disabled.");
            throw new IllegalArgumentException(
                "Invalid query policy while open CloudDBZone with persistence disabled.");
        }

        checkCloudDBZoneHandle();
        // The condition is built before the fetch request is taken, the same order executeQuery
        // uses for policies other than local-only.
        cloudDBZoneQuery.generateQueryCondition();
        FetchRequest<T> fetchRequest = cloudDBZoneQuery.getFetchRequest();
        String[] listenerID = new String[1];
        int ret = nativeAddSnapshotListener(mNativeNSHandle, fetchRequest.getFetchHandle(),
                queryPolicy.getIndex(), listener, listenerID);
        // Any nonzero code becomes an AGConnectCloudDBException carrying that code.
        if (ret != 0) {
            Log.e(TAG, "register listener failed.");
            throw FieldTypeResolver.newCloudDBException(ret, "Register listener failed.");
        }
        return new ListenerHandler(mNativeNSHandle, listenerID[0]);
    }

    /**
     * All work, including the handle check, runs inside Tasks.callInBackground, so failures
     * surface through the returned task rather than being thrown here. An empty list yields 0
     * without touching the engine. The type name is taken from the first element only. Example:
     * sizes 1,500,000 and 700,000 total 2,200,000, which exceeds the cap in a non-persisted
     * cloud-cache zone, so both handles are released and the task fails.
     */
    public CloudDBZoneTask<Integer> executeUpsert(List<? extends CloudDBZoneObject> objectList) {
        FieldTypeResolver.checkNotNull(objectList, "objectList must not be null.");
        CloudDBZoneTask<Integer> task = new CloudDBZoneTask<>(Tasks.callInBackground(() -> {
            checkCloudDBZoneHandle();
            if (objectList.isEmpty()) {
                Log.w(TAG, "objectList is empty when executeUpsert!");
                return 0;
            }
            long[] objectHandleGroup = new long[objectList.size()];
            String objectTypeName = objectList.get(0).getObjectTypeName();
            long objectSize = 0;
            try {
                // Slots fill in order; if generateDataMap throws partway, the later slots are
                // still 0 and releaseObjects skips them.
                for (int i = 0, objectSizeLength = objectHandleGroup.length; i < objectSizeLength; i++) {
                    CloudDBZoneObject cloudDBZoneObject = objectList.get(i);
                    long handle = cloudDBZoneObject.generateDataMap(true);
                    objectHandleGroup[i] = handle;
                    objectSize += cloudDBZoneObject.getObjectSize();
                }
            } catch (IllegalArgumentException e) {
                releaseObjects(objectHandleGroup);
                throw e;
            }
            // Only a non-persisted cloud-cache zone is size-limited here; other configs send
            // batches of any size.
            if (!mCloudDBZoneConfig.getPersistenceEnabled()
                && mCloudDBZoneConfig.getSyncProperty() == CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE
                && objectSize > MAX_OBJECT_LIST_SIZE) {
                releaseObjects(objectHandleGroup);
                throw new IllegalArgumentException("ObjectList size is overflow.");
            }
            Log.i(TAG, "executeUpsert: before nativeUpsert!");
            int ret = nativeUpsert(mNativeNSHandle, objectTypeName, objectHandleGroup);
            Log.i(TAG, "executeUpsert exit!");
            return ret;
        }));
        task.setOperation(CloudDBZoneTask.OperationType.UPSERT);
        return task;
    }

    /**
     * Wraps the object in a one-element list and reuses the list path.
     */
    public CloudDBZoneTask<Integer> executeUpsert(CloudDBZoneObject cloudDBZoneObject) {
        FieldTypeResolver.checkNotNull(cloudDBZoneObject, "cloudDBZoneObject must be not null.");
        List<CloudDBZoneObject> list = new ArrayList<>(1);
        list.add(cloudDBZoneObject);
        return executeUpsert(list);
    }

    /**
     * Same flow as executeUpsert, with three differences: every object must have
     * isFromNaturalStore set, data maps are generated with false, and there is no size cap. The
     * first object without the flag aborts the batch after the handles built so far are released.
     */
    public CloudDBZoneTask<Integer> executeDelete(List<? extends CloudDBZoneObject> objectList) {
        FieldTypeResolver.checkNotNull(objectList, "objectList must not be null.");
        CloudDBZoneTask<Integer> task = new CloudDBZoneTask<>(Tasks.callInBackground(() -> {
            checkCloudDBZoneHandle();
            if (objectList.isEmpty()) {
                Log.w(TAG, "objectList is empty when executeDelete!");
                return 0;
            }
            long[] objectHandleGroup = new long[objectList.size()];
            String objectTypeName = objectList.get(0).getObjectTypeName();
            try {
                for (int i = 0, objectSizeLength = objectHandleGroup.length; i < objectSizeLength; i++) {
                    CloudDBZoneObject cloudDBZoneObject = objectList.get(i);
                    if(!cloudDBZoneObject.isFromNaturalStore) {
                        throw new IllegalArgumentException("The cloudDBZoneObject can not been deleted because of not from cloudDBZone.");
                    }
                    long handle = cloudDBZoneObject.generateDataMap(false);
                    objectHandleGroup[i] = handle;
                }
            } catch (IllegalArgumentException e) {
                releaseObjects(objectHandleGroup);
                throw e;
            }
            return nativeDelete(mNativeNSHandle, objectTypeName, objectHandleGroup);
        }));
        task.setOperation(CloudDBZoneTask.OperationType.DELETE);
        return task;
    }

    public CloudDBZoneTask<Integer> executeDelete(CloudDBZoneObject cloudDBZoneObject) {
        FieldTypeResolver.checkNotNull(cloudDBZoneObject, "cloudDBZoneObject must be not null.");
        List<CloudDBZoneObject> list = new ArrayList<>(1);
        list.add(cloudDBZoneObject);
        return executeDelete(list);
    }

    /**
     * The type name sent is the class's simple name, with no package prefix.
     */
    public CloudDBZoneTask<Integer> executeDeleteAll(Class<? extends CloudDBZoneObject> clazz) {
        FieldTypeResolver.checkNotNull(clazz, "clazz must not be null.");
        CloudDBZoneTask<Integer> task = new CloudDBZoneTask<>(Tasks.callInBackground(() -> {
            checkCloudDBZoneHandle();
            String objectTypeName = clazz.getSimpleName();
            return nativeDeleteAll(mNativeNSHandle, objectTypeName);
        }));
        task.setOperation(CloudDBZoneTask.OperationType.DELETEALL);
        return task;
    }

    /**
     * For every policy except local-only, the query condition is rebuilt first; local-only uses
     * the request as it stands. The fetch request is destroyed in finally on success and failure
     * alike. The object list is released only on failure and is otherwise handed to the snapshot.
     * Codes 0 and -4 both produce a snapshot, and any other code throws with that code.
     */
    public <T extends CloudDBZoneObject> CloudDBZoneTask<CloudDBZoneSnapshot<T>> executeQuery(CloudDBZoneQuery<T> cloudDBZoneQuery,
            CloudDBZoneQuery.CloudDBZoneQueryPolicy queryPolicy) {
        FieldTypeResolver.checkNotNull(cloudDBZoneQuery, "cloudDBZoneQuery must not be null.");
        FieldTypeResolver.checkNotNull(queryPolicy, "queryPolicy must not be null.");
        CloudDBZoneTask<CloudDBZoneSnapshot<T>> task = new CloudDBZoneTask<>(Tasks.callInBackground(() -> {
            checkCloudDBZoneHandle();
            CloudDBZoneSnapshot<T> cloudDBZoneSnapshot = new CloudDBZoneSnapshot<>();
            if (queryPolicy != CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_LOCAL_ONLY) {
                cloudDBZoneQuery.generateQueryCondition();
            }
            FetchRequest<T> fetchRequest = null;
            try {
                fetchRequest = cloudDBZoneQuery.getFetchRequest();
                CloudDBZoneObjectList cloudDBZoneObjectList = new CloudDBZoneObjectList<T>(fetchRequest.getFetchHandle());
                int resultCode = nativeQueryObjectList(mNativeNSHandle, fetchRequest.getFetchHandle(),
                        queryPolicy.getIndex(), cloudDBZoneObjectList.getObjectListHandle());
                Log.i(TAG, "executeQuery after nativeQuery.");
                if (resultCode != 0 && resultCode != -4) {
                    Log.w(TAG, "query from the local or cloud database failed.");
                    cloudDBZoneObjectList.release();
                    throw FieldTypeResolver.newCloudDBException(resultCode,
                            "Query from the local or cloud database failed.");
                } else {
                    cloudDBZoneSnapshot.setSnapshotObjects(cloudDBZoneObjectList);
                }
            } finally {
                if (fetchRequest != null) {
                    fetchRequest.destroy();
                }
            }

            return cloudDBZoneSnapshot;
        }));
        task.setOperation(CloudDBZoneTask.OperationType.QUERY);
        return task;
    }

    /**
     * The average request is built from the field name and policy, and its fetch handle is
     * destroyed in finally whether the native call returns or throws. The engine's double is
     * returned as is, with no result-code check.
     */
    public <T extends CloudDBZoneObject> CloudDBZoneTask<Double> executeAverageQuery(CloudDBZoneQuery<T> cloudDBZoneQuery,
            String fieldName ,
            CloudDBZoneQuery.CloudDBZoneQueryPolicy queryPolicy) {
        FieldTypeResolver.checkNotNull(cloudDBZoneQuery, "cloudDBZoneQuery must not be null.");
        FieldTypeResolver.checkNotNull(queryPolicy, "queryPolicy must not be null.");
        FieldTypeResolver.checkNotNull(fieldName, "fieldName must not be null.");
        CloudDBZoneTask<Double> task = new CloudDBZoneTask<>(Tasks.callInBackground(() -> {
            checkCloudDBZoneHandle();
            FetchRequest<T> fetchRequest = null;
            try {
                fetchRequest = cloudDBZoneQuery.getAverageFetchRequest(fieldName,queryPolicy);
                return nativeAverageQuery(mNativeNSHandle, fetchRequest.getFetchHandle(),
                        queryPolicy.getIndex());
            } finally {
                if (fetchRequest != null) {
                    fetchRequest.destroy();
                }
            }
        }));
        task.setOperation(CloudDBZoneTask.OperationType.QUERYAVERAGE);
        return task;
    }

    /**
     * Same shape as executeQuery, but it never calls generateQueryCondition and passes no policy.
     * Codes 0 and -4 yield a snapshot, and other codes throw.
     */
    public <T extends CloudDBZoneObject> CloudDBZoneTask<CloudDBZoneSnapshot<T>> executeQueryUnsynced(CloudDBZoneQuery<T> cloudDBZoneQuery) {
        FieldTypeResolver.checkNotNull(cloudDBZoneQuery, "cloudDBZoneQuery must not be null.");
        CloudDBZoneTask<CloudDBZoneSnapshot<T>> task = new CloudDBZoneTask<>(Tasks.callInBackground(() -> {
            checkCloudDBZoneHandle();
            CloudDBZoneSnapshot<T> cloudDBZoneSnapshot = new CloudDBZoneSnapshot<>();
            FetchRequest<T> fetchRequest = null;
            try {
                fetchRequest = cloudDBZoneQuery.getFetchRequest();
                CloudDBZoneObjectList cloudDBZoneObjectList = new CloudDBZoneObjectList<T>(fetchRequest.getFetchHandle());
                int resultCode = nativeQueryUnsynced(mNativeNSHandle, fetchRequest.getFetchHandle(),
                        cloudDBZoneObjectList.getObjectListHandle());
                if (resultCode != 0 && resultCode != -4) {
                    Log.w(TAG, "query unsyncedObjects from the CloudDBZone failed.");
                    cloudDBZoneObjectList.release();
                    throw FieldTypeResolver.newCloudDBException(resultCode,
                            "Query unsyncedObjects from the CloudDBZone failed.");
                } else {
                    cloudDBZoneSnapshot.setSnapshotObjects(cloudDBZoneObjectList);
                }
            } finally {
                if (fetchRequest != null) {
                    fetchRequest.destroy();
                }
            }

            return cloudDBZoneSnapshot;
        }));
        task.setOperation(CloudDBZoneTask.OperationType.QUERYUNSYNCED);
        return task;
    }

    public CloudDBZoneConfig getCloudDBZoneConfig() {
        return mCloudDBZoneConfig;
    }

    // check mNativeNSHandle, if 0 , throw an ex
    private void checkCloudDBZoneHandle() throws AGConnectCloudDBException {
        if (mNativeNSHandle == INVALID_HANDLE) {
            Log.w(TAG, "the CloudDBZone object maybe has not created or opened.");
            // Code 3 is what callers see for a zone that was never attached or has been released.
            throw new AGConnectCloudDBException("The CloudDBZone object maybe has not created or opened.", 3);
        }
    }

    /**
     * The sync-mode check runs on the caller's thread and throws there. The attempts run in the
     * background, and the task resolves to whether a commit returned 0. This path does not call
     * checkCloudDBZoneHandle.
     */
    public CloudDBZoneTask<Boolean> runTransaction(Transaction.Function function) {
        FieldTypeResolver.checkNotNull(function, "function must not be null.");

        if (mCloudDBZoneConfig.getSyncProperty() != CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE) {
            Log.w(TAG, "runTransaction: transaction only support cloud cache mode");
            throw new IllegalArgumentException("Transaction only support cloud cache mode.");
        }

        return new CloudDBZoneTask<>(Tasks.callInBackground(() -> getCloudDBZoneResult(function)));
    }

    /**
     * Re-applies the user function to the same Transaction until a commit succeeds or
     * MAX_FAILED_COUNT attempts are used. The finally releases the transaction after each attempt,
     * including one where the function returns false and the method exits at once with false.
     * Example: commits returning nonzero, nonzero, then 0 give true after three attempts; five
     * nonzero results end the loop with false.
     */
    private Boolean getCloudDBZoneResult(Transaction.Function function) {
        Transaction transaction = new Transaction(this);
        Boolean isSuccessful = false;
        int count = 0;
        while (!isSuccessful && count < MAX_FAILED_COUNT) {
            try {
                if (function.apply(transaction)) {
                    isSuccessful = getTransactionResult(transaction);
                } else {
                    Log.w(TAG, "call: user function return false , transaction fail.");
                    return false;
                }
            } finally {
                transaction.release();
            }

            count++;
        }

        return isSuccessful;
    }

    /**
     * Builds handles for the objects to verify, then commits the whole transaction list in one
     * native call. An empty transaction counts as success without any native call. After the
     * native call the array reference is set to null, so the finally releases nothing. If the size
     * check or handle building throws, the finally releases whatever handles were made.
     */
    private boolean getTransactionResult(Transaction transaction) {
        List<CloudDBZoneObject> needVerifyObjects = transaction.getNeedVerifyObjects();
        long[] needVerifyObjectHandles = new long[needVerifyObjects.size()];

        try {
            // This cap ignores the persistence flag; runTransaction has already required
            // cloud-cache mode.
            if (transaction.getUpsertObjectsSize() > MAX_OBJECT_LIST_SIZE) {
                throw new IllegalArgumentException("ObjectList size is overflow.");
            }
            for (int i = 0, objectSizeLength = needVerifyObjectHandles.length; i < objectSizeLength; i++) {
                CloudDBZoneObject needVerifyObject = needVerifyObjects.get(i);
                if(!needVerifyObject.isFromNaturalStore) {
                    throw new IllegalArgumentException("The naturalStoreObject can not been deleted because of not from naturalStore.");
                }
                long handle = needVerifyObject.generateDataMap(true);
                needVerifyObjectHandles[i] = handle;
            }
            Boolean isTransactionSuccessful = true;
            if (!transaction.isTransactionEmpty()) {
                int resultCode = nativeRunTransaction(mNativeNSHandle, needVerifyObjectHandles,
                        transaction.transactionList);
                isTransactionSuccessful = (resultCode == 0);
                needVerifyObjectHandles = null;
            } else {
                Log.i(TAG, "call: nothing need to execute in this transaction, transaction succeed");
            }
            return isTransactionSuccessful;
        } finally {
            releaseObjects(needVerifyObjectHandles);
        }
    }

    /**
     * Skips a null array and zero slots, so an array left partly filled by an aborted loop can be
     * passed in.
     */
    private void releaseObjects(long[] objectHandleGroup) {
        if (objectHandleGroup == null) {
            return;
        }
        for (long handle : objectHandleGroup) {
            if (handle != INVALID_HANDLE) {
                CloudDBZoneObject.releaseNativeObject(handle);
            }
        }
    }

    /**
     * These private wrappers only forward their arguments to the matching NativeCloudDBEngine
     * method.
     */
    private int nativeAddSnapshotListener(long handle, long mFetchHandle, int valueIndex,
            OnSnapshotListener<? extends CloudDBZoneObject> listener, String[] listenerID) { return NativeCloudDBEngine.addSnapshotListener(handle, mFetchHandle, valueIndex, listener, listenerID); }

    private int nativeUpsert(long handle, String objectTypeName, long[] objectHandleGroup)
            throws AGConnectCloudDBException { return NativeCloudDBEngine.upsert(handle, objectTypeName, objectHandleGroup); }

    private int nativeDelete(long handle, String objectTypeName, long[] objectHandleGroup)
            throws AGConnectCloudDBException { return NativeCloudDBEngine.delete(handle, objectTypeName, objectHandleGroup); }

    private int nativeDeleteAll(long handle, String objectTypeName)
        throws AGConnectCloudDBException { return NativeCloudDBEngine.deleteAll(handle, objectTypeName); }

    private int nativeQueryObjectList(long handle, long mFetchHandle, int valueIndex, long objectListHandle)
            throws AGConnectCloudDBException { return NativeCloudDBEngine.queryObjectList(handle, mFetchHandle, valueIndex, objectListHandle); }

    private double nativeAverageQuery(long handle, long mFetchHandle, int valueIndex)
        throws AGConnectCloudDBException { return NativeCloudDBEngine.averageQuery(handle, mFetchHandle, valueIndex); }

    private int nativeQueryUnsynced(long handle, long mFetchHandle, long objectListHandle) { return NativeCloudDBEngine.queryUnsynced(handle, mFetchHandle, objectListHandle); }

    private int nativeRunTransaction(long mNativeHandle, long[] needVerifyObjects,
            List<AbstractMap.SimpleEntry<Integer, long[]>> transactionInfoGroup) { return NativeCloudDBEngine.runTransaction(mNativeHandle, needVerifyObjects, transactionInfoGroup); }

}
