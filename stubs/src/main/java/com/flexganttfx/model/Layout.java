// Stands in for com.flexganttfx.model.Layout: how a row line places its activities (GanttLayout bars, ChartLayout values).
package com.flexganttfx.model;

public abstract class Layout {
}
