// Stand-in for Google Play services' Task (the Tasks API serves no jar on a registry): a result that
// finishes once; listeners run at once on a finished task, or on the thread that finishes it.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {

    private boolean mComplete;
    private TResult mResult;
    private Exception mException;
    private final List<OnCompleteListener<TResult>> mListeners = new ArrayList<>();

    /**
     * Play Games puts forResult and forException on Tasks, not on Task.
     */
    public static <T> Task<T> forResult(T result) {
        Task<T> task = new Task<>();
        task.setResult(result);
        return task;
    }

    public static <T> Task<T> forException(Exception e) {
        Task<T> task = new Task<>();
        task.setException(e);
        return task;
    }

    /**
     * Play Games' Task has no public setters, and its results are set through
     * TaskCompletionSource.
     */
    public void setResult(TResult result) {
        finish(result, null);
    }

    public void setException(Exception e) {
        finish(null, e);
    }

    private void finish(TResult result, Exception e) {
        List<OnCompleteListener<TResult>> listeners;
        synchronized (this) {
            if (mComplete) throw new IllegalStateException("Task is already complete");
            mComplete = true;
            mResult = result;
            mException = e;
            listeners = new ArrayList<>(mListeners);
            mListeners.clear();
        }
        for (OnCompleteListener<TResult> listener : listeners) {
            listener.onComplete(this);
        }
    }

    public synchronized boolean isSuccessful() {
        return mComplete && mException == null;
    }

    public synchronized TResult getResult() {
        if (!mComplete) throw new IllegalStateException("Task is not yet complete");
        // Play Games throws RuntimeExecutionException here rather than a plain RuntimeException.
        if (mException != null) throw new RuntimeException(mException);
        return mResult;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        synchronized (this) {
            if (exceptionType.isInstance(mException)) throw exceptionType.cast(mException);
        }
        return getResult();
    }

    /**
     * Runs the listener on the finishing or calling thread, whereas Play Games runs it on the main
     * thread.
     */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        synchronized (this) {
            if (!mComplete) {
                mListeners.add(listener);
                return this;
            }
        }
        listener.onComplete(this);
        return this;
    }

    /**
     * The activity is ignored here, while Play Games drops the listener when that activity stops.
     */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        return addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> task) {
                if (task.isSuccessful()) listener.onSuccess(task.getResult());
            }
        });
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        return addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> task) {
                if (!task.isSuccessful()) listener.onFailure(task.mException);
            }
        });
    }

    public <R> Task<R> continueWithTask(final Continuation<TResult, Task<R>> continuation) {
        final Task<R> next = new Task<>();
        addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> task) {
                try {
                    continuation.then(task).addOnCompleteListener(new OnCompleteListener<R>() {
                        @Override
                        public void onComplete(Task<R> result) {
                            next.finish(result.mResult, result.mException);
                        }
                    });
                } catch (Exception e) {
                    next.setException(e);
                }
            }
        });
        return next;
    }
}
