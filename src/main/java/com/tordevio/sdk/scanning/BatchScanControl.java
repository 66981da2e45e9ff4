/*
 * Carries a scan action's batch settings from its JSON properties into an immutable object. The
 * object can travel through a Parcel, so each screen of the scan flow gets the same settings.
 * fromActionProperties builds it, with batch scanning off and no limit when a property is absent.
 * writeToParcel and CREATOR must read and write the fields in the same order.
 */
package com.tordevio.sdk.scanning;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * How a scan action handles several documents in a row: whether the driver may scan a batch,
 * and how many documents it may hold (0: no limit). Handed from screen to screen in the scan flow.
 */
public class BatchScanControl implements Parcelable {

    /** Action property: whether batch scanning is on. */
    public static final String PROPERTY_BATCH_SCAN = "batch-scan";
    /** Action property: the most documents of a batch. */
    public static final String PROPERTY_BATCH_MAX_DOCUMENTS = "batch-max-documents";

    protected final boolean mEnabled;
    protected final int mMaxDocuments;

    public BatchScanControl(boolean enabled, int maxDocuments) {
        mEnabled = enabled;
        mMaxDocuments = maxDocuments;
    }

    /** Reads the action's properties; missing properties leave batch scanning off. */
    public static BatchScanControl fromActionProperties(JsonObject properties) {
        // These defaults are kept when properties is null, so a null object gives a disabled
        // control with a 0 limit.
        boolean enabled = false;
        int maxDocuments = 0;
        if (properties != null) {
            JsonElement batch = properties.get(PROPERTY_BATCH_SCAN);
            // A JSON null counts the same as a missing key, so {"batch-scan": null} leaves
            // batching off rather than throwing.
            enabled = batch != null && !batch.isJsonNull() && batch.getAsBoolean();
            JsonElement max = properties.get(PROPERTY_BATCH_MAX_DOCUMENTS);
            // A missing or null limit becomes 0, which the class comment reads as no limit, so
            // {"batch-scan": true} alone gives an unbounded batch.
            maxDocuments = max != null && !max.isJsonNull() ? max.getAsInt() : 0;
        }
        return new BatchScanControl(enabled, maxDocuments);
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public int getMaxDocuments() {
        return mMaxDocuments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel has no boolean slot here, so the flag is written as 1 or 0 before the limit;
        // createFromParcel relies on this order.
        dest.writeInt(mEnabled ? 1 : 0);
        dest.writeInt(mMaxDocuments);
    }

    public static final Creator<BatchScanControl> CREATOR = new Creator<BatchScanControl>() {
        @Override
        public BatchScanControl createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readInt is the flag and the
            // second is the limit. Swapping the writes in writeToParcel would silently mix them
            // up.
            return new BatchScanControl(source.readInt() == 1, source.readInt());
        }

        @Override
        public BatchScanControl[] newArray(int size) {
            return new BatchScanControl[size];
        }
    };
}
