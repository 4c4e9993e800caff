/*
 * Callers override only onSuccess or onFail. A failure comes as a PPException with its result
 * code.
 */
package com.brareno.core;

import com.brareno.base.exception.PPException;

/**
 * A PPCallback whose methods do nothing until overridden.
 */
public abstract class PPCallbackAdapter<T> implements PPCallback {

    public void onSuccess(T result) {
    }

    public void onFail(PPException error) {
    }
}
