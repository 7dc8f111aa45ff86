// Stands in for com.flexganttfx.model.LinesManager: splits a row into lines and says which line each activity goes on.
package com.flexganttfx.model;

public interface LinesManager<A extends Activity> {
    int getLineIndex(A activity);

    double getLineLocation(int lineIndex, double rowHeight);

    double getLineHeight(int lineIndex, double rowHeight);

    Layout getLineLayout(int lineIndex);
}
