package com.tordevio.sdk.util.inject;

import androidx.fragment.app.Fragment;

/**
 * Base of the fragments that inject themselves from the application's component.
 */
public abstract class InjectingFragment extends Fragment {
}
