/*
 * Builds a label that holds a Trend value and shows it as a CSS pseudo-class through a
 * TrendSupport helper, alongside the trend-label style class. The final accessors delegate to the
 * helper, which owns the trend property.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.Label;

import uk.co.pelmedor.desktop.crmshell.Trend;
import uk.co.pelmedor.desktop.crmshell.TrendSupport;

public class TrendLabel extends Label {

    private static final String DEFAULT_STYLE_CLASS = "trend-label";

    private final TrendSupport trendSupport = new TrendSupport();

    public TrendLabel() {
        getStyleClass().add(DEFAULT_STYLE_CLASS);

        // Applied once in the constructor, so every TrendLabel is wired to the helper from
        // creation.
        trendSupport.applyTrendPseudoClass(this);
    }

    // --- trend
    public final Trend getTrend() {
        return trendSupport.getTrend();
    }

    public final ObjectProperty<Trend> trendProperty() {
        return trendSupport.trendProperty();
    }

    public final void setTrend(Trend trend) {
        trendSupport.setTrend(trend);
    }
}
