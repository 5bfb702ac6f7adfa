/*
 * Single-method callback signalling that some operation has completed.
 */
package com.dorrolor.smslibrary.util;

public interface OnFinishedListener {
    void onFinished();
}
