/*
 * Reshapes a Gson JSON object by running JavaScript supplied by the caller in a V8 runtime that is
 * created and released within each transform call, so no script state carries over between calls.
 * The input is serialised with Gson and parsed back into a JS object with the engine's JSON.parse.
 * That object is passed to the script's function, and the returned JS value is walked recursively
 * by toJsonElement into Gson elements. Any exception along the way makes transform return the
 * input instead.
 */
package com.tordevio.sdk.messaging.forms.internal;

import android.util.Log;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.tordevio.app.analytics.Analytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

// Transforms JSON inputs by running a javascript function on them in a V8 runtime.
public class Transformer {
  private static final String LOG_TAG = Transformer.class.getName();

  // Apply a javascript function to the inputs in order to transform them to the format we expect.
  //
  // @param The javascript function to apply to the inputs.
  // @return The transformed JSON object, or the inputs if the script fails.
  public static JsonObject transform(JsonObject inputs, String script) {
    Log.d(LOG_TAG, "transform()");
    V8 runtime = null;
    V8Array parseParameters = null;
    V8Array transformParameters = null;
    V8Object jsonLib = null;
    V8Object parsed = null;
    JsonObject output = inputs; // by default be a noop

    try {
      runtime = V8.createV8Runtime();

      Log.d(LOG_TAG, "Script: " + script);
      // The script must be a function expression, because it is bound to a global named transform
      // that is invoked later.
      runtime.executeVoidScript("var transform = " + script);

      jsonLib = runtime.getObject("JSON");

      // A null input becomes an empty object here, so a failure after this line returns that empty
      // object, while a failure earlier, such as a script syntax error, returns null.
      if (inputs == null) {
        inputs = new JsonObject();
      }

      Gson gson = new Gson();
      String stringInputs = gson.toJson(inputs);
      Log.d(LOG_TAG, "Inputs: " + stringInputs);
      parseParameters = new V8Array(runtime).push(stringInputs);

      parsed = jsonLib.executeObjectFunction("parse", parseParameters);

      transformParameters = new V8Array(runtime).push(parsed);

      // If the function returns a primitive, this cast throws; if it returns an array,
      // getAsJsonObject below throws; in either case the catch falls back to the input.
      V8Object v8Object = (V8Object)runtime.executeFunction("transform", transformParameters);
      JsonElement jsonResult = toJsonElement(v8Object);

      output = jsonResult.getAsJsonObject();

      v8Object.release();
    } catch (Exception e) {
      Log.d(LOG_TAG, "Error executing serialization javascript: " + e.getMessage(), e);
      Analytics.logException(e);
      output = inputs;
    } finally {
      // Releases every handle taken from the runtime before the runtime itself, which is released
      // last.
      if (parseParameters != null) {
        parseParameters.release();
      }
      if (transformParameters != null) {
        transformParameters.release();
      }
      if (parsed != null) {
        parsed.release();
      }
      if (jsonLib != null) {
        jsonLib.release();
      }
      if (runtime != null) {
        runtime.release();
      }
    }

    return output;
  }

  /**
   * Values that are not arrays or objects are converted with toString, so a JS number 3 becomes
   * the JSON string "3" and true becomes "true", not a JSON number or boolean.
   */
  public static JsonElement toJsonElement(Object value) {
    if (value instanceof V8Array) {
      return handleArray((V8Array)value);

    } else if (value instanceof V8Object) {
      JsonObject jobj = new JsonObject();
      V8Object v8Object = (V8Object)value;
      // An undefined value converts to an empty object rather than to JsonNull.
      if (!v8Object.isUndefined()) {
        for (String key : v8Object.getKeys()) {
          Object object = v8Object.get(key);
          jobj.add(key, toJsonElement(object));
        }
      }
      v8Object.release();
      return jobj;
    } else if (value != null) {
      return new JsonPrimitive(value.toString());
    }
    return new JsonNull();
  }

  private static JsonArray handleArray(V8Array v8Array) {
    JsonArray jarray = new JsonArray();

    // Each element is converted recursively, and nested arrays and objects are released as they
    // are converted.
    for (int i = 0; i < v8Array.length(); i++) {
      Object object = v8Array.get(i);
      jarray.add(toJsonElement(object));
    }
    v8Array.release();

    return jarray;
  }
}
