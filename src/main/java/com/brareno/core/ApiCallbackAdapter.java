/*
 * Lets a caller override only the outcome it needs; PPCore sends failures to onError.
 */
package com.brareno.core;

/**
 * The result of a server API call. Its methods do nothing until overridden.
 */
public abstract class ApiCallbackAdapter<T> {

    public void onSuccess(T result) {
    }

    public void onError(Throwable error) {
    }
}
