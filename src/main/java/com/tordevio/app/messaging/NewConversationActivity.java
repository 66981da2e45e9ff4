package com.tordevio.app.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tordevio.sdk.messaging.dao.Contact;
import com.tordevio.sdk.messaging.forms.loader.ContactsLoader;
import com.tordevio.sdk.util.inject.InjectingApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * A new message: the contacts to write to; a tap opens the message form for that contact, with
 * this screen's extras (load, form codes, field values) passed on. The form's result (a workflow
 * action's data) is handed back to this screen's caller.
 */
public class NewConversationActivity extends FragmentActivity
        implements LoaderManager.LoaderCallbacks<List<Contact>> {

    private static final int REQUEST_FORM = 1;

    protected ListView mListView;
    protected List<Contact> mContacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("New message");
        mListView = new ListView(this);
        setContentView(mListView);
        mListView.setOnItemClickListener((parent, view, position, id) -> startActivityForResult(
                new Intent(this, NewConversationFormActivity.class).putExtras(getIntent())
                        .putExtra("ARG_CONTACT_HANDLE", mContacts.get(position).getHandle()), REQUEST_FORM));
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
        mContacts = contacts != null ? contacts : new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Contact contact : mContacts) {
            names.add(contact.getName());
        }
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onLoaderReset(Loader<List<Contact>> loader) {
    }
}
