// Stands in for com.flexganttfx.model.Layer: a named layer of activities; the chart draws layers in list order.
package com.flexganttfx.model;

public class Layer {
    private final String name;

    public Layer(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
