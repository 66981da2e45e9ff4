/*
 * Gives action-bar screens a motion lock: while resumed, the activity is registered on the event
 * bus, and each InMotionEvent records the new state and shows or hides a dialog that can't be
 * cancelled. onResume also tints the action bar from the application's colour string.
 */
package com.tordevio.app;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.inmotion.InMotionEvent;
import com.tordevio.app.inmotion.InMotionState;
import com.tordevio.app.opencab.OpenCabManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

/**
 * Base of the screens with an action bar that lock while the vehicle moves: while resumed it
 * follows InMotionEvent and shows the lock dialog. Subclasses inject themselves.
 */
public abstract class InjectingActionBarMotionActivity extends AppCompatActivity {

    private static final String LOG_TAG = InjectingActionBarMotionActivity.class.getName();

    @Inject
    protected IConfig mConfig;

    @Inject
    protected EventBus mEventBus;

    @Inject
    protected InMotionDetector mInMotionDetector;

    @Inject
    protected ConversationManager mConversationManager;

    @Inject
    protected OpenCabManager mOpenCabManager;

    /**
     * Starts unlocked and changes only when an event arrives while registered, so after a pause it
     * keeps the last state seen.
     */
    protected InMotionState mInMotionState = InMotionState.UNLOCKED;
    protected AlertDialog mLockDialog;
    /** Whether the screen is a tablet's (R.bool.is_tablet); read by subclasses. */
    protected boolean mIsTablet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsTablet = getResources().getBoolean(R.bool.is_tablet);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Color.parseColor throws IllegalArgumentException for a string it can't parse, so a
        // non-null tint must be a valid colour string.
        String tint = ((Application) getApplicationContext()).getTintColor();
        if (tint != null && getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(tint)));
        }
        // The isRegistered checks make repeated resume and pause calls harmless: register runs
        // only when not yet registered, and unregister only when registered.
        if (mEventBus != null && !mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mEventBus != null && mEventBus.isRegistered(this)) {
            mEventBus.unregister(this);
        }
    }

    public void onEvent(InMotionEvent event) {
        mInMotionState = event.getState();
        handleLockDialog(event);
    }

    /**
     * Locked: a dialog that can't be dismissed covers the screen until the lock ends.
     */
    protected void handleLockDialog(InMotionEvent event) {
        // The event may arrive on the thread that posted it, so dialog work is posted to the UI
        // thread; the dialog is built once and reused for later locks.
        runOnUiThread(() -> {
            if (event.getState() == InMotionState.LOCKED) {
                if (mLockDialog == null) {
                    mLockDialog = new AlertDialog.Builder(this)
                            .setMessage(R.string.app_locked_message)
                            .setCancelable(false)
                            .create();
                }
                mLockDialog.show();
            } else if (mLockDialog != null) {
                mLockDialog.dismiss();
            }
        });
    }
}
