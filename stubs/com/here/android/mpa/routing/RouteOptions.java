/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.routing;

import java.util.Date;
import java.util.EnumSet;

/**
 * Options of a route request: vehicle, truck dimensions (meters, tons; NaN when unset), road
 * types allowed and departure time.
 */
public class RouteOptions {

    public enum TransportMode {
        CAR,
        TRUCK
    }

    public enum Type {
        FASTEST
    }

    public enum SpeedProfile {
        DEFAULT,
        FAST
    }

    public enum TimeType {
        DEPARTURE
    }

    public enum TruckType {
        TRUCK,
        TRACTOR_TRUCK
    }

    public enum TunnelCategory {
        UNDEFINED,
        B,
        C,
        D,
        E
    }

    public enum HazardousGoodType {
        EXPLOSIVE,
        GAS,
        FLAMMABLE,
        ORGANIC,
        POISON,
        RADIOACTIVE,
        POISONOUS_INHALATION,
        HARMFUL_TO_WATER,
        COMBUSTIBLE,
        CORROSIVE,
        OTHER
    }

    private TransportMode mTransportMode = TransportMode.CAR;
    private Type mRouteType = Type.FASTEST;
    private SpeedProfile mSpeedProfile = SpeedProfile.DEFAULT;
    private Date mTime;
    private int mStartDirection = -1;
    private boolean mDirtRoadsAllowed = true;
    private boolean mTollRoadsAllowed = true;
    private boolean mTunnelsAllowed = true;
    private boolean mFerriesAllowed = true;
    private boolean mTruckDifficultTurnsAllowed = true;
    private float mTruckHeight = Float.NaN;
    private float mTruckLength = Float.NaN;
    private float mTruckWidth = Float.NaN;
    private float mTruckLimitedWeight = Float.NaN;
    private float mTruckWeightPerAxle = Float.NaN;
    private int mTruckTrailersCount = 0;
    private TruckType mTruckType = TruckType.TRUCK;
    private TunnelCategory mTruckTunnelCategory = TunnelCategory.UNDEFINED;
    private EnumSet<HazardousGoodType> mTruckShippedHazardousGoods = EnumSet.noneOf(HazardousGoodType.class);

    public RouteOptions() {
    }

    public RouteOptions setTransportMode(TransportMode mode) {
        mTransportMode = mode;
        return this;
    }

    public TransportMode getTransportMode() {
        return mTransportMode;
    }

    public RouteOptions setRouteType(Type type) {
        mRouteType = type;
        return this;
    }

    public RouteOptions setSpeedProfile(SpeedProfile profile) {
        mSpeedProfile = profile;
        return this;
    }

    public SpeedProfile getSpeedProfile() {
        return mSpeedProfile;
    }

    public RouteOptions setTime(Date time, TimeType type) {
        // The TimeType is dropped, and Route always reads the stored time as the departure time.
        mTime = time;
        return this;
    }

    Date getTime() {
        return mTime;
    }

    /**
     * Degrees clockwise from north.
     */
    public RouteOptions setStartDirection(int direction) {
        // The stub keeps the direction but never reads it, so routes here do not start out in this
        // direction as the SDK's may.
        mStartDirection = direction;
        return this;
    }

    public RouteOptions setDirtRoadsAllowed(boolean allowed) {
        mDirtRoadsAllowed = allowed;
        return this;
    }

    public boolean areDirtRoadsAllowed() {
        return mDirtRoadsAllowed;
    }

    public RouteOptions setTollRoadsAllowed(boolean allowed) {
        mTollRoadsAllowed = allowed;
        return this;
    }

    public boolean areTollRoadsAllowed() {
        return mTollRoadsAllowed;
    }

    public RouteOptions setTunnelsAllowed(boolean allowed) {
        mTunnelsAllowed = allowed;
        return this;
    }

    public boolean areTunnelsAllowed() {
        return mTunnelsAllowed;
    }

    public boolean areFerriesAllowed() {
        return mFerriesAllowed;
    }

    public boolean isTruckDifficultTurnsAllowed() {
        return mTruckDifficultTurnsAllowed;
    }

    public RouteOptions setTruckHeight(float meters) {
        mTruckHeight = meters;
        return this;
    }

    public float getTruckHeight() {
        return mTruckHeight;
    }

    public RouteOptions setTruckLength(float meters) {
        mTruckLength = meters;
        return this;
    }

    public float getTruckLength() {
        return mTruckLength;
    }

    public RouteOptions setTruckWidth(float meters) {
        mTruckWidth = meters;
        return this;
    }

    public float getTruckWidth() {
        return mTruckWidth;
    }

    public RouteOptions setTruckLimitedWeight(float tons) {
        mTruckLimitedWeight = tons;
        return this;
    }

    public float getTruckLimitedWeight() {
        return mTruckLimitedWeight;
    }

    public RouteOptions setTruckWeightPerAxle(float tons) {
        mTruckWeightPerAxle = tons;
        return this;
    }

    public float getTruckWeightPerAxle() {
        return mTruckWeightPerAxle;
    }

    public RouteOptions setTruckTrailersCount(int count) {
        mTruckTrailersCount = count;
        return this;
    }

    public int getTruckTrailersCount() {
        return mTruckTrailersCount;
    }

    public RouteOptions setTruckType(TruckType type) {
        mTruckType = type;
        return this;
    }

    public TruckType getTruckType() {
        return mTruckType;
    }

    public RouteOptions setTruckTunnelCategory(TunnelCategory category) {
        mTruckTunnelCategory = category;
        return this;
    }

    public TunnelCategory getTruckTunnelCategory() {
        return mTruckTunnelCategory;
    }

    public RouteOptions setTruckShippedHazardousGoods(EnumSet<HazardousGoodType> goods) {
        mTruckShippedHazardousGoods = EnumSet.copyOf(goods);
        return this;
    }

    public EnumSet<HazardousGoodType> getTruckShippedHazardousGoods() {
        return mTruckShippedHazardousGoods;
    }
}
