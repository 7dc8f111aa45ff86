// Stands in for com.flexganttfx.model.Activity: something drawn in a Gantt row between two instants.
package com.flexganttfx.model;

import java.time.Instant;

public interface Activity {
    Instant getStartTime();

    Instant getEndTime();
}
