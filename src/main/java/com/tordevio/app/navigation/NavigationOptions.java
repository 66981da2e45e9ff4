/*
 * Holds the truck dimensions, route avoidance flags and display settings for navigation. It
 * converts them between the app's Truck and RouteOptions objects, a shipper JSON object, HERE SDK
 * routing options and an Android Parcel. Values come in through the no-arg defaults, a copy, a
 * parcel or the JSON constructor, which unpacks its mode string with parseMode and renames hazards
 * with convertHazards. Going out, extractRouteOptions feeds the HERE SDK, and
 * createHereStandardOptions rebuilds the JSON through buildMode and buildHazards, which invert
 * parseMode and convertHazards. Lengths and weights are stored in the units that multiplying by
 * NavigationUtil.FT_TO_METERS or POUNDS_TO_METRIC_TONS converts from: every outward path
 * multiplies and the JSON constructor divides.
 */
package com.tordevio.app.navigation;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.tordevio.sdk.loads.RouteOptions;
import com.tordevio.sdk.util.Truck;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Mutable options object whose public fields are read and written directly. Because it is
 * Parcelable, the field order in writeToParcel and the parcel constructor must stay in step.
 */
public class NavigationOptions implements Parcelable {

    /**
     * Tag for every debug and warning log in this class, taken from the fully qualified class
     * name.
     */
    private static final String LOG_TAG = NavigationOptions.class.getName();

    /**
     * Largest absolute difference at which floatsEqual still treats two dimensions as the same, so
     * tiny float drift does not force a new route.
     */
    public static final float FLOAT_COMPARISON_TOLERANCE = 0.00001f;

    /**
     * The four display flags below are written to and read from the parcel in this order:
     * useSimulation, showTraffic, showTruckRestrictions, then showHybrid, which is declared
     * further down.
     */
    public boolean useSimulation = false;
    public boolean showTraffic = true;
    public boolean showTruckRestrictions = true;
    public Truck truck = new Truck();
    public RouteOptions routeOptions = new RouteOptions();

    /**
     * Written to the parcel by name and restored with MapMode.create. getMapScheme takes its own
     * MapMode argument rather than reading this field.
     */
    public MapMode mapMode = MapMode.AUTO;

    public enum MapMode {
        DAY,
        NIGHT,
        AUTO;

        /**
         * Matches the exact, case-sensitive constant name. Null, a lowercase name or any other
         * text throws IllegalArgumentException, so a value written with name() always reads back.
         */
        public static MapMode create(final String mode) {
          if (DAY.name().equals(mode)) {
            return DAY;
          } else if (NIGHT.name().equals(mode)) {
            return NIGHT;
          } else if (AUTO.name().equals(mode)) {
            return AUTO;
          } else {
            throw new IllegalArgumentException("No Enum specified for this string");
          }
        }
    }

    /**
     * Selects the hybrid map schemes in getMapScheme
     */
    public boolean showHybrid;

    /**
     * Only this constructor applies these truck and route defaults. The parcel, copy and JSON
     * constructors start from a plain new Truck() and RouteOptions() produced by the field
     * initializers.
     */
    public NavigationOptions() {
        super();

        // These numbers are in the stored units that extractRouteOptions and
        // createHereStandardOptions later multiply by the conversion factors.
        truck.limitedWeight = 40000f;
        truck.length = 48f;
        truck.type = "tractor_truck";
        truck.trailerCount = 1;

        // avoidDirtRoads defaults to true, so both outward conversions avoid dirt roads unless the
        // user changes it.
        routeOptions.avoidDirtRoads = true;
        routeOptions.avoidTollRoads = false;
        routeOptions.avoidTunnels = false;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Changing one side without the
     * other would hand a value to the wrong field.
     */
    private NavigationOptions(Parcel parcel) {
        super();

        // The values were written with writeValue as boxed Booleans, so they are read back as
        // Boolean and unboxed into the primitive fields.
        this.useSimulation = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        this.showTraffic = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        this.showTruckRestrictions = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        this.showHybrid = (Boolean) parcel.readValue(Boolean.class.getClassLoader());

        this.truck = parcel.readParcelable(Truck.class.getClassLoader());
        this.routeOptions = parcel.readParcelable(RouteOptions.class.getClassLoader());
        // Rebuilds the enum from the string written by mapMode.name(). An unknown string throws
        // IllegalArgumentException.
        this.mapMode = MapMode.create(parcel.readString());
    }

    /**
     * Copies field by field into fresh Truck and RouteOptions objects, so later edits to those
     * fields on either instance leave the other alone. Truck fields not listed here keep the
     * values a new Truck() gives them.
     */
    public NavigationOptions(NavigationOptions opts) {
        super();

        this.useSimulation = opts.useSimulation;
        this.showTraffic = opts.showTraffic;
        this.showTruckRestrictions = opts.showTruckRestrictions;
        this.showHybrid = opts.showHybrid;

        routeOptions = new RouteOptions();
        routeOptions.avoidTollRoads = opts.routeOptions.avoidTollRoads;
        routeOptions.avoidDirtRoads = opts.routeOptions.avoidDirtRoads;
        routeOptions.avoidTunnels = opts.routeOptions.avoidTunnels;

        truck = new Truck();
        truck.type = opts.truck.type;
        truck.height = opts.truck.height;
        truck.length = opts.truck.length;
        truck.width = opts.truck.width;
        truck.limitedWeight = opts.truck.limitedWeight;
        truck.weightPerAxle = opts.truck.weightPerAxle;
        truck.trailerCount = opts.truck.trailerCount;
        truck.tunnelCategory = opts.truck.tunnelCategory;
        // Only the array reference is assigned here, so both instances share the same
        // hazardousTypes array.
        truck.hazardousTypes = opts.truck.hazardousTypes;

        mapMode = opts.mapMode;
    }

    /**
     * Fills the truck from a shipper JSON object. Only keys that are present are applied; every
     * other field keeps what the field initializers gave it. The defaults of the no-arg
     * constructor do not apply here. A null shipper leaves the object in that initial state.
     */
    public NavigationOptions(JsonObject shipper) {
        super();

        if (shipper != null) {
            if (shipper.has("truckType")) {
                this.truck.type = shipper.get("truckType").getAsString();
            }
            if (shipper.has("length")) {
                // Divides by the conversion factor, which inverts the multiplication in
                // createHereStandardOptions, so a value written there and parsed here comes back
                // to the stored unit.
                this.truck.length = shipper.get("length").getAsFloat() / NavigationUtil.FT_TO_METERS;
            }
            if (shipper.has("width")) {
                this.truck.width = shipper.get("width").getAsFloat() / NavigationUtil.FT_TO_METERS;
            }
            if (shipper.has("height")) {
                this.truck.height = shipper.get("height").getAsFloat() / NavigationUtil.FT_TO_METERS;
            }
            if (shipper.has("limitedWeight")) {
                // The weights use the same inverse conversion, dividing by POUNDS_TO_METRIC_TONS.
                this.truck.limitedWeight = shipper.get("limitedWeight").getAsFloat() / NavigationUtil.POUNDS_TO_METRIC_TONS;
            }
            if (shipper.has("weightPerAxle")) {
                this.truck.weightPerAxle = shipper.get("weightPerAxle").getAsFloat() / NavigationUtil.POUNDS_TO_METRIC_TONS;
            }
            if (shipper.has("trailersCount")) {
                this.truck.trailerCount = shipper.get("trailersCount").getAsInt();
            }
            if (shipper.has("tunnelCategory")) {
                // The JSON key reads "trailersCount" above, while the Truck field is trailerCount.
                // The tunnel category is stored in lowercase here, and createHereStandardOptions
                // upper-cases it when writing.
                this.truck.tunnelCategory = shipper.get("tunnelCategory").getAsString().toLowerCase();
            }
            // The JSON holds one comma-separated string of camel-case names. convertHazards splits
            // it into the space-separated names kept in the truck.
            if (shipper.has("shippedHazardousGoods")) {
                String hazards = shipper.get("shippedHazardousGoods").getAsString();
                this.truck.hazardousTypes = convertHazards(hazards);
            }
            // The mode string carries the avoid flags. parseMode overwrites avoidTollRoads,
            // avoidDirtRoads and avoidTunnels for every flag it recognizes.
            if (shipper.has("mode")) {
                String mode = shipper.get("mode").getAsString();
                Log.d(LOG_TAG, "Found mode: " + mode);
                parseMode(mode);
            }
        }
    }

    /**
     * Android finds this public static field by reflection to rebuild instances from a parcel.
     * createFromParcel hands off to the private parcel constructor.
     */
    static public Parcelable.Creator<NavigationOptions> CREATOR = new Parcelable.Creator<NavigationOptions>() {
        public NavigationOptions createFromParcel(Parcel parcel) {
            return new NavigationOptions(parcel);
        }

        public NavigationOptions[] newArray(int size) {
            return new NavigationOptions[size];
        }
    };

    /**
     * True when any truck dimension or count is set, toll roads or tunnels are avoided, or there
     * is a non-empty hazard list or tunnel category. Avoiding dirt roads alone does not count as a
     * restriction.
     */
    public boolean hasRestrictions() {
        return truck.height != null ||
                truck.length != null ||
                truck.width != null ||
                truck.limitedWeight != null ||
                truck.weightPerAxle != null ||
                truck.trailerCount != null ||
                routeOptions.avoidTollRoads ||
                routeOptions.avoidTunnels ||
                (truck.hazardousTypes != null && truck.hazardousTypes.length > 0) ||
                (truck.tunnelCategory != null && truck.tunnelCategory.length() > 0);
    }

    /**
     * @return routing options for Here's platform
     */
    public com.here.android.mpa.routing.RouteOptions extractRouteOptions() {
        // Always asks the HERE SDK for the fastest truck route. The fields below only tune that
        // request.
        com.here.android.mpa.routing.RouteOptions ro = new com.here.android.mpa.routing.RouteOptions();
        ro.setTransportMode(com.here.android.mpa.routing.RouteOptions.TransportMode.TRUCK);
        ro.setRouteType(com.here.android.mpa.routing.RouteOptions.Type.FASTEST);
        // Dirt roads are disallowed first so that this stays the result when avoidDirtRoads is
        // null. A non-null flag below replaces it with its negation.
        ro.setDirtRoadsAllowed(false);

        // The avoid flags are inverted into "allowed" settings: for example avoidTollRoads true
        // becomes setTollRoadsAllowed(false). A null flag leaves the SDK setting untouched.
        if (routeOptions.avoidTollRoads != null) {
            ro.setTollRoadsAllowed(!routeOptions.avoidTollRoads);
        }
        if (routeOptions.avoidDirtRoads != null) {
            ro.setDirtRoadsAllowed(!routeOptions.avoidDirtRoads);
        }
        if (routeOptions.avoidTunnels != null) {
            ro.setTunnelsAllowed(!routeOptions.avoidTunnels);
        }

        // Each dimension is sent only when it is set and positive, converted by the factor. A
        // null, zero or negative value is passed as Float.NaN instead.
        if (truck.height != null && truck.height > 0) {
            ro.setTruckHeight(truck.height * NavigationUtil.FT_TO_METERS);
        } else {
            ro.setTruckHeight(Float.NaN);
        }
        if (truck.length != null && truck.length > 0) {
            ro.setTruckLength(truck.length * NavigationUtil.FT_TO_METERS);
        } else {
            ro.setTruckLength(Float.NaN);
        }
        if (truck.limitedWeight != null && truck.limitedWeight > 0) {
            ro.setTruckLimitedWeight(truck.limitedWeight * NavigationUtil.POUNDS_TO_METRIC_TONS);
        } else {
            ro.setTruckLimitedWeight(Float.NaN);
        }
        if (truck.weightPerAxle != null && truck.weightPerAxle > 0) {
            ro.setTruckWeightPerAxle(truck.weightPerAxle * NavigationUtil.POUNDS_TO_METRIC_TONS);
        } else {
            ro.setTruckWeightPerAxle(Float.NaN);
        }
        if (truck.width != null && truck.width > 0) {
            ro.setTruckWidth(truck.width * NavigationUtil.FT_TO_METERS);
        } else {
            ro.setTruckWidth(Float.NaN);
        }
        // A null trailer count is sent as 0 rather than left unset.
        if (truck.trailerCount != null) {
            ro.setTruckTrailersCount(truck.trailerCount);
        } else {
            ro.setTruckTrailersCount(0);
        }

        // Starts empty, so the SDK always receives a set even when the truck lists no hazards.
        EnumSet<com.here.android.mpa.routing.RouteOptions.HazardousGoodType> hazardTypes =
                EnumSet.noneOf(com.here.android.mpa.routing.RouteOptions.HazardousGoodType.class);
        if (truck.hazardousTypes != null) {
            for (String hazard: truck.hazardousTypes) {
                // Matching is case-insensitive and accepts both underscore and space spellings of
                // the two multi-word types. For example "harmful to water" and "HARMFUL_TO_WATER"
                // both give HARMFUL_TO_WATER. Names that match no case are skipped, and duplicates
                // collapse in the set.
                switch (hazard.toUpperCase()) {
                    case "EXPLOSIVE":
                        hazardTypes.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType.EXPLOSIVE);
                        break;
                    case "GAS":
                        hazardTypes.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType.GAS);
                        break;
                    case "FLAMMABLE":
                        hazardTypes.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType.FLAMMABLE);
                        break;
                    case "ORGANIC":
                        hazardTypes.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType.ORGANIC);
                        break;
                    case "POISON":
                        hazardTypes.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType.POISON);
                        break;
                    case "RADIOACTIVE":
                        hazardTypes.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType.RADIOACTIVE);
                        break;
                    case "POISONOUS_INHALATION":
                    case "POISONOUS INHALATION":
                        hazardTypes.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType.POISONOUS_INHALATION);
                        break;
                    case "HARMFUL_TO_WATER":
                    case "HARMFUL TO WATER":
                        hazardTypes.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType.HARMFUL_TO_WATER);
                        break;
                    case "COMBUSTIBLE":
                        hazardTypes.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType.COMBUSTIBLE);
                        break;
                    case "CORROSIVE":
                        hazardTypes.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType.CORROSIVE);
                        break;
                    case "OTHER":
                        hazardTypes.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType.OTHER);
                        break;
                }
            }
        }
        ro.setTruckShippedHazardousGoods(hazardTypes);

        // The tunnel category is set only when one is stored. Any letter other than B, C, D or E,
        // compared without regard to case, becomes UNDEFINED.
        if (truck.tunnelCategory != null) {
            com.here.android.mpa.routing.RouteOptions.TunnelCategory cat;
            switch (truck.tunnelCategory.toUpperCase()) {
                case "B":
                    cat = com.here.android.mpa.routing.RouteOptions.TunnelCategory.B;
                    break;
                case "C":
                    cat = com.here.android.mpa.routing.RouteOptions.TunnelCategory.C;
                    break;
                case "D":
                    cat = com.here.android.mpa.routing.RouteOptions.TunnelCategory.D;
                    break;
                case "E":
                    cat = com.here.android.mpa.routing.RouteOptions.TunnelCategory.E;
                    break;
                default:
                    cat = com.here.android.mpa.routing.RouteOptions.TunnelCategory.UNDEFINED;
            }
            ro.setTruckTunnelCategory(cat);
        }
        // The type is compared without regard to case. "tractor_truck" maps to TRACTOR_TRUCK,
        // while "box_truck" and every unknown type fall back to TRUCK.
        if (truck.type != null) {
            com.here.android.mpa.routing.RouteOptions.TruckType type;
            switch(truck.type.toUpperCase()) {
                case "TRUCK":
                    type = com.here.android.mpa.routing.RouteOptions.TruckType.TRUCK;
                    break;
                case "TRACTOR_TRUCK":
                    type = com.here.android.mpa.routing.RouteOptions.TruckType.TRACTOR_TRUCK;
                    break;
                case "BOX_TRUCK":
                    type = com.here.android.mpa.routing.RouteOptions.TruckType.TRUCK;
                    break;
                default:
                    type = com.here.android.mpa.routing.RouteOptions.TruckType.TRUCK;
            }

            ro.setTruckType(type);
        }
        return ro;
    }

    /**
     * @param withinRestrictions true to use the trucknav schemes
     * @return the appropriate truck map scheme to use
     */
    public String getMapScheme(final boolean withinRestrictions, final MapMode mapMode) {
        // Inside restrictions the trucknav schemes are used and showHybrid is ignored. Only DAY
        // gives a day scheme, so NIGHT and AUTO both pick night. For example, (false, DAY) with
        // showHybrid true returns "hybrid.truck.day".
        if (withinRestrictions) {
            return mapMode == MapMode.DAY ? "trucknav.day" : "trucknav.night";
        } else {
            if (mapMode == MapMode.DAY) {
              return showHybrid ? "hybrid.truck.day" : "truck.day";
            } else {
              return showHybrid ? "hybrid.truck.night" : "truck.night";
            }
        }
    }

    /**
     * Compares the route-affecting fields of this instance with newOpts in a fixed order. It logs
     * and returns true at the first difference. The display flags and mapMode are never compared,
     * so changing only those keeps the current route.
     */
    public boolean needsNewRoute(NavigationOptions newOpts) {
        if (routeOptions.avoidTollRoads != newOpts.routeOptions.avoidTollRoads) {
            Log.d(LOG_TAG, "Recalculate due to tolls");
            return true;
        }
        if (routeOptions.avoidDirtRoads != newOpts.routeOptions.avoidDirtRoads) {
            Log.d(LOG_TAG, "Recalculate due to dirt roads");
            return true;
        }
        if (routeOptions.avoidTunnels != newOpts.routeOptions.avoidTunnels) {
            Log.d(LOG_TAG, "Recalculate due to avoid tunnels");
            return true;
        }
        // Dimensions go through floatsEqual, so 48.0 against 48.000004 counts as unchanged, while
        // null against any value counts as changed.
        if (!floatsEqual(truck.height, newOpts.truck.height)) {
            Log.d(LOG_TAG, "Recalculate due to truck height");
            return true;
        }
        if (!floatsEqual(truck.length, newOpts.truck.length)) {
            Log.d(LOG_TAG, "Recalculate due to truck length");
            return true;
        }
        if (!floatsEqual(truck.limitedWeight, newOpts.truck.limitedWeight)) {
            Log.d(LOG_TAG, "Recalculate due to limited truck weight");
            return true;
        }
        if (!floatsEqual(truck.weightPerAxle, newOpts.truck.weightPerAxle)) {
            Log.d(LOG_TAG, "Recalculate due to truck weight per axle");
            return true;
        }
        if (!floatsEqual(truck.width, newOpts.truck.width)) {
            Log.d(LOG_TAG, "Recalculate due to truck width");
            return true;
        }
        if (truck.trailerCount != newOpts.truck.trailerCount) {
            Log.d(LOG_TAG, "Recalculate due to trailer count");
            return true;
        }

        // A null list on only one side means the hazard lists differ. When both lists are present,
        // they must have the same length and the same strings at each index.
        if (truck.hazardousTypes == null && newOpts.truck.hazardousTypes != null) {
            Log.d(LOG_TAG, "Recalculate due to truck hazardous");
            return true;
        }
        if (truck.hazardousTypes != null && newOpts.truck.hazardousTypes == null) {
            Log.d(LOG_TAG, "Recalculate due to truck hazardous");
            return true;
        }
        if (truck.hazardousTypes != null || newOpts.truck.hazardousTypes != null) {
            if (truck.hazardousTypes.length != newOpts.truck.hazardousTypes.length) {
                Log.d(LOG_TAG, "Recalculate due to truck hazardous");
                return true;
            }

            // The comparison is order-sensitive: {"gas","poison"} against {"poison","gas"} reports
            // a change even though extractRouteOptions would build the same set.
            for (int i = 0; i < truck.hazardousTypes.length; i++) {
                if (!truck.hazardousTypes[i].equals(newOpts.truck.hazardousTypes[i])) {
                    Log.d(LOG_TAG, "Recalculate due to truck hazardous");
                    return true;
                }
            }
        }

        if (truck.tunnelCategory == null && newOpts.truck.tunnelCategory != null) {
            Log.d(LOG_TAG, "Recalculate due to tunnel category");
            return true;
        }
        if (truck.tunnelCategory != null || newOpts.truck.tunnelCategory != null) {
            if (!truck.tunnelCategory.equals(newOpts.truck.tunnelCategory)) {
                Log.d(LOG_TAG, "Recalculate due to tunnel category");
                return true;
            }
        }
        if (truck.type == null && newOpts.truck.type != null) {
            Log.d(LOG_TAG, "Recalculate due to truck type");
            return true;
        }
        if (truck.type != null || newOpts.truck.type != null) {
            if (!truck.type.equals(newOpts.truck.type)) {
                Log.d(LOG_TAG, "Recalculate due to truck type");
                return true;
            }
        }

        // Reached only when every compared field matched.
        return false;
    }

    /**
     * Null-aware float comparison. Both null gives true, exactly one null gives false, otherwise
     * the result is true when the absolute difference is below FLOAT_COMPARISON_TOLERANCE.
     */
    private boolean floatsEqual(Float f1, Float f2) {
        if (f1 == null && f2 == null) {
            return true;
        } else if (f1 == null && f2 != null || f2 == null && f1 != null) {
            return false;
        } else {
            return Math.abs(f1 - f2) < FLOAT_COMPARISON_TOLERANCE;
        }
    }

    /**
     * Reads the avoid flags out of a semicolon-separated mode string of the same form that
     * buildMode writes. A string with fewer than four parts changes nothing.
     */
    private void parseMode(String mode) {
        String[] parts = mode.split(";");
        if (parts.length > 3) {
            // The fourth part holds comma-separated name:value pairs. For example
            // "fastest;truck;traffic:enabled;dirtRoad:-2,tollroad:0,tunnel:0" sets avoidDirtRoads
            // true, avoidTollRoads false and avoidTunnels false.
            String flags = parts[3];
            if (flags != null) {
                String[] data = flags.split(",");
                if (data != null) {
                    for (String s: data) {
                        String[] f = s.split(":");
                        // Any value other than "0", such as the "-2" that buildMode writes, sets
                        // the matching avoid flag to true.
                        boolean enabled = !"0".equals(f[1]);
                        // Flag names are matched case-sensitively. An unknown name is only logged
                        // as a warning and leaves the options unchanged.
                        switch (f[0]) {
                            case "tollroad":
                                routeOptions.avoidTollRoads = enabled;
                                break;
                            case "dirtRoad":
                                routeOptions.avoidDirtRoads = enabled;
                                break;
                            case "tunnel":
                                routeOptions.avoidTunnels = enabled;
                                break;
                            default:
                                Log.w(LOG_TAG, "Unrecognized flag: " + f[0]);
                                break;
                        }
                    }

                }
            }
        }
    }

    /**
     * Converts options to JSON for Here's REST interface
     * @return JSON equivalent
     */
    public JsonObject createHereStandardOptions() {
        // Produces {"engine":"here-standard-router","options":{...}}. The options object always
        // has "mode" and gets each truck key only when its field is non-null, using the same key
        // names the JSON constructor reads.
        JsonObject shipper = new JsonObject();
        shipper.addProperty("engine", "here-standard-router");

        JsonObject opts = new JsonObject();
        opts.addProperty("mode", buildMode(routeOptions));

        if (truck.type != null) {
            opts.addProperty("truckType", truck.type);
        }
        if (truck.trailerCount != null) {
            opts.addProperty("trailersCount", truck.trailerCount);
        }
        if (truck.width != null) {
            // Dimensions and weights are multiplied by the conversion factors here. This is the
            // inverse of the divisions in the JSON constructor.
            opts.addProperty("width", truck.width * NavigationUtil.FT_TO_METERS);
        }
        if (truck.length != null) {
            opts.addProperty("length", truck.length * NavigationUtil.FT_TO_METERS);
        }
        if (truck.height != null) {
            opts.addProperty("height", truck.height * NavigationUtil.FT_TO_METERS);
        }
        if (truck.limitedWeight != null) {
            opts.addProperty("limitedWeight", truck.limitedWeight * NavigationUtil.POUNDS_TO_METRIC_TONS);
        }
        if (truck.weightPerAxle != null) {
            opts.addProperty("weightPerAxle", truck.weightPerAxle * NavigationUtil.POUNDS_TO_METRIC_TONS);
        }
        if (truck.tunnelCategory != null) {
            // Written in uppercase, while the JSON constructor stores it in lowercase. Both
            // extractRouteOptions and needsNewRoute therefore see the lowercase form after a round
            // trip.
            opts.addProperty("tunnelCategory", truck.tunnelCategory.toUpperCase());
        }
        // The non-empty check matters because buildHazards cuts off the first character of its
        // joined string, which needs at least one entry.
        if (truck.hazardousTypes != null && truck.hazardousTypes.length > 0) {
            opts.addProperty("shippedHazardousGoods", buildHazards(truck.hazardousTypes));
        }

        shipper.add("options", opts);

        return shipper;
    }

    /**
     * A null avoid flag is written as "0", the same as false. The tunnel entry has no trailing
     * comma, so parseMode's split on commas gives exactly three pairs.
     */
    private String buildMode(RouteOptions opts) {
        // Builds "fastest;truck;traffic:enabled;" followed by the avoid flags ("-2" avoids, "0" allows)
        StringBuilder modeBuilder = new StringBuilder();
        modeBuilder.append("fastest;truck;traffic:enabled;");
        modeBuilder.append("dirtRoad:");
        if (opts.avoidDirtRoads != null && opts.avoidDirtRoads) {
            modeBuilder.append("-2,");
        } else {
            modeBuilder.append("0,");
        }
        modeBuilder.append("tollroad:");
        if (opts.avoidTollRoads != null && opts.avoidTollRoads) {
            modeBuilder.append("-2,");
        } else {
            modeBuilder.append("0,");
        }
        modeBuilder.append("tunnel:");
        if (opts.avoidTunnels != null && opts.avoidTunnels) {
            modeBuilder.append("-2");
        } else {
            modeBuilder.append("0");
        }
        return modeBuilder.toString();
    }

    /**
     * Converts a comma separated list of camel case hazard names into
     * the space separated terms used for the truck's hazardous types.
     * @param data comma separated hazard names
     * @return the converted hazard types
     */
    private String[] convertHazards(String data) {
        // Names other than the three camel-case ones are kept as written. For example
        // "explosive,harmfulToWater" becomes ["explosive", "harmful to water"].
        String[] types = data.split(",");
        List<String> converted = new ArrayList<>();
        for (String type: types) {
            switch (type) {
                case "poisonousInhalation":
                    converted.add("poisonous inhalation");
                    break;
                case "harmfulToWater":
                    converted.add("harmful to water");
                    break;
                case "radioActive":
                    converted.add("radioactive");
                    break;
                default:
                    converted.add(type);
            }
        }
        return converted.toArray(new String[converted.size()]);
    }

    /**
     * Inverse of convertHazards, joined with commas. For example ["explosive", "harmful to water"]
     * gives "explosive,harmfulToWater", matching what the JSON constructor reads back.
     */
    private String buildHazards(String[] types) {
        List<String> converted = new ArrayList<>();
        for (String type: types) {
            switch (type) {
                case "poisonous inhalation":
                    converted.add("poisonousInhalation");
                    break;
                case "harmful to water":
                    converted.add("harmfulToWater");
                    break;
                case "radioactive":
                    converted.add("radioActive");
                    break;
                default:
                    converted.add(type);
            }
        }
        StringBuilder builder = new StringBuilder();
        for (String type: converted) {
            builder.append(",").append(type);
        }
        // Each entry was prefixed with a comma, so dropping the first character leaves a plain
        // comma-joined list. The caller guarantees at least one entry.
        String haz = builder.substring(1);
        Log.d(LOG_TAG, "Hazards: " + haz);
        return haz;
    }

    @Override
    public String toString() {
        // Gson serializes the instance fields, including the nested truck and routeOptions, and
        // skips static fields such as CREATOR and LOG_TAG.
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        // Zero, because the flat form written by writeToParcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order of these writes is the contract the parcel constructor reads back. Add new
        // fields at the same position on both sides.
        parcel.writeValue(useSimulation);
        parcel.writeValue(showTraffic);
        parcel.writeValue(showTruckRestrictions);
        parcel.writeValue(showHybrid);
        parcel.writeParcelable(truck, 0);
        parcel.writeParcelable(routeOptions, 0);

        // Written by name so MapMode.create can restore it. A null mapMode here would throw a
        // NullPointerException.
        parcel.writeString(mapMode.name());
    }

}
