/*
 * Connects an Android host app to the JDrive core. The manager resolves file paths, sets default
 * options, logs in, and then runs a worker thread that calls the core's processWork and drains a
 * list of event handlers on every pass. Each handler reads core events of one type from its
 * EventQueue and passes them to a provider: network posts for replication, UI screens, callbacks
 * waiting on data requests, HOS requests, an exception receiver and an optional UDP debug relay.
 * Results go back into the core through emit. Subclasses supply the platform defaults and must run
 * initialize before using the provider setters, which push into handlers that initialize creates;
 * close ends the drive cycle and shuts the core down.
 */
package com.pridatra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pridatra.entities.CredentialEntity;
import com.pridatra.entities.EntityInfo;
import com.pridatra.internal.EventQueue;
import com.pridatra.internal.JDrive;
import com.pridatra.internal.Log;
import com.pridatra.model.GetDataCallback;
import com.pridatra.model.Location;
import com.pridatra.model.Response;
import com.pridatra.providers.ExceptionReceiver;
import com.pridatra.providers.HosAsyncTask;
import com.pridatra.providers.HosProvider;
import com.pridatra.providers.NetworkProvider;
import com.pridatra.providers.PropertyChangedObserver;
import com.pridatra.providers.UiProvider;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains the functionality common to all of the DriveManager classes.
 */
abstract public class AbstractDriveManager
{
    private static final String TAG = "Drive.MGR";

    /**
     * Broadcast actions handled by uiBroadcastReceiver: this one carries a "uiEvent" extra that is
     * emitted into the core as is, and the next one carries a "screen" extra naming the frame
     * whose last UI event should be shown again.
     */
    public static final String UI_UPDATE_INTENT = "com.pridatra.manager.ui.update";
    public static final String REQUEST_UI_UPDATE_INTENT = "com.pridatra.manager.ui.requestUpdate";

    /**
     * One static lock shared by ReplicatorEventHandler.handleEvents and AddReplResponseImpl, so
     * network callbacks cannot add to the response list while the worker thread emits and clears
     * it.
     */
    private static Object replResponseSync = new Object();

    private final Context context;
    private final LocalBroadcastManager localBroadcastManager;

    /**
     * Set only by close; after that, assertNotClosed makes most public methods throw.
     */
    private boolean closed = false;

    private String apiUrl;
    public String dynamicResourcesPath;
    private String configFilesPath;
    private String resourcesPath;

    private String logFilesPath;
    protected LocationProvider locationProvider;
    private LocationProvider.LocationListener locationListener;
    protected NetworkProvider networkProvider;
    protected UiProvider uiProvider;
    protected HosProvider hosProvider;
    private ReplicatorEventHandler replicatorEventHandler;
    private UiEventHandler uiEventHandler;
    private DataResponseEventHandler dataResponseEventHandler;
    private HosEventHandler hosEventHandler;
    /**
     * Null until startDriving creates it; close joins it and sets it back to null.
     */
    private WorkerThread workerThread;

    /**
     * Copy-on-write, so setOption can add or remove the debug relay from the caller's thread while
     * work iterates the list on the worker thread; each pass iterates a snapshot and does not
     * throw ConcurrentModificationException.
     */
    private List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
    /**
     * Kept outside the handlers list; work drains it before the listed handlers, and only while an
     * exception receiver is set.
     */
    private DriveExceptionHandler exceptionHandler = null;
    private MemoryMonitor mm;

    private PropertyChangedObserver propertyChangedObserver = null;

    private DebugEventHandler debugEventHandler;
    private UDPClient udpClient = null;

    /**
     * Maps a dataType to the callbacks still waiting for it. The same map object is handed to
     * DataResponseEventHandler, and both sides synchronize on the map itself.
     */
    private HashMap<String, ArrayList<GetDataCallback>> dataResponseCallbacks = new HashMap<String, ArrayList<GetDataCallback>>();
    /**
     * Created only from the observer that startDriving installs, once the core reports "os.ready"
     * as true and state logging is switched on.
     */
    private WorkerThreadStateLoggerThread stateLoggerThread = null;

    /**
     * An event handler that forwards every event to a remote host over UDP.
     */
    public class DebugEventHandler extends EventHandler {
        private UDPClient _udpClient;

        public DebugEventHandler(UDPClient udpClient) {
            // The "(true)" filter makes this queue receive every event, so each event the core
            // produces is also relayed over UDP.
            super("DebugEventHandler", "(true)", true, true);
            _udpClient = udpClient;
        }

        /**
         * Relays the event string to the remote host.
         * @param event
         * @param ts
         * @return always true
         */
        @Override
        public boolean execute(String event, String ts) {
            // Sent through an AsyncTask so the worker thread does not block on socket I/O while it
            // drains its queues.
            _udpClient.sendAsync(event);
            return true;
        }
    }

    /**
     * A basic implementation of a UDP client used to send debug events.
     */
    public class UDPClient {
        
        /**
         * Bound to a local port when the client is constructed; the host name is looked up later,
         * on the first send.
         */
        private DatagramSocket socket;
        private InetAddress address;
        private byte[] buf;

        private String _udpServerAddress;
        private Integer _udpServerPort;

        public UDPClient(String udpServerAddress, Integer udpServerPort) throws SocketException, UnknownHostException {
            socket = new DatagramSocket();
            _udpServerAddress = udpServerAddress;
            _udpServerPort = udpServerPort;
        }

        public String send(String msg) {
            // The host is resolved on the first send and cached. If the lookup fails, this event is
            // dropped, address stays null and is tried again on the next send.
            if (address == null) {
                try {
                    address = InetAddress.getByName(_udpServerAddress);
                } catch (UnknownHostException e) {
                    Log.exception("DebugEventHandler", "Failed to send event.");
                    return "Not sent";
                }
            }

            // String.getBytes uses the platform default charset, and each message goes out as a
            // single datagram.
            buf = msg.getBytes();
            DatagramPacket packet
              = new DatagramPacket(buf, buf.length, address, _udpServerPort);

            try {
                socket.send(packet);
            } catch (IOException e) {
                Log.exception("DebugEventHandler", "Failed to send event.");
            }
            // Only a failed lookup returns "Not sent"; an IOException from socket.send is logged,
            // and the method returns normally.
            return "Sent!";
        }

        public void sendAsync(String msg) {
            // Each call creates a new RequestTask, and AsyncTask.execute runs it on the library's
            // default executor, off the calling thread.
            new RequestTask().execute(msg);
        }
        
        public void close() {
            socket.close();
        }

        /**
         * Helper class to provide the sendAsync capability.
         */
        private class RequestTask extends AsyncTask<String, Void, String> {

          @Override
          protected String doInBackground(String... sendData) {
            // Only the first argument is sent, which matches the single message that sendAsync
            // passes in.
            return send(sendData[0]);
          }

          @Override
          protected void onPostExecute(String result) {
          }
        }
    }

    /**
     * Adds a debug event listener on a remote host.
     * @param args The host:port to call to.
     */
    private void AddDebugEventHandler(String args) {
        if (args != null) {
            try {
                // The argument is split on ':' into host and port; for example "debughost:5000"
                // gives the host "debughost" and the port 5000.
                String[] particles = args.split(":");
                String debugAddress = particles[0];
                Integer port = Integer.parseInt(particles[1]);
                udpClient = new UDPClient(debugAddress, port);
                debugEventHandler = new DebugEventHandler(udpClient);               
                // From the next work pass on, the worker thread drains this handler's queue
                // together with the others.
                handlers.add(debugEventHandler);

            } catch (SocketException error) {
                Log.debug("DebugEventHandler", "Failed to open socket: " + error.toString());            
            } catch (UnknownHostException e) {
                Log.debug("DebugEventHandler", "Failed to open socket: " + e.toString());            
            }
        }
    }

    /**
     * Removes a debug listener from a remote host.
     */
    private void RemoveDebugEventHandler() {
        // Can be called when no relay is set. The handler leaves the list before its socket
        // closes, so later work passes stop handing it events.
        if (debugEventHandler != null) {
            handlers.remove(debugEventHandler);
            debugEventHandler = null;
        }

        if (udpClient != null) {
            udpClient.close();
            udpClient = null;
        }
    }

    //region ctor
    /**
     * Initializes a new instance of the AbstractDriveManager class.
     * @param apiUrl A string containing the URL of the server API.
     * @param configFilesPath A string containing the absolute path where the Drive SDK can
     *        store the different configuration and persistent files. The process must have read access in this specific path.
     * @param logFilesPath A string containing the absolute path where the Drive SDK can
     *        store the different log files. The process must have read/write access in this specific path and it should be removed on a regular basis.
     * @param resourcesPath A string containing the absolute path of the Drive SDK resources (fonts, configuration files, sounds).
     *        The process must have read access in this specific path.
     * @param dynamicResourcesPath A string containing the absolute path of the Drive SDK dynamic resources (cache, etc).
     *        The process must have read/write access in this specific path.
     * @param context The Android context
     */
    protected AbstractDriveManager(String apiUrl, String configFilesPath, String logFilesPath, String resourcesPath, String dynamicResourcesPath, Context context) {
        // Any path may be null or empty at this point; initializePaths replaces such values with
        // the subclass defaults when initialize runs.
        this.apiUrl = apiUrl;
        this.configFilesPath = configFilesPath;
        this.logFilesPath = logFilesPath;
        this.resourcesPath = resourcesPath;
        this.dynamicResourcesPath = dynamicResourcesPath;

        this.context = context;
        this.localBroadcastManager = LocalBroadcastManager.getInstance(context);

        // The same receiver is registered once for each action. close makes a single
        // unregisterReceiver call, and LocalBroadcastManager then drops both registrations.
        this.localBroadcastManager.registerReceiver(this.uiBroadcastReceiver, new IntentFilter(UI_UPDATE_INTENT));
        this.localBroadcastManager.registerReceiver(this.uiBroadcastReceiver, new IntentFilter(REQUEST_UI_UPDATE_INTENT));
    }
    //endregion

    //region  Should be Public

    /**
     * Gets a value from the application configuration.
     * @param optionKey The name of the option to retrieve.
     */
    public String getOption(String optionKey) {
        assertNotClosed();

        // Of the listed keys, only disableNativeGps is read differently: it is stored as a boolean
        // and returned as "true" or "false", the exact string that computeLocationProvider
        // compares against. All other keys are read as strings.
        switch(optionKey){
            case "lang":
            case "gpxFilePath":
            case "audible":
                return JDrive.instance().getStringOption(optionKey);
            case "disableNativeGps":
                return Boolean.valueOf(JDrive.instance().getBoolOption(optionKey)).toString();
        }

        return JDrive.instance().getStringOption(optionKey);
    }

    /**
     * Sets a value in the application configuration.
     * @param key The name of the option to set.
     * @param value The new value for the option.
     */
    public void setOption(String key, String value) {
        assertNotClosed();

        switch(key){
            case "lang":
                // For "lang", "gpxFilePath" and unknown keys, a null value is stored as an empty
                // string.
                if (value == null) {
                    value = "";
                }

                JDrive.instance().setStringOption(key, value);
                break;
            case "gpxFilePath":
                if (value == null) {
                    value = "";
                }

                // The location provider is rebuilt only when the path really changes. For example,
                // with disableNativeGps false, setting "track.gpx" swaps in a GpxLocationProvider,
                // and setting "" goes back to the default provider.
                if (!value.equals(JDrive.instance().getStringOption(key))) {
                    JDrive.instance().setStringOption(key, value);
                    setLocationProvider(this.computeLocationProvider());
                }
                break;
            case "wifiCost":

                // Values outside 0 to 100 are ignored: "40" is stored as 40, and "150" leaves the
                // old value unchanged.
                int wifiCost = Integer.parseInt(value);
                if (wifiCost >= 0 && wifiCost <= 100) {
                    JDrive.instance().setIntOption(key, wifiCost);
                }
                break;
            case "debugEvents":
                // The current relay is always removed first, so a null value only switches
                // relaying off, and a new "host:port" replaces the old target.
                RemoveDebugEventHandler();

                if (value != null) {
                    AddDebugEventHandler(value);
                }

                break;
            case "spokenAlertsOn":
                // Only the exact lowercase strings are accepted, so "TRUE" or "yes" leaves the
                // option unchanged.
                if ("true".equals(value) || "false".equals(value)) {
                    boolean boolVal = Boolean.valueOf(value);
                    JDrive.instance().setBoolOption(key, boolVal);
                }
                break;
            case "audible":
                if (!"TONE".equals(value) && !"VOICE".equals(value) && !"NONE".equals(value)) {
                    // Only TONE, VOICE and NONE are accepted; other values are ignored.
                    break;
                }

                JDrive.instance().setStringOption(key, value);
                break;
            case "disableNativeGps":
                // A change to "true" makes computeLocationProvider return null, so
                // setLocationProvider closes the current provider and the host app must then push
                // fixes with setLocation.
                if ("true".equals(value) || "false".equals(value)) {
                    boolean disableNativeGps = Boolean.valueOf(value);
                    if (disableNativeGps != JDrive.instance().getBoolOption(key))
                    {
                        JDrive.instance().setBoolOption(key, disableNativeGps);
                        setLocationProvider(this.computeLocationProvider());
                    }
                }
                break;
            default:
                JDrive.instance().setStringOption(key, value == null ? "" : value);
                break;
        }
    }

    /**
     * Stores the enum's toString value directly, without the value check or the closed check that
     * setOption performs.
     */
    public void setAudibleType(UiProvider.AUDIBLE_TYPE audible_type){
        JDrive.instance().setStringOption("audible", audible_type.toString());
    }

    /**
     * Writes the same option as the "spokenAlertsOn" case of setOption, but takes a boolean, so no
     * string check is needed.
     */
    public void enableSpokenAlerts(boolean enabled){
        JDrive.instance().setBoolOption("spokenAlertsOn", enabled);
    }
    /**
     * Gets the location provider instance currently registered in the DriveManager.
     */
    public LocationProvider getLocationProvider() {
        return locationProvider;
    }

    /**
     * Sets the location provider used for the drive cycle.
     * @param locationProvider The new location provider.
     */
    public void setLocationProvider(LocationProvider locationProvider) {
        assertNotClosed();

        // The check is by reference. Passing the current provider again does not close it and
        // restart it.
        if (locationProvider == this.locationProvider) {
            return;
        }

        if (this.locationProvider != null) {
            // The old provider is closed and detached before the new one is attached, so it cannot
            // deliver more fixes through locationListener.
            this.locationProvider.close();
            this.locationProvider.setListener(null);
        }

        this.locationProvider = locationProvider;

        if (this.locationProvider != null) {
            this.locationProvider.setListener(this.locationListener);
            // A provider set before the drive starts is not started here; startDriving starts it
            // once the worker thread exists.
            if (this.isStarted()) {
                this.locationProvider.start();
            }
        }
    }

    /**
     * Gets the network provider instance currently registered in the DriveManager.
     */
    public NetworkProvider getNetworkProvider(){
        return this.networkProvider;
    }

    /**
     * Sets the network provider used to make http calls.
     * @param provider The new network provider.
     */
    public void setNetworkProvider(NetworkProvider provider){
        assertNotClosed();
        // Null falls back to the subclass default, so the replicator never holds a null provider.
        if (provider == null) {
            provider = this.createDefaultNetworkProvider();
        }

        this.networkProvider = provider;
        // replicatorEventHandler is created in initializeEventHandlers, which initialize runs
        // before it sets any providers.
        this.replicatorEventHandler.setNetworkProvider(this.networkProvider);
    }

    /**
     * Gets the UI provider instance currently registered in the DriveManager.
     */
    public UiProvider getUiProvider() {
        return uiProvider;
    }

    /**
     * Sets the UI provider used to show screens.
     * @param uiProvider The new UI provider.
     */

    public void setUiProvider(UiProvider uiProvider) {
        assertNotClosed();
        if (uiProvider == null) {
            // As with the network provider, null means the default, so UiEventHandler.execute and
            // uiBroadcastReceiver can call the provider without null checks.
            uiProvider = this.createDefaultUiProvider();
        }

        this.uiProvider = uiProvider;
        this.uiEventHandler.setUiProvider(this.uiProvider);
    }

    /**
     * Gets the Hos provider instance currently registered in the DriveManager.
     */
    public HosProvider getHosProvider(){return this.hosProvider;}

    /**
     * Sets the Hos provider used to make HOS mandate calls.
     * @param provider The new hos provider.
     */
    public void setHosProvider(HosProvider provider){
        assertNotClosed();
        // Null is allowed here; HosEventHandler then returns false for each request it drains, and
        // the request is not retried.
        this.hosProvider = provider;
        this.hosEventHandler.setProvider(provider);
    }

    /**
     * Sets a receiver for the exception handler
     * @param receiver
     */
    public void setExceptionReceiver(ExceptionReceiver receiver) {
        // Passing null removes the handler and closes its queue. Passing a receiver creates a
        // handler, and work starts draining it on its next pass.
        if(receiver == null && exceptionHandler != null){
            exceptionHandler.stop();
            exceptionHandler = null;
            return;
        }
        if(receiver != null && exceptionHandler == null) {
            exceptionHandler = new DriveExceptionHandler();
            exceptionHandler.setReceiver(receiver);
        }
    }

    /**
     * Returns a property from the DriveManager environment.
     * @param name Metric name
     */
    public String getProperty(String name){
        // "started" and "ready" are answered here, matched without regard to case; any other name
        // is passed on to the core.
        if(name.equalsIgnoreCase("started") ){
            return String.valueOf(!closed && workerThread != null && workerThread.isActive());
        }else if(name.equalsIgnoreCase("ready") ){
            boolean started = !closed && workerThread != null && workerThread.isActive();
            boolean ready = false;
            // The core is asked about readiness only when the worker thread is active, so a closed
            // or stopped manager reports "false".
            if(started) ready = JDrive.instance().isReady();
            return String.valueOf(ready);
        }
        return JDrive.instance().getProperty(name);
    }

    /**
     * Called by the core through the "pchg" binding. args[0] is the property name, args[1] its
     * value and the optional args[2] a name for the argument; for example ["os.ready","true"]
     * becomes PropertyChanged("os.ready", "", "true"). An array shorter than two entries is
     * ignored.
     */
    protected String propertyChanged(String args[]){
        if(propertyChangedObserver != null){
            if(args.length == 2){
                propertyChangedObserver.PropertyChanged(args[0], "", args[1]);
            }else if(args.length > 2){
                propertyChangedObserver.PropertyChanged(args[0], args[2], args[1]);
            }
        }
        // The bound function must return a String; null means no result is sent back to the core.
        return null;
    }

    /**
     * Sets an instance of the PropertyChangedObserver to receive events from the DriveManager environment
     * @param propertyChangedObserver PropertyChangedObeserver
     */
    public void  setPropertyChangedObserver(PropertyChangedObserver propertyChangedObserver){
        this.propertyChangedObserver = propertyChangedObserver;
        // The core calls propertyChanged on this instance through the name "pchg". startDriving
        // installs its own observer through this method when it creates a worker thread, so that
        // observer replaces any set earlier.
        JDrive.instance().bindExternalFunction("pchg","com/pridatra/DriveManager", "propertyChanged", this,true);
    }
    //endregion

    //region  Will Remain Public

    /**
     * Gets data from Drive
     */
    public void getData(String dataType, GetDataCallback callback){
        assertNotClosed();
        try {
            // Create event to ask for data
            JSONObject evt = new JSONObject();
            evt.put("eventType", "data-request");
            evt.put("dataType", dataType);

            // Pair data-response events with callbacks; the worker thread reads the map under the
            // same lock.
            synchronized (dataResponseCallbacks) {
                // Callbacks build up per dataType. Two getData("trip", a) and getData("trip", b)
                // calls made before the response arrives share one entry, and a single
                // data-response calls a and then b.
                ArrayList<GetDataCallback> callbackArr = dataResponseCallbacks.get(dataType);
                if(callbackArr == null) {
                    callbackArr = new ArrayList<>();
                    dataResponseCallbacks.put(dataType, callbackArr);
                }
                callbackArr.add(callback);
            }

            // Emit event in JDrive
            JDrive.instance().emit(evt.toString());
        } catch (JSONException e) {

        }
    }

    /**
     * Show UI screens without payload.
     * @param screenName name of screen to show.
     * @param frame location of screen
     */
    public void showScreen(String screenName, String frame){
        assertNotClosed();
        try{
            JSONObject evt = new JSONObject();
            evt.put("eventType", "showScreen");
            evt.put("screenName", screenName);
            evt.put("frameName", frame);

            // The event goes through the core, which may send it back as a UI2 event that
            // UiEventHandler passes to the UI provider.
            JDrive.instance().emit(evt.toString());
        }
        catch(JSONException e){
            //didn't work, we'll just ignore it
        }
    }

    /**
     * Starts the DriveManager.
     * @param entityInfoJSON The entity information, as a JSON string.
     * @throws Exception
     */
    public void start(String entityInfoJSON) throws Exception
    {
        assertNotClosed();
        // EntityInfo.parse can throw for malformed JSON before any login is tried.
        start(EntityInfo.parse(entityInfoJSON));
    }

    /**
     * Starts the DriveManager.
     * @param entityInfo The entity information.
     * @throws Exception
     */
    public void start(EntityInfo entityInfo) throws Exception
    {
        assertNotClosed();
        Log.info(TAG, "DriveManager.Start");

        // Login runs first, so missing credentials throw before any worker thread or location
        // provider is started.
        this.login(entityInfo);
        this.startDriving();
    }

    /**
     * Stops the DriveManager.
     */
    public void stop()
    {
        assertNotClosed();
        Log.info(TAG, "DriveManager.Stop");
        // This only signals the worker thread to stop and does not wait for it; close is the call
        // that joins the thread.
        this.stopDriving();
    }

    /**
     * Gets a value indicating whether the DriveManager is open and its
     * worker thread is active.
     */
    @Deprecated
    public boolean isStarted() {
        // active is cleared by stopDriving, so this turns false right after stop, even while the
        // thread finishes its last pass.
        return !closed && workerThread != null && workerThread.isActive();
    }

    /**
     * Gets a value indicating whether the DriveManager is started and
     * the core reports that it is ready.
     */
    @Deprecated
    public boolean isReady() {
        return this.isStarted() && JDrive.instance().isReady();
    }

    /**
     * Registers a GPS location with the DriveManager.
     *
     * @param location Location object containing the GPS location.
     */
    public void setLocation(Location location) {
        try {
            assertNotClosed();
            // The final argument 1 is passed to the core unchanged.
            JDrive.instance().gps(location.getTime(), location.getLatitude(), location.getLongitude(), location.getBearing(), location.getSpeed(),
                    location.getAccuracy(), 1);
        }catch(RuntimeException e){
            android.util.Log.e(TAG, "setLocation: " + e.getMessage());
        }
    }

    /**
     * Closes the DriveManager, cleaning up all resources.
     */
    public void close()
    {
        // Calling close a second time does nothing, which is what finalize relies on.
        if (this.closed) {
            return;
        }

        try {
            Log.info(TAG, "Closing Drive Manager");
            this.stopDriving();
            // closed is set after stopDriving because stopDriving has no closed check and runs on
            // a manager that is still open.
            this.closed = true;

            if (this.workerThread != null) {
                Log.info(TAG, "Waiting for worker thread to stop");
                // Waits until run leaves its loop, which takes at most the current work pass plus
                // one sleep interval.
                this.workerThread.join();
                Log.info(TAG, "Worker thread stopped");
                this.workerThread = null;
            } else {
                Log.info(TAG, "Worker thread was already null.");
            }
        } catch (InterruptedException e) {
            Log.debug(TAG, e.getMessage());
        } finally {
            // The finally block runs even when the join is interrupted, so the relay socket, the
            // core and the broadcast receiver are all released.
            RemoveDebugEventHandler();
            JDrive.instance().shutdown();
            localBroadcastManager.unregisterReceiver(uiBroadcastReceiver);
        }
    }
    //endregion

    //region  Override For Every OS

    protected abstract void setVersion();

    /**
     * Used only when native GPS is enabled and no GPX path is set; see computeLocationProvider.
     */
    protected abstract LocationProvider createDefaultLocationProvider();

    protected abstract NetworkProvider createDefaultNetworkProvider();

    protected abstract UiProvider createDefaultUiProvider();

    /**
     * This method and the getters for SDK version, build number, OS version, phone type and
     * installation id fill the internalInfo object that login sends to the core.
     */
    protected abstract String getCarrier();

    protected abstract String getDefaultConfigFilesPath();

    protected abstract String getDefaultDynamicResourcesPath();

    protected abstract String getDefaultLanguage();

    protected abstract String getDefaultLogFilesPath();

    protected abstract String getDefaultResourcesPath();

    protected abstract String getDriveSdkBuildNumber();

    protected abstract String getDriveSdkVersion();

    protected abstract String getInstallationId();

    protected abstract String getOsVersion();

    protected abstract String getPhoneType();

    //endregion

    @Override
    protected void finalize() throws Throwable {
        // Only runs close, and close returns early if the manager is already closed.
        this.close();
    }

    /**
     * Throws an exception if the DriveManager has been closed.
     */
    private void assertNotClosed() {
        if (this.closed) {
            // Thrown as an unchecked exception, so callers get no compile-time warning;
            // setLocation catches it itself.
            throw new RuntimeException("This operation cannot be performed because the drive manager instance has already been closed.");
        }
    }

    //region initialize

    /**
     * Performs core initialization and attaches listeners.
     */
    protected void initialize() {
        // The order matters. Paths must be resolved before the core is initialized with them.
        // Options must be set before providers, because computeLocationProvider reads
        // disableNativeGps and gpxFilePath. Handlers and the listener must exist before providers,
        // because the provider setters push into them.
        this.initializePaths();

        JDrive.instance().initialize(
                this.configFilesPath,
                this.logFilesPath,
                this.resourcesPath,
                this.dynamicResourcesPath
        );

        this.setVersion();
        this.initializeOptions();
        this.initializeEventHandlers();
        this.initializeLocationListener();
        this.initializeProviders();

        this.addExternalFunctions();

        Log.info(TAG, "DriveManager initialized");
    }

    /**
     * Adds external functions to the internal JDrive instance.
     */
    private void addExternalFunctions() {
        // Lets the core call ConfigureLocationService on this manager under the name "cfgls".
        JDrive.instance().bindExternalFunction("cfgls", "com/pridatra/DriveManager", "ConfigureLocationService", this,true);
        // The memory monitor is built after initializePaths has run, so it receives the resolved
        // log path rather than a null or empty argument.
        mm = new MemoryMonitor(this, context, this.apiUrl, this.logFilesPath);
        JDrive.instance().bindExternalFunction("memtotal", "com/pridatra/MemoryMonitor", "getTotalMemoryKilobytes", mm,false);
        JDrive.instance().bindExternalFunction("memstats", "com/pridatra/MemoryMonitor", "getMemoryStats", mm,false);
        JDrive.instance().bindExternalFunction("memdump", "com/pridatra/MemoryMonitor", "transmitHeapDump", mm,true);
        JDrive.instance().bindExternalFunction("memlow", "com/pridatra/MemoryMonitor", "isSystemMemoryLow", mm,false);
    }

    /**
     * Passes four numeric location service settings to the current location provider.
     * @param preferences the four settings, as strings
     */
    protected String ConfigureLocationService(String[] preferences) {
        // The closed check runs only when a provider is set; with no provider the call returns
        // without doing anything.
        if(this.locationProvider != null) {
            assertNotClosed();
            // preferences needs at least four numeric strings; for example ["1000","5","0","0"]
            // becomes 1000.0, 5.0, 0.0 and 0.0. A non-numeric entry makes Double.parseDouble throw
            // NumberFormatException.
            this.locationProvider.ConfigureLocationService(Double.parseDouble(preferences[0]), Double.parseDouble(preferences[1]),
                    Double.parseDouble(preferences[2]), Double.parseDouble(preferences[3]));
        }
        return null;
    }

    /**
     * Initializes a few internal paths.
     */
    private void initializePaths() {
        // Only null or empty values are replaced; any other value is kept as given, without
        // checking it.
        if (this.configFilesPath == null || this.configFilesPath.length() == 0) {
            this.configFilesPath = this.getDefaultConfigFilesPath();
        }

        if (this.logFilesPath == null || this.logFilesPath.length() == 0) {
            this.logFilesPath = this.getDefaultLogFilesPath();
        }

        if (this.resourcesPath == null || this.resourcesPath.length() == 0) {
            this.resourcesPath = this.getDefaultResourcesPath();
        }

        if (this.dynamicResourcesPath == null || this.dynamicResourcesPath.length() == 0) {
            this.dynamicResourcesPath = this.getDefaultDynamicResourcesPath();
        }
    }

    /**
     * Initializes the default options.
     */
    private void initializeOptions() {
        JDrive.instance().setStringOption("lang", this.getDefaultLanguage());
        // With disableNativeGps false and an empty GPX path, computeLocationProvider picks the
        // subclass default provider on the first run.
        JDrive.instance().setBoolOption("disableNativeGps", false);
        JDrive.instance().setStringOption("gpxFilePath", "");
        JDrive.instance().setStringOption("audible", "TONE");
        JDrive.instance().setStringOption("popupType", "WEB");
        // The platform value is read back in login and sent in internalInfo.
        JDrive.instance().setDefaultStringOption("platform", "android");
    }

    /**
     * Initializes an new event handlers and attaches them to the JDrive instance.
     */
    private void initializeEventHandlers() {
        this.replicatorEventHandler = new ReplicatorEventHandler(this.apiUrl);
        this.uiEventHandler = new UiEventHandler();
        // The handler gets a reference to the same map getData fills, not a copy.
        this.dataResponseEventHandler = new DataResponseEventHandler(dataResponseCallbacks);
        this.hosEventHandler = new HosEventHandler();

        // The order of insertion is the order work drains the queues on every pass: replicator,
        // UI, data response, HOS; a debug relay added later comes last.
        this.handlers.add(this.replicatorEventHandler);
        this.handlers.add(this.uiEventHandler);
        this.handlers.add(this.dataResponseEventHandler);
        this.handlers.add(this.hosEventHandler);
    }

    /**
     * Creates a new internal location listener.
     */
    protected void initializeLocationListener() {
        // Protected, so a subclass may install another listener, as long as this runs before
        // initializeProviders attaches it.
        this.locationListener = new AbstractDriveManager.InternalLocationListener(this);
    }

    /**
     * Initializes the default location, network and ui providers.
     */
    private void initializeProviders() {
        this.setLocationProvider(this.computeLocationProvider());
        this.setNetworkProvider(this.createDefaultNetworkProvider());
        this.setUiProvider(this.createDefaultUiProvider());
    }

    /**
     * Computes the default location provider.
     */
    private LocationProvider computeLocationProvider() {
        // Any value other than the exact string "false" counts as disabled, and null is returned
        // so the host app pushes fixes itself.
        if (!"false".equals(this.getOption("disableNativeGps"))) {
            Log.info(TAG, "GPS points will be provided by the host application.");
            return null;
        }

        String gpxPath = this.getOption("gpxFilePath");
        // Example: with native GPS enabled and gpxFilePath "track.gpx", fixes come from that file;
        // with an empty path, the subclass default provider is used.
        if (gpxPath != null && gpxPath.length() != 0) {
            Log.info(TAG, String.format("GPS points will be provided by the GPX file '%s'.", gpxPath));

            return new GpxLocationProvider(gpxPath);
        }

        Log.info(TAG, "GPS points will be provided by the native GPS service.");
        return this.createDefaultLocationProvider();
    }
    //endregion

    //region Start Drive

    /**
     * Triggers a login through JDrive.
     */
    private void login(EntityInfo entityInfo) throws JSONException {

        // Called from start before the worker thread exists, so a failure here leaves nothing
        // running.
        if (entityInfo == null) {
            throw new RuntimeException("The entity information was not provided.");
        }

        // Log a copy of the entity information with the token masked
        EntityInfo entityInfoClone = EntityInfo.parse(entityInfo.toString());
        CredentialEntity credentialEntity = entityInfoClone.getCredential();
        if (credentialEntity != null) {
            credentialEntity.setToken("*****");
            entityInfoClone.setCredential(credentialEntity);
        }
        Log.info(TAG, "Logging in: " + entityInfoClone.toString());

        try {
            CredentialEntity credential = entityInfo.getCredential();
            // Both the id and the token must be non-null and non-empty; otherwise a
            // RuntimeException stops the login.
            if (credential == null || credential.getId() == null || credential.getId().length() == 0 ||
                    credential.getToken() == null || credential.getToken().length() == 0) {

                throw new RuntimeException("No authorization credentials were found. You must specify them before you can login.");
            }
        } catch (JSONException e) {

            Log.exception(TAG, e.getMessage());
            throw new RuntimeException("Unable to extract the authorization credentials.", e);
        }

        try {
            Log.trace(TAG, "persisting the IDENT data");
            JSONObject internalInfo = new JSONObject();
            internalInfo.put("driveSdkVersion", this.getDriveSdkVersion());
            internalInfo.put("driveSdkBuildNumber", this.getDriveSdkBuildNumber());
            internalInfo.put("osVersion", this.getOsVersion());
            internalInfo.put("phoneType", this.getPhoneType());
            internalInfo.put("carrier", this.getCarrier());
            internalInfo.put("installId", this.getInstallationId());
            internalInfo.put("platform", JDrive.instance().getStringOption("platform"));

            JSONObject json = new JSONObject();
            json.put("entityInfo", entityInfo);
            json.put("internalInfo", internalInfo);
            // TS is the current time in epoch milliseconds, taken when the login request is built.
            json.put("TS", System.currentTimeMillis());

            // The credential is passed a second time, on its own, as its JSON string.
            JDrive.instance().login(json.toString(), entityInfo.getCredential().toString());
        } catch (JSONException e) {

            Log.exception(TAG, e.getMessage());
            throw new RuntimeException("Unable to persist the IDENT data.", e);
        }
    }

    /**
     * Starts both the GPS listener and the JDrive event loop.
     */
    private void startDriving() throws Exception {
        // An inactive thread left by stop is joined and then dropped so a new one can be created.
        // An active thread is kept, so calling start twice does not create a second worker.
        if (this.workerThread != null && !this.workerThread.isActive()) {
            // Assume the work is dead and start a new thread
            Log.debug(TAG, "Waiting for previous worker thread to stop.");
            this.workerThread.join();
            this.workerThread = null;
        }

        // A logger thread still referenced here is told to stop and is waited for before a new
        // drive starts.
        if (this.stateLoggerThread != null) {
            this.stateLoggerThread.stop = true;
            this.stateLoggerThread.join();
        }

        if (this.workerThread == null) {
            Log.debug(TAG, "Starting the worker thread.");
            this.workerThread = new WorkerThread(this);
            this.workerThread.start();

            this.setPropertyChangedObserver(new PropertyChangedObserver() {
                @Override
                public void PropertyChanged(String name, String argName, String argValue) {
                    // Only the "os.ready" property set to "true" counts, and only when the core's
                    // evtloop.workerThread.logState flag is on.
                    if (name.equalsIgnoreCase("os.ready") && argValue.equalsIgnoreCase("true") && LogWorkerThreadState()) {
                        // Start logging the worker thread state once the core is ready
                        stateLoggerThread = new WorkerThreadStateLoggerThread(workerThread);
                        stateLoggerThread.period = getLogStatePeriod();
                        stateLoggerThread.start();
                    }
                }
            });
        }

        // The location provider is started on each call, even when the existing worker thread is
        // kept.
        if (this.locationProvider != null) {
            Log.debug(TAG, "Starting the location provider.");
            this.locationProvider.start();
        }
    }

    /**
     * Stops the location listener and the JDrive event loop.
     */
    private void stopDriving() {
        // Does nothing to the location provider when no worker thread exists. The provider is
        // stopped but not closed, so a later start can start it again.
        if (this.workerThread != null) {
            if (this.locationProvider != null) {
                Log.debug(TAG, "Stopping the location provider");
                this.locationProvider.stop();
            }
            // terminate only clears the active flag; the thread exits after its current pass and
            // sleep.
            this.workerThread.terminate();
        }

        if (this.stateLoggerThread != null) {
            // The logger is flagged and its reference dropped without a join; it exits after its
            // current sleep, which can last up to its period.
            this.stateLoggerThread.stop = true;
            this.stateLoggerThread = null;
        }
    }

    private int getWorkerThreadSleepTime() {
        String wts = JDrive.instance().stringAttr("evtloop.workerThread.sleepTime");
        int workerSleep;
        // A missing or empty attribute gives 1000 ms; for example "250" gives 250 ms, and a
        // non-numeric value makes Integer.parseInt throw.
        if (wts == null || wts.length() == 0) {
            Log.warn(TAG, "couldn't find worker thread sleep value. Defaulting to 1 second");
            workerSleep = 1000;
        } else {
            workerSleep = Integer.parseInt(wts);
            Log.trace(TAG, "Setting worker thread sleep time to " + workerSleep + " ms");
        }

        return workerSleep;
    }
    //endregion

    //region Drive State Logging
    private int getWorkerThreadPingLogTime() {
        String wtpl = JDrive.instance().stringAttr("evtloop.workerThread.pinglog");
        // 0, which is also the result when the attribute is missing, switches ping logging off.
        return wtpl != null && wtpl.length() > 0 ? Integer.parseInt(wtpl) : 0;
    }

    private boolean LogWorkerThreadState() {
        boolean stateLog = JDrive.instance().booleanAttr("evtloop.workerThread.logState", false);
        Log.debug(TAG, "STATELOG flag is: " + stateLog);
        return stateLog;
    }

    private int getLogStatePeriod() {
        String wtpl = JDrive.instance().stringAttr("evtloop.workerThread.logStatePeriod");
        // The logging period defaults to 60000 ms, one minute, when the attribute is missing or
        // empty.
        return wtpl != null && wtpl.length() > 0 ? Integer.parseInt(wtpl) : 60000;
    }
    //endregion

    //main loop
    //region work, EventHandlers, and Worker Thread
    private void work() {
        try{
            // The core does its work first, so events it produces in this pass are drained by the
            // handlers right after it.
            JDrive.instance().processWork();

            if (this.exceptionHandler != null){
                this.exceptionHandler.handleEvents();
            }

            for (EventHandler eventHandler : this.handlers ) {
                eventHandler.handleEvents();
            }

        } catch (Exception e){
            Log.exception(TAG, e.getMessage());
        }
    }

    /**
     * A helper class that handles the different asynchronous events.
     */
    private abstract static class EventHandler {
        private String name;

        /**
         * Null only when the filter is empty; every handler in this file passes a non-empty
         * filter.
         */
        protected EventQueue evtQ;

        public EventHandler(String name, String filter) {
            if (filter.length() != 0) {
                this.evtQ = new EventQueue(filter);
            }
            this.name = name;
        }

        public EventHandler(String name, String filter, boolean persistCallbackFunctions, boolean throwOnCallbackError) {
            if (filter.length() != 0) {
                this.evtQ = new EventQueue(filter, persistCallbackFunctions, throwOnCallbackError);
            }
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        public void stop() {
            if (this.evtQ != null) {
                this.evtQ.close();
            }
        }

        public void handleEvents() {
            // Drains the queue until it returns null or an empty string. The boolean that execute
            // returns is not used here, so a failed event is not put back.
            for (String evt = this.evtQ.getEvent(); evt != null && !TextUtils.isEmpty(evt); evt = this.evtQ.getEvent()) {
                this.execute(evt, this.evtQ.getEventTS(evt));
            }
        }

        public abstract boolean execute(String evt, String ts);
    }

    /**
     * Background thread that helps drive the core.
     */
    private class WorkerThread extends Thread
    {
        private static final String TAG = "WorkerThread";

        /**
         * Starts true and is cleared by terminate; the thread is never restarted, and a fresh
         * WorkerThread is created for each new drive.
         */
        private boolean active = true;
        private AbstractDriveManager driveManager;

        public WorkerThread(AbstractDriveManager driveManager){
            this.driveManager = driveManager;
        }

        private boolean isActive() {
            return this.active;
        }

        public void terminate() {
            this.active = false;
        }

        @Override
        public void run() {
            Log.debug(TAG, "Worker thread started.");

            // The sleep time is read once before the loop; after that it is read again only on
            // passes where the core reports it is ready.
            int sleepTime = this.driveManager.getWorkerThreadSleepTime();

            long pingLoggedTime = System.currentTimeMillis();

            while (this.active) {
                try {
                    // Support EvtLoop.Ping logging
                    int workerThreadPingTime = this.driveManager.getWorkerThreadPingLogTime();
                    // For example, with pinglog "5000" and a 1000 ms sleep, "Ping" is logged about
                    // every fifth pass.
                    if (workerThreadPingTime > 0) {
                        if (System.currentTimeMillis() - pingLoggedTime >= workerThreadPingTime) {
                            Log.debug("EvtLoop.Ping", "Ping");
                            pingLoggedTime = System.currentTimeMillis();
                        }
                    }

                    // Use config time from ready state
                    if (JDrive.instance().isReady()) {
                        sleepTime = this.driveManager.getWorkerThreadSleepTime();
                    }

                    // Do work in the loop
                    this.driveManager.work();
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    // An interrupt is logged and the loop goes on; only terminate ends it.
                    Log.exception(TAG, "Event Loop Interrupted: " + e.getMessage());
                } catch (Exception e) {
                    Log.exception(TAG, e.getMessage());
                }
            }

            Log.debug(TAG, "Worker thread stopped.");
        }
    }

    /**
     * Logs the watched thread's state once per period until stop is set, then logs it once more on
     * exit. Any exception, such as an interrupt, ends the loop and goes straight to that final
     * log.
     */
    private class WorkerThreadStateLoggerThread extends Thread {
        private Thread threadToWatch;
        /**
         * The stop flag is read only between sleeps, so a stop can take up to one full period to
         * take effect.
         */
        public boolean stop = false;
        public int period = 60000;

        public WorkerThreadStateLoggerThread(Thread threadToWatch) {
            this.threadToWatch = threadToWatch;
        }

        @Override
        public void run() {
            try {
                while (!stop) {
                    Log.debug("EvtLoop", "State: " + threadToWatch.getState().toString());
                    Thread.sleep(period);
                }
            }
            catch (Exception e) {}

            Log.debug("EvtLoop", "State: " + threadToWatch.getState().toString());
        }
    }

    /**
     * Relays UI broadcasts: UI update events are emitted into the core, and
     * update requests redisplay the last event stored for the requested screen.
     */
    private BroadcastReceiver uiBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, the thread that LocalBroadcastManager uses to deliver
            // broadcasts.
            switch (intent.getAction()) {
                case UI_UPDATE_INTENT:
                    JDrive.instance().emit(intent.getStringExtra("uiEvent"));
                    break;
                case REQUEST_UI_UPDATE_INTENT:

                    UiProvider provider = getUiProvider();
                    // Shows again the last event that UiEventHandler stored for the frame named in
                    // the "screen" extra.
                    provider.updateScreen(provider.getLastEvent(intent.getStringExtra("screen")));
                default:
                    break;
            }
        }
    };
    //endregion

    //region Private Classes

    private static class HosEventHandler extends EventHandler {
        private HosProvider provider;


        public HosEventHandler() {
            // Matches EINS events whose trigger is 'request'; other EINS events stay out of this
            // queue.
            super("EINS", "((and (eq argv.eventType 'EINS') (eq argv.trigger 'request')))");
        }

        //Set the provider from the Manager
        public void setProvider(HosProvider provider){
            this.provider = provider;
        }

        @Override
        public boolean execute(String evt, String ts) {
           if(this.provider != null) {
               try {

                   JSONObject jsonObject = new JSONObject(evt);

                   // opt methods give false or "" for missing keys, so a bare request asks for
                   // nothing more than the defaults.
                   boolean sendEldFile = jsonObject.optBoolean("sendEldFile");
                   String comment = jsonObject.optString("fmcsaComment");
                   boolean gethosdata = jsonObject.optBoolean("getHosData");
                   String gethosdatatype = jsonObject.optString("getHosDataType");
                   // The provider and the four values are passed in this order, and the worker
                   // thread goes on without waiting for the task.
                   new HosAsyncTask().execute(this.provider, sendEldFile, comment, gethosdata, gethosdatatype);

               } catch (JSONException e) {

                   return false;
               }
               return true;

           }else{
               return false;
           }
        }
    }

    private static class DataResponseEventHandler extends EventHandler {

        private HashMap<String, ArrayList<GetDataCallback>> dataResponseCallbacks;

        public DataResponseEventHandler(HashMap<String, ArrayList<GetDataCallback>> dataResponseCallbacks) {
            // The map given here is the one getData registers callbacks in.
            super("data-response", "((eq argv.eventType 'data-response'))");
            this.dataResponseCallbacks = dataResponseCallbacks;
        }

        @Override
        public boolean execute(String evt, String ts) {
            try {
                JSONObject jsonEvt = new JSONObject(evt);
                // Both fields are required; if either is missing, getString throws and the waiting
                // callbacks stay in the map.
                String dataType = jsonEvt.getString("dataType");
                String dataPayload = jsonEvt.getString("dataPayload");

                synchronized (this.dataResponseCallbacks) {
                    ArrayList<GetDataCallback> callbacks = this.dataResponseCallbacks.get(dataType);
                    if(callbacks != null){
                        // Callbacks run on the worker thread while the map lock is held, so a
                        // getData call on another thread waits until they return.
                        for(GetDataCallback callback : callbacks){
                            callback.onDataReady(dataType, dataPayload);
                        }
                        // After one response the whole entry is removed, and later requests of the
                        // same type start a new list.
                        this.dataResponseCallbacks.remove(dataType);
                    }
                }
                return true;
            } catch(JSONException e){

            }

            return false;
        }
    }

    private static class UiEventHandler extends EventHandler {

        private UiProvider provider;

        public UiEventHandler() {
            // Receives only events whose eventType is 'UI2'.
            super("UI", "((eq argv.eventType 'UI2'))");
        }

        public void setUiProvider(UiProvider provider) {
            this.provider = provider;
        }

        @Override
        public boolean execute(String evt, String ts) {
            String jsAction = "";
            String jsFrame = null;
            try {
                JSONObject j = new JSONObject(evt);
                jsAction = j.getString("action");
                // Both fields come from one try block: if "action" is present and "frameName" is
                // missing, the action is still dispatched, but nothing is stored.
                jsFrame = j.getString("frameName");
            } catch (JSONException e) {
                //didn't work, we'll just ignore it
            }

            if (jsFrame != null) {
                // The event is stored per frame before it is dispatched, so a later
                // REQUEST_UI_UPDATE_INTENT can show it again.
                this.provider.setLastEvent(jsFrame, evt);
            }

            // Unparseable events leave jsAction empty, and actions other than show, update and
            // hide are ignored.
            switch (jsAction) {
                case "show":
                    this.provider.showScreen(evt);
                    break;
                case "update":
                    this.provider.updateScreen(evt);
                    break;
                case "hide":
                    this.provider.hideScreen(evt);
                    break;
            }
            return true;
        }
    }

    private static class DriveExceptionHandler extends EventHandler {
        private ExceptionReceiver receiver;

        public DriveExceptionHandler(){
            // Receives only events whose eventType is 'exception'.
            super("EXCEPTION", "((eq argv.eventType 'exception'))");
        }

        public void setReceiver(ExceptionReceiver receiver){
            this.receiver = receiver;
        }

        @Override
        public boolean execute(String evt, String ts) {
            // Deliver the exception to the receiver on a separate thread
            if(this.receiver != null) {
                ExceptionCallable exceptionCallable = new ExceptionCallable(receiver, new DriveException(evt));
                // Each exception gets its own single-thread executor. shutdown lets the one queued
                // task finish, and the worker thread does not wait for the receiver.
                ExecutorService service = Executors.newFixedThreadPool(1);
                FutureTask<String> exceptionTask = new FutureTask<String>(exceptionCallable);
                service.execute(exceptionTask);
                service.shutdown();
            }
            return true;
        }

        /**
         * Wraps one delivery so it can run as a FutureTask; the empty string it returns is never
         * read.
         */
        public class ExceptionCallable implements Callable<String>{

            ExceptionReceiver receiver;
            DriveException ex;

            ExceptionCallable(ExceptionReceiver receiver, DriveException ex){
                this.receiver = receiver;
                this.ex = ex;
            }
            @Override
            public String call() {
                this.receiver.receiveException(ex);
                return "";
            }
        }
    }

    private static class ReplicatorEventHandler extends EventHandler {
        private NetworkProvider provider;
        private String apiUrl;
        private List<Response> responses;

        public ReplicatorEventHandler(String apiUrl) {
            // Receives only events whose eventType is 'replicate'.
            super("replicatorEventHandler", "((eq argv.eventType 'replicate'))");
            this.apiUrl = apiUrl;
            // Filled by AddReplResponseImpl on the provider's callback thread and emptied on the
            // worker thread, always under replResponseSync.
            this.responses = new ArrayList<>();
        }

        public void setNetworkProvider(NetworkProvider provider) {
            this.provider = provider;
        }

        @Override
        public void handleEvents() {

            // Responses from earlier posts are emitted before new replicate events are drained, so
            // a response reaches the core on the first pass after its post completes.
            synchronized (replResponseSync){
                for(Response response : responses) {
                    try {
                        JSONObject evt = new JSONObject();
                        evt.put("eventType", "ReplResponse");
                        evt.put("body", response.body);
                        evt.put("status", response.status);
                        JDrive.instance().emit(evt.toString());
                    } catch (JSONException e) {
                    }
                }
                // Clearing under the same lock means a response added by a callback during
                // emission waits for the lock and goes out on the next pass.
                responses.clear();
            }
            super.handleEvents();
        }

        @Override
        public boolean execute(String evt, String ts) {
            try {

                JSONObject jsonEvt = new JSONObject(evt);
                String body = jsonEvt.getString("body");
                // The event must hold credential.id and credential.token; if either is missing,
                // the JSONException is caught and the event is skipped without a post.
                String id = jsonEvt.getJSONObject("credential").getString("id");
                String token = jsonEvt.getJSONObject("credential").getString("token");
                this.provider
                        .postAsync(this.apiUrl, body, id, token, new AddReplResponseImpl(responses));
            } catch (JSONException e) {
            }
            return true;
        }
    }

    /**
     * Forwards each fix from the location provider to setLocation, which catches runtime errors
     * instead of passing them to the provider.
     */
    private class InternalLocationListener implements LocationProvider.LocationListener {
        AbstractDriveManager driveManager;

        InternalLocationListener(AbstractDriveManager driveManager){
            this.driveManager = driveManager;
        }

        @Override
        public void onLocationChange(Location location) {
            this.driveManager.setLocation(location);
        }

        @Override
        public void notifyDebugTravelEvent(String systemTime, String note) {
        }
    }

    /**
     * Lets a network provider hand the result of a finished post back to the replicator.
     */
    public interface AddReplResponse {
        void addReplResponse(Response response);
    }

    public static class AddReplResponseImpl implements AddReplResponse {
        List<Response> responses;

        public AddReplResponseImpl(List<Response> responses) {
            this.responses = responses;
        }

        @Override
        public void addReplResponse(Response response) {
            // Locks the same static object as ReplicatorEventHandler.handleEvents, because this
            // runs on the provider's thread while the worker thread reads the list.
            synchronized (replResponseSync){
                responses.add(response);
            }
        }
    }
    //endregion

}
