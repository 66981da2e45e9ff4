/*
 * Displays one core screen event. onCreate builds a scrolling TextView, registers mReceiver for
 * update and hide broadcasts, and renders the launch intent's event. show() records the event's
 * frameName, and the receiver acts only on broadcasts whose event carries the same frame,
 * refreshing the text or finishing the activity. The receiver stays registered from onCreate to
 * onDestroy.
 */
package com.pridatra;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A screen of the drive core (dashboard, recall...): its name as title and the values of its UI2
 * event's data, one per line. Updates of its frame refresh it; a hide closes it.
 */
public class DriveScreenActivity extends Activity {
    private TextView mText;
    private String mFrameName;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String evt = intent.getStringExtra(AndroidUiProvider.EXTRA_UI_EVENT);
            // Broadcasts for other frames are ignored; while mFrameName is null no broadcast is
            // accepted at all.
            if (mFrameName == null || !mFrameName.equals(frameOf(evt))) {
                return;
            }
            if (AndroidUiProvider.ACTION_SCREEN_HIDE.equals(intent.getAction())) {
                finish();
            } else {
                show(evt);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mText = new TextView(this);
        // Converts 16 dp to pixels: density 2.0 gives 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        mText.setPadding(padding, padding, padding, padding);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(mText);
        setContentView(scroll);

        IntentFilter filter = new IntentFilter(AndroidUiProvider.ACTION_SCREEN_UPDATE);
        filter.addAction(AndroidUiProvider.ACTION_SCREEN_HIDE);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
        show(getIntent().getStringExtra(AndroidUiProvider.EXTRA_UI_EVENT));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private static String frameOf(String evt) {
        try {
            // A null event throws NullPointerException inside the JSON parser, hence the second
            // catch; a missing frameName gives null, which never matches.
            return new JSONObject(evt).optString("frameName", null);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /**
     * The title is screenName and each data key becomes a "key: value" line, e.g. data
     * {"speed":42} shows "speed: 42".
     */
    private void show(String evt) {
        try {
            JSONObject event = new JSONObject(evt);
            mFrameName = event.optString("frameName", null);
            setTitle(event.optString("screenName", ""));
            StringBuilder text = new StringBuilder();
            JSONObject data = event.optJSONObject("data");
            if (data != null) {
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    text.append(key).append(": ").append(data.opt(key)).append('\n');
                }
            }
            mText.setText(text);
        } catch (JSONException | NullPointerException e) {
            mText.setText("");
        }
    }
}
