/*
 * Holds process-wide static state: two string sets and a counter whose nextId hands out 0, 1, 2
 * and so on atomically.
 */
package com.dorrolor.smslibrary;

import android.app.Application;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public class App extends Application {
    public static HashSet<String> knownIds = new HashSet<String>();
    public static HashSet<String> pendingIds = new HashSet<String>();
    public static AtomicInteger idCounter = new AtomicInteger(0);

    public static int nextId() {
        return idCounter.getAndIncrement();
    }
}
