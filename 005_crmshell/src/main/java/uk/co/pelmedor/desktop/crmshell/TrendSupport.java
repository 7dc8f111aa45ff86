/*
 * Holds a Trend property that starts as STABLE and mirrors it onto nodes as the CSS pseudo-classes
 * up, down or stable. applyTrendPseudoClass sets a node's state from the current trend at once,
 * then adds a listener so that each later change updates that node.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.scene.Node;

public class TrendSupport  {

    private static final PseudoClass UP_PSEUDOCLASS_STATE = PseudoClass.getPseudoClass("up");
    private static final PseudoClass DOWN_PSEUDOCLASS_STATE = PseudoClass.getPseudoClass("down");
    private static final PseudoClass STABLE_PSEUDOCLASS_STATE = PseudoClass.getPseudoClass("stable");


    private final ObjectProperty<Trend> trend = new SimpleObjectProperty<>(Trend.STABLE);

    public final Trend getTrend() {
        return trend.get();
    }

    public final void setTrend(Trend newTrend) {
        trend.set(newTrend);
    }

    public final ObjectProperty<Trend> trendProperty() {
        return  trend;
    }



    public final void applyTrendPseudoClass(Node node) {
        // Applied at once because the listener added below reacts only to later changes, not to
        // the current value.
        setTrendStateChanged(node, this.trend.get());

        trend.addListener((observable, oldTrend, newTrend)  -> {
            setTrendStateChanged(node, newTrend);
        });
    }


    private void setTrendStateChanged(Node node, Trend newTrend) {
        // All three states are written each time, so exactly one pseudo-class is on and the
        // previous one is turned off.
        node.pseudoClassStateChanged(UP_PSEUDOCLASS_STATE, newTrend.isUp());
        node.pseudoClassStateChanged(DOWN_PSEUDOCLASS_STATE, newTrend.isDown());
        node.pseudoClassStateChanged(STABLE_PSEUDOCLASS_STATE, newTrend.isStable());
    }

}
