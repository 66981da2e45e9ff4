/*
 * Gives subclasses three protected fields that are filled by injection and stay null until it
 * runs: the config, the session manager, and the DaoSession bound under the name
 * messaging-session.
 */
package com.tordevio.sdk.messaging.forms.internal;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.util.IConfig;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * What the forms' internals read records with: the settings, the session and the messaging
 * database, filled by {@link Entities_MembersInjector}.
 */
public class Entities {

    @Inject
    protected IConfig mConfig;

    @Inject
    protected SessionManager mSessionManager;

    @Inject
    @Named("messaging-session")
    protected DaoSession mSession;
}
