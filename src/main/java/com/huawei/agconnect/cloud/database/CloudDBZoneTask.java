package com.huawei.agconnect.cloud.database;

import android.util.Log;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;
import com.huawei.hmf.tasks.Task;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

/**
 * object for result of the tasks executed by CloudDBZone.
 */
public class CloudDBZoneTask<T> {
    private static final String TAG = "CloudDBZoneTask";

    private Task<T> mTask;
    private OperationType mOperation;
    /**
     * Runs completion callbacks directly on the thread that completes the task.
     */
    private Executor mExecutor = Runnable::run;
    private CountDownLatch mCountDownLatch;

    public enum OperationType {
        // upsert operation
        UPSERT,

        // delete operation
        DELETE,

        // delete all data operation
        DELETEALL,

        // query operation
        QUERY,

        QUERYAVERAGE,

        QUERYUNSYNCED
    }

    /**
     * The latch starts at 1 and is released once, on completion; after that every await() returns
     * at once. With a null task nothing releases it.
     */
    CloudDBZoneTask(Task<T> task) {
        this.mTask = task;
        this.mCountDownLatch = new CountDownLatch(1);
        if (mTask != null) {
            // release waiters of await() once the task completes
            mTask.addOnCompleteListener(mExecutor, task1 -> {
                Log.i(TAG, "CloudDBZoneTask onComplete");
                mCountDownLatch.countDown();
            });
        }

    }

    /**
     * Check whether completed, otherwise false.
     *
     * @return True if the operation is complete, success or fail.
     */
    public boolean isComplete() {
        return mTask.isComplete();
    }

    /**
     * Check whether successful, otherwise false.
     *
     * @return True If the operation is successful.
     */
    public boolean isSuccessful() {
        return mTask.isSuccessful();
    }

    /**
     * Get the operation type of this task.
     *
     * @return The current {@link OperationType}.
     */
    public OperationType getOperation() {
        return this.mOperation;
    }

    void setOperation(OperationType operation) {
        this.mOperation = operation;
    }

    /**
     * Get the cause of the failure.
     *
     * @return the exception of the task, or null if there is none.
     */
    public AGConnectCloudDBException getException() {
        Exception t = mTask.getException();
        if (t == null) {
            return null;
        }

        if (t instanceof AGConnectCloudDBException) {
            return (AGConnectCloudDBException) t;
        }

        // Any other exception is wrapped with its message and error code 5.
        return new AGConnectCloudDBException(
                t.getMessage(), 5);
    }

    /**
     * If {@link #isSuccessful()} is true, return result of task.
     * If {@link #isSuccessful()} is false, return null.
     *
     * @return result of task object.
     */
    public T getResult() {
        // A failed task yields null here; use getException() for the cause.
        if (isSuccessful()) {
            return mTask.getResult();
        }

        return null;
    }

    /**
     * Add a listener called when the task completes.
     *
     * @param listener Add the task completion listener.
     * @return this task, {@code null} when param {@code listener} is {@code null}.
     */
    public CloudDBZoneTask<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Returns null rather than this, so a chained call after it fails with a
        // NullPointerException.
        if (listener == null) {
            Log.w(TAG, "onCompleteListener is null");
            return null;
        }

        // The listener receives this wrapper, not the underlying Task.
        mTask.addOnCompleteListener(task -> listener.onComplete(this));
        return this;
    }

    /**
     * Add a listener called when the task succeeds.
     *
     * @param listener Add the success listener of the task.
     * @return this task, {@code null} when param {@code listener} is {@code null}.
     */
    public CloudDBZoneTask<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        if (listener == null) {
            Log.w(TAG, "OnSuccessListener is null");
            return null;
        }

        mTask.addOnSuccessListener(listener::onSuccess);
        return this;
    }

    /**
     * Add a listener called when the task fails.
     *
     * @param listener Add the failure listener of the task.
     * @return this task, {@code null} when param {@code listener} is {@code null}.
     */
    public CloudDBZoneTask<T> addOnFailureListener(OnFailureListener listener) {
        if (listener == null) {
            Log.w(TAG, "OnFailureListener is null");
            return null;
        }

        mTask.addOnFailureListener(listener::onFailure);
        return this;
    }

    /**
     * Block until the task completes.
     */
    public void await() {
        try {
            // If the waiting thread is interrupted, this returns without completion being
            // guaranteed, and the thread keeps its interrupt; check isComplete() afterwards.
            mCountDownLatch.await();
        } catch (InterruptedException e) {
            Log.e(TAG, "failed to await result.");
            Thread.currentThread().interrupt();
        }
    }
}
