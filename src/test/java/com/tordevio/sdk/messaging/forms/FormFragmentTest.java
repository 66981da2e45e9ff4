/*
 * Drives forms end to end under Robolectric. Each test signs in through Screens, opens the screen
 * that hosts a FormFragment, fills its inputs and taps Send, then reads the conversation that
 * reached the rule's server and finds it in Messages. The helpers all wait with ServerRule.await
 * until something loaded in the background is there: the form version, a list's count, or the
 * third conversation. The picture test answers the form's pick intent itself, with a content Uri
 * whose stream is a barcode PNG drawn by barcodePhoto.
 */
package com.tordevio.sdk.messaging.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.tordevio.app.Screens;
import com.tordevio.app.ServerRule;
import com.tordevio.app.dashboard.DashboardActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Forms from the menu and from a new message, hosted by their screen: fields, the form's
 * validation and transform scripts, barcodes from a picture; sent and shown in Messages.
 */
@RunWith(RobolectricTestRunner.class)
public class FormFragmentTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    @Test
    public void fuelReportIsCheckedTransformedSentAndShownInMessages() throws Exception {
        DashboardActivity dashboard = Screens.signIn("JDOE", "truck123");
        FormFragment form = form(Screens.openMenu(dashboard, "Fuel report"));
        // Pins the field order, gallons then amount, with Send last, which is the view that send()
        // taps.
        assertEquals("Gallons\n\nAmount paid\n\nSend\n", Screens.texts(form.getView()));

        // Only the amount is set, so gallons stays empty and the form's validation script must
        // reject it. The host stays open and shows the script's message.
        form.mInputs.get("amount").setText("10");
        send(form);
        assertEquals("Gallons must be more than zero", form.mErrorView.getText().toString());
        assertFalse(form.requireActivity().isFinishing());

        // With valid values the transform script must add price_per_gallon to the sent data: 42 /
        // 12 = 3.5.
        form.mInputs.get("gallons").setText("12");
        form.mInputs.get("amount").setText("42");
        send(form);
        // The host screen finishing is the sign that the form passed validation and was sent.
        assertTrue(form.requireActivity().isFinishing());
        String data = data(sentConversation());
        assertEquals(3.5, JsonParser.parseString(data).getAsJsonObject().get("price_per_gallon").getAsDouble(), 1e-9);

        // The user had two conversations on the server before, so the list waits for three; the
        // new fuel one is listed first as FUEL.
        Activity messages = Screens.openMenu(dashboard, "Messages");
        ListView list = list(messages, 3);
        assertEquals("FUEL", list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        // Opening it shows its single message as the sender, a colon, and exactly the data the
        // server received.
        assertEquals("JDOE: " + data, list(Screens.next(messages), 1).getItemAtPosition(0));
    }

    @Test
    public void sendTransactionItemSendsWithoutATap() throws Exception {
        // Opening this menu item sends its data at once with no tap, so only the server's copy is
        // checked.
        Screens.openMenu(Screens.signIn("JDOE", "truck123"), "Report empty");
        assertEquals("{\"status\":\"Empty, ready for a load\"}", data(sentConversation()));
    }

    @Test
    public void newMessageToAContactWithABarcodeFromAPickedPhoto() throws Exception {
        DashboardActivity dashboard = Screens.signIn("JDOE", "truck123");
        Activity contacts = Screens.openMenu(dashboard, "New message");
        // Tapping the first contact opens a dialog of forms; the loop taps the item titled Bill of
        // lading.
        list(contacts, 2).performItemClick(null, 0, 0);
        ListView forms = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
        for (int i = 0; i < forms.getCount(); i++) {
            if ("Bill of lading".equals(forms.getItemAtPosition(i))) {
                forms.performItemClick(null, i, i);
            }
        }
        // The chosen form opens in the next screen started from the contacts screen.
        FormFragment form = form(Screens.next(contacts));

        // The gallery's part: the picked photo of a barcode.
        form.mFieldLayout.getChildAt(2).performClick();
        // The tap on the third field view must have started a get-content request for a result,
        // which the test answers below.
        ShadowActivity host = shadowOf(form.requireActivity());
        Intent pick = host.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/1");
        // Registers the PNG under the Uri, so when the form reads the picked content it gets the
        // barcode picture.
        shadowOf(form.requireActivity().getContentResolver()).registerInputStream(photo,
                new ByteArrayInputStream(barcodePhoto("4711001")));
        host.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // The decoded number may arrive later, so the test waits until bol_number holds it.
        ServerRule.await(() -> "4711001".equals(form.mInputs.get("bol_number").getText().toString()));

        send(form);
        assertTrue(form.requireActivity().isFinishing());
        // Hands the form screen's result back to the contacts screen, which must then finish too.
        shadowOf(contacts).receiveResult(shadowOf(contacts).getNextStartedActivityForResult().intent,
                host.getResultCode(), host.getResultIntent());
        assertTrue(contacts.isFinishing());
        assertEquals("dispatch", sentConversation().get("contact_handle").getAsString());

        // The bill of lading shows up first in Messages as BOL.
        assertEquals("BOL", list(Screens.openMenu(dashboard, "Messages"), 3).getItemAtPosition(0));
    }

    /** The form of the screen that hosts it, once its form version is read. */
    private static FormFragment form(Activity host) throws InterruptedException {
        // The form is the fragment in the host's content container, so the host must be a
        // FragmentActivity for this cast to work.
        FormFragment form = (FormFragment) ((FragmentActivity) host).getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        ServerRule.await(() -> form.getFormVersion() != null);
        return form;
    }

    /** Taps the form's Send button, its last view. */
    private static void send(FormFragment form) {
        form.mFieldLayout.getChildAt(form.mFieldLayout.getChildCount() - 1).performClick();
    }

    /** The screen's list, once it holds this many items. */
    private static ListView list(Activity screen, int count) throws InterruptedException {
        // The count wait covers lists that are filled after the screen opens.
        ListView list = Screens.find(screen.getWindow().getDecorView(), ListView.class);
        ServerRule.await(() -> list.getCount() == count);
        return list;
    }

    /** The new conversation, once its message reached the server. */
    private JsonObject sentConversation() throws InterruptedException {
        JsonArray conversations = mServer.server.data.getAsJsonObject("messaging").getAsJsonObject("users")
                .getAsJsonObject("JDOE").getAsJsonArray("conversations");
        // The user held two conversations before, so the third one, at index 2, is the one just
        // sent.
        ServerRule.await(() -> conversations.size() == 3);
        return conversations.get(2).getAsJsonObject();
    }

    /** The data of the conversation's first message. */
    private static String data(JsonObject conversation) {
        return conversation.getAsJsonArray("transactions").get(0).getAsJsonObject().get("data").getAsString();
    }

    private static byte[] barcodePhoto(String text) throws Exception {
        // Asks for a 300 by 100 Code 128 image; the matrix can come back wider, so the bitmap uses
        // the matrix's own width and height.
        BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 300, 100);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the bars keep full black and white contrast for decoding; the
        // quality of 100 has no effect on PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }
}
