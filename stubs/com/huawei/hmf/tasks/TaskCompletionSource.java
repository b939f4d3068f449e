/*
 * Stand-in for hmf tasks' TaskCompletionSource (com.huawei.hmf:tasks, not served): the producer
 * side of a Task, completed once with a result or an exception.
 */
package com.huawei.hmf.tasks;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {
    private final TaskImpl<TResult> task = new TaskImpl<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    public void setException(Exception e) {
        task.complete(null, e);
    }

    private static final class TaskImpl<TResult> extends Task<TResult> {
        private final List<OnCompleteListener<TResult>> pending = new ArrayList<>();
        private boolean complete;
        private TResult result;
        private Exception exception;

        void complete(TResult value, Exception e) {
            List<OnCompleteListener<TResult>> run;
            synchronized (this) {
                if (complete) throw new IllegalStateException("Task is already complete");
                complete = true;
                result = value;
                exception = e;
                run = new ArrayList<>(pending);
                pending.clear();
            }
            for (OnCompleteListener<TResult> l : run) l.onComplete(this);
        }

        @Override public synchronized boolean isSuccessful() { return complete && exception == null; }

        @Override public synchronized TResult getResult() { return result; }

        @Override public synchronized Exception getException() { return exception; }

        @Override public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
            return addOnCompleteListener(t -> { if (t.isSuccessful()) listener.onSuccess(t.getResult()); });
        }

        @Override public Task<TResult> addOnFailureListener(OnFailureListener listener) {
            return addOnCompleteListener(t -> { if (!t.isSuccessful()) listener.onFailure(t.getException()); });
        }

        @Override public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
            synchronized (this) {
                if (!complete) {
                    pending.add(listener);
                    return this;
                }
            }
            listener.onComplete(this);
            return this;
        }
    }
}
