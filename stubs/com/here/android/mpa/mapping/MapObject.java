/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.ViewObject;

/**
 * An object the app puts on the map.
 */
public abstract class MapObject extends ViewObject {

    public enum Type {
        MARKER,
        CONTAINER,
        ROUTE
    }

    public abstract Type getType();

    @Override
    public ViewObject.Type getBaseType() {
        return ViewObject.Type.USER_OBJECT;
    }
}
