package com.brareno.ui;

/**
 * The host app's delegate, set with PP.setMainDelegate.
 */
public interface PPDelegate {
}
