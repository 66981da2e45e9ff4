/*
 * Base activity that builds its content in code as a single ListView filled with the strings from
 * getLines. A subclass names the title extra and supplies the lines, and calls showLines again
 * when they change.
 */
package com.tordevio.app;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain screen titled from its intent's extra (else the manifest's label) that lists lines of
 * text.
 */
public abstract class PlainListActivity extends AppCompatActivity {

    protected ListView mList;

    /**
     * The extra holding the title, or null.
     */
    protected abstract String getTitleExtra();

    /**
     * The default gives an empty list, which shows an empty screen.
     */
    protected List<String> getLines() {
        return new ArrayList<>();
    }

    protected AppComponent getAppComponent() {
        // Works only when the application object is this package's Application class; any other
        // class makes the cast throw.
        return ((Application) getApplicationContext()).getAppComponent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is looked up only when a key is given, so a null from getTitleExtra keeps the
        // manifest label.
        if (getTitleExtra() != null && getIntent().getStringExtra(getTitleExtra()) != null) {
            setTitle(getIntent().getStringExtra(getTitleExtra()));
        }
        mList = new ListView(this);
        // Must run after mList is created, because showLines sets its adapter.
        showLines();
        setContentView(mList);
    }

    /**
     * Shows the lines again, after the list's source changed.
     */
    protected void showLines() {
        // getLines is called anew each time and the adapter is replaced, so the list is rebuilt
        // from scratch rather than updated in place.
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getLines()));
    }
}
