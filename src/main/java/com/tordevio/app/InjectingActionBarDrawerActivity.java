/*
 * Wraps whatever content a subclass sets in a DrawerLayout with a start-side list of menu actions
 * taken from the stored identity, so every subclass screen gets the same side menu without
 * touching its own layout. setContentView builds the drawer and then fills it through showMenu. A
 * tap looks up the action by list position and starts the intent ActionHelper builds. Lifecycle
 * callbacks forward to an optional WorkflowResultHandler: it registers for events on resume,
 * unregisters on pause, is destroyed on destroy and receives activity results.
 */
package com.tordevio.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.tordevio.app.action.ActionHelper;
import com.tordevio.app.loads.WorkflowResultHandler;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Base of the screens with the side menu: the content sits in a drawer layout whose drawer lists
 * the signed-in identity's menu actions; the home button opens it. A screen with stop rows sets
 * mWorkflowResultHandler: it follows the workflow events while the screen is resumed and is handed
 * the results of the rows' actions.
 */
public abstract class InjectingActionBarDrawerActivity extends InjectingActionBarMotionActivity {

    private static final String LOG_TAG = InjectingActionBarDrawerActivity.class.getName();

    @Inject
    protected SessionManager mSessionManager;

    @Inject
    protected IConfig mConfig;

    @Inject
    protected EventBus mEventBus;

    @Inject
    protected ResourceManager mResourceManager;

    protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    /**
     * Kept index-aligned with the drawer's labels: showMenu fills both in the same loop, so a list
     * position is also the index into this list.
     */
    protected List<Action> mMenuActions = new ArrayList<>();
    protected WorkflowResultHandler mWorkflowResultHandler;

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the layout's root keeps no layout params from XML; the
        // wrapper below gives it MATCH_PARENT in both directions instead.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        mDrawerLayout = new DrawerLayout(this);
        FrameLayout content = new FrameLayout(this);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mDrawerLayout.addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mDrawerList = new ListView(this);
        mDrawerList.setBackgroundColor(Color.WHITE);
        // The drawer is 280 dp wide, converted to pixels with the screen density; at density 2.0
        // that is 560 px, and the cast truncates any fraction.
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
                (int) (280 * getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.START;
        mDrawerLayout.addView(mDrawerList, params);
        mDrawerList.setOnItemClickListener((parent, v, position, id) -> {
            mDrawerLayout.closeDrawers();
            onMenuAction(mMenuActions.get(position));
        });
        // showMenu runs only after mDrawerList exists, since it sets the list's adapter; calling
        // it before the list is built would fail on a null list.
        super.setContentView(mDrawerLayout);
        showMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWorkflowResultHandler != null) {
            mWorkflowResultHandler.registerForEvents();
        }
    }

    @Override
    protected void onPause() {
        if (mWorkflowResultHandler != null) {
            // Unregistered before super.onPause so no workflow event reaches the handler while the
            // screen is going away; onResume registers again after super.onResume.
            mWorkflowResultHandler.unregisterForEvents();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mWorkflowResultHandler != null) {
            mWorkflowResultHandler.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mWorkflowResultHandler != null) {
            mWorkflowResultHandler.handle(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Lists the identity's menu, groups followed by their actions.
     */
    protected void showMenu() {
        // A null identity leaves the menu empty but still sets an adapter, which clears any items
        // shown before.
        Authentication auth = Prefs.getIdentity(this);
        mMenuActions.clear();
        List<String> labels = new ArrayList<>();
        if (auth != null) {
            for (Action action : auth.getFlattenedMenu()) {
                mMenuActions.add(action);
                labels.add(action.getLabel());
            }
        }
        mDrawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        if (auth != null && mResourceManager != null) {
            ActionHelper.loadResources(this, mResourceManager, auth);
        }
    }

    /**
     * A tapped menu action opens its screen (or acts) through ActionHelper.
     */
    protected void onMenuAction(Action action) {
        Log.d(LOG_TAG, "Menu action: " + action.getType());
        Intent intent = ActionHelper.buildIntentForAction(this, action, null);
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // onPostCreate enables the home button as up; here it toggles the drawer instead of
        // navigating up, and the null check covers screens that never called setContentView.
        if (item.getItemId() == android.R.id.home && mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            } else {
                mDrawerLayout.openDrawer(Gravity.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
