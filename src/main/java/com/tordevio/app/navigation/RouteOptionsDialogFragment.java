/*
 * Dialog for editing NavigationOptions: route avoids, map display, and truck dimensions, type,
 * trailers and hazardous loads. newInstance stores the options and a flag in the arguments.
 * onCreateView inflates the binding, fills the spinners from label arrays, and copies the options
 * into the views, finding spinner positions through parallel value arrays. handleDone reads the
 * views back into the same options object through those value arrays and passes it to the
 * callback. The trailer count list depends on the truck type, and setTrailerCountAdapter rebuilds
 * it whenever the truck type selection changes.
 */
package com.tordevio.app.navigation;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.databinding.DataBindingUtil;

import com.tordevio.app.R;
import com.tordevio.app.databinding.DialogRouteOptionsBinding;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class RouteOptionsDialogFragment extends DialogFragment {

    private static final String LOG_TAG = RouteOptionsDialogFragment.class.getName();
    /**
     * Argument keys shared by newInstance and onCreateView.
     */
    private static final String NAV_OPTIONS_KEY = "NAV_OPTIONS_KEY";
    private static final String SHOW_HERE_OPTIONS_KEY = "SHOW_HERE_OPTIONS_KEY";

    /**
     *  Callback for when navigation options have been completed by the user
     */
    public interface RouteOptionsCallback {
        void onRouteOptionsFinished(NavigationOptions options);
    }

    /**
     * Read from the arguments in onCreateView, then dereferenced by setTrailerCountAdapter and
     * changed in place by handleDone.
     */
    private NavigationOptions mNavigationOptions;
    private RouteOptionsCallback mCallback;

    /**
     * Assigned in onCreateView. Every other method reaches the views through it, so none of them
     * may run before that.
     */
    DialogRouteOptionsBinding mBinding;

    /**
     * The options travel in the argument bundle rather than a field, because the framework keeps
     * that bundle when it recreates the fragment.
     */
    public static RouteOptionsDialogFragment newInstance(NavigationOptions options, boolean shouldShowHereOptions) {
        RouteOptionsDialogFragment f = new RouteOptionsDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(NAV_OPTIONS_KEY, options);
        args.putBoolean(SHOW_HERE_OPTIONS_KEY, shouldShowHereOptions);
        f.setArguments(args);

        return f;
    }

    /**
     * Kept only in a field, so a recreated fragment has no callback until this is called again.
     * handleDone then just logs.
     */
    public void setRouteOptionsCallback(RouteOptionsCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a dialog, as when the fragment is shown embedded, there is no window to size.
        if (getDialog() == null)
            return;

        int dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Phones fill the screen width, while tablets use a fixed width from the dimension
        // resources. Height always wraps the content.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            dialogWidth = (int) getResources().getDimension(R.dimen.tablet_dialog_width);
            Log.d(LOG_TAG, "Tablet width: " + dialogWidth);
        }

        // set the height and width of the dialog
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.dialog_route_options, container, false);
        if (getDialog() != null) {
            // requestFeature has to run before the dialog window gets its content, which is why it
            // is done here rather than after the view is returned.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = mBinding.getRoot();

        // Spinner positions index into the labels array here and into the matching values array
        // elsewhere, so both arrays must list their entries in the same order.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.map_mode_labels,
                R.layout.list_item_nav_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBinding.mapMode.setAdapter(adapter);

        // Set up spinner for truck type options
        adapter = ArrayAdapter.createFromResource(getActivity(), R.array.truck_type_labels,
                R.layout.list_item_nav_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBinding.truckType.setAdapter(adapter);
        // Each truck type selection, including the one set further down, swaps the trailer count
        // list to match.
        mBinding.truckType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                setTrailerCountAdapter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                setTrailerCountAdapter();
            }
        });

        // Set up spinner for tunnel category options
        adapter = ArrayAdapter.createFromResource(getActivity(), R.array.tunnel_category_labels,
                R.layout.list_item_nav_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBinding.tunnelCategory.setAdapter(adapter);

        Bundle args = getArguments();
        // With no arguments the views keep their layout defaults.
        if (args != null) {
            if (args.containsKey(SHOW_HERE_OPTIONS_KEY)) {
                boolean shouldShowHereOptions = args.getBoolean(SHOW_HERE_OPTIONS_KEY);
                // Only an explicit false hides the container; a missing flag leaves it visible.
                if (!shouldShowHereOptions) {
                    mBinding.hereOptionsContainer.setVisibility(View.GONE);
                }
            }

            if (args.containsKey(NAV_OPTIONS_KEY)) {
                mNavigationOptions = args.getParcelable(NAV_OPTIONS_KEY);
                // The debug section is hidden whenever options are supplied.
                mBinding.debugSectionHeader.setVisibility(View.GONE);
                mBinding.simulationLayout.setVisibility(View.GONE);
                    // simulation is always off here
                mNavigationOptions.useSimulation = false;

                mBinding.useSimulation.setChecked(mNavigationOptions.useSimulation);
                mBinding.satelliteView.setChecked(mNavigationOptions.showHybrid);
                mBinding.showTruckAttributes.setChecked(mNavigationOptions.showTruckRestrictions);

                // A null avoid option leaves the checkbox at its layout default.
                if (mNavigationOptions.routeOptions.avoidTollRoads != null) {
                    mBinding.avoidTollRoads.setChecked(mNavigationOptions.routeOptions.avoidTollRoads);
                }
                if (mNavigationOptions.routeOptions.avoidDirtRoads != null) {
                    mBinding.avoidDirtRoads.setChecked(mNavigationOptions.routeOptions.avoidDirtRoads);
                }
                if (mNavigationOptions.routeOptions.avoidTunnels != null) {
                    mBinding.avoidTunnels.setChecked(mNavigationOptions.routeOptions.avoidTunnels);
                }
                // Keeps at most two decimals and drops trailing zeros, so 4.0 gives "4" and 3.456
                // gives "3.46".
                DecimalFormat f = new DecimalFormat("#.##");
                if (mNavigationOptions.truck.height != null) {
                    String height = String.valueOf(f.format(mNavigationOptions.truck.height));
                    mBinding.truckHeight.setText(height);
                }
                if (mNavigationOptions.truck.length != null) {
                    String length = String.valueOf(f.format(mNavigationOptions.truck.length));
                    mBinding.truckLength.setText(length);
                }
                if (mNavigationOptions.truck.limitedWeight != null) {
                    // Weights are shown as whole numbers, so 7.6 gives "8".
                    String limitedWeight = String.valueOf(Math.round(mNavigationOptions.truck.limitedWeight));
                    mBinding.truckWeight.setText(limitedWeight);
                }
                if (mNavigationOptions.truck.weightPerAxle != null) {
                    String weightPerAxle = String.valueOf(Math.round(mNavigationOptions.truck.weightPerAxle));
                    mBinding.weightPerAxle.setText(weightPerAxle);
                }
                if (mNavigationOptions.truck.width != null) {
                    String width = String.valueOf(f.format(mNavigationOptions.truck.width));
                    mBinding.truckWidth.setText(width);
                }
                // A null count is looked up as the empty string. setTrailerCountAdapter below
                // redoes this selection against the list for the loaded truck type.
                String trailerCountStr = "";
                if (mNavigationOptions.truck.trailerCount != null) {
                    trailerCountStr = mNavigationOptions.truck.trailerCount.toString();
                }
                List<String> trailerCounts = Arrays.asList(getResources().getStringArray(R.array.trailer_count_values));
                int index = trailerCounts.indexOf(trailerCountStr);
                mBinding.trailerCount.setSelection(index);

                // Used for membership tests; it stays empty when no hazardous types are stored.
                Set<String> hazardous = new HashSet<>();
                if (mNavigationOptions.truck.hazardousTypes != null) {
                    hazardous = new HashSet<>(Arrays.asList(mNavigationOptions.truck.hazardousTypes));
                }
        // Create the map of hazardous types and selected state
        // The keys need to have consistent ordering between the dialog and here
        // We use TreeMap and an array of the key Strings in order to have that consistency
                Map<String, Boolean> maskedHazardous = new TreeMap<>();
                List<String> hazardousValues = Arrays.asList(getResources().getStringArray(R.array.hazardous_values));
                for (String value : hazardousValues) {
                    // Every known value gets an entry, set to true if it is stored. Stored values
                    // absent from hazardous_values do not appear in the dialog.
                    maskedHazardous.put(value, hazardous.contains(value));
                }
                // The no-op listener records nothing here; handleDone reads the selection from the
                // view.
                mBinding.hazardous.setItems(maskedHazardous, items -> {});

                List<String> mapModeVals = Arrays.asList(getResources().getStringArray(R.array.map_mode_values));
                // Matches the enum constant's name against the values array. The index is -1 when
                // the name is not listed.
                int mapModePosition = mapModeVals.indexOf(mNavigationOptions.mapMode.name());
                mBinding.mapMode.setSelection(mapModePosition);

                List<String> tunnelCategoryVals = Arrays.asList(getResources().getStringArray(R.array.tunnel_category_values));
                int tunnelCategoryIndex = tunnelCategoryVals.indexOf(mNavigationOptions.truck.tunnelCategory);
                mBinding.tunnelCategory.setSelection(tunnelCategoryIndex);

                List<String> truckTypeVals = Arrays.asList(getResources().getStringArray(R.array.truck_type_values));
                int truckTypePosition = truckTypeVals.indexOf(mNavigationOptions.truck.type);
                mBinding.truckType.setSelection(truckTypePosition);

                // Called directly so the trailer list fits the loaded truck type without waiting
                // for the selection listener.
                setTrailerCountAdapter();
            }
        }

        mBinding.doneButton.setOnClickListener((doneView) -> { handleDone(doneView); });

        // Back presses and outside touches don't close the dialog, leaving Done as the button that
        // closes it and fires the callback.
        setCancelable(false);
        return view;
    }

    /**
     * Copies every view back into mNavigationOptions, maps spinner positions through the value
     * arrays and passes the result to the callback. It needs mNavigationOptions to have come from
     * the arguments.
     */
    public void handleDone(View v) {
        Log.d(LOG_TAG, "handleDone()");
        dismiss();

        // Checkboxes overwrite their options unconditionally, so a null avoid option becomes an
        // explicit true or false.
        mNavigationOptions.useSimulation = mBinding.useSimulation.isChecked();
        mNavigationOptions.showHybrid = mBinding.satelliteView.isChecked();
        mNavigationOptions.showTruckRestrictions = mBinding.showTruckAttributes.isChecked();
        mNavigationOptions.routeOptions.avoidTollRoads = mBinding.avoidTollRoads.isChecked();
        mNavigationOptions.routeOptions.avoidDirtRoads = mBinding.avoidDirtRoads.isChecked();
        mNavigationOptions.routeOptions.avoidTunnels = mBinding.avoidTunnels.isChecked();
        // Each numeric field follows one rule. Empty text clears the option to null, unparseable
        // text keeps the previous value and logs, and anything else is parsed, so "3.5" becomes
        // 3.5f.
        String truckHeight = mBinding.truckHeight.getText().toString();
        if (truckHeight != null && truckHeight.length() > 0) {
            try {
                mNavigationOptions.truck.height = Float.valueOf(truckHeight);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Failed converting truck height: " + e.getMessage());
            }
        }
        else {
            mNavigationOptions.truck.height = null;
        }
        String truckLength = mBinding.truckLength.getText().toString();
        if (truckLength != null && truckLength.length() > 0) {
            try {
                mNavigationOptions.truck.length = Float.valueOf(truckLength);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Failed converting truck length: " + e.getMessage());
            }
        }
        else {
            mNavigationOptions.truck.length = null;
        }
        String truckWeight = mBinding.truckWeight.getText().toString();
        if (truckWeight != null && truckWeight.length() > 0) {
            try {
                mNavigationOptions.truck.limitedWeight = Float.valueOf(truckWeight);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error converting truck limited weight: " + e.getMessage());
            }
        }
        else {
            mNavigationOptions.truck.limitedWeight = null;
        }
        String truckWeightPerAxle = mBinding.weightPerAxle.getText().toString();
        if (truckWeightPerAxle != null && truckWeightPerAxle.length() > 0) {
            try {
                mNavigationOptions.truck.weightPerAxle = Float.valueOf(truckWeightPerAxle);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error converting truck weight per axle: " + e.getMessage());
            }
        }
        else {
            mNavigationOptions.truck.weightPerAxle = null;
        }
        String truckWidth = mBinding.truckWidth.getText().toString();
        if (truckWidth != null && truckWidth.length() > 0) {
            try {
                mNavigationOptions.truck.width = Float.valueOf(truckWidth);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error converting truck width: " + e.getMessage());
            }
        }
        else {
            mNavigationOptions.truck.width = null;
        }

        // Replaces the stored hazardous types with the dialog's selection.
        mNavigationOptions.truck.hazardousTypes = mBinding.hazardous.getSelectedItems();

        int mapModePosition = mBinding.mapMode.getSelectedItemPosition();
        List<String> mapModeStrings = Arrays.asList(getResources().getStringArray(R.array.map_mode_values));
        // Position 2, for example, maps to the third entry of map_mode_values, which
        // MapMode.create turns into the mode.
        mNavigationOptions.mapMode = NavigationOptions.MapMode.create(mapModeStrings.get(mapModePosition));

        int tunnelCategoryPosition = mBinding.tunnelCategory.getSelectedItemPosition();
        // the first entry leaves the current value unchanged
        if (tunnelCategoryPosition > 0) {
            List<String> tunnelCategoryStrings = Arrays.asList(getResources().getStringArray(R.array.tunnel_category_values));
            mNavigationOptions.truck.tunnelCategory = tunnelCategoryStrings.get(tunnelCategoryPosition);
        }
        int truckTypePosition = mBinding.truckType.getSelectedItemPosition();
        // Position 0 keeps the stored truck type, the same rule as for tunnel category.
        if (truckTypePosition > 0) {
            List<String> truckTypeStrings = Arrays.asList(getResources().getStringArray(R.array.truck_type_values));
            mNavigationOptions.truck.type = truckTypeStrings.get(truckTypePosition);
        }

        int trailerCountPosition = mBinding.trailerCount.getSelectedItemPosition();

        String trailerCountString;
        // Must pick the same values list that setTrailerCountAdapter used for the labels, or the
        // position maps to the wrong count. That follows the selected truck type: position 0 shows
        // the plain list, even though it leaves a stored tractor truck type unchanged above.
        if (truckTypePosition > 0 && "tractor_truck".equals(mNavigationOptions.truck.type)) {
            List<String> trailerCountStrings = Arrays.asList(getResources().getStringArray(R.array.tractor_trailer_count_values));
            trailerCountString = trailerCountStrings.get(trailerCountPosition);
        } else {
            List<String> trailerCountStrings = Arrays.asList(getResources().getStringArray(R.array.trailer_count_values));
            trailerCountString = trailerCountStrings.get(trailerCountPosition);
        }
        try {
            // The chosen string becomes the count, so "2" gives 2.
            mNavigationOptions.truck.trailerCount = Integer.parseInt(trailerCountString);
        } catch (Exception e) {
            // Non-numeric entries leave the trailer count unchanged
            Log.w(LOG_TAG, "Failed to convert trailer count to int: " +  e.getMessage());
        }

        if (mCallback != null) {
            // The callback gets the instance read from the arguments, modified in place.
            mCallback.onRouteOptionsFinished(mNavigationOptions);
        }
        else {
            Log.d(LOG_TAG, "RouteOptionsCallback is null");
        }
    }

    /**
     * Installs the trailer count labels for the selected truck type, then reselects the stored
     * count in the matching values list. It falls back to the first entry when the count is not
     * found.
     */
    private void setTrailerCountAdapter() {
        ArrayAdapter<CharSequence> adapter;
        int position = mBinding.truckType.getSelectedItemPosition();
        // -1 means nothing is selected; that case is treated as the first truck type.
        if (position < 0) {
            position = 0;
        }
        List<String> truckTypeStrings = Arrays.asList(getResources().getStringArray(R.array.truck_type_values));
        String truckType = truckTypeStrings.get(position);

        // Tractor truck gets a different list of values than the others
        if ("tractor_truck".equals(truckType)) {
            adapter = ArrayAdapter.createFromResource(getActivity(), R.array.tractor_trailer_count_labels,
                    R.layout.list_item_nav_spinner);
        } else {
            adapter = ArrayAdapter.createFromResource(getActivity(), R.array.trailer_count_labels,
                    R.layout.list_item_nav_spinner);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // A new adapter drops the previous selection, so the stored count is selected again below.
        mBinding.trailerCount.setAdapter(adapter);

        String trailerCountStr = "";
        // A null count is searched for as the empty string.
        if (mNavigationOptions.truck.trailerCount == null) {
            trailerCountStr = "";
        } else {
            trailerCountStr = mNavigationOptions.truck.trailerCount.toString();
        }
        int index;
        if ("tractor_truck".equals(truckType)) {
            List<String> values = Arrays.asList(getResources().getStringArray(R.array.tractor_trailer_count_values));
            index = values.indexOf(trailerCountStr);
        } else {
            List<String> values = Arrays.asList(getResources().getStringArray(R.array.trailer_count_values));
            index = values.indexOf(trailerCountStr);
        }
        // A count missing from the list falls back to the first entry; for example, a stored 3
        // does this when the values list has no "3".
        if (index < 0) {
            index = 0;
        }
        mBinding.trailerCount.setSelection(index);
    }
}
