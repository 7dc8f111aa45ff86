// Stands in for com.flexganttfx.view.graphics.ActivityBounds: where a renderer drew an activity, for hit tests.
package com.flexganttfx.view.graphics;

import com.flexganttfx.model.Activity;
import com.flexganttfx.model.ActivityRef;

public class ActivityBounds {
    private final ActivityRef<?> activityRef;
    private final double x;
    private final double y;
    private final double width;
    private final double height;

    public ActivityBounds(ActivityRef<?> activityRef, double x, double y, double width, double height) {
        this.activityRef = activityRef;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Activity getActivity() {
        return activityRef.getActivity();
    }

    ActivityRef<?> getActivityRef() {
        return activityRef;
    }

    boolean contains(double px, double py) {
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }
}
