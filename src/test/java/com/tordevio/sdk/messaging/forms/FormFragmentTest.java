package com.tordevio.sdk.messaging.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.tordevio.app.Screens;
import com.tordevio.app.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J12: a form from the menu, hosted by its screen: its fields, its values checked by the form's
 * validation script.
 */
@RunWith(RobolectricTestRunner.class)
public class FormFragmentTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    @Test
    public void fuelReportShowsItsFieldsAndTheValidationScriptsMessage() throws Exception {
        FragmentActivity host = (FragmentActivity) Screens.openMenu(Screens.signIn("JDOE", "truck123"), "Fuel report");
        FormFragment form = (FormFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ServerRule.await(() -> form.getFormVersion() != null);
        assertEquals("Gallons\n\nAmount paid\n\nSend\n", Screens.texts(form.getView()));

        form.mInputs.get("amount").setText("10");
        Screens.find(form.getView(), Button.class).performClick();
        assertEquals("Gallons must be more than zero", form.mErrorView.getText().toString());
        assertFalse(host.isFinishing());
    }
}
