/*
 * Replacement for J2V8's com.eclipsesource.v8.V8Value: J2V8 ships V8 as a native library that
 * cannot load on a desktop JVM here, so these classes hand the scripts to Rhino (org.mozilla:rhino).
 * Only the members the app calls are written.
 */
package com.eclipsesource.v8;

/**
 * A handle on a JavaScript value held by a {@link V8} runtime, and the type codes that
 * {@link V8Object#getType(String)} returns.
 */
public abstract class V8Value {

    /** A number with an integral value in the int range. */
    public static final int INTEGER = 1;
    /** Any other number. */
    public static final int DOUBLE = 2;
    public static final int BOOLEAN = 3;
    public static final int STRING = 4;
    /** Objects, arrays, functions, null and undefined. */
    static final int OTHER = 0;

    protected V8 mRuntime;

    protected V8Value(V8 runtime) {
        mRuntime = runtime;
    }

    /** Lets go of the handle; the value is no longer used through it. Releasing twice is harmless. */
    public void release() {
        // Only drops references, so nothing is freed, and releasing a runtime never reports
        // handles still unreleased, which J2V8 does by throwing.
        mRuntime = null;
    }

    /** True only for the undefined value. */
    public boolean isUndefined() {
        return false;
    }
}
