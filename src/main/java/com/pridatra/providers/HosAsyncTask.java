/*
 * Bridges one HOS request from the drive core to the host's HosProvider. doInBackground unpacks
 * five positional parameters and calls the provider off the main thread. Back on the main thread,
 * onPostExecute wraps any returned data in an EINS event with the trigger "response" and emits it
 * to JDrive.
 */
package com.pridatra.providers;

import android.os.AsyncTask;

import com.pridatra.internal.JDrive;
import com.pridatra.internal.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one HOS request of the drive core on the host's HosProvider, off the worker thread.
 * Parameters: the provider, sendEldFile, the FMCSA comment, getHosData and the data type. Requested
 * data goes back to the core as an EINS event with the trigger "response".
 */
public class HosAsyncTask extends AsyncTask<Object, Void, String> {
    private static final String LOG_TAG = "HosAsyncTask";

    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes writes from the
     * background step visible to the post step.
     */
    private String mDataType;

    @Override
    protected String doInBackground(Object... params) {
        // The casts are positional: a wrong type throws ClassCastException, and a null Boolean
        // throws NullPointerException when unboxed.
        HosProvider provider = (HosProvider) params[0];
        boolean sendEldFile = (Boolean) params[1];
        String comment = (String) params[2];
        boolean getHosData = (Boolean) params[3];
        mDataType = (String) params[4];

        if (sendEldFile) {
            provider.sendEldFile(comment);
        }
        return getHosData ? provider.getHosData(mDataType) : null;
    }

    @Override
    protected void onPostExecute(String hosData) {
        // Null means either no data was asked for or the provider returned none; in both cases no
        // event is emitted.
        if (hosData == null) {
            return;
        }
        try {
            JSONObject evt = new JSONObject();
            evt.put("eventType", "EINS");
            evt.put("trigger", "response");
            evt.put("getHosDataType", mDataType);
            evt.put("hosData", hosData);
            JDrive.instance().emit(evt.toString());
        } catch (JSONException e) {
            Log.exception(LOG_TAG, e.getMessage());
        }
    }
}
