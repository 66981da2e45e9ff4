/*
 * Lists the current document's pages by number, one line each, above a footer button that starts
 * the capture screen with this screen's extras. The lines are rebuilt in onResume, so pages added
 * by the preview appear when the user returns.
 */
package com.tordevio.app.scanning;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.tordevio.app.Application;
import com.tordevio.app.PlainListActivity;
import com.tordevio.app.R;
import com.tordevio.sdk.scanning.DocumentPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the document being scanned, and a button that captures another. Opened with
 * {@code ARG_PASSTHRU}, it opens the capture screen at once with its extras.
 */
public class PageListActivity extends PlainListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button add = new Button(this);
        add.setText(R.string.scan_add_page);
        add.setOnClickListener(v -> capture());
        // mList comes from PlainListActivity and must exist once super.onCreate returns.
        mList.addFooterView(add);
        // Checking savedInstanceState keeps a recreated screen, for example after rotation, from
        // opening the capture screen a second time.
        if (savedInstanceState == null && getIntent().getBooleanExtra("ARG_PASSTHRU", false)) {
            capture();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showLines();
    }

    @Override
    protected String getTitleExtra() {
        return null;
    }

    @Override
    protected List<String> getLines() {
        List<String> lines = new ArrayList<>();
        for (DocumentPage page : ((Application) getApplication()).getCurrentDocument().getPages()) {
            lines.add(getString(R.string.scan_page, page.getPageNumber()));
        }
        return lines;
    }

    protected void capture() {
        startActivity(new Intent(this, CaptureActivity.getCaptureActivity()).putExtras(getIntent()));
    }
}
