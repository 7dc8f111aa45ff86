/*
 * Control holding a signed value whose sign decides its trend. TrendSupport exposes the trend and
 * reflects it as a pseudo-class, and BarTrendIndicatorSkin draws the control.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

import uk.co.pelmedor.desktop.crmshell.Trend;
import uk.co.pelmedor.desktop.crmshell.TrendSupport;
import uk.co.pelmedor.desktop.crmshell.skins.BarTrendIndicatorSkin;

public class BarTrendIndicator extends Control {

	private final static String DEFAULT_STYLE_CLASS = "bar-trend-indicator";

	private final TrendSupport trendSupport = new TrendSupport();

	public BarTrendIndicator() {
		// Defaults to 0, which starts the trend at STABLE.
		this(0);
	}

	public BarTrendIndicator(double value) {
		getStyleClass().add(DEFAULT_STYLE_CLASS);

		trendSupport.applyTrendPseudoClass(this);

		// The trend is bound to the value, so it updates on every change: 3.5 gives UP, -2 gives
		// DOWN and 0 gives STABLE.
		trendSupport.trendProperty().bind(Bindings.createObjectBinding(() -> {
			double v = getValue();
			// Double.compare treats both -0.0 and NaN as unequal to 0, so they fall through and
			// yield DOWN.
			if(Double.compare(v, 0) == 0) {
				return Trend.STABLE;
			}
			return v > 0 ? Trend.UP : Trend.DOWN;
		}, valueProperty()));

		setValue(value);
	}

	@Override
	protected Skin<?> createDefaultSkin() {
		return new BarTrendIndicatorSkin(this);
	}

	private final DoubleProperty value = new SimpleDoubleProperty(this, "value", 0);

	public final double getValue() {
		return value.get();
	}

	public final DoubleProperty valueProperty() {
		return value;
	}

	public final void setValue(double value) {
		this.value.set(value);
	}

	public Trend getTrend() {
		return trendSupport.getTrend();
	}
}
