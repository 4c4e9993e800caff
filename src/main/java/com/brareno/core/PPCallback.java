package com.brareno.core;

/**
 * The type of the callbacks that the SDK's public calls take.
 */
public interface PPCallback {
}
