/*
 * Stand-in for Google Play services' Task: an already finished task with a result or an exception.
 */
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        if (exception != null) {
            // Real Play services throws RuntimeExecutionException here.
            throw new RuntimeException(exception);
        }
        return result;
    }
}
