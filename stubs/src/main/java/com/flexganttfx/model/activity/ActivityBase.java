// Stands in for com.flexganttfx.model.activity.ActivityBase: base of the program's activities.
package com.flexganttfx.model.activity;

import com.flexganttfx.model.Activity;

public abstract class ActivityBase<T> implements Activity {
}
