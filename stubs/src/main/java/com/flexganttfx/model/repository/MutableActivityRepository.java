// Stands in for com.flexganttfx.model.repository.MutableActivityRepository: a row's activities, kept per layer.
package com.flexganttfx.model.repository;

import com.flexganttfx.model.Activity;
import com.flexganttfx.model.Layer;

import java.util.List;
import java.util.stream.Stream;

import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;

public class MutableActivityRepository<A extends Activity> {
    private final ObservableMap<Layer, List<A>> activities = FXCollections.observableHashMap();

    public void addActivity(Layer layer, A activity) {
        activities.merge(layer, List.of(activity), (old, added) -> Stream.concat(old.stream(), added.stream()).toList());
    }

    public void clearActivities() {
        activities.clear();
    }

    /**
     * Replaced (not changed in place) on every addition, so listeners see each change.
     */
    public ObservableMap<Layer, List<A>> getActivities() {
        return activities;
    }
}
