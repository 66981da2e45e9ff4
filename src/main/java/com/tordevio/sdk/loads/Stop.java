/*
 * Holds one stop of a load as Gson reads it with LoadManager.createGson, so each field maps to its
 * snake_case JSON name, and it parcels by writing and reading back that same JSON. Device state
 * such as actionTriggered lives beside the server's fields, and LoadManager carries it from copy
 * to copy by matching internalStopNumber. Routing is read from the raw router object:
 * isHereStandardRouter checks its engine, and getHereStandardOptions returns its options only when
 * that check passes.
 */
package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordevio.sdk.util.Action;

import java.util.Date;
import java.util.List;

/**
 * One stop of a load: where it is, what happens there (its actions), and how it is routed to.
 * Stops are numbered by internalStopNumber, which also covers stops the driver added; stopNumber
 * is the dispatcher's number. Parcelled as its JSON.
 */
public class Stop implements Parcelable {

    /**
     * Compared with the router's engine string by isHereStandardRouter.
     */
    public static final String HERE_STANDARD_ROUTER = "here-standard-router";

    /**
     * LoadManager.transferStopState matches stops by this key; a stop without one is never
     * matched, so its actionTriggered is not carried over.
     */
    private Long internalStopNumber;
    private Long stopNumber;
    private String stopType;
    private String stopTypeLabel;
    private String name;
    private String address;
    private String city;
    private String state;
    private String postalCode;
    private String country;
    private String specialNotes;
    private Coordinate location;
    private Boolean current;
    /**
     * Primitive flags stay false when the JSON omits them, since Gson starts from the no-arg
     * constructor; unlike current, they cannot tell unset from false.
     */
    private boolean userStop;
    private boolean via;
    private boolean preventLocationChanges;
    private boolean preventNavigation;
    private boolean showCurrentLocation;
    private boolean trafficRerouting;
    /**
     * Stays 0 when the JSON omits it.
     */
    private int alternateRoutePollingSeconds;
    private Action[] actions;
    private Date actionTriggered;
    private List<Identifier> identifiers;
    private String creatorUuid;
    /** The router the stop is routed with: {"engine": ..., "options": {...}}. */
    private JsonObject router;

    public Stop() {
    }

    public Long getInternalStopNumber() {
        return internalStopNumber;
    }

    public void setInternalStopNumber(Long internalStopNumber) {
        this.internalStopNumber = internalStopNumber;
    }

    public Long getStopNumber() {
        return stopNumber;
    }

    public void setStopNumber(Long stopNumber) {
        this.stopNumber = stopNumber;
    }

    public String getStopType() {
        return stopType;
    }

    public String getStopTypeLabel() {
        return stopTypeLabel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSpecialNotes() {
        return specialNotes;
    }

    public void setSpecialNotes(String specialNotes) {
        this.specialNotes = specialNotes;
    }

    public Coordinate getLocation() {
        return location;
    }

    public void setLocation(Coordinate location) {
        this.location = location;
    }

    public boolean hasLatLng() {
        return location != null;
    }

    /**
     * Whether this is the stop the driver is working on; null when the load does not say.
     */
    public Boolean getCurrent() {
        return current;
    }

    public void setCurrent(Boolean current) {
        this.current = current;
    }

    /**
     * Whether the driver added this stop.
     */
    public boolean isUserStop() {
        return userStop;
    }

    /**
     * Whether the stop is only a point the route passes through.
     */
    public boolean isVia() {
        return via;
    }

    public boolean getPreventLocationChanges() {
        return preventLocationChanges;
    }

    public boolean getPreventNavigation() {
        return preventNavigation;
    }

    public boolean getShowCurrentLocation() {
        return showCurrentLocation;
    }

    /**
     * Whether navigation to the stop polls for faster routes, every getAlternateRoutePollingSeconds.
     */
    public boolean isTrafficRerouting() {
        return trafficRerouting;
    }

    public int getAlternateRoutePollingSeconds() {
        return alternateRoutePollingSeconds;
    }

    /**
     * Returns the array itself, or null when the JSON has none; changing an element changes the
     * stop.
     */
    public Action[] getActions() {
        return actions;
    }

    public Date getActionTriggered() {
        return actionTriggered;
    }

    /**
     * Set while an action of the stop is being sent; null once it is done.
     */
    public void setActionTriggered(Date actionTriggered) {
        this.actionTriggered = actionTriggered;
    }

    public List<Identifier> getIdentifiers() {
        return identifiers;
    }

    public String getCreatorUuid() {
        return creatorUuid;
    }

    public JsonObject getRouter() {
        return router;
    }

    public boolean isHereStandardRouter() {
        // A missing router or engine, or an engine that is an object or array, gives false;
        // getAsString reads a number engine as text, so only the exact string of
        // HERE_STANDARD_ROUTER matches.
        JsonElement engine = router == null ? null : router.get("engine");
        return engine != null && engine.isJsonPrimitive() && HERE_STANDARD_ROUTER.equals(engine.getAsString());
    }

    /**
     * The options of the HERE standard router (truck type, dimensions, mode...), or null.
     */
    public JsonObject getHereStandardOptions() {
        // The check runs first, so router is known to be non-null when options are read; options
        // that are JSON null or not an object give null, and an object is returned itself, so
        // edits to it change the stop.
        return isHereStandardRouter() && router.get("options") instanceof JsonObject
                ? router.getAsJsonObject("options") : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The whole stop goes into one string with the same naming as the loads JSON; flags are
        // ignored, and the static constant is not written.
        parcel.writeString(LoadManager.createGson().toJson(this));
    }

    public static final Parcelable.Creator<Stop> CREATOR = new Parcelable.Creator<Stop>() {
        public Stop createFromParcel(Parcel parcel) {
            // Read back with the same Gson, so the names match; the stop is a new object, not the
            // one written.
            return LoadManager.createGson().fromJson(parcel.readString(), Stop.class);
        }

        public Stop[] newArray(int size) {
            return new Stop[size];
        }
    };
}
