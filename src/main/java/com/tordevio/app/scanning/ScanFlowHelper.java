/*
 * Two static fillers. fillDocPropsIntent calls fillPageListIntent and adds only the metadata form
 * code, so both paths carry the same load, field values, scan type, batch and add-page flag.
 */
package com.tordevio.app.scanning;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.scanning.BatchScanControl;

import java.util.HashMap;
import java.util.Map;

/**
 * Fills the extras that the scan flow screens pass on (see CaptureActivity.prepareIntent): the
 * load, the field values (the action's data with the given values over it), the scan type, the
 * batch control and the metadata form.
 */
public class ScanFlowHelper {

    public static void fillPageListIntent(Intent intent, Load load, HashMap<String, String> fieldValues, JsonObject data,
            String scanType, BatchScanControl batch, boolean addPageUsesDocumentType) {
        // deepCopy leaves the caller's data untouched while the given values are laid over it;
        // null data starts from an empty object.
        JsonObject values = data != null ? data.deepCopy() : new JsonObject();
        for (Map.Entry<String, String> value : fieldValues.entrySet()) {
            // addProperty replaces keys already in data and always stores strings: data {"qty":5}
            // with fieldValues qty=7 gives {"qty":"7"}.
            values.addProperty(value.getKey(), value.getValue());
        }
        // Without a load, both load extras are left out rather than set to null.
        if (load != null) {
            intent.putExtra("ARG_LOAD_ORDER_NUMBER", load.getOrderNumber());
            intent.putExtra("ARG_LOAD_DISPLAY_ID", load.getDisplayIdentifier());
        }
        intent.putExtra(CaptureActivity.ARG_FIELD_VALUE_JSON, values.toString());
        intent.putExtra("ARG_SCAN_TYPE", scanType);
        intent.putExtra(CaptureActivity.ARG_BATCH, batch);
        intent.putExtra(CaptureActivity.ARG_ADD_DOC_TYPE, addPageUsesDocumentType);
    }

    public static void fillDocPropsIntent(Intent intent, Load load, HashMap<String, String> fieldValues, JsonObject data,
            String scanType, String metadataFormCode, BatchScanControl batch, boolean addPageUsesDocumentType) {
        // The form code is added last, on top of the shared extras.
        fillPageListIntent(intent, load, fieldValues, data, scanType, batch, addPageUsesDocumentType);
        intent.putExtra(CaptureActivity.ARG_FORM_CODE, metadataFormCode);
    }
}
