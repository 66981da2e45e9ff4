/*
 * Runs a JavaScript workflow from the server over a load inside an embedded V8 runtime, then maps
 * the script's result back to a Load. The constructor creates the runtime, runs the script once to
 * define its functions, and caches the global JSON object. transform serializes its inputs with
 * Gson, turns them into JS objects with JSON.parse, and calls executeWorkflow. It then converts
 * the returned V8 object tree into Gson elements through toJsonElement. transform releases the
 * runtime at its end, so each instance serves a single transform call.
 */
package com.tordevio.app.loads.workflow;

import android.util.Log;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.loads.Load;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

public class WorkflowAnalyzer {
  private static final String LOG_TAG = WorkflowAnalyzer.class.getName();

  private V8 runtime;
  /**
   * Handle to the runtime's global JSON object, whose parse function turns each Gson string into a
   * JS value; it is released together with the runtime at the end of transform.
   */
  V8Object json;
  private String serverScript;
  private ErrorLogger errorLogger;
  public WorkflowAnalyzer(String serverScript, ErrorLogger errorLogger) {
    this.serverScript = serverScript;
    this.errorLogger = errorLogger;
    runtime = V8.createV8Runtime();
    if (this.serverScript != null) {
      try {
        runtime.executeVoidScript(this.serverScript);
      } catch (Exception e) {
        Log.e(LOG_TAG, "Error executing server script: " + e.getMessage());
      }
    }
    json = runtime.getObject("JSON");
  }

  public Load transform(Authentication auth, Load load, List pendingActions, 
      String workflowGraph) {
    Load updatedLoad = null;
    
    final long startTime = System.currentTimeMillis();

    Gson gson = createGson();
    
    // Convert data to JSON
    String auJson = gson.toJson(auth);
    String loadJson = gson.toJson(load);
    String taJson = gson.toJson(pendingActions);
    WorkflowOptions workflowOptions = new WorkflowOptions();
    String optionsJson = gson.toJson(workflowOptions);

    if (taJson == null) {
      errorLogger.log(new Exception("Pending actions string is null."));
      return null;
    }
    if (serverScript != null) {
      // Transform and bind data for JS engine
      V8Array auArray = null, loadArray = null, taArray = null, hArray = null, oArray = null;
      V8Object auParsed = null, loadParsed = null, taParsed = null, hParsed = null, oParsed = null;
      V8Array executeArgs = null;
      V8Object result = null;
      try {
        // Parse each JSON into a JS object for use in executeWorkflow()
        auArray = new V8Array(runtime).push(auJson);
        loadArray = new V8Array(runtime).push(loadJson);
        taArray = new V8Array(runtime).push(taJson);
        // Without a graph, hParsed stays null and executeWorkflow gets null as its fourth
        // argument.
        if (workflowGraph != null) {
          hArray = new V8Array(runtime).push(workflowGraph);
          hParsed = json.executeObjectFunction("parse", hArray);
        } else {
            Log.i(LOG_TAG, "Workflow graph is null");
        }

        oArray = new V8Array(runtime).push(optionsJson);

        auParsed = json.executeObjectFunction("parse", auArray);
        loadParsed = json.executeObjectFunction("parse", loadArray);
        taParsed = json.executeObjectFunction("parse", taArray);
        oParsed = json.executeObjectFunction("parse", oArray);

        // Create JS data array bound for executeWorkflow()
        executeArgs = new V8Array(runtime).push(auParsed).push(loadParsed).push(taParsed).push(hParsed).push(oParsed);

        result = (V8Object) runtime.executeFunction("executeWorkflow", executeArgs);

        // Convert output to JSON
        JsonElement jsonElement = toJsonElement(result);
        String jsonString = createGson().toJson(jsonElement);
        updatedLoad = createGson().fromJson(jsonString, Load.class);
      } catch (Exception e) {
        Log.e(LOG_TAG, "Error processing workflow script: " + e.getMessage(), e);
        if (errorLogger != null) {
          errorLogger.log(e);
        }
        updatedLoad = null;
      } finally {
        if (result != null) result.release();
        if (executeArgs != null) executeArgs.release();
        if (auArray != null) auArray.release();
        if (loadArray != null) loadArray.release();
        if (taArray != null) taArray.release();
        if (hArray != null) hArray.release();
        if (oArray != null) oArray.release();
        if (auParsed != null) auParsed.release();
        if (loadParsed != null) loadParsed.release();
        if (taParsed != null) taParsed.release();
        if (hParsed != null) hParsed.release();
        if (oParsed != null) oParsed.release();
      }
    } else {
      Log.d(LOG_TAG, "Javascript is null, skipping execution");
    }
    // Released after all the handles above, which belong to this runtime.
    json.release();
    runtime.release();

    long elapsed = System.currentTimeMillis() - startTime;
    // Converts milliseconds to seconds, e.g. 1500 ms logs 1.5.
    float secs = (float) elapsed / 1000f;
    Log.d(LOG_TAG, "Time to transform: " + secs);

    return updatedLoad;
  }

  /**
   * Recursively converts a V8 value into Gson: arrays go through handleArray, objects are
   * converted key by key, any other non-null value becomes a string primitive, and null gives Java
   * null. Each V8 array or object passed in is released here, so the caller must not use it
   * afterwards.
   */
  public static JsonElement toJsonElement(Object value) {

    if (value instanceof V8Array) {
      return handleArray((V8Array) value);
    } else if (value instanceof V8Object) {
      JsonObject jobject = new JsonObject();
      V8Object object = (V8Object) value;
      if (!object.isUndefined()) {
        for (String key : object.getKeys()) {
          switch (object.getType(key)) {
            case V8Value.INTEGER: {
              jobject.add(key, new JsonPrimitive(object.getInteger(key)));
            }
            break;
            case V8Value.BOOLEAN: {
              jobject.add(key, new JsonPrimitive(object.getBoolean(key)));
            }
            break;
            case V8Value.STRING: {
              jobject.add(key, new JsonPrimitive(object.getString(key)));
            }
            break;
            case V8Value.DOUBLE: {
              jobject.add(key, new JsonPrimitive(object.getDouble(key)));
            }
            break;
            default: {
              // Nested objects, arrays and any other types recurse on the value from object.get,
              // which the recursive call releases if it is an object or array.
              jobject.add(key, toJsonElement(object.get(key)));
            }
            break;
          }
        }

      }
      object.release();
      return jobject;
    } else if (value != null) {
      return new JsonPrimitive(value.toString());
    } else {
      return null;
    }
  }

  /**
   * Converts the elements in index order, then releases the array.
   */
  private static JsonArray handleArray(V8Array array) {
    JsonArray jarray = new JsonArray();
    for (int i = 0; i < array.length(); i++) {
      jarray.add(toJsonElement(array.get(i)));
    }
    array.release();
    return jarray;
  }

  public static Gson createGson() {
    final GsonBuilder gsonBuilder = new GsonBuilder();
    // Applies to Date fields both when serializing the inputs and when parsing the script's
    // result.
    gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSZ");
    // Maps a Java field such as someField to the key some_field, so the script reads and returns
    // keys in that form.
    gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    return gsonBuilder.create();
  }

  /**
   * Splits long text into 4000-character chunks by recursion, e.g. 9000 characters log as 4000,
   * 4000, then 1000.
   */
  public static void largeLog(String content) {
    if (content.length() > 4000) {
      Log.d(LOG_TAG, content.substring(0, 4000));
      largeLog(content.substring(4000));
    } else {
      Log.d(LOG_TAG, content);
    }
  }

  /**
   * Receives exceptions from transform, so callers can report failures that otherwise only show up
   * as a null result.
   */
  public interface ErrorLogger {
    void log(Exception ex);
  }
}
