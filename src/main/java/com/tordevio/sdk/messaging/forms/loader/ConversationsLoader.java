/*
 * Runs one query on a background thread for active conversations that still have an undeleted
 * transaction, newest last-transaction time first, and caches the list for the client.
 * deliverResult turns an empty or missing list into null while no sync has happened, and
 * onStartLoading reuses a non-null cache and reloads when it is null or content has changed.
 */
package com.tordevio.sdk.messaging.forms.loader;

import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.Conversation;
import com.tordevio.sdk.messaging.dao.ConversationDao;
import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.messaging.dao.TxDao;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/** Loads the active conversations that have at least one undeleted transaction. */
public class ConversationsLoader extends
    AsyncTaskLoader<List<Conversation>> {

  private static final String LOG_TAG = ConversationsLoader.class.getName();

  @Inject
  @Named("messaging-session")
  protected DaoSession mSession;

  @Inject
  protected IConfig mConfig;

  protected ConversationDao mDao;

  protected List<Conversation> mConversations;

  public ConversationsLoader(InjectingApplication context) {
    super(context);
    context.getAppComponent().inject(this);

    // The DAO can only be read after the injection on the line above has assigned mSession.
    mDao = mSession.getConversationDao();
  }

  /**
   * Load the conversations from the internal DB.
   */
  @Override
  public List<Conversation> loadInBackground() {
    Log.d(LOG_TAG, "Reading saved conversations from the database...");
    try {
      QueryBuilder queryBuilder = mDao.queryBuilder();
      // The raw EXISTS clause keeps a conversation only if some TX row points at it and has a null
      // DeletedAt; T._ID names the outer conversation row, so the text relies on the query builder
      // aliasing that table as T. Ties on LastTransactionAt are broken by Uuid, also descending.
      return queryBuilder.where(
          queryBuilder.and(
              new WhereCondition.StringCondition("EXISTS(SELECT _ID FROM TX WHERE "
                  + TxDao.Properties.ConversationId.columnName + " = T._ID AND "
                  + TxDao.Properties.DeletedAt.columnName + " IS NULL)"),
              ConversationDao.Properties.Active.eq(true)
          ))
          .orderDesc(
              ConversationDao.Properties.LastTransactionAt,
              ConversationDao.Properties.Uuid)
          .list();
    } catch (Exception ex) {
      Log.e(LOG_TAG, "Error loading conversations: " + ex.getMessage());
      // A failure yields an empty list, which still becomes null in deliverResult if no sync has
      // happened yet.
      return new ArrayList<>();
    }
  }

  @Override
  public void deliverResult(List<Conversation> conversations) {
    Log.d(LOG_TAG, "Read " + ((conversations != null) ? conversations.size() : 0)
        + " conversations.");

    if (!ConversationManager.hasEverSynced(getContext(), mConfig)
        && (conversations == null || conversations.isEmpty())) {
      // Signal there are no conversations
      mConversations = null;
    } else {
      mConversations = conversations;
    }

    if (isStarted()) {
      // If the Loader has been started, go ahead and deliver the result to the client
      super.deliverResult(mConversations);
    }
  }

  @Override
  protected void onStartLoading() {

    if (mConversations != null) {
      deliverResult(mConversations);
    }

    if (takeContentChanged() || mConversations == null) {
      forceLoad();
    }
  }
}
