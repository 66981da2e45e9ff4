/*
 * Feeds location fixes, streamed over a local network connection, into both the mapping SDK and
 * Android's location system. On construction it opens a TCP server on a free port, advertises that
 * port over DNS-SD, and installs GPS and network test providers. A background thread reads text
 * lines from each client, parses them into Location objects and posts them to a main-looper
 * Handler. While start has enabled updates, the Handler reports status changes to the SDK, keeps
 * the last fix, and pushes it into both test providers. tearDown must be called to stop the thread
 * and release the advertisement and providers.
 */
package com.tordevio.app.navigation;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.here.android.mpa.common.LocationDataSource;
import com.here.android.mpa.common.PositioningManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

public class NetworkLocationDataSource extends LocationDataSource {
    private static final String LOG_TAG = NetworkLocationDataSource.class.getName();
    /**
     * Set by start and cleared by stop. While it is false, incoming messages are dropped,
     * including status changes.
     */
    protected boolean mUpdatesEnabled;
    protected Location mLastLocation;
    /**
     * Holds a PositioningManager.LocationStatus ordinal. Both getGpsStatus and getNetworkStatus
     * report this value.
     */
    protected int mLastStatus;
    protected Handler mHandler;
    protected Context mContext;

    protected LocationManager mLocationManager;

    protected Thread mServerThread;
    protected ServerSocket mServerSocket;

    protected NsdManager mNsdManager;
    protected String mServiceName;
    protected NsdServiceInfo mServiceInfo;
    protected NsdManager.RegistrationListener mRegistrationListener;

    /**
     * The socket is opened before registerService because the advertised port comes from it. On
     * Android, addTestProvider throws a SecurityException unless this app is the selected
     * mock-location app, and then construction fails.
     */
    public NetworkLocationDataSource(Context context) throws IOException {
        this.mContext = context;

        initializeServerSocket();
        registerService();

        mLocationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);

        mLocationManager.addTestProvider(LocationManager.GPS_PROVIDER, false, false, false, false, true, true, true, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
        mLocationManager.addTestProvider(LocationManager.NETWORK_PROVIDER, false, false, false, false, true, true, true, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);

        mLocationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
        mLocationManager.setTestProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // The Handler is assigned after the server thread has started. The thread checks mHandler
        // for null, so lines that arrive earlier are not delivered.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (mUpdatesEnabled) {
                    int newStatus = msg.arg1;
                    // onStatusUpdated fires only when the status changes, not on every fix.
                    if (newStatus != mLastStatus) {
                        onStatusUpdated(PositioningManager.LocationMethod.GPS_NETWORK, newStatus);
                        mLastStatus = newStatus;
                    }

                    // An "unknown" line carries a null location, so the previous fix stays as the
                    // last known location.
                    if (msg.obj != null) {
                        mLastLocation = (Location) msg.obj;

                        try {
                            mLocationManager.setTestProviderLocation(LocationManager.GPS_PROVIDER, mLastLocation);
                            mLocationManager.setTestProviderLocation(LocationManager.NETWORK_PROVIDER, mLastLocation);
                        } catch (Exception e) {
                            Log.i(LOG_TAG, "Error setting mock location: " + e.getMessage());
                        }
                    }
                }
            }
        };
    }

    /**
     * Port 0 lets the OS choose a free port. The loop serves one client at a time and returns to
     * accept after each disconnect until the thread is interrupted.
     */
    public void initializeServerSocket() throws IOException {
        // Initialize a server socket on the next available port.
        mServerSocket = new ServerSocket(0);

        mServerThread = new Thread(() -> {

            while (!Thread.interrupted()) {
                // Since discovery will happen via Nsd, we don't need to care which port is
                // used.  Just grab an available one  and advertise it via Nsd.
                // The client's socket is closed however its connection ends.
                try (Socket clientSocket = mServerSocket.accept()) {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(clientSocket.getInputStream(), Charset.forName("UTF-8")));

                    String inputLine;

                    // Each line is either "unknown" or "latitude,longitude,speed,bearing"
                    while ((inputLine = in.readLine()) != null) {
                        Log.i(LOG_TAG, "received: " + inputLine);
                        String[] parts = inputLine.split(",");
                        // Each line is parsed from scratch. For example, "47.6,-122.3,13.4,90"
                        // gives latitude, longitude, speed in m/s and bearing in degrees.
                        Location location = new Location(LocationManager.GPS_PROVIDER);

                        // Only the exact single token "unknown" marks no fix. Three or five fields
                        // fall through to the skipped case.
                        boolean unavailable = (1 == parts.length) && "unknown".equals(parts[0]);

                        int status = 0;
                        if (unavailable) {
                            location = null;
                            status = PositioningManager.LocationStatus.TEMPORARILY_UNAVAILABLE.ordinal();
                        } else if (4 == parts.length) {
                            double latitude = Double.parseDouble(parts[0]);
                            double longitude = Double.parseDouble(parts[1]);
                            float speed = Float.parseFloat(parts[2]);
                            float direction = Float.parseFloat(parts[3]);

                            location.setLatitude(latitude);
                            location.setLongitude(longitude);
                            location.setSpeed(speed);
                            location.setBearing(direction);

                            // Fixed altitude and 1 m accuracy are set on every fix. Android
                            // rejects a mock location as incomplete without both wall-clock time
                            // and elapsedRealtimeNanos.
                            location.setAltitude(1d);
                            location.setAccuracy(1.0f);
                            location.setTime(System.currentTimeMillis());
                            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());

                            status = PositioningManager.LocationStatus.AVAILABLE.ordinal();
                        } else {
                            // Any other line (an empty one, say) is no fix and is skipped.
                            continue;
                        }

                        if (mHandler != null) {
                            Message m = mHandler.obtainMessage();
                            m.obj = location;
                            m.arg1 = status;

                            mHandler.sendMessage(m);
                        }
                    }

                } catch (IOException | NumberFormatException e) {
                    // A line whose fields are not numbers ends that connection, not the server.
                    e.printStackTrace();
                }
            }

            // Reached after an interrupt. If tearDown already closed the socket, closing it again
            // has no effect.
            try {
                mServerSocket.close();
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        });

        mServerThread.start();
    }

    /**
     * The requested name may change if another service on the network already uses it. The
     * listener stores the name that was actually granted.
     */
    public void registerService() {
        int port = mServerSocket.getLocalPort();

        mServiceInfo = new NsdServiceInfo();
        mServiceName = "Eleos";

        // The name is subject to change based on conflicts
        // with other services advertised on the same network.
        mServiceInfo.setServiceName("Eleos");
        mServiceInfo.setServiceType("_locationstream._tcp");
        mServiceInfo.setPort(port);

        initializeRegistrationListener();

        mNsdManager = (NsdManager) mContext.getSystemService(Context.NSD_SERVICE);

        mNsdManager.registerService(
                mServiceInfo, NsdManager.PROTOCOL_DNS_SD, mRegistrationListener);
    }

    /**
     * The listener must exist before registerService passes it to NsdManager, and tearDown must
     * pass the same instance to unregister.
     */
    public void initializeRegistrationListener() {
        mRegistrationListener = new NsdManager.RegistrationListener() {


            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                Log.i(LOG_TAG, "onServiceRegister(): " + serviceInfo.getServiceName());
                // Save the service name.  Android may have changed it in order to
                // resolve a conflict, so update the name you initially requested
                // with the name Android actually used.
                mServiceName = serviceInfo.getServiceName();

            }

            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.i(LOG_TAG, "onRegistrationFailed(): errorCode)");
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
                Log.i(LOG_TAG, "onServiceUnregistered()" + serviceInfo.getServiceName());
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {

            }

        };
    }


    /**
     * Interrupting alone would leave the thread blocked in accept, so the socket is closed right
     * after. Then the advertisement is withdrawn and the test providers are removed.
     */
    public void tearDown() {
        Log.d(LOG_TAG, "tearDown()");
        mServerThread.interrupt();
        try {
            // accept() does not see the interrupt: closing the socket ends it and the thread.
            mServerSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mNsdManager.unregisterService(mRegistrationListener);
        mLocationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
        mLocationManager.removeTestProvider(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public boolean start(PositioningManager.LocationMethod locationMethod) {
        Log.d(LOG_TAG, "start()");
        mUpdatesEnabled = true;
        return true;
    }

    @Override
    public void stop() {
        Log.d(LOG_TAG, "stop()");
        mUpdatesEnabled = false;
    }

    @Override
    public int getIndoorStatus() {
        return 0;
    }

    @Override
    public int getGpsStatus() {
        return mLastStatus;
    }

    @Override
    public int getNetworkStatus() {
        return mLastStatus;
    }

    @Override
    public Location getLastKnownLocation() {
        return mLastLocation;
    }
}
