package com.tordevio.app.loads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.app.ServerRule;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StopViewTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    /** J13: a stop of the synced load as a row: its label, address and action buttons. */
    @Test
    public void syncedLoadIsShownAsStopRows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WorkflowManager managers = new WorkflowManager((Application) activity.getApplication());
        managers.mSessionManager.setAuthentication(new Gson().fromJson("{\"token\": \""
                + mServer.signIn("JDOE", "truck123") + "\", \"username\": \"JDOE\"}", Authentication.class));
        LoadManager loadManager = managers.mLoadManager;
        loadManager.synchronize(true);
        ServerRule.await(() -> loadManager.getLoad("L-1001") != null);
        Load load = loadManager.getLoad("L-1001");

        StopView row = new StopView(activity);
        row.setStop(activity, load, load.getStop(1L));

        assertEquals("Pick up", ((TextView) row.findViewById(R.id.label_stop)).getText().toString());
        assertEquals("2100 E Main St\nStockton, CA 95205",
                ((TextView) row.findViewById(R.id.stop_address)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.stop_action_layout).getVisibility());
        assertEquals(2, countButtons(row.findViewById(R.id.action_layout)));
    }

    private static int countButtons(View view) {
        if (view instanceof Button) {
            return 1;
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += countButtons(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }
}
