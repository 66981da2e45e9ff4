/*
 * Alert dialog that explains a failed route calculation and lets the user retry, route anyway or
 * cancel. onCreate picks the message and buttons from the routing error and route result before
 * the base class builds its layout. A message passed to the constructor overrides the derived one.
 * Button clicks go to the Callback, which is read at click time, so setCallback may be called
 * after the dialog is created. show additionally logs an analytics event.
 */
package com.tordevio.app.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RoutingError;

import java.util.HashMap;
import java.util.Map;

public class RouteErrorDialog extends AlertDialog {

    public interface Callback {
        void onRetry();
        void onRouteAnyway();
        void onCancel();
    }

    /**
     * Fixed at construction. onCreate derives the message and buttons from them, and show reads
     * mError for analytics.
     */
    private RouteResult mResult;
    private RoutingError mError;
    private boolean mHasAvoids;
    private String mMessage;
    private Callback mCallback;

    public RouteErrorDialog(Context context,
                            RouteResult result,
                            RoutingError error,
                            boolean hasAvoids,
                            String message) {
        super(context);
        mResult = result;
        mError = error;
        mHasAvoids = hasAvoids;
        mMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(getContext().getResources().getString(R.string.nav_sorry));

        String errorMessage = null;
        Resources resources = getContext().getResources();

        // Only the connectivity-type errors below turn this on, which produces a Retry button.
        boolean allowRetry = false;
        if (mError != null) {
            // Errors without their own message show the untranslated error name
            switch (mError) {
                case NETWORK_COMMUNICATION:
                case INVALID_OPERATION:
                case NO_CONNECTIVITY:
                case INSUFFICIENT_MAP_DATA:
                    errorMessage = resources.getString(R.string.error_route_no_connectivity);
                    allowRetry = true;
                    break;
                case VIOLATES_OPTIONS:
                    StringBuilder builder = new StringBuilder();
                    // Joins the translated violations with commas, so two options give "A, B".
                    // This case reads mResult, so a VIOLATES_OPTIONS error needs a result.
                    for (RouteResult.ViolatedOption option : mResult.getViolatedOptions()) {
                        if (builder.length() > 0) {
                            builder.append(", ");
                        }
                        builder.append(NavigationUtil.translateViolation(getContext(), option, mHasAvoids));
                    }
                    errorMessage = resources.getString(R.string.error_route_violations, builder.toString());
                    break;
                case GRAPH_DISCONNECTED:
                    errorMessage = resources.getString(R.string.error_route_graph_diconnected);
                    break;
                case GRAPH_DISCONNECTED_CHECK_OPTIONS:
                    errorMessage = resources.getString(R.string.error_route_graph_disconnected_options);
                    break;
                default:
                    errorMessage = resources.getString(R.string.error_route_message, mError.name());
                    break;
            }
        }
        // The caller's message wins even when the error produced its own text.
        setMessage((mMessage != null) ? mMessage : errorMessage);
        setCancelable(true);
        // Retry takes precedence. Otherwise Route anyway appears only if the result still holds a
        // route, and with neither only Cancel is shown.
        if (allowRetry) {
            DialogInterface.OnClickListener clickListener = (dialog, which) -> {
                if (mCallback != null) {
                    mCallback.onRetry();
                }
                // Each button notifies the callback before cancelling, so the callback runs while
                // the dialog is still showing.
                cancel();
            };
            setButton(DialogInterface.BUTTON_POSITIVE, getContext().getResources().getString(R.string.nav_retry), clickListener);
        } else if (mResult != null && mResult.getRoute() != null) {
            DialogInterface.OnClickListener clickListener = (dialog, which) -> {
                if (mCallback != null) {
                    mCallback.onRouteAnyway();
                }
                cancel();
            };
            setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.nav_route_anyway), clickListener);
        }
        DialogInterface.OnClickListener cancelListener = (dialog, which) -> {
            if (mCallback != null) {
                mCallback.onCancel();
            }
            dialog.cancel();
        };
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getResources().getString(R.string.nav_cancel), cancelListener);
        // Called after the title, message and buttons are set, since AlertDialog builds its
        // content from them in onCreate.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        // Logs one event per show call, after the dialog is displayed.
        super.show();
        Map<String, String> params = new HashMap<>();
        // A dialog built with no error logs the event without its type.
        if (mError != null) {
            params.put("ROUTE_ERROR_TYPE", mError.name());
        }
        Analytics.logEvent(Analytics.NavigationEvent.ROUTE_ERROR, params);
    }

    /**
     * May stay null; every button then just closes the dialog.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }
}
