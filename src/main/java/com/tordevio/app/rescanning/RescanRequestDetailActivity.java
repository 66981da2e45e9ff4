/*
 * Finds the request whose id matches the intent extra among the RescanManager's requests, fills
 * the two text views from it and keeps it in mRequest. rescan() hands that request's page and id
 * to the shared current document before it starts capture.
 */
package com.tordevio.app.rescanning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.app.scanning.CaptureActivity;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.scanning.event.RescanDeclinedEvent;

import de.greenrobot.event.EventBus;

/**
 * The rescan request of {@code ARG_RESCAN_REQUEST_ID} as RescanManager holds it, opened from its
 * notification: its message, load, document type and page. Rescan captures that page again;
 * decline tells the app, which removes the notification.
 */
public class RescanRequestDetailActivity extends Activity {

    protected String mId;
    /**
     * Null until onCreate finds a matching request.
     */
    protected RescanRequest mRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mId = getIntent().getStringExtra("ARG_RESCAN_REQUEST_ID");
        setTitle("Rescan request " + mId);
        setContentView(R.layout.activity_rescan_request_detail);
        // The loop doesn't stop at a match, so with a duplicate id the last match wins.
        for (RescanRequest request : ((Application) getApplication()).getAppComponent().rescanManager().getRescanRequests()) {
            // A missing extra leaves mId null, and then no request matches.
            if (request.getId().equals(mId)) {
                mRequest = request;
                ((TextView) findViewById(R.id.rescan_message)).setText(request.getMessage());
                ((TextView) findViewById(R.id.rescan_details)).setText(getString(R.string.rescan_details,
                        request.getLoadNumber(), request.getDocumentType(), request.getPageNumber()));
            }
        }
        // The button is disabled when nothing matched, which keeps rescan() from reading a null
        // mRequest.
        findViewById(R.id.rescan_button).setEnabled(mRequest != null);
        findViewById(R.id.rescan_button).setOnClickListener(v -> rescan());
        findViewById(R.id.decline_button).setOnClickListener(v -> decline());
    }

    /**
     * Marks the document as rescanning the request's page (the capture screen labels it) and
     * opens the capture screen.
     */
    protected void rescan() {
        Document document = ((Application) getApplication()).getCurrentDocument();
        document.setRescanning(true);
        // These values travel on the document held by the Application rather than as extras;
        // ImagePreviewActivity later reads the flag and the page number from it.
        document.setRescanPageNumber(mRequest.getPageNumber());
        document.setRescanRequestId(mId);
        startActivity(new Intent(this, CaptureActivity.getCaptureActivity()));
    }

    protected void decline() {
        // Posts whatever id the intent gave, whether or not a request was found.
        EventBus.getDefault().post(new RescanDeclinedEvent(mId));
        finish();
    }
}
