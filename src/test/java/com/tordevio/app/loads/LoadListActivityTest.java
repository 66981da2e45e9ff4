package com.tordevio.app.loads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.tordevio.app.Application;
import com.tordevio.app.ServerRule;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.loads.LoadManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadListActivityTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    @Test
    public void listsTheSyncedLoadsAndATapOpensTheLoad() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        WorkflowManager managers = new WorkflowManager(app);
        managers.mSessionManager.setAuthentication(new Gson().fromJson(
                "{\"token\": \"" + mServer.signIn("JDOE", "truck123") + "\"}", Authentication.class));
        LoadManager loadManager = managers.mLoadManager;
        loadManager.synchronize(true);
        ServerRule.await(() -> loadManager.getLoad("L-1002") != null);

        LoadListActivity activity = Robolectric.buildActivity(LoadListActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Load 1001", list.getAdapter().getItem(0));

        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TripPlannerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("L-1002", opened.getStringExtra("ARG_LOAD_ID"));
    }
}
