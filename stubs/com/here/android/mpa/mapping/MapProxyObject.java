/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.ViewObject;

/**
 * An object of the map's own content (not added by the app) that a tap can select.
 */
public abstract class MapProxyObject extends ViewObject {

    public enum Type {
        TRAFFIC_EVENT
    }

    public abstract Type getType();

    @Override
    public ViewObject.Type getBaseType() {
        return ViewObject.Type.PROXY_OBJECT;
    }
}
