package com.tordevio.sdk.util.inject;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the screens that inject themselves from the application's component.
 */
public abstract class InjectingActivity extends FragmentActivity {
}
