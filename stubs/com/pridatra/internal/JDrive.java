/*
 * Stand-in for the Pridatra drive core (com.pridatra.internal.JDrive). The real core is a native
 * engine that cannot be had here; this plain Java stand-in keeps the part the SDK relies on:
 * options, attributes and properties, the event loop with its filtered queues, the sign-in
 * exchange (login -> "replicate" event -> the server's ReplResponse -> ready or an "exception"
 * event), data requests, screens and the bound external functions ("pchg" for property changes,
 * "cfgls" for location settings).
 */
package com.pridatra.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The drive core. Events given to emit wait until processWork, which lets the core react to each
 * and then queues it on every EventQueue whose filter it passes. The core's own events (replicate,
 * UI2, data-response, exception) go the same way.
 * <p>
 * Sign-in: login emits {"eventType":"replicate","body":ident,"credential":{id,token}}, where ident
 * is the login JSON plus "type":"ident". The ReplResponse to it (status, body) decides: 2xx makes
 * the core ready, takes the body's "attributes" (name -> value), "entityInfo" and
 * "locationService" (four numbers for cfgls) and changes the properties "os.ready" and
 * "bypassReady" to "true"; 401 and 403 raise an "identFail" exception, anything else "HTTP".
 */
public final class JDrive {
    private static final String LOG_TAG = "JDrive";
    private static final int MAX_EVENTS_PER_PASS = 1000;
    private static final JDrive INSTANCE = new JDrive();

    private final Map<String, Object> mOptions = new ConcurrentHashMap<>();
    private final Map<String, String> mAttributes = new ConcurrentHashMap<>();
    private final Map<String, String> mProperties = new ConcurrentHashMap<>();
    private final Map<String, String> mData = new ConcurrentHashMap<>();
    private final Map<String, Object[]> mFunctions = new ConcurrentHashMap<>();
    private final List<EventQueue> mQueues = new CopyOnWriteArrayList<>();
    private final Queue<String[]> mInbox = new ConcurrentLinkedQueue<>();
    private volatile boolean mInitialized = false;
    private volatile boolean mReady = false;
    private volatile boolean mIdentPending = false;

    private JDrive() {
    }

    public static JDrive instance() {
        return INSTANCE;
    }

    /**
     * Starts the core. The stand-in keeps no files, so the paths are only logged.
     */
    public void initialize(String configFilesPath, String logFilesPath, String resourcesPath, String dynamicResourcesPath) {
        Log.info(LOG_TAG, "initialize config=" + configFilesPath + " logs=" + logFilesPath
                + " resources=" + resourcesPath + " dynamic=" + dynamicResourcesPath);
        mInitialized = true;
    }

    /**
     * Stops the core and forgets its state, so that it can be initialized again.
     */
    public void shutdown() {
        mInitialized = false;
        mReady = false;
        mIdentPending = false;
        mOptions.clear();
        mAttributes.clear();
        mProperties.clear();
        mData.clear();
        mFunctions.clear();
        mQueues.clear();
        mInbox.clear();
    }

    public boolean isReady() {
        return mReady;
    }

    //region options, attributes, properties
    public String getStringOption(String key) {
        Object value = mOptions.get(key);
        return value == null ? null : value.toString();
    }

    public boolean getBoolOption(String key) {
        return Boolean.parseBoolean(getStringOption(key));
    }

    public void setStringOption(String key, String value) {
        setOption(key, value);
    }

    public void setBoolOption(String key, boolean value) {
        setOption(key, value);
    }

    public void setIntOption(String key, int value) {
        setOption(key, value);
    }

    /**
     * Sets the option only when it has no value yet.
     */
    public void setDefaultStringOption(String key, String value) {
        if (value != null) {
            mOptions.putIfAbsent(key, value);
        }
    }

    private void setOption(String key, Object value) {
        if (value == null) {
            mOptions.remove(key);
        } else {
            mOptions.put(key, value);
        }
    }

    public String stringAttr(String name) {
        return mAttributes.get(name);
    }

    public boolean booleanAttr(String name, boolean defaultValue) {
        String value = mAttributes.get(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public String getProperty(String name) {
        return mProperties.get(name);
    }

    /**
     * Changes a property and, when its value changed, calls the bound "pchg" with [name, value].
     */
    private void setProperty(String name, String value) {
        if (!value.equals(mProperties.put(name, value))) {
            call("pchg", name, value);
        }
    }
    //endregion

    //region external functions
    /**
     * Binds a core function name to a method of the target: the method named methodName of the
     * class named className (slashes for dots) or its superclasses. With args the method takes the
     * call's arguments as a String[]; without, none. It returns a String.
     */
    public void bindExternalFunction(String name, String className, String methodName, Object target, boolean args) {
        try {
            Class<?> type = Class.forName(className.replace('/', '.'));
            Class<?>[] parameters = args ? new Class<?>[] {String[].class} : new Class<?>[0];
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                try {
                    Method method = c.getDeclaredMethod(methodName, parameters);
                    method.setAccessible(true);
                    mFunctions.put(name, new Object[] {method, target, args});
                    return;
                } catch (NoSuchMethodException e) {
                    // look in the superclass
                }
            }
            throw new IllegalArgumentException("No method " + methodName + " in " + className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No class " + className, e);
        }
    }

    private String call(String name, String... args) {
        Object[] function = mFunctions.get(name);
        if (function == null) {
            return null;
        }
        try {
            Method method = (Method) function[0];
            Object result = (Boolean) function[2] ? method.invoke(function[1], (Object) args) : method.invoke(function[1]);
            return result == null ? null : result.toString();
        } catch (IllegalAccessException | InvocationTargetException e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            Log.exception(LOG_TAG, "External function " + name + " failed: " + cause);
            return null;
        }
    }
    //endregion

    //region events
    void addQueue(EventQueue queue) {
        mQueues.add(queue);
    }

    void removeQueue(EventQueue queue) {
        mQueues.remove(queue);
    }

    /**
     * Hands an event (a JSON object) to the core; processWork handles it.
     */
    public void emit(String evt) {
        if (evt != null) {
            mInbox.add(new String[] {evt, String.valueOf(System.currentTimeMillis())});
        }
    }

    private void emit(JSONObject evt) {
        emit(evt.toString());
    }

    /**
     * Handles the waiting events, and those they give rise to, and queues them on the matching
     * queues.
     */
    public void processWork() {
        for (int i = 0; i < MAX_EVENTS_PER_PASS; i++) {
            String[] next = mInbox.poll();
            if (next == null) {
                return;
            }
            JSONObject argv;
            try {
                argv = new JSONObject(next[0]);
            } catch (JSONException e) {
                Log.warn(LOG_TAG, "Dropped an event that is no JSON object: " + next[0]);
                continue;
            }
            try {
                react(argv);
            } catch (JSONException e) {
                Log.exception(LOG_TAG, "Event " + next[0] + " failed: " + e.getMessage());
            }
            for (EventQueue queue : mQueues) {
                queue.offer(next[0], argv, next[1]);
            }
        }
    }

    private void react(JSONObject evt) throws JSONException {
        switch (evt.optString("eventType")) {
            case "ReplResponse":
                replicated(evt.optInt("status"), evt.optString("body"));
                break;
            case "data-request": {
                String dataType = evt.optString("dataType");
                String payload = mData.get(dataType);
                emit(new JSONObject().put("eventType", "data-response").put("dataType", dataType)
                        .put("dataPayload", payload == null ? "" : payload));
                break;
            }
            case "showScreen": {
                JSONObject data = new JSONObject();
                for (Map.Entry<String, String> property : mProperties.entrySet()) {
                    data.put(property.getKey(), property.getValue());
                }
                emit(new JSONObject().put("eventType", "UI2").put("action", "show")
                        .put("screenName", evt.optString("screenName")).put("frameName", evt.optString("frameName"))
                        .put("data", data));
                break;
            }
            case "EINS":
                if ("response".equals(evt.optString("trigger"))) {
                    mData.put(evt.optString("getHosDataType"), evt.optString("hosData"));
                }
                break;
            default:
                break;
        }
    }
    //endregion

    //region sign-in and location
    /**
     * Signs in: sends the ident data to the server through a "replicate" event.
     * @param ident JSON with entityInfo, internalInfo and TS
     * @param credential JSON with the credential's id and token
     */
    public void login(String ident, String credential) {
        if (!mInitialized) {
            throw new IllegalStateException("The drive core is not initialized.");
        }
        try {
            JSONObject identJson = new JSONObject(ident).put("type", "ident");
            JSONObject entityInfo = identJson.optJSONObject("entityInfo");
            if (entityInfo != null) {
                mData.put("entityInfo", entityInfo.toString());
            }
            mReady = false;
            mIdentPending = true;
            setProperty("bypassReady", "false");
            emit(new JSONObject().put("eventType", "replicate").put("body", identJson.toString())
                    .put("credential", new JSONObject(credential)));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad login data: " + e.getMessage(), e);
        }
    }

    private void replicated(int status, String body) throws JSONException {
        if (status < 200 || status >= 300) {
            String type = mIdentPending && (status == 401 || status == 403) ? "identFail" : "HTTP";
            mIdentPending = false;
            emit(new JSONObject().put("eventType", "exception").put("exceptionType", type)
                    .put("status", status).put("message", "HTTP " + status + ": " + body));
            return;
        }
        if (!mIdentPending) {
            return;
        }
        mIdentPending = false;
        JSONObject answer = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
        JSONObject attributes = answer.optJSONObject("attributes");
        if (attributes != null) {
            for (Iterator<String> names = attributes.keys(); names.hasNext(); ) {
                String name = names.next();
                mAttributes.put(name, attributes.getString(name));
            }
        }
        JSONObject entityInfo = answer.optJSONObject("entityInfo");
        if (entityInfo != null) {
            mData.put("entityInfo", entityInfo.toString());
        }
        JSONArray locationService = answer.optJSONArray("locationService");
        if (locationService != null && locationService.length() == 4) {
            call("cfgls", locationService.getString(0), locationService.getString(1),
                    locationService.getString(2), locationService.getString(3));
        }
        mReady = true;
        setProperty("os.ready", "true");
        setProperty("bypassReady", "true");
    }

    /**
     * Takes a GPS fix; the last one is the core's "location" data.
     */
    public void gps(long time, double latitude, double longitude, double bearing, double speed, double accuracy, int quality) {
        if (!mInitialized) {
            throw new IllegalStateException("The drive core is not initialized.");
        }
        try {
            mData.put("location", new JSONObject().put("time", time).put("latitude", latitude)
                    .put("longitude", longitude).put("bearing", bearing).put("speed", speed)
                    .put("accuracy", accuracy).put("quality", quality).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad fix: " + e.getMessage(), e);
        }
    }
    //endregion
}
