// Stands in for com.flexganttfx.view.util.Position: where an activity sits among its neighbours; the program names no position and this stand-in passes none.
package com.flexganttfx.view.util;

public enum Position {
}
