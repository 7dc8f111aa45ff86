// Stands in for com.flexganttfx.model.activity.CompletableActivityBase: base of activities whose times the subclass supplies.
package com.flexganttfx.model.activity;

public abstract class CompletableActivityBase<T> extends ActivityBase<T> {
}
