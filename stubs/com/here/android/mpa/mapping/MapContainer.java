/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.mapping;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of map objects added to and removed from the map together.
 */
public class MapContainer extends MapObject {

    private final List<MapObject> mObjects = new ArrayList<>();

    public MapContainer() {
    }

    public boolean addMapObject(MapObject object) {
        return object != null && mObjects.add(object);
    }

    public List<MapObject> getAllMapObjects() {
        return mObjects;
    }

    public boolean removeAllMapObjects() {
        mObjects.clear();
        return true;
    }

    @Override
    public Type getType() {
        return Type.CONTAINER;
    }
}
