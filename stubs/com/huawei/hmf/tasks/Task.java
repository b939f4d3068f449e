/*
 * Stand-in for Huawei's hmf task library (com.huawei.hmf:tasks, not served): the result of an
 * asynchronous call. Listeners added before completion run when it completes, those added after
 * run at once, on the thread that completes or adds them.
 */
package com.huawei.hmf.tasks;

public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
