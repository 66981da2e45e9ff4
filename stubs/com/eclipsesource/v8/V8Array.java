/*
 * Replacement for J2V8's com.eclipsesource.v8.V8Array: J2V8 ships V8 as a native library that
 * cannot load on a desktop JVM here, so arrays are Rhino arrays (org.mozilla:rhino). Only the
 * members the app calls are written.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A handle on a JavaScript array; also the argument list of a function call. Elements are read
 * back as {@link V8Object} describes.
 */
public class V8Array extends V8Object {

    /** Creates an empty array in the runtime. */
    public V8Array(V8 runtime) {
        super(runtime, newArray(runtime));
    }

    V8Array(V8 runtime, Scriptable array) {
        super(runtime, array);
    }

    public V8Array push(String value) {
        return add(value);
    }

    /** Appends the value the handle stands for; a null handle appends null. */
    public V8Array push(V8Value value) {
        return add(value == null ? null : ((V8Object) value).toJs());
    }

    public int length() {
        return ((Number) ScriptableObject.getProperty(object(), "length")).intValue();
    }

    public Object get(int index) {
        Context.enter();
        try {
            return toJava(mRuntime, ScriptableObject.getProperty(object(), index));
        } finally {
            Context.exit();
        }
    }

    Object[] toArgs() {
        Object[] args = new Object[length()];
        for (int i = 0; i < args.length; i++) {
            args[i] = ScriptableObject.getProperty(object(), i);
        }
        return args;
    }

    private V8Array add(Object value) {
        Context.enter();
        try {
            ScriptableObject.putProperty(object(), length(), value);
        } finally {
            Context.exit();
        }
        return this;
    }

    private static Scriptable newArray(V8 runtime) {
        Context cx = V8.enter();
        try {
            return cx.newArray(runtime.object(), 0);
        } finally {
            Context.exit();
        }
    }
}
