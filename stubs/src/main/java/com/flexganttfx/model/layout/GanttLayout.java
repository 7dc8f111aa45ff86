// Stands in for com.flexganttfx.model.layout.GanttLayout: activities drawn as bars over their time span.
package com.flexganttfx.model.layout;

import com.flexganttfx.model.Layout;

public class GanttLayout extends Layout {
}
