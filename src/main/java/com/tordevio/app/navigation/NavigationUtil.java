/*
 * Stateless helpers that turn mapping-SDK data into display text and app model objects, and
 * convert back. Distances, speeds and durations are formatted in imperial units. Maneuvers and
 * signposts become road-name strings, drawable ids and bitmaps for the turn-by-turn view. Search
 * locations, places, place links and points of interest become Stop objects, and createTitle later
 * joins a Stop's fields into a label. Coordinates convert between the app's Coordinate and the
 * SDK's GeoCoordinate, routes are reduced to the fixed-grid tiles they cross, and violated route
 * options become localized labels. No state is kept between calls, so the methods can be called in
 * any order.
 */
package com.tordevio.app.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.tordevio.app.R;
import com.tordevio.app.search.Poi;
import com.tordevio.sdk.loads.Coordinate;
import com.tordevio.sdk.loads.Stop;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.routing.Signpost;
import com.here.android.mpa.search.Address;
import com.here.android.mpa.search.Location;
import com.here.android.mpa.search.Place;
import com.here.android.mpa.search.PlaceLink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class NavigationUtil {
    private static final String LOG_TAG = NavigationUtil.class.getName();

    private static final float EARTH_RADIUS = 6378.137f;
    /**
     * Both formatDistance overloads use this factor, and they derive feet from miles through
     * MILES_TO_FEET rather than converting meters to feet directly.
     */
    private static final float METERS_TO_MILES = .000621371f;
    private static final float MILES_TO_FEET = 5280;

    private static final int DESTINATION_FLAG_ICON_ID = 43;

    // Converts meters/second to miles/hour
    public static final float MS_TO_MPH = 2.23694f;
    // Converts pounds to metric tons
    public static final float POUNDS_TO_METRIC_TONS = .000453592f;

    public static final float FT_TO_METERS = 0.3048f;

    /**
     * Picks the unit by size: feet below 0.15 mi, one decimal place below 10 mi, and whole miles
     * above that. For example, 100 m is 0.0621 mi, which gives 0.0621 × 5280 = 328.08 and so "328
     * ft". 1000 m is 0.621 mi, giving "0.6 mi". 20000 m is 12.43 mi, giving "12 mi".
     */
    public static String formatDistance(long distanceMeters) {
        double distanceMiles = METERS_TO_MILES * distanceMeters;

        StringBuilder sb = new StringBuilder();

        if (distanceMiles < 0.15) {
            sb.append(Math.round(distanceMiles * MILES_TO_FEET)).append(" ft");
        } else if (distanceMiles < 10.0) {
            // String.format with no Locale uses the device's default locale, so the decimal
            // separator can be a comma.
            sb.append(String.format("%.1f", distanceMiles)).append(" mi");
        } else {
            sb.append(Math.round(distanceMiles)).append(" mi");
        }

        return sb.toString();
    }

    /**
     * Applies the same thresholds as the long overload, so fractional meter inputs land in the
     * same ranges. For example, 241.4 m is 0.15 mi, which is no longer below 0.15, so it prints as
     * "0.2 mi" rather than in feet.
     */
    public static String formatDistance(double distanceMeters) {
        double miles = distanceMeters * METERS_TO_MILES;

        StringBuilder sb = new StringBuilder();

        if (miles < 0.15) {
            sb.append(Math.round(miles * MILES_TO_FEET)).append(" ft");
        } else if (miles < 10.0) {
            sb.append(String.format("%.1f", miles)).append(" mi");
        } else {
            sb.append(Math.round(miles)).append(" mi");
        }

        return sb.toString();
    }

    /**
     * Moves a point east by distance meters (west when negative) and returns only the new
     * longitude. The result is not wrapped into the ±180 range.
     */
    public static double offsetLongitude(GeoCoordinate geo, double distance) {
        // Degrees per meter along the equator
        double degreesPerMeter = 8.983152549606418e-06;
        // Converts degrees to radians for Math.cos.
        double radianLatitude = geo.getLatitude() * 0.017453292519943295;

        // Meridians converge toward the poles, so one meter spans more degrees of longitude there.
        // At latitude 60°, cos is 0.5, so 1000 m becomes 1000 × 8.98e-6 / 0.5 ≈ 0.018°. Near ±90°
        // the divisor approaches zero and the offset grows without bound.
        return geo.getLongitude() + distance * degreesPerMeter / Math.cos(radianLatitude);
    }

    /**
     * Returns whole mph with no unit. For example, 10 m/s × 2.23694 = 22.37, which rounds to "22".
     */
    public static String formatSpeed(float speedMps) {
        StringBuilder sb = new StringBuilder();
        sb.append(Math.round(speedMps * MS_TO_MPH));
        return sb.toString();
    }

    /**
     * Uses the same conversion and rounding as formatSpeed, with no unit suffix.
     */
    public static String formatSpeedLimit(float speedLimitMps) {
        StringBuilder sb = new StringBuilder();
        sb.append(Math.round(speedLimitMps * MS_TO_MPH));
        return sb.toString();
    }

    /**
     * Takes time in seconds. Hours and minutes are split by integer division, which truncates
     * leftover seconds. For example, 3900 s is 65 min, giving "1 hr, 5 min".
     */
    public static String formatDuration(long time) {
        long minutes = time / 60;
        // The test is strictly greater than 60, so exactly 3600 s falls to the else branch and
        // prints "60 min".
        if (minutes > 60) {
            long hours = minutes / 60;
            minutes = minutes % 60;
            if (hours == 1) {
                return hours + " hr, " + minutes + " min";
            } else {
                return hours + " hrs, " + minutes + " min";
            }
        } else {
            // Only this branch rounds. For example, 90 s gives round(1.5) = 2, which prints "2
            // min".
            long remaining = Math.round(time / 60.0f);
            return remaining + " min";
        }
    }

    /**
     * A non-empty name replaces everything else. Otherwise the label is built as address, then
     * city, then ", state". A postal code is used only when all three are null, and a country only
     * when the postal code is also null. For example, "12 Main St", "Springfield", "IL" with
     * addNewlines gives "12 Main St\nSpringfield, IL". An empty-string field adds no text, so the
     * next part gets no separator.
     */
    public static String createTitle(Stop stop, boolean addNewlines) {
        StringBuilder builder = new StringBuilder();

        if (stop.getName() != null && stop.getName().length() > 0) {
            builder.append(stop.getName());
        } else {
            if (stop.getAddress() != null) {
                if (builder.length() > 0) {
                    builder.append(" ");
                }
                builder.append(stop.getAddress());
            }
            if (stop.getCity() != null) {
                // addNewlines puts the city on its own line. Without it, the city follows the
                // address after ", ".
                if (builder.length() > 0 && addNewlines) {
                    builder.append("\n");
                } else if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(stop.getCity());
            }
            if (stop.getState() != null) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }

                builder.append(stop.getState());
            }
            // If we don't have anything else, fall back to postal code / country code
            if (builder.length() == 0 && stop.getPostalCode() != null) {
                builder.append(stop.getPostalCode());
            }
            if (builder.length() == 0 && stop.getCountry() != null) {
                builder.append(stop.getCountry());
            }
        }

        return builder.toString();
    }

    /**
     * Keeps only the text before the first "/". For example, "I-90/Main St" becomes "I-90". The
     * argument must not be null; both callers check for that first.
     */
    public static String splitRoadNames(String roadName) {
        if (roadName.contains("/")) {
            // Route/Road name, split at "/"
            return roadName.split("/")[0];
        } else {
            return roadName;
        }
    }

    /**
     * Builds a newline-separated sign label from the signpost: "Exit <number>", then the first
     * direction label's route name and direction, then that label's text, then the exit text. For
     * example, exit 42, label I-5 N and exit text "Seattle" give "Exit 42\nI-5 N\nSeattle". The
     * signpost is used only when it has exit directions. If it yields nothing, the next road name
     * is used, or else the next road number.
     */
    public static String getNextRoadName(Maneuver maneuver) {
        StringBuilder sb = new StringBuilder();

        if (maneuver.getSignpost() != null && maneuver.getSignpost().getExitDirections() != null) {
            Signpost sp = maneuver.getSignpost();

            StringBuilder debugSb = new StringBuilder();
            if (sp.getExitText() != null && sp.getExitText().length() > 0) {
                debugSb.append("Exit text: " + sp.getExitText());
            }
            if (sp.getExitNumber() != null && sp.getExitNumber().length() > 0) {
                debugSb.append(" Exit number: " + sp.getExitNumber());
            }
            if (sp.getExitDirections() != null) {
                for (Signpost.LocalizedLabel ll : sp.getExitDirections()) {
                    debugSb.append(" Label> ");
                    if (ll.getRouteName() != null && ll.getRouteName().length() > 0) {
                        debugSb.append(" n: " + ll.getRouteName());
                    }
                    if (ll.getRouteDirection() != null && ll.getRouteDirection().length() > 0) {
                        debugSb.append(" d: " + ll.getRouteDirection());
                    }
                    if (ll.getText() != null && ll.getText().length() > 0) {
                        debugSb.append(" t: " + ll.getText());
                    }
                }
            }
            if (sp.getExitIcon() != null) {
                debugSb.append(" hasIcon");
            }

            // The exit number, when present, is always the first line of the result.
            if (sp.getExitNumber() != null && sp.getExitNumber().length() > 0) {
                sb.append("Exit " + sp.getExitNumber());
            }

            // Only the first exit direction label is used
            for (Iterator<Signpost.LocalizedLabel> it = sp.getExitDirections().iterator();
                 it.hasNext(); ) {
                // The unconditional break below means only the iterator's first label contributes,
                // even if that label is empty.
                Signpost.LocalizedLabel ll = it.next();
                if (ll.getRouteName() != null && ll.getRouteName().length() > 0) {
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(ll.getRouteName());
                    if (ll.getRouteDirection() != null && ll.getRouteDirection().length() > 0) {
                        sb.append(" " + ll.getRouteDirection());
                    }
                }
                if (ll.getText() != null && ll.getText().length() > 0) {
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(ll.getText());
                }
                break;
            }

            if (sp.getExitText() != null && sp.getExitText().length() > 0) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(sp.getExitText());
            }
        }


        // This fallback also covers a signpost whose fields are all empty, not only a missing
        // signpost.
        if (sb.length() == 0) {
            if (maneuver.getNextRoadName() != null && maneuver.getNextRoadName().length() > 0) {
                sb.append(splitRoadNames(maneuver.getNextRoadName()));
            } else if (maneuver.getNextRoadNumber() != null && maneuver.getNextRoadNumber().length() > 0) {
                sb.append(splitRoadNames(maneuver.getNextRoadNumber()));
            }
        }

        return sb.toString();
    }


    /**
     * Prefers the road name, then the road number, each cut at "/". When both are empty it asks
     * getRoadNameForAction. That method returns "" for non-highway actions, so the result is never
     * null.
     */
    public static String getCurrentRoadName(Resources resources, Maneuver maneuver) {
        String currentRoadName = null;

        if (maneuver.getRoadName() != null && maneuver.getRoadName().length() > 0) {
            currentRoadName = splitRoadNames(maneuver.getRoadName());
        } else if (maneuver.getRoadNumber() != null && maneuver.getRoadNumber().length() > 0) {
            currentRoadName = splitRoadNames(maneuver.getRoadNumber());
        }

        // If still null, use the manuever action to figure out what we're doing
        if (currentRoadName == null) {
            currentRoadName = getRoadNameForAction(resources, maneuver);
        }

        return currentRoadName;
    }

    /**
     * Shows the next-road image only when the maneuver has one and it is SVG; otherwise the view
     * is hidden.
     */
    public static void showRoadIcon(Maneuver maneuver, ImageView nextStepImageView, float densityScale) {
        if (maneuver.getNextRoadImage() != null) {
            Image image = maneuver.getNextRoadImage();

            if (image != null && image.getType() != null && image.getType() == Image.Type.SVG) {
                // The image is rendered at twice its nominal size times the display density. For
                // example, a 40×20 image at density 2 becomes a 160×80 px bitmap.
                float scaleFactor = 2f;
                Bitmap bitmap = image.getBitmap((int) (scaleFactor * image.getWidth() * densityScale),
                        (int) (scaleFactor * image.getHeight() * densityScale));
                // If rasterizing returns null, the view keeps whatever visibility and bitmap it
                // already had.
                if (bitmap != null) {
                    nextStepImageView.setVisibility(View.VISIBLE);
                    nextStepImageView.setImageBitmap(bitmap);
                }
            } else {
                nextStepImageView.setVisibility(View.GONE);
            }
        } else {
            nextStepImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Gives a generic label for highway entry or continuation and for leaving a highway. A null
     * maneuver, or any other action, yields "".
     */
    public static String getRoadNameForAction(Resources resources, Maneuver nextManeuver) {
        String retval = "";
        if (nextManeuver != null) {
            switch (nextManeuver.getAction()) {
                case ENTER_HIGHWAY:
                case ENTER_HIGHWAY_FROM_LEFT:
                case ENTER_HIGHWAY_FROM_RIGHT:
                case CONTINUE_HIGHWAY:
                case CHANGE_HIGHWAY:
                    retval = resources.getString(R.string.highway_ramp);
                    break;
                case LEAVE_HIGHWAY:
                    retval = resources.getString(R.string.highway_exit);
                    break;
            }
        }
        return retval;
    }

    /**
     * Concatenates each waypoint's original position as "[lat,lng]" with no separator between
     * entries, for logging.
     */
    public static String dumpWaypoints(RoutePlan routePlan) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < routePlan.getWaypointCount(); i++) {
            RouteWaypoint waypoint = routePlan.getWaypoint(i);
            sb.append(NavigationUtil.dumpCoordinate(waypoint.getOriginalPosition()));
        }
        return sb.toString();
    }


    public static String dumpCoordinate(GeoCoordinate c) {
        return "[" + c.getLatitude() + "," + c.getLongitude() + "]";
    }

    /**
     * Copies the coordinate when present. Only the house number and street go into the address,
     * joined by a space. City, state code, postal code and country code are copied even when null.
     * A Location without an address leaves those Stop fields untouched.
     */
    public static Stop createStopFromLocation(Location location) {
        Stop stop = new Stop();

        if (location.getCoordinate() != null) {
            stop.setLocation(new Coordinate(location.getCoordinate().getLatitude(), location.getCoordinate().getLongitude()));
        }

        if (location.getAddress() != null) {
            StringBuilder stopAddress = new StringBuilder();
            if (location.getAddress().getHouseNumber() != null) {
                stopAddress.append(location.getAddress().getHouseNumber());
            }

            if (location.getAddress().getStreet() != null) {
                if (stopAddress.length() > 0) {
                    stopAddress.append(" ");
                }
                stopAddress.append(location.getAddress().getStreet());
            }

            stop.setAddress(stopAddress.toString());
            stop.setCity(location.getAddress().getCity());
            // This uses the state code, while createStopFromPlace stores the full state from
            // getState.
            stop.setState(location.getAddress().getStateCode());
            stop.setPostalCode(location.getAddress().getPostalCode());
            stop.setCountry(location.getAddress().getCountryCode());
        }

        return stop;
    }

    /**
     * Only the position and a name are set. No address fields are filled.
     */
    public static Stop createStopFromPlaceLink(PlaceLink link) {
        Stop stop = new Stop();

        stop.setLocation(new Coordinate(link.getPosition().getLatitude(), link.getPosition().getLongitude()));

        // Because createTitle prefers a non-empty name, this two-line title-plus-vicinity text
        // becomes the whole label.
        String name = link.getTitle() + "\n" + link.getVicinity();

        stop.setName(name);

        return stop;
    }

    /**
     * The place must have a location, coordinate and address, because each is dereferenced without
     * a check.
     */
    public static Stop createStopFromPlace(Place place) {
        Stop stop = new Stop();

        stop.setLocation(new Coordinate(place.getLocation().getCoordinate().getLatitude(), place.getLocation().getCoordinate().getLongitude()));

        Address address = place.getLocation().getAddress();

        // A missing house number or street is left out rather than written as "null".
        stop.setAddress(((address.getHouseNumber() != null ? address.getHouseNumber() : "") + " "
                + (address.getStreet() != null ? address.getStreet() : "")).trim());
        stop.setCity(address.getCity());
        // This stores the full state, unlike the state code used for a plain Location.
        stop.setState(address.getState());
        stop.setPostalCode(address.getPostalCode());
        stop.setCountry(address.getCountryCode());

        return stop;
    }

    /**
     * The POI id becomes the stop number and its description goes into the special notes. No
     * country is set.
     */
    public static Stop createStopFromPoi(Poi poi) {
        Stop stop = new Stop();

        stop.setStopNumber(poi.getId());
        stop.setName(poi.getName());
        stop.setAddress(poi.getAddress());
        stop.setCity(poi.getCity());
        stop.setState(poi.getState());
        stop.setPostalCode(poi.getZip());
        stop.setSpecialNotes(poi.getDescription());
        stop.setLocation(new Coordinate(poi.getLat(), poi.getLng()));

        return stop;
    }


    public static GeoCoordinate getGeoCoordinate(Stop stop) {
        return getGeoCoordinate(stop.getLocation());
    }

    /**
     * Returns null for a null Coordinate. Any exception while building the GeoCoordinate is also
     * logged and turned into null, so callers must check for null.
     */
    public static GeoCoordinate getGeoCoordinate(Coordinate location) {
        GeoCoordinate destCoord = null;

        try {
            if (location != null) {
                destCoord = new GeoCoordinate(location.getLatitude(), location.getLongitude());
            }
        } catch (Exception e) {
            Log.i(LOG_TAG, "Error parsing coordinate: " + e.getMessage());
        }

        return destCoord;
    }

    /**
     * This mirrors getGeoCoordinate and passes null through.
     */
    public static Coordinate getCoordinate(GeoCoordinate location) {
        if (location != null) {
            return new Coordinate(location.getLatitude(), location.getLongitude());
        } else {
            return null;
        }
    }


    /**
     * Joins elements with the delimiter, and only between elements. For example, [a, b, c] with
     * "-" gives "a-b-c", and an empty collection gives "". Elements are appended with
     * String.valueOf, so a null element appears as "null".
     */
    public static String join(Collection<?> s, String delimiter) {
        StringBuilder sb = new StringBuilder();
        Iterator<?> iter = s.iterator();
        if (!iter.hasNext()) {
            return sb.toString();
        }
        sb.append(iter.next());
        while (iter.hasNext()) {
            sb.append(delimiter).append(iter.next());
        }
        return sb.toString();
    }

    /**
     * Returns 0 for a null maneuver, and also when no drawable matches the icon's name.
     */
    public static int getManeuverIconResourceId(Context context, Maneuver mvr) {
        int drawableId = 0;

        if (mvr != null) {
            Maneuver.Icon icon = mvr.getIcon();

            Resources resources = context.getResources();

            // Map the maneuver icon to a drawable name and look up its id
            String packageName = context.getPackageName();
            // Lower-casing with Locale.ROOT keeps the name stable in locales with unusual case
            // rules, such as Turkish dotted and dotless i. For example, KEEP_LEFT becomes
            // ic_maneuver_icon_keep_left.
            String mapping = "ic_maneuver_icon_" + icon.name().toLowerCase(Locale.ROOT);
            // Resources.getIdentifier returns 0 when no resource has that name.
            drawableId = resources.getIdentifier(mapping, "drawable", packageName);
        }

        return drawableId;
    }

    /**
     * Splits the globe into square cells of 180 / 2^level degrees, counted from (-90, -180). This
     * gives 2^level rows and twice as many columns.
     */
    public static Tile getTile(int level, GeoCoordinate coord) {
        final Tile tile = new Tile();
        double tileSize = 180.0d / (1 << level);
        tile.level = level;
        // At level 9 the cell size is 0.3515625°. For example, (47.6, -122.3) gives y =
        // floor(137.6 / 0.3515625) = 391 and x = floor(57.7 / 0.3515625) = 164.
        tile.y = (int) Math.floor((coord.getLatitude() + 90.0d) / tileSize);
        tile.x = (int) Math.floor((coord.getLongitude() + 180.0d) / tileSize);
        return tile;
    }

    /**
     * Returns each level-9 tile the route geometry touches, in order of first appearance.
     */
    public static List<Tile> findTiles(Route route) {
        final List<Tile> allTiles = new ArrayList<>();
        final int LEVEL = 9;
        for (GeoCoordinate coord : route.getRouteGeometry()) {
            Tile current = getTile(LEVEL, coord);
            // Removing duplicates depends on Tile's equals, and the linear contains check makes
            // the cost grow with points times tiles.
            if (!allTiles.contains(current)) {
                allTiles.add(current);
            }
        }
        return allTiles;
    }


    /**
     * Joins the translated labels of every violated option with ", ". A null result, or a result
     * with no violated options, gives "".
     */
    public static String generateViolatedOptions(Context c, RouteResult rs, boolean renderText) {

        StringBuilder sb = new StringBuilder();

        if (rs != null && rs.getViolatedOptions() != null) {
            for (RouteResult.ViolatedOption vo : rs.getViolatedOptions()) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(translateViolation(c, vo, renderText));
            }
        }
        return sb.toString();
    }

    /**
     * Maps each violated option to a localized string. renderText changes the wording only for
     * BLOCKED_ROADS.
     */
    public static String translateViolation(Context c, RouteResult.ViolatedOption vo, boolean renderText) {
        String label = "";

        switch (vo) {
            case AVOID_DIRT_ROADS:
                label = c.getResources().getString(R.string.dirt_roads);
                break;
            case AVOID_FERRIES:
                label = c.getResources().getString(R.string.ferries);
                break;
            case AVOID_HIGHWAYS:
                label = c.getResources().getString(R.string.highways);
                break;
            case AVOID_TOLL_ROADS:
                label = c.getResources().getString(R.string.toll_roads);
                break;
            case AVOID_TUNNELS:
                label = c.getResources().getString(R.string.tunnels);
                break;
            case TIME_RESTRICTED_TURN:
                label = c.getResources().getString(R.string.restricted_turn);
                break;
            case PERMANENT_TRUCK_RESTRICTION:
                label = c.getResources().getString(R.string.truck_restriction);
                break;
            case BLOCKED_ROADS:
                if (renderText) {
                    label = c.getResources().getString(R.string.avoided_maneuvers);
                } else {
                    label = c.getResources().getString(R.string.blocked_roads);
                }
                break;
            case START_DIRECTION:
                label = c.getResources().getString(R.string.start_direction);
                break;
            case CARPOOL:
                label = c.getResources().getString(R.string.carpool);
                break;
            // Options with no string resource fall back to the raw enum name.
            default:
                label = vo.name();
                break;
        }

        return label;
    }

}
