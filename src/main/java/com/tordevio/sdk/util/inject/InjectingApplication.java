/*
 * Abstract application base; a subclass must supply the AppComponent dependency graph through
 * getAppComponent.
 */
package com.tordevio.sdk.util.inject;

import com.tordevio.app.AppComponent;

/**
 * An application that holds the dependency graph; classes inject themselves through
 * {@link #getAppComponent()}.
 */
public abstract class InjectingApplication extends android.app.Application {

    public abstract AppComponent getAppComponent();
}
