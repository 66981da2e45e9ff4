/*
 * Picks a contact and then a form to start a new message. ContactsLoader fills the list through
 * the base class's loader 0. A tap calls chooseForm, which asks ConversationManager for forms,
 * shows their names in a dialog and starts NewConversationFormActivity for a result, copying over
 * every extra of this screen's intent. When that form returns RESULT_OK, this screen passes its
 * result intent up unchanged and finishes.
 */
package com.tordevio.app.messaging;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.loader.content.Loader;

import com.tordevio.sdk.messaging.dao.Contact;
import com.tordevio.sdk.messaging.dao.Form;
import com.tordevio.sdk.messaging.forms.loader.ContactsLoader;
import com.tordevio.sdk.util.inject.InjectingApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * A new message: the contacts to write to, synced when the screen opens and reloaded after each
 * sync; a tap offers the forms ({@code ARG_FORM_CODES}, or all) and opens the chosen one for that
 * contact, with this screen's extras (load, field values) passed on. The form's result (a
 * workflow action's data) is handed back to this screen's caller.
 */
public class NewConversationActivity extends MessagingListActivity<List<Contact>> {

    /**
     * Request code that ties onActivityResult to the form launch.
     */
    private static final int REQUEST_FORM = 1;

    protected List<Contact> mContacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("New message");
        mListView.setOnItemClickListener((parent, view, position, id) -> chooseForm(mContacts.get(position)));
    }

    protected void chooseForm(Contact contact) {
        List<Form> forms = mConversationManager.getForms(getIntent().getStringArrayExtra("ARG_FORM_CODES"));
        // names[i] and forms.get(i) share the index, so the dialog's which argument selects the
        // matching form.
        String[] names = new String[forms.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = forms.get(i).getName();
        }
        // Copying the intent's extras forwards the load and field values to the form screen; the
        // form code and contact handle are then added on top.
        new AlertDialog.Builder(this).setTitle(contact.getName()).setItems(names, (dialog, which) ->
                startActivityForResult(new Intent(this, NewConversationFormActivity.class).putExtras(getIntent())
                        .putExtra("ARG_FORM_CODE", forms.get(which).getCode())
                        .putExtra("ARG_CONTACT_HANDLE", contact.getHandle()), REQUEST_FORM)).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled form leaves this screen open so the driver can pick again.
        if (requestCode == REQUEST_FORM && resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public Loader<List<Contact>> onCreateLoader(int id, Bundle args) {
        return new ContactsLoader((InjectingApplication) getApplication());
    }

    @Override
    public void onLoadFinished(Loader<List<Contact>> loader, List<Contact> contacts) {
        // Never null, so the click handler's index lookup always has a list.
        mContacts = contacts != null ? contacts : new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Contact contact : mContacts) {
            names.add(contact.getName());
        }
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
