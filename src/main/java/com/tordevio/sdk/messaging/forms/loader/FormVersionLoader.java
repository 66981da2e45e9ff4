package com.tordevio.sdk.messaging.forms.loader;

import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.messaging.dao.Form;
import com.tordevio.sdk.messaging.dao.FormDao;
import com.tordevio.sdk.messaging.dao.FormVersion;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.dao.query.QueryBuilder;

import javax.inject.Inject;
import javax.inject.Named;

/** Load a FormVersion by either unique id or by the Form code */
public class FormVersionLoader extends AsyncTaskLoader<FormVersion> {
  @Inject @Named("messaging-session")
  protected DaoSession mSession;

  @Inject
  protected IConfig mConfig;

  protected FormVersion mFormVersion = null;

  protected Long mId = null;
  protected String mCode = null;

  /**
   * Unlike ConversationLoader, an id of 0 is still looked up here, because only null counts as
   * absent.
   */
  public FormVersionLoader(InjectingApplication context, long id) {
    super(context);
    context.getAppComponent().inject(this);

    this.mId = id;
  }

  public FormVersionLoader(InjectingApplication context, String code) {
    super(context);
    context.getAppComponent().inject(this);

    this.mCode = code;
  }

  @Override
  public FormVersion loadInBackground() {
    Log.d(
        "eleos-mob-sdk.messaging", "Reading FormVersion from the database (id=" + mId + " code=" + mCode + ")");

    // The id takes precedence. The code is used only when no id was given.
    if (mId != null) {

      // First try id
      FormVersion formVersion = null;

      try {

        formVersion = mSession.getFormVersionDao().load(mId);

      } catch (Exception ex) {

        // Load errors are logged and reported as not found.
        Log.e("eleos-mob-sdk.messaging", "Could not read FormVersion " + mId + ".", ex);
        formVersion = null;
      }

      return ((formVersion != null) && formVersion.getActive()) ? formVersion : null;

    } else if (mCode != null) {

      // But if we don't have that, try the Form code and use the current version
      Form form = null;

      try {

        QueryBuilder<Form> qb = mSession.getFormDao().queryBuilder();
        qb.where(qb.and(FormDao.Properties.Code.eq(mCode), FormDao.Properties.Active.eq(true)));

        form = qb.unique();

        // Only the form's current version is returned, and only if it is active and supported.
        // Otherwise the result is null even when the form exists.
        return ((form != null)
                && (form.getCurrentFormVersion() != null)
                && form.getCurrentFormVersion().getActive()
                && form.getCurrentFormVersion().isSupported())
            ? form.getCurrentFormVersion()
            : null;

      } catch (Exception ex) {

        Log.e("eleos-mob-sdk.messaging", "Could not read the Form with code " + mCode + ".", ex);
        return null;
      }
    }

    // Should not be called by accident. We must always have something for the Loader to search
    // with
    throw new IllegalStateException("Neither the FormVersion id nor the Form code are assigned.");
  }

  @Override
  public void deliverResult(FormVersion formVersion) {

    // A null result does not clear mFormVersion, so a version loaded earlier is delivered again.
    // Before any success, null is delivered.
    if (formVersion != null) {
      Log.d("eleos-mob-sdk.messaging", "Read FormVersion " + formVersion.getUuid() + ".");
      mFormVersion = formVersion;
    } else {
      Log.d("eleos-mob-sdk.messaging", "Could not find a matching FormVersion.");
    }

    if (isStarted()) {
      // If the Loader has been started, go ahead and deliver the result to the client
      super.deliverResult(mFormVersion);
    }
  }

  @Override
  protected void onStartLoading() {

    if (mFormVersion != null) {
      deliverResult(mFormVersion);
    }

    if (takeContentChanged() || mFormVersion == null) {
      forceLoad();
    }
  }
}
