/*
 * Replacement for J2V8's com.eclipsesource.v8.V8Object: J2V8 ships V8 as a native library that
 * cannot load on a desktop JVM here, so objects are Rhino objects (org.mozilla:rhino). Only the
 * members the app calls are written.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A handle on a JavaScript object. Values read from it come back as Java values: Integer for
 * integral numbers in the int range, Double for other numbers, Boolean, String, null,
 * {@link V8Array} for arrays, {@link V8Object} for other objects and {@link Undefined} for
 * undefined.
 */
public class V8Object extends V8Value {

    protected Scriptable mObject;

    V8Object(V8 runtime, Scriptable object) {
        super(runtime);
        mObject = object;
    }

    @Override
    public void release() {
        super.release();
        mObject = null;
    }

    /** The object held by the named property, or {@link Undefined} when it is undefined. */
    public V8Object getObject(String key) {
        Object value = get(key);
        if (value != null && !(value instanceof V8Object)) {
            throw new IllegalStateException(key + " is not an object");
        }
        return (V8Object) value;
    }

    /** The own enumerable property names, in order. */
    public String[] getKeys() {
        Object[] ids = object().getIds();
        String[] keys = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            keys[i] = String.valueOf(ids[i]);
        }
        return keys;
    }

    /** True when the object or its prototypes have the property. */
    public boolean contains(String key) {
        return ScriptableObject.hasProperty(object(), key);
    }

    /** The property's value, converted as the class comment says. */
    public Object get(String key) {
        Context.enter();
        try {
            return toJava(mRuntime, ScriptableObject.getProperty(object(), key));
        } finally {
            Context.exit();
        }
    }

    /** {@link #INTEGER}, {@link #DOUBLE}, {@link #BOOLEAN}, {@link #STRING} or another code. */
    public int getType(String key) {
        Object value = get(key);
        if (value instanceof Integer) {
            return INTEGER;
        } else if (value instanceof Double) {
            return DOUBLE;
        } else if (value instanceof Boolean) {
            return BOOLEAN;
        } else if (value instanceof String) {
            return STRING;
        }
        // Arrays, plain objects, functions, null and undefined all give this one code here, where
        // J2V8 returns a separate type code for each of them.
        return OTHER;
    }

    public int getInteger(String key) {
        return ((Number) typed(key, Number.class)).intValue();
    }

    public double getDouble(String key) {
        return ((Number) typed(key, Number.class)).doubleValue();
    }

    public boolean getBoolean(String key) {
        return (Boolean) typed(key, Boolean.class);
    }

    /** The string value, or null when the property is null. */
    public String getString(String key) {
        return (String) nullableTyped(key, String.class);
    }

    /** The array value, or null when the property is null. */
    public V8Array getArray(String key) {
        return (V8Array) nullableTyped(key, V8Array.class);
    }

    /** Calls the named function with this object as {@code this}; the result is converted. */
    public Object executeFunction(String name, V8Array parameters) {
        Context cx = V8.enter();
        try {
            Object[] args = parameters == null ? new Object[0] : parameters.toArgs();
            return toJava(mRuntime, ScriptableObject.callMethod(cx, object(), name, args));
        } finally {
            Context.exit();
        }
    }

    /** Calls the named function; its result must be an object, an array, null or undefined. */
    public V8Object executeObjectFunction(String name, V8Array parameters) {
        Object result = executeFunction(name, parameters);
        if (result != null && !(result instanceof V8Object)) {
            throw new IllegalStateException(name + " did not return an object");
        }
        return (V8Object) result;
    }

    /**
     * A value of the wrong type throws IllegalStateException, here and in getObject and
     * executeObjectFunction, where J2V8 throws V8ResultUndefined.
     */
    private Object typed(String key, Class<?> type) {
        Object value = get(key);
        if (!type.isInstance(value)) {
            throw new IllegalStateException(key + " is not a " + type.getSimpleName());
        }
        return value;
    }

    private Object nullableTyped(String key, Class<?> type) {
        return get(key) == null ? null : typed(key, type);
    }

    Scriptable object() {
        if (mObject == null) {
            throw new IllegalStateException("Undefined or released value");
        }
        return mObject;
    }

    /** The JavaScript value that this handle stands for, to pass to a script. */
    Object toJs() {
        return mObject;
    }

    static Object toJava(V8 runtime, Object value) {
        if (value == null) {
            return null;
        } else if (value == Scriptable.NOT_FOUND || org.mozilla.javascript.Undefined.isUndefined(value)) {
            return new Undefined(runtime);
        } else if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            boolean integral = number == Math.rint(number) && number >= Integer.MIN_VALUE
                    && number <= Integer.MAX_VALUE && !(number == 0 && 1 / number < 0);
            return integral ? (Object) (int) number : (Object) number;
        } else if (value instanceof CharSequence) {
            return value.toString();
        } else if (value instanceof NativeArray) {
            return new V8Array(runtime, (NativeArray) value);
        } else if (value instanceof Scriptable) {
            return new V8Object(runtime, (Scriptable) value);
        }
        return value;
    }

    /** The undefined value. */
    public static class Undefined extends V8Object {

        Undefined(V8 runtime) {
            super(runtime, null);
        }

        @Override
        public boolean isUndefined() {
            return true;
        }

        @Override
        Object toJs() {
            return org.mozilla.javascript.Undefined.instance;
        }
    }
}
