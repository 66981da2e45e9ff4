package com.tordevio.sdk.messaging.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordevio.app.Config;
import com.tordevio.app.ServerRule;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.inject.InjectingApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FormFragmentTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    @Test
    public void valuesAreCheckedByTheFormsScriptAndTransformedIntoTheWorkflowResult() throws Exception {
        InjectingApplication app = (InjectingApplication) RuntimeEnvironment.getApplication();
        Bundle extras = new Bundle();
        extras.putString("ARG_FORM_CODE", "FUEL");
        extras.putBoolean("ARG_WORKFLOW_ACTION", true);
        FormFragment form = FormFragment.newInstance(extras);
        // The forms come with the signed-in driver's messaging sync.
        app.getAppComponent().inject(form);
        form.mSessionManager.setAuthentication(new Gson().fromJson("{\"token\": \""
                + mServer.signIn("JDOE", "truck123") + "\", \"username\": \"JDOE\"}", Authentication.class));
        form.mConversationManager.syncForeground(false);
        ServerRule.await(() -> ConversationManager.hasEverSynced(app, new Config(app)));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class,
                new Intent().putExtras(extras)).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
        ServerRule.await(() -> form.getFormVersion() != null);

        form.mInputs.get("gallons").setText("0");
        form.mInputs.get("amount").setText("10");
        assertFalse(form.submit());
        assertEquals("Gallons must be more than zero", form.mErrorView.getText().toString());

        form.mInputs.get("gallons").setText("12");
        form.mInputs.get("amount").setText("42");
        assertTrue(form.submit());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("fv-fuel-2", shadow.getResultIntent().getStringExtra("RESULT_WORKFLOW_ACTION_UUID"));
        JsonObject data = JsonParser.parseString(
                shadow.getResultIntent().getStringExtra("RESULT_WORKFLOW_ACTION_DATA")).getAsJsonObject();
        assertEquals(3.5, data.get("price_per_gallon").getAsDouble(), 1e-9);
    }
}
