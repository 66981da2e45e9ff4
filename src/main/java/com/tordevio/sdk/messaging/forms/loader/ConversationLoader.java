/*
 * Loads one active conversation on a background thread, found either by its id or through the
 * active transaction with a given UUID, and caches it for the client. Each constructor sets only
 * one of the two keys, and loadInBackground tries the id first. Inactive, missing or unreadable
 * records all come back as null, and a null cache makes the next start reload.
 */
package com.tordevio.sdk.messaging.forms.loader;

import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.dao.Conversation;
import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.messaging.dao.Tx;
import com.tordevio.sdk.messaging.dao.TxDao;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.dao.query.QueryBuilder;

import javax.inject.Inject;
import javax.inject.Named;

public class ConversationLoader extends
    AsyncTaskLoader<Conversation> {

  private static final String LOG_TAG = ConversationLoader.class.getName();

  @Inject
  @Named("messaging-session")
  protected DaoSession mSession;

  @Inject
  protected IConfig mConfig;

  protected Conversation mConversation;

  protected Long mConversationId;
  protected String mTransactionUuid;

  public ConversationLoader(InjectingApplication context, long conversationId) {
    super(context);
    context.getAppComponent().inject(this);

    mConversationId = conversationId;
  }

  public ConversationLoader(InjectingApplication context, String transactionUuid) {
    super(context);
    context.getAppComponent().inject(this);

    mTransactionUuid = transactionUuid;
  }

  @Override
  public Conversation loadInBackground() {
    Log.d(LOG_TAG, "Reading saved conversation from the database... ");

    // An id of 0 counts as missing; the comparison unboxes mConversationId, which works only
    // because the null check comes first.
    if (mConversationId != null && mConversationId != 0) {

      // First try conversationId
      Conversation conversation;

      try {

        conversation = mSession.getConversationDao().load(mConversationId);

      } catch (Exception ex) {

        Log.w(LOG_TAG, "Error loading conversation: ", ex);

        conversation = null;
      }

      // A conversation that exists but is not active is reported as null, the same as one that was
      // not found.
      return ((conversation != null) && conversation.getActive()) ?
          conversation :
          null;

    } else if (mTransactionUuid == null) {

      return null;

    } else {

      // But if we don't have that, try the transactionUuid
      Tx tx;

      try {

        QueryBuilder<Tx> qb = mSession.getTxDao().queryBuilder();
        qb.where(qb.and(
            TxDao.Properties.Uuid.eq(mTransactionUuid),
            TxDao.Properties.Active.eq(true)));

        tx = qb.unique();

      } catch (Exception ex) {

        // Any exception from building or running the query is logged and treated as no matching
        // transaction.
        Log.w(LOG_TAG, "Error querying transactions: ", ex);

        tx = null;
      }

      // The transaction must be linked to a conversation, and that conversation must itself be
      // active.
      return ((tx != null) &&
          (tx.getConversation()) != null &&
          tx.getConversation().getActive()) ?
          tx.getConversation() :
          null;
    }
  }

  @Override
  public void deliverResult(Conversation conversation) {
    Log.d(LOG_TAG, "Loaded conversation id=" + mConversationId +
        " (or transactionUuid=" + mTransactionUuid + ")");

    // A null result replaces any earlier cached conversation, so onStartLoading forces a new load
    // next time.
    mConversation = conversation;

    if (isStarted()) {
      // If the Loader has been started, go ahead and deliver the result to the client
      super.deliverResult(mConversation);
    }
  }

  @Override
  protected void onStartLoading() {

    if (mConversation != null) {
      deliverResult(mConversation);
    }

    if (takeContentChanged() || mConversation == null) {
      forceLoad();
    }
  }
}
