// Stands in for com.flexganttfx.model.ActivityRef: an activity together with the row and layer it is shown in.
package com.flexganttfx.model;

public class ActivityRef<A extends Activity> {
    private final Row<?, ?, ?> row;
    private final Layer layer;
    private final A activity;

    public ActivityRef(Row<?, ?, ?> row, Layer layer, A activity) {
        this.row = row;
        this.layer = layer;
        this.activity = activity;
    }

    public A getActivity() {
        return activity;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ActivityRef<?> ref && ref.row == row && ref.layer == layer && ref.activity == activity;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(activity);
    }
}
