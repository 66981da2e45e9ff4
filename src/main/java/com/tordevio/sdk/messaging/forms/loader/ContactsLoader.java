/*
 * Queries, on a background thread, the contacts that are both active and marked for display when
 * sending, sorted by name ascending, and caches the list for the client. Injection must finish in
 * the constructor before the DAO is read from the session. While no sync has happened, an empty or
 * failed result is cached as null, and onStartLoading reloads whenever that cache is null or
 * content has changed.
 */
package com.tordevio.sdk.messaging.forms.loader;

import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.Contact;
import com.tordevio.sdk.messaging.dao.ContactDao;
import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/** Loads a list of contacts to use to send messages */
public class ContactsLoader extends AsyncTaskLoader<List<Contact>> {
  private static final String LOG_TAG = ContactsLoader.class.getName();
  @Inject @Named("messaging-session")
  protected DaoSession mSession;

  @Inject
  protected IConfig mConfig;

  protected ContactDao mDao;
  protected List<Contact> mContacts;

  public ContactsLoader(InjectingApplication context) {
    super(context);
    // mSession is only assigned by this injection call, so it has to run before the next line or
    // getContactDao() would be called on a null session.
    context.getAppComponent().inject(this);
    mDao = mSession.getContactDao();
  }

  /** Load the Contacts from the internal DB */
  @Override
  public List<Contact> loadInBackground() {
    Log.d("eleos-mob-sdk.messaging", "Reading saved contacts from the database...");

    List<Contact> contacts;

    try {

      QueryBuilder<Contact> qb = mDao.queryBuilder();
      qb.where(
          qb.and(
              ContactDao.Properties.Active.eq(true), ContactDao.Properties.DisplayWhenSending.eq(true)));
      qb.orderAsc(ContactDao.Properties.Name);

      contacts = qb.list();

    } catch (Exception ex) {

      Log.e(LOG_TAG, "Error querying contacts: ", ex);

      // A failed query yields null, which deliverResult handles the same way as an empty list.
      contacts = null;
    }

    return contacts;
  }

  @Override
  public void deliverResult(List<Contact> contacts) {
    Log.d(
        "eleos-mob-sdk.messaging", "Read " + ((contacts != null) ? contacts.size() : 0) + " contacts.");

    // Example: with no sync yet and 0 contacts the cache becomes null and the next start reloads;
    // once a sync has happened the same 0 contacts are kept as an empty list.
    if (!ConversationManager.hasEverSynced(getContext(), mConfig)
        && (contacts == null || contacts.isEmpty())) {
      // Signal no contacts
      mContacts = null;
    } else {
      mContacts = contacts;
    }

    if (isStarted()) {
      // If the Loader has been started, go ahead and deliver the result to the client
      super.deliverResult(mContacts);
    }
  }

  @Override
  protected void onStartLoading() {

    if (mContacts != null) {
      deliverResult(mContacts);
    }

    if (takeContentChanged() || mContacts == null) {
      forceLoad();
    }
  }
}
