/*
 * Stand-in for Huawei's HMF task library (com.huawei.hmf.tasks): a Task listener.
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
