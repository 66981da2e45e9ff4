package com.tordevio.sdk.messaging.forms.internal;

import android.util.Log;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.tordevio.app.analytics.Analytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Runs form validation JavaScript. Each call creates its own V8 runtime and releases it before
 * returning, so no script state carries over between calls.
 */
public class Validator {

  /*
   * Tag for logging messages
   */
  private static final String LOG_TAG = Validator.class.getName();

  /*
   * Result key holding the error message
   */
  public static final String KEY_ERROR = "error";

  /*
   * Result key holding the validity flag
   */
  public static final String KEY_VALID = "valid";

  /*
   * Default error message
   */
  public static final String DEFAULT_ERROR = "Error";

  /**
   * Runs a validation script that is assigned to {@code validate} and called as
   * {@code validate(values, metadata)}.
   *
   * @param values The field values entered so far, passed to the script as the first argument.
   * @param metadata JSON text that is parsed and passed to the script as the second argument. A
   *     null or empty value is treated as an empty object.
   * @param script A JavaScript function with two parameters - the values and the metadata.
   * @return The script's result as a JSON object, or an object with an error and valid set to
   *     false if the script could not be evaluated.
   */
  public static JsonObject evaluate(String values, String metadata, String script) {

    Log.d(LOG_TAG, "evaluate()");

    V8 runtime = null;
    V8Object jsonPackage = null;
    V8Object parsedMetadata = null;

    V8Array arguments = null;
    V8Array newArguments = null;
    V8Object validateResponse = null;

    JsonObject returnvalue = null;

    try {

      runtime = V8.createV8Runtime();

      Log.d(LOG_TAG, "Script: " + script);

      // set the validate function to be the method string
      runtime.executeVoidScript("var validate = " + script);
      jsonPackage = runtime.getObject("JSON");

      // JSON.parse cannot parse null or empty text, so an empty object is substituted and the
      // script always gets an object as its second argument.
      if (metadata == null || metadata.length() == 0) {

        metadata = "{}";
      }

      Log.d(LOG_TAG, "Metadata: " + metadata);

      arguments = new V8Array(runtime);
      arguments.push(metadata);

      parsedMetadata = jsonPackage.executeObjectFunction("parse", arguments);

      newArguments = new V8Array(runtime);

      // Values are passed as a plain string, not parsed, so the script receives the raw text.
      newArguments.push(values);
      newArguments.push(parsedMetadata);

      // If the script returns something that is not an object, the cast throws and the catch block
      // returns the error result.
      validateResponse = (V8Object) runtime.executeFunction("validate", newArguments);
      returnvalue = toJsonElement(validateResponse).getAsJsonObject();

      validateResponse.release();

    } catch (Exception ex) {

      Log.d(LOG_TAG, "Error executing validation javascript: " + ex.getMessage(), ex);

      Analytics.logException(ex);

      // On failure the caller gets {"error": "Error", "valid": false}, so a broken script counts
      // as a failed validation.
      returnvalue = new JsonObject();

      returnvalue.addProperty(KEY_ERROR, DEFAULT_ERROR);
      returnvalue.addProperty(KEY_VALID, false);

    } finally {

      // Every handle is released before the runtime that owns it. Null checks cover failures that
      // happen before a handle is created.
      if (arguments != null) {

        arguments.release();
      }

      if (newArguments != null) {

        newArguments.release();
      }

      if (parsedMetadata != null) {

        parsedMetadata.release();
      }

      if (jsonPackage != null) {

        jsonPackage.release();
      }

      if (runtime != null) {

        runtime.release();
      }
    }

    return returnvalue;
  }

  /**
   * Releases the array after copying it, so the caller must not use it afterwards.
   */
  private static JsonArray handleArray(V8Array v8Array) {
    JsonArray js = new JsonArray();
    for (int i = 0; i < v8Array.length(); i++) {
      js.add(toJsonElement(v8Array.get(i)));
    }
    v8Array.release();
    return js;
  }

  /**
   * Recursively converts a V8 value to Gson and releases each V8 object or array it visits.
   * V8Array is checked first because it is also a V8Object. Other non-null values become string
   * primitives, so true arrives as "true" and 3 as "3".
   */
  public static JsonElement toJsonElement(Object val) {

    if (val instanceof V8Array) {
      return handleArray((V8Array) val);
    } else if (val instanceof V8Object) {
      JsonObject js = new JsonObject();
      V8Object v8Object = (V8Object) val;
      // An undefined object yields an empty JsonObject, but it is still released.
      if (!v8Object.isUndefined()) {
        for (String key : v8Object.getKeys()) {
          js.add(key, toJsonElement(v8Object.get(key)));
        }
      }
      v8Object.release();
      return js;
    } else if (val != null) {
      return new JsonPrimitive(val.toString());
    } else {
      return new JsonNull();
    }
  }
}
