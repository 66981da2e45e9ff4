/*
 * Horizontal strip rebuilt on each update call: all child views are removed, then one plain box is
 * added per lane entry, light grey in NIGHT mode and dark grey otherwise.
 */
package com.tordevio.app.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.guidance.LaneInformation;

import java.util.List;

/**
 * The lanes of the road ahead, one box per lane, drawn in the map mode's colour.
 */
public class LaneInfoView extends LinearLayout {

    public LaneInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void update(List<LaneInformation> lanes, RoadElement roadElement, NavigationOptions.MapMode mode) {
        removeAllViews();
        // Sizes are in dp scaled by screen density; at density 2 each box is 32 by 64 px with 4 px
        // margins on each side.
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < lanes.size(); i++) {
            View lane = new View(getContext());
            lane.setBackgroundColor(mode == NavigationOptions.MapMode.NIGHT ? 0xffe0e0e0 : 0xff424242);
            LayoutParams params = new LayoutParams((int) (16 * density), (int) (32 * density));
            params.setMargins((int) (2 * density), 0, (int) (2 * density), 0);
            addView(lane, params);
        }
    }
}
