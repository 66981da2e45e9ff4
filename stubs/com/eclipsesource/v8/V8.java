/*
 * Replacement for J2V8's com.eclipsesource.v8.V8: J2V8 ships V8 as a native library that cannot
 * load on a desktop JVM here, so the runtime is a Rhino scope (org.mozilla:rhino). Only the
 * members the app calls are written.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

/**
 * A JavaScript runtime: its global object, on which scripts run and global functions are called.
 * Each call enters a Rhino context on the calling thread and leaves it before returning, so a
 * runtime may be used from any thread, one call at a time.
 */
public class V8 extends V8Object {

    private V8(ScriptableObject scope) {
        super(null, scope);
        mRuntime = this;
    }

    /** Creates a runtime with the standard objects (JSON, Math, ...) in its global scope. */
    public static V8 createV8Runtime() {
        // J2V8 ties a runtime to the thread that holds its locker and throws on access from any
        // other thread; nothing here checks the thread.
        Context cx = enter();
        try {
            return new V8(cx.initStandardObjects());
        } finally {
            Context.exit();
        }
    }

    /** Runs the script in the global scope; script errors are thrown as Rhino exceptions. */
    public void executeVoidScript(String script) {
        Context cx = enter();
        try {
            cx.evaluateString(mObject, script, "script", 1, null);
        } finally {
            Context.exit();
        }
    }

    /** Enters a Rhino context set for modern scripts, interpreted as on Android. */
    static Context enter() {
        Context cx = Context.enter();
        cx.setLanguageVersion(Context.VERSION_ES6);
        cx.setOptimizationLevel(-1);
        return cx;
    }
}
