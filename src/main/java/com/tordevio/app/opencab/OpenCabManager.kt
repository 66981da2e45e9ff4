/*
 * Connects the app to OpenCab content providers on the device for driver identity and
 * hours-of-service data. Whether a provider is present is found by scanning PackageManager
 * provider authorities. Those answers are cached in nullable flags that reset() or
 * getLoginCredentials clear. The OpenCab profiles stored with the identity in Prefs pick the
 * contract authority each call targets. Every provider call goes through callProvider, which runs
 * ContentResolver.call on a worker thread with a ten-second limit, and HOS clocks are turned into
 * LineItem objects through a Gson JSON round trip.
 */
package com.tordevio.app.opencab

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log

import com.tordevio.app.Application
import com.tordevio.app.Prefs
import com.tordevio.app.R
import com.tordevio.app.analytics.Analytics
import com.tordevio.sdk.auth.OpenCabProfile
import com.tordevio.sdk.loads.dao.LineItem
import com.tordevio.sdk.util.IConfig
import com.tordevio.sdk.util.inject.InjectingApplication
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import javax.inject.Inject

import org.opencabstandard.provider.HOSContract
import org.opencabstandard.provider.IdentityContract

/**
 * The init block casts application to InjectingApplication to inject mConfig, so a plain
 * Application here throws ClassCastException on construction.
 */
class OpenCabManager(var application: Application) {
    @Inject
    lateinit var mConfig: IConfig

    private val LOG_TAG = javaClass.canonicalName
    private val PROVIDER_TIMEOUT = 10L /* 10 seconds */

    /**
     * Set only by getClocks from the HOS status manageAction; it stays null until such a call
     * succeeds.
     */
    private var hosProviderAction: String? = null
    /**
     * These flags have three states: null means not checked yet, so the getters query
     * PackageManager, while true or false is reused until cleared.
     */
    var mIsOpenCabIdentity: Boolean? = null
    var mIsOpenCabHOS: Boolean? = null

    init {
        (this.application as InjectingApplication).appComponent.inject(this)
    }

    /**
     * After this, the next isOpenCabIdentity or isOpenCabHOS read queries PackageManager again,
     * and getHOSProviderAction returns null until getClocks runs.
     */
    fun reset() {
        hosProviderAction = null
        mIsOpenCabHOS = null
        mIsOpenCabIdentity = null
    }

    //
    // Access methods
    //
    private fun hasProvider(context: Context, profile: OpenCabProfile): Boolean {
        // Only the package named by the profile is inspected, and it matches if any of its
        // providers lists profile.contract among its semicolon-separated authorities.
        Log.d(LOG_TAG, "hasProvider() for profile: " + profile.contract)
        val packageInfo: PackageInfo
        try {
            // Any exception here, such as NameNotFoundException for a package that is not
            // installed, lands in the catch and gives false.
            packageInfo = context.packageManager.getPackageInfo(profile.packageName, PackageManager.GET_PROVIDERS)
            for(provider in packageInfo.providers) {
                if (provider.authority != null) {
                    // For example, with contract "org.opencabstandard.identity", the authority
                    // "a;org.opencabstandard.identity" splits to [a, org.opencabstandard.identity]
                    // and matches.
                    val authorities: ArrayList<String> = ArrayList(provider.authority.split(";".toRegex()))
                    if (authorities.contains(profile.contract)) {
                        return true
                    }
                }
            }
        } catch (ex: Exception) {
            Log.i(LOG_TAG, "Failed to find package: ", ex)
        }
        return false
    }

    private fun getProvider(context: Context, type: String): String? {
        Log.d(LOG_TAG, "getProvider() for: $type")
        // Despite its name, this ends up holding an authority string, not a package name.
        var packageName: String? = null
        val results = context.packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS)
        outer@ for (info in results) {
            // Says that the provider field may be null
            if (info.providers != null) {
                for (item in info.providers) {
                    if (item.authority != null) {
                        val authorities = ArrayList(item.authority.split(";".toRegex()))
                        if (authorities.contains(type)) {
                            // For example, type "org.opencabstandard.hos" with the authority
                            // "a;org.opencabstandard.hos" leaves [a], so "a" is returned. A
                            // provider whose only authority is the type keeps a size of 1 and
                            // returns the type itself.
                            if (authorities.size > 1) {
                                // The provider lists itself as having two authorities
                                authorities.remove(type)
                            }
                            if (authorities.isNotEmpty()) {
                                Log.d(LOG_TAG, "Package name: ${item.packageName}")
                                packageName = authorities[0]
                                // The first match ends both loops, so the order of
                                // getInstalledPackages decides which provider wins.
                                break@outer
                            } else {
                                Log.e(LOG_TAG, "The provider from package ${item.packageName} did not declare a namespaced authority name and cannot be used.")
                            }
                        }
                    }
                }
            }
        }
        Log.d(LOG_TAG, "Chosen provider: $packageName")
        return packageName
    }

    /**
     * Uses the same authority matching as getProvider but collects every match in package order.
     * It returns an empty list, never null, when nothing matches.
     */
    private fun getProviders(context: Context, type: String): ArrayList<String> {
        Log.d(LOG_TAG, "getProviders() for: $type")
        val packageNames: ArrayList<String> = ArrayList<String>()
        val results = context.packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS)
        for (info in results) {
            // Says that the provider field may be null
            if (info.providers != null) {
                for (item in info.providers) {
                    if (item.authority != null) {
                        val authorities = ArrayList(item.authority.split(";".toRegex()))
                        if (authorities.contains(type)) {
                            if (authorities.size > 1) {
                                // The provider lists itself as having two authorities
                                authorities.remove(type)
                            }
                            if (authorities.isNotEmpty()) {
                                Log.d(LOG_TAG, "Package name: ${item.packageName}")
                                packageNames.add(authorities[0])
                            } else {
                                Log.e(LOG_TAG, "The provider from package ${item.packageName} did not declare a namespaced authority name and cannot be used.")
                            }
                        }
                    }
                }
            }
        }
        return packageNames;
    }

    //
    // Identity Methods
    //
    val isOpenCabIdentity: Boolean
        get() {
            // The profile lookup runs on every read; only the result of the provider check is
            // cached.
            val profile: OpenCabProfile? = Prefs.getIdentity(application)?.getOpenCabProfile("org.opencabstandard.identity")
            if (profile == null) {
                // Caching false here means that if a profile appears later, it is not checked
                // until reset() or getLoginCredentials sets the flag back to null.
                mIsOpenCabIdentity = false
                return false
            }

            if (mIsOpenCabIdentity == null) {
                mIsOpenCabIdentity = hasProvider(application, profile)
                Log.d(LOG_TAG, "Setting mIsOpenCabIdentity: $mIsOpenCabIdentity")
            }
            Log.d(LOG_TAG, "isOpenCabIdentity(): $mIsOpenCabIdentity")
            return mIsOpenCabIdentity!!
        }

    //
    // HOS Methods
    //
    val isOpenCabHOS: Boolean
        get() {
            // When no identity is stored, the getter returns false and leaves mIsOpenCabHOS
            // untouched.
            Prefs.getIdentity(application)?.let {
                val profile = it.getOpenCabProfile("org.opencabstandard.hos")
                if (profile == null) {
                    // As with identity, this cached false outlasts a profile added later until the
                    // flag is cleared.
                    mIsOpenCabHOS = false
                    return false
                }

                if (mIsOpenCabHOS == null) {
                    mIsOpenCabHOS = hasProvider(application, profile)
                    Log.d(LOG_TAG, "Setting mIsOpenCabHOS: $mIsOpenCabHOS")
                }
                // Fall back to false if the provider check left no result
                if (mIsOpenCabHOS == null) {
                    mIsOpenCabHOS = false
                }
                Log.d(LOG_TAG, "isOpenCabHOS(): $mIsOpenCabHOS")
                return mIsOpenCabHOS!!
            }
            return false
        }

    fun getHOSProviderAction(): String? {
        return hosProviderAction
    }

    /**
     * version is passed as the arg string of ContentResolver.call, with null extras. The result is
     * the provider's Bundle, which may be null, or a synthetic error Bundle on timeout.
     */
    private fun callProvider(uri: Uri, method: String, version: String): Bundle? {

        // Call the provider on a separate thread so it can be timed out
        var result: Bundle? = null
        val call: Runnable = Runnable {
            // The worker thread writes result, and it is read only after future.get returns or
            // times out.
            result = application.contentResolver.call(uri, method, version, null)
        }
        val executor: ExecutorService = Executors.newSingleThreadExecutor()
        val future: Future<*> = executor.submit(call)

        try {
            // If the provider throws, the exception arrives here as an ExecutionException. Only
            // TimeoutException is caught, so it reaches the caller's own catch block.
            future.get(PROVIDER_TIMEOUT, TimeUnit.SECONDS)
        } catch (e: TimeoutException) {
            Log.e(LOG_TAG, "Call to ContentProvider timed out: ", e)

            // No result arrived, return a bundle carrying the error
            result = Bundle()
            result?.putString("error", "Timed out.")

            // Report the timeout
            Analytics.logException(Exception("Call to ContentProvider timed out. - " + method))
        } finally {
            // shutdownNow interrupts a worker that is still running, so a late answer from the
            // provider is never read.
            executor.shutdownNow()
        }
        return result
    }

    fun getActiveDrivers(): ArrayList<IdentityContract.Driver>? {
        var drivers: ArrayList<IdentityContract.Driver>? = null

        // A null Bundle from callProvider makes result!! throw; the catch logs it, and the method
        // returns null.
        val profile: OpenCabProfile? = Prefs.getIdentity(application)?.getOpenCabProfile("org.opencabstandard.identity")
        if (profile != null) {

            try {
                val uri = Uri.parse("content://" + profile.contract)
                val result = callProvider(uri, "getActiveDrivers", "0.2")
                // The class loader must be set before reading, so that Driver parcelables can be
                // unparcelled from the Bundle.
                result?.classLoader = IdentityContract.Driver::class.java.classLoader
                drivers = result!!.getParcelableArrayList("activeDrivers")
                if (drivers != null) {
                    Log.d(LOG_TAG, "Found drivers: " + drivers.size);
                }
            } catch (ex: Exception) {
                Log.e(LOG_TAG, "Error calling content provider for getActiveDrivers: ", ex)
                Analytics.logException(ex)
            }
        } else {
            Log.d(LOG_TAG, "No authority found for identity")
        }
        return drivers
    }
    /**
     * Queries every identity provider in getProviders order. It returns null rather than an empty
     * list when no provider yields credentials.
     */
    fun getAllLoginCredentials(): ArrayList<IdentityContract.LoginCredentials>? {
        var loginCredentials: ArrayList<IdentityContract.LoginCredentials>? = null
        // There may be multiple identity providers
        val packageNames = getProviders(application, "org.opencabstandard.identity")
        if (packageNames != null) {
            for (name : String in packageNames) {
                val creds = getLoginCredentials(name)
                if (creds != null) {
                    // lazy instantiation
                    if (loginCredentials == null) {
                        loginCredentials = ArrayList()
                    }
                    loginCredentials.add(creds)
                }
            }
        }
        return loginCredentials
    }
    /**
     * provider is an authority string as returned by getProviders, not a package name.
     */
    fun getLoginCredentials(provider: String): IdentityContract.LoginCredentials? {
        var loginCredentials: IdentityContract.LoginCredentials? = null
        try {
            val uri = Uri.parse("content://" + provider)
            val result = callProvider(uri, "getLoginCredentials", "0.2")
            result?.classLoader = IdentityContract.LoginCredentials::class.java.classLoader
            loginCredentials = result!!.getParcelable<IdentityContract.LoginCredentials>("login_credentials")
            val token = loginCredentials?.token
            Log.d(LOG_TAG, "OpenCab Token present: ${token != null}")
            // After a successful read, clearing the cache makes the next isOpenCabIdentity read
            // check again; if the call throws, this line is skipped.
            this.mIsOpenCabIdentity = null
        } catch (ex: Exception) {
            Log.e(LOG_TAG, "Error calling content provider: ", ex)
            Analytics.logException(ex)
        }
        return loginCredentials
    }

    fun getClocks(): List<LineItem>? {
        var clocks: MutableList<HOSContract.Clock>? = null

        // The HOS profile's contract selects the provider; without a profile, clocks stays null
        // and the method returns null.
        val profile: OpenCabProfile? = Prefs.getIdentity(application)?.getOpenCabProfile("org.opencabstandard.hos")
        if (profile != null) {
            try {
                val uri = Uri.parse("content://" + profile.contract)
                val result = callProvider(uri, "getHOS", "0.2")
                Log.d(LOG_TAG, "Result: getClocks()")
                result?.classLoader = HOSContract.Clock::class.java.classLoader
                val hosStatus = result!!.getParcelable<HOSContract.HOSStatus>("hos")
                // There are three outcomes. A "hos" parcelable supplies its clocks and manage
                // action. A missing one with an "error" string, such as callProvider's "Timed
                // out.", gives a single STRING clock labelled with opencab_error_label. Neither
                // gives null.
                if (hosStatus == null) {
                    var errorStr: String? = result.getString("error")
                    if (errorStr != null) {
                        // setup clocks with error message
                        clocks = ArrayList<HOSContract.Clock>()
                        val errorClock = HOSContract.Clock()
                        errorClock.label = application.resources.getString(R.string.opencab_error_label)
                        errorClock.value = errorStr
                        errorClock.valueType = HOSContract.Clock.ValueType.STRING
                        clocks.add(errorClock)
                    }
                } else {
                    // This is kept for getHOSProviderAction; an error result leaves the previous
                    // value in place.
                    hosProviderAction = hosStatus.manageAction
                    Log.d(LOG_TAG, "Setting provider action: $hosProviderAction")
                    clocks = hosStatus.clocks
                }
            } catch (ex: java.lang.Exception) {
                Log.e(LOG_TAG, "Error calling content provider: ", ex)
                Analytics.logException(ex)
            }
        }

        return convertToLineItem(clocks)
    }

    /**
     * Serializes the clocks to JSON and parses that JSON as a LineItem list, so values carry over
     * only where the JSON field names match. Null input gives null.
     */
    private fun convertToLineItem(inputs: List<HOSContract.Clock>?): ArrayList<LineItem>? {
        var convertedLineItems: ArrayList<LineItem>? = null
        if (inputs != null) {
            val json: String? = createGson()?.toJson(inputs)
            val listType: Type = object : TypeToken<ArrayList<LineItem>>() {}.type
            convertedLineItems = createGson()?.fromJson(json, listType)
        }
        return convertedLineItems
    }

    protected fun createGson(): Gson? {
        val builder: GsonBuilder = GsonBuilder()
        // Both the serializing and the parsing Gson use this pattern for Date fields, so dates
        // written in the first step parse back in the second.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSZ")
        return builder.create()
    }

    /**
     * Calls startNavigation only when isOpenCabHOS is true, and that read may run the package
     * check on first use. The returned Bundle is ignored, so a timeout only shows up in the log
     * and analytics.
     */
    fun startGuidance() {
        if (isOpenCabHOS) {
            val profile: OpenCabProfile? = Prefs.getIdentity(application)?.getOpenCabProfile("org.opencabstandard.hos")
            if (profile != null) {
                try {
                    val uri = Uri.parse("content://" + profile.contract)
                    callProvider(uri, "startNavigation", "0.2")
                } catch (ex: java.lang.Exception) {
                    Log.e(LOG_TAG, "Error calling content provider: ", ex)
                    Analytics.logException(ex)
                }
            } else {
                Log.d(LOG_TAG, "No authority found for HOS")
            }
        }
    }

    /**
     * Mirrors startGuidance with endNavigation under the same isOpenCabHOS and profile checks.
     */
    fun endGuidance() {
        if (isOpenCabHOS) {
            val profile: OpenCabProfile? = Prefs.getIdentity(application)?.getOpenCabProfile("org.opencabstandard.hos")
            if (profile != null) {
                try {
                    val uri = Uri.parse("content://" + profile.contract)
                    callProvider(uri, "endNavigation", "0.2")
                } catch (ex: java.lang.Exception) {
                    Log.e(LOG_TAG, "Error calling content provider: ", ex)
                    Analytics.logException(ex)
                }
            } else {
                Log.d(LOG_TAG, "No authority found for HOS")
            }
        }
    }
}
