/*
 * Decodes the incomplete page's image file into the preview. On accept, it numbers the page, moves
 * it into the page list, empties the incomplete slot and returns to the page list with this
 * screen's extras.
 */
package com.tordevio.app.scanning;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.scanning.event.RescanCompletedEvent;

import de.greenrobot.event.EventBus;

/**
 * The captured or imported page's preview (the document's incomplete page). Accepting adds it to
 * the document's pages (when rescanning, as the page asked for, which completes the request) and
 * opens the page list; retaking goes back.
 */
public class ImagePreviewActivity extends Activity {

    protected Document mDocument;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The photograph flag only changes the title; accepting works the same way either way.
        setTitle(getIntent().getBooleanExtra(CaptureActivity.ARG_PHOTOGRAPH_MODE, false) ? "Photograph" : "Document page");
        setContentView(R.layout.activity_image_preview);
        mDocument = ((Application) getApplication()).getCurrentDocument();
        ((ImageView) findViewById(R.id.image_preview))
                .setImageBitmap(BitmapFactory.decodeFile(mDocument.getIncompletePage().getImageSet().getImageFile().getPath()));
        findViewById(R.id.accept_button).setOnClickListener(v -> accept());
        findViewById(R.id.retake_button).setOnClickListener(v -> finish());
    }

    protected void accept() {
        DocumentPage page = mDocument.getIncompletePage();
        // A new page is numbered after the pages already held, so with 2 pages it gets 3; a rescan
        // takes the requested page number instead.
        page.setPageNumber(mDocument.isRescanning() ? mDocument.getRescanPageNumber() : mDocument.getPages().size() + 1);
        mDocument.getPages().add(page);
        // From here the page lives only in the pages list.
        mDocument.setIncompletePage(null);
        if (mDocument.isRescanning()) {
            // The flag is cleared before posting, so later captures number their pages normally;
            // the request id stays set on the document.
            mDocument.setRescanning(false);
            EventBus.getDefault().post(new RescanCompletedEvent(mDocument.getRescanRequestId()));
        }
        // CLEAR_TOP closes the screens above an existing PageListActivity in the task rather than
        // stacking another copy, and finish removes this preview.
        startActivity(new Intent(this, PageListActivity.class).putExtras(getIntent())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
