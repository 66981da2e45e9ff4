/*
 * Runs a one-shot offline map download with the HERE SDK. onCreate injects dependencies and asks
 * AppConfigManager to load the app configuration, whose outcome arrives on EventBus; on success
 * init() applies the HERE credentials and cache location and initialises MapEngine, whose callback
 * calls downloadMaps(). downloadMaps attaches a MapLoader listener and starts an update check,
 * after which the listener chains update, package-tree fetch, package selection from the intent
 * and installation, or finishes early when the Wi-Fi rules fail. Options are read from intent
 * extras or data URI query parameters, and mPackageIds carries the selection from the listener to
 * startDownload.
 */
package com.tordevio.app.navigation;

import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.auth.AppConfig;
import com.tordevio.sdk.auth.AppConfigManager;
import com.tordevio.sdk.auth.event.AppConfigFailedEvent;
import com.tordevio.sdk.auth.event.AppConfigLoadedEvent;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.Strings;
import com.tordevio.sdk.util.inject.InjectingActivity;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.here.android.mpa.common.ApplicationContext;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.odml.MapLoader;
import com.here.android.mpa.odml.MapPackage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * This activity downloads HERE Mobile Maps data. The download can be initiated
 * via intent parameters supplied via an Android Intent URL.
 */

public class MapDownloadActivity extends InjectingActivity {
  /**
   * Used when map_packages is absent or rejected by Strings.isValid: '|' separates packages and
   * '/' separates path segments from the root of the package tree.
   */
  private static final String DEFAULT_MAP_PACKAGES =
          "North and Central America/USA|North and Central America/Mexico|North and Central America/Canada";
  /**
   * Parameter names for the four getters below; each is read as a string extra first and otherwise
   * as a query parameter of the intent's data URI.
   */
  public static final String MAP_PACKAGES_KEY = "map_packages";
  public static final String ALLOW_DOWNLOAD_VIA_CELL_KEY = "allow_download_via_cell";
  public static final String WIFI_WHITELIST_KEY = "wifi_whitelist";
  public static final String USE_INTERNAL_STORAGE = "use_internal_storage";
  private static final String LOG_TAG = MapDownloadActivity.class.getName();
  /**
   * Filled and cleared only in onGetMapPackagesComplete and passed whole to installMapPackages;
   * the force button does nothing while it is empty.
   */
  private List<Integer> mPackageIds = new ArrayList<>();
  private AppConfig mAppConfig;
  /**
   * Held so onDestroy can detach it from the MapLoader singleton; stays null if downloadMaps never
   * ran.
   */
  private MapLoader.Listener mLoaderListener;

  @Inject
  protected AppConfigManager mAppConfigManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    InjectingApplication app = (InjectingApplication) getApplicationContext();
    // Injection fills mAppConfigManager, so it has to happen before execute() is called on it.
    app.getAppComponent().inject(this);
    setContentView(R.layout.activity_map_download);
    // Loads the configuration asynchronously; the result reaches the onEvent methods below as
    // AppConfigLoadedEvent or AppConfigFailedEvent.
    mAppConfigManager.execute();

    EventBus.getDefault().register(this);

    // Lets the user start the download manually, once the package list has arrived
    findViewById(R.id.map_download_force).setOnClickListener(v -> {
      if (!mPackageIds.isEmpty()) {
        startDownload();
      }
    });
    // Keeps the screen on and shows the activity over the lock screen while downloading; onDestroy
    // clears the same three flags.
    getWindow().addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // Checked so unregister only runs for a subscriber that is still registered.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    // Detaches the download listener when the activity ends before the listener removed itself,
    // for example after a failed install.
    if (mLoaderListener != null) {
      MapLoader.getInstance().removeListener(mLoaderListener);
    }
    getWindow().clearFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    super.onDestroy();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    Log.d(LOG_TAG, "onConfigurationChanged()");

  }

  // ----------------------------------------------
  // HERE map SDK methods
  // ----------------------------------------------

  // Handle the AppConfig being loaded and initialize the map engine
  public void onEvent(AppConfigLoadedEvent event) {
    Log.d(LOG_TAG, "AppConfigLoadedEvent");
    // Stored before init() because init reads the HERE credentials from it.
    mAppConfig = event.getAppConfig();
    init();
  }

  public void onEvent(AppConfigFailedEvent event) {
    // The button handler dismisses the dialog and then calls finishAffinity, closing this activity
    // and those below it in the task that share its affinity.
    SimpleAlert.showAlert(MapDownloadActivity.this, getString(R.string.title_app_config_error),
            getString(R.string.label_app_config_error), false, (dialog, which) -> {
              dialog.dismiss();
              finishAffinity();
            });
  }

  /**
   * Resolves each configured name against the package tree; for 'Europe/Germany|Europe/France' it
   * calls findPackage with [Europe, Germany] and then [Europe, France], returning one entry per
   * name in order, and the caller skips any null entry.
   */
  private List<MapPackage> desiredPackages(MapPackage root) {
    String mapPackages = getMapPackages();
    if (!Strings.isValid(mapPackages)) {
      mapPackages = DEFAULT_MAP_PACKAGES;
    }
    // split takes a regular expression, so the pipe has to be escaped; trailing empty segments are
    // dropped.
    String[] packageNames = mapPackages.split("\\|");
    List<MapPackage> selected = new ArrayList<MapPackage>(packageNames.length);
    for (String name : packageNames) {
      selected.add(MapPackageHelper.findPackage(root, name.split("/")));
    }
    return selected;
  }

  /**
   * Returns false on any metered active network, true when no whitelist is set, and otherwise true
   * only when the current SSID equals one whitelist entry.
   */
  private boolean validWifiIsConnected() {
    WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
    ConnectivityManager connManager = (ConnectivityManager)
        getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
    if (connManager.isActiveNetworkMetered()) {
      Log.i(LOG_TAG, "Wifi is not connected...");
      return false;
    }
    String wifiWhitelist = getWifiWhitelist();

    Log.d(LOG_TAG, "Wifi whitelist: " + wifiWhitelist);

    if (!Strings.isValid(wifiWhitelist)) {
      // we don't care if there's no whitelist configured
      Log.d(LOG_TAG, "No wifi whitelist specified");
      return true;
    }
    String[] knownSsids = wifiWhitelist.split("\\|");
    // android may put quotes around the SSID
    String ssid = wifi.getConnectionInfo().getSSID();
    // Strips at most one leading and one trailing quote, so a quoted SSID such as "Depot" becomes
    // Depot before comparison.
    ssid = ssid.replaceFirst("^\"", "");
    ssid = ssid.replaceFirst("\"$", "");
    Log.d(LOG_TAG, "current ssid: " + ssid);
    for (String current : knownSsids) {
      // Exact, case-sensitive match with no trimming, so a whitelist entry 'Depot ' would not
      // match Depot.
      if (ssid.equals(current)) {
        Log.d(LOG_TAG, "Wifi whitelist '" + wifiWhitelist + "' contains connected SSID '" + current + "'");
        return true;
      }
    }
    return false;
  }

  private boolean shouldStartDownloading() {
    String allowDownloadViaCell = getAllowDownloadViaCellKey();
    // Wi-Fi is checked unless the value parses as true, ignoring case: absent gives null and a
    // check, 'TRUE' skips it, and 'yes' parses as false so the check still runs.
    boolean checkWifi = allowDownloadViaCell == null || !Boolean.parseBoolean(allowDownloadViaCell);
    if (checkWifi) {
      return validWifiIsConnected();
    } else {
      return true;
    }
  }

  /**
   * Expects mAppConfig to be set, as it is by the AppConfigLoadedEvent handler.
   */
  public void init() {
    Log.d(LOG_TAG, "init()");

    MapEngine engine = MapEngine.getInstance();
    ApplicationContext appContext = new ApplicationContext(this);

    // Without credentials only an error is logged; MapEngine is not initialised and downloadMaps
    // is never reached.
    if (mAppConfig.hereCredentials != null) {

      appContext.setAppIdCode(
              mAppConfig.hereCredentials.appId,
              mAppConfig.hereCredentials.appCode);
      appContext.setLicenseKey(mAppConfig.hereCredentials.licenseKey);

      // map package cache defaults to the sdcard; if "true" is passed in as the use_internal_storage
      // param then use internal storage instead
      String useInternalStorage = getUseInternalStorage();

      Log.d(LOG_TAG, "useInternal: " + useInternalStorage);

      boolean forceSdCard = true;
      // Only a value parsing as true selects internal storage; null, 'false' or 'yes' keep
      // forceSdCard true.
      if (useInternalStorage != null && Boolean.parseBoolean(useInternalStorage)) {
        forceSdCard = false;
      }
      Log.d(LOG_TAG, "forceSDCard: " + forceSdCard);
      MapManager.setMapDiskCachePath(getApplicationContext(), forceSdCard);

      // On Error.NONE the chain continues in downloadMaps; any other error is shown in a toast,
      // reported to Analytics and ends the activity.
      engine.init(appContext, error -> {
        Log.d(LOG_TAG, "onEngineInitializationCompleted(): " + error.name());
        if (error == OnEngineInitListener.Error.NONE) {
          downloadMaps();
        } else {
          Log.d(LOG_TAG, "Initialization error: " + error.name());
          Toast.makeText(MapDownloadActivity.this,
                  "MapEngine failed to initialize: " + error, Toast.LENGTH_LONG).show();
          Analytics.logException(new RuntimeException("MapEngine failed to initialize: " + error));
          finish();
        }
      });
    } else {
      Log.e(LOG_TAG, "No HERE creds found!");
    }
    // Nothing else - will call onEngineInitializationCompleted
  }

  protected void downloadMaps() {
    final MapLoader ml = MapLoader.getInstance();

    // Data-group choices are set on the shared loader before the update check starts, so they are
    // in place before installMapPackages runs.
    ml.selectDataGroup(MapPackage.SelectableDataGroup.TruckAttributes);

    ml.deselectDataGroup(MapPackage.SelectableDataGroup.LinkGDBIdPvid);
    ml.deselectDataGroup(MapPackage.SelectableDataGroup.RealisticViews3x5);
    ml.deselectDataGroup(MapPackage.SelectableDataGroup.RealisticViews4x3);
    ml.deselectDataGroup(MapPackage.SelectableDataGroup.RealisticViews16x9);

    // The listener is attached to the loader singleton. It is removed after a successful install,
    // when the Wi-Fi rules stop the download, or when the screen is destroyed.
    ml.addListener(mLoaderListener = new MapLoader.Listener() {

      @Override
      public void onProgress(int percent) {
        // Status text and bar are refreshed on every progress callback; percent is passed to
        // setProgress as is.
        Log.d(LOG_TAG, "Progress: " + percent);
        ((TextView) findViewById(R.id.map_download_status)).setText("Downloading...");
        ((ProgressBar) findViewById(R.id.map_download_progress)).setProgress(percent);
      }

      @Override
      public void onInstallationSize(long diskSize, long networkSize) {
        Log.d(LOG_TAG, "Installation size: disk: " + diskSize + ", network: " + networkSize);
      }

      @Override
      public void onPerformMapDataUpdateComplete(MapPackage rootPackage, MapLoader.ResultCode resultCode) {
        Log.d(LOG_TAG, "Map data update complete result = " + resultCode);
        // The package tree is fetched whatever resultCode the update reports, which leads on to
        // onGetMapPackagesComplete.
        ml.getMapPackages();
      }

      @Override
      public void onCheckForUpdateComplete(boolean updateAvailable, String fromVersion, String toVersion,
                                           MapLoader.ResultCode resultCode) {
        Log.d(LOG_TAG, "Check for update result: " + resultCode);
        // Both branches end in getMapPackages, directly here or after
        // onPerformMapDataUpdateComplete.
        if (updateAvailable) {
          Log.d(LOG_TAG, "Map data update available, " + fromVersion + " => " + toVersion);
          ((TextView) findViewById(R.id.map_download_status)).setText("Updating map");
          ml.performMapDataUpdate();
        } else {
          ml.getMapPackages();
        }
      }

      @Override
      public void onGetMapPackagesComplete(MapPackage rootPackage, MapLoader.ResultCode resultCode) {
        // Only success and OPERATION_BUSY are handled; any other result code ends the chain with
        // no further loader call.
        if (resultCode == MapLoader.ResultCode.OPERATION_SUCCESSFUL) {
          ((TextView) findViewById(R.id.map_download_status))
                  .setText("Initiating map data download...");
          StringBuilder selections = new StringBuilder();
          // Cleared first so a repeated package-tree callback does not add the same IDs twice.
          mPackageIds.clear();
          for (MapPackage selected : desiredPackages(rootPackage)) {
            if (selected != null) {
              // getSize is passed to formatSize, which treats it as kilobytes: 2048 becomes
              // 2,097,152 bytes before formatting.
              String selectedStr = selected.getEnglishTitle() + " (" + formatSize(selected.getSize()) + ")";
              Log.d(LOG_TAG, "Package: " + selectedStr);
              selections.append(selectedStr).append("\n");
              mPackageIds.add(selected.getId());
            }
          }
          // The selection is shown even if the Wi-Fi check below then refuses the download.
          showDownloads(selections.toString());
          if (shouldStartDownloading()) {
            // if config allows it or if we are on wifi, start downloading right away
            Log.d(LOG_TAG, "Automatically starting map download");
            startDownload();
          } else {
            // Wifi requirements are not met and downloading via cell is not allowed.
            // Close the activity.
            Toast.makeText(MapDownloadActivity.this,
                    "Wi-Fi requirements not satisfied for Map Download, exiting...",
                    Toast.LENGTH_LONG).show();
            // Detaches this listener before finishing so no further loader callbacks reach the
            // closing activity.
            ml.removeListener(this);
            finish();
          }
        } else if (resultCode == MapLoader.ResultCode.OPERATION_BUSY) {
          // The loader was busy, so the request is repeated right away, with no delay or retry
          // limit.
          ml.getMapPackages();
        }

      }

      @Override
      public void onInstallMapPackagesComplete(MapPackage rootPackage, MapLoader.ResultCode resultCode) {
        if (resultCode == MapLoader.ResultCode.OPERATION_SUCCESSFUL) {
          Log.d(LOG_TAG, "Map install complete (" + rootPackage.getEnglishTitle() + ")");
          // On success the listener detaches itself; on failure it stays attached until onDestroy
          // removes it.
          ml.removeListener(this);
          Analytics.logEvent(Analytics.MapDownloadEvent.DOWNLOAD_SUCCESS);
          finish();
        } else {
          Log.e(LOG_TAG, "Map install failed: " + resultCode);
          Analytics.logEvent(Analytics.MapDownloadEvent.DOWNLOAD_FAILED);
          Toast.makeText(MapDownloadActivity.this,
                  "Map install failed: " + resultCode,
                  Toast.LENGTH_LONG).show();
          Analytics.logException(new RuntimeException("Map Download failed: " + resultCode));
          finish();
        }
      }

      @Override
      public void onUninstallMapPackagesComplete(MapPackage rootPackage,
                                                 MapLoader.ResultCode resultCode) {
        // do nothing
      }
    });
    // Starts the chain; every later step runs from the listener callbacks above.
    ml.checkForMapDataUpdate();
  }

  // ----------------------------------------------
  // Methods for updating UI
  // ----------------------------------------------

  private void showDownloads(String selections) {
    ((TextView) findViewById(R.id.map_download_selections)).setText(selections);
    findViewById(R.id.downloads_container).setVisibility(View.VISIBLE);
  }

  /**
   * Reached automatically from the listener or from the force button; showDownloadProgress hides
   * that button, so it cannot start a second install after this one.
   */
  private void startDownload() {
    showDownloadProgress();
    MapLoader.getInstance().installMapPackages(mPackageIds);
    Analytics.logEvent(Analytics.MapDownloadEvent.DOWNLOAD_STARTED);
  }

  private void showDownloadProgress() {
    findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
    findViewById(R.id.map_download_force).setVisibility(View.GONE);
  }

  // ----------------------------------------------
  // Methods for retrieving intent parameters
  // ----------------------------------------------

  private String getMapPackages() {
    String mapPackages = null;
    try {
      // An extra takes precedence over a query parameter with the same name; getStringExtra
      // returns null if the extra is not a String.
      if (getIntent().hasExtra(MAP_PACKAGES_KEY)) {
        mapPackages = getIntent().getStringExtra(MAP_PACKAGES_KEY);
      } else if (getIntent().getData() != null) {
        mapPackages = getIntent().getData().getQueryParameter(MAP_PACKAGES_KEY);
      }
    } catch (Exception e) {
      // Any exception is logged and null is returned, which callers treat like a missing
      // parameter.
      Log.e(LOG_TAG, "Error getting map packages: " + e.getMessage());
    }
    return mapPackages;
  }

  private String getWifiWhitelist() {
    String wifiWhitelist = null;
    try {
      if (getIntent().hasExtra(WIFI_WHITELIST_KEY)) {
        wifiWhitelist = getIntent().getStringExtra(WIFI_WHITELIST_KEY);
      } else if (getIntent().getData() != null) {
        wifiWhitelist = getIntent().getData().getQueryParameter(WIFI_WHITELIST_KEY);
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, "Error getting wifi whitelist: " + e.getMessage());
    }
    return wifiWhitelist;
  }

  private String getAllowDownloadViaCellKey() {
    String allowDownloadViaCell = null;
    try {
      if (getIntent().hasExtra(ALLOW_DOWNLOAD_VIA_CELL_KEY)) {
        allowDownloadViaCell = getIntent().getStringExtra(ALLOW_DOWNLOAD_VIA_CELL_KEY);
      } else if (getIntent().getData() != null) {
        allowDownloadViaCell = getIntent().getData().getQueryParameter(ALLOW_DOWNLOAD_VIA_CELL_KEY);
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, "Error getting all_download_via_cell: " + e.getMessage());
    }
    return allowDownloadViaCell;
  }

  private String getUseInternalStorage() {
    String useInternalStorage = null;
    try {
      if (getIntent().hasExtra(USE_INTERNAL_STORAGE)) {
        useInternalStorage = getIntent().getStringExtra(USE_INTERNAL_STORAGE);
      } else if (getIntent().getData() != null) {
        useInternalStorage = getIntent().getData().getQueryParameter(USE_INTERNAL_STORAGE);
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, "Error getting use_internal storage: " + e.getMessage());
    }
    return useInternalStorage;
  }


  /**
   * Takes kilobytes and converts them to bytes for Formatter, e.g. 512 becomes 524,288 bytes.
   */
  private String formatSize(long kb) {
    return Formatter.formatShortFileSize(getApplicationContext(), kb * 1024);
  }
}
