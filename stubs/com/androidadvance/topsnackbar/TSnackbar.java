/*
 * Replacement for com.androidadvance:topsnackbar's TSnackbar (a snackbar shown at the top of the
 * screen): the library is not served here. A plain view with the members the app calls.
 */
package com.androidadvance.topsnackbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * A message bar added at the top of the given view's coordinator layout (or the window's content),
 * with an optional action button; it goes away after its duration, on its action, or on
 * {@link #dismiss()}. Its text view and button carry the ids {@code snackbar_text} and
 * {@code snackbar_action}.
 */
public class TSnackbar {

    /** Shown until dismissed; a positive duration is in milliseconds. */
    public static final int LENGTH_INDEFINITE = -2;

    static final int DISMISS_EVENT_ACTION = 1;
    static final int DISMISS_EVENT_TIMEOUT = 2;
    static final int DISMISS_EVENT_MANUAL = 3;

    private final ViewGroup mParent;
    private final SnackbarLayout mView;
    private final TextView mMessageView;
    private final Button mActionView;
    private int mDuration;
    private Callback mCallback;
    private boolean mShown;
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            dismiss(DISMISS_EVENT_TIMEOUT);
        }
    };

    private TSnackbar(ViewGroup parent) {
        mParent = parent;
        Context context = parent.getContext();
        mView = new SnackbarLayout(context);
        mMessageView = new TextView(context);
        mMessageView.setId(com.google.android.material.R.id.snackbar_text);
        mView.addView(mMessageView, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mActionView = new Button(context);
        mActionView.setId(com.google.android.material.R.id.snackbar_action);
        mActionView.setVisibility(View.GONE);
        mView.addView(mActionView);
        mView.setLayoutParams(parent instanceof CoordinatorLayout
                ? new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        TSnackbar snackbar = new TSnackbar(findParent(view));
        snackbar.mMessageView.setText(text);
        snackbar.mDuration = duration;
        return snackbar;
    }

    /** The nearest coordinator layout, else the window's content view, else the view's parent. */
    private static ViewGroup findParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup) view;
            }
            if (view.getId() == android.R.id.content && view instanceof FrameLayout) {
                return (ViewGroup) view;
            }
            if (fallback == null && view instanceof ViewGroup) {
                fallback = (ViewGroup) view;
            }
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return fallback;
    }

    public View getView() {
        return mView;
    }

    public TSnackbar setDuration(int duration) {
        mDuration = duration;
        return this;
    }

    /** Limits the bar's width in pixels; zero or less: no limit. */
    public TSnackbar setMaxWidth(int maxWidth) {
        mView.mMaxWidth = maxWidth;
        mView.requestLayout();
        return this;
    }

    /** Shows the action button; a tap runs the listener and dismisses the bar. */
    public TSnackbar setAction(CharSequence text, final View.OnClickListener listener) {
        mActionView.setText(text);
        // Always shows the button; the library hides it when the text is empty or the listener is
        // null.
        mActionView.setVisibility(View.VISIBLE);
        mActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                dismiss(DISMISS_EVENT_ACTION);
            }
        });
        return this;
    }

    public TSnackbar setActionTextColor(int color) {
        mActionView.setTextColor(color);
        return this;
    }

    public TSnackbar setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    /** True from {@link #show()} until the bar is dismissed (bars are not queued here). */
    public boolean isShownOrQueued() {
        return mShown;
    }

    /** Adds the bar to its parent, or restarts its timeout when it is already shown. */
    public void show() {
        mView.removeCallbacks(mTimeout);
        if (!mShown) {
            mShown = true;
            if (mView.getParent() == null) {
                mParent.addView(mView);
            }
            if (mCallback != null) {
                // onShown runs at once and the bar appears without animation; the library animates
                // the bar in and reports it shown when the animation ends.
                mCallback.onShown(this);
            }
        }
        if (mDuration > 0) {
            mView.postDelayed(mTimeout, mDuration);
        }
    }

    public void dismiss() {
        dismiss(DISMISS_EVENT_MANUAL);
    }

    private void dismiss(int event) {
        if (!mShown) {
            return;
        }
        mShown = false;
        mView.removeCallbacks(mTimeout);
        // The bar is removed at once, with no exit animation; the library calls onDismissed after
        // the bar has animated out.
        mParent.removeView(mView);
        if (mCallback != null) {
            mCallback.onDismissed(this, event);
        }
    }

    /** Told when the bar is shown and when it is dismissed. */
    public abstract static class Callback {

        public void onDismissed(TSnackbar snackbar, int event) {
        }

        public void onShown(TSnackbar snackbar) {
        }
    }

    /** The bar: a row of the message and the action, at most {@code mMaxWidth} wide. */
    private static class SnackbarLayout extends LinearLayout {

        int mMaxWidth;

        SnackbarLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (mMaxWidth > 0 && MeasureSpec.getSize(widthMeasureSpec) > mMaxWidth) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
