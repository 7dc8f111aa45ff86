/*
 * An empty region whose whole look comes from CSS: a status listener swaps in the style class of
 * the current status's category. A null status clears all category classes. Unlike the other
 * status controls here, its property takes any Status rather than a type parameter.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.layout.Region;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;
import uk.co.pelmedor.desktop.shell.util.UIUtil;

/**
 * A status indicator. Also see StatusLabel.
 */
public class StatusIndicator extends Region {

    public StatusIndicator() {
        getStyleClass().add("status-indicator");
        // The listener covers later changes, and the direct call applies the initial state with no
        // status set.
        status.addListener((it) -> updateStatus());
        updateStatus();
    }

    private void updateStatus() {
        final Status status = getStatus();
        if (status != null) {
            UIUtil.updateStyleFromEnum(this, status.getStatusCategory());
        } else {
            UIUtil.clearStylesByEnum(this, StatusCategory.class);
        }
    }

    private final ObjectProperty<Status> status = new SimpleObjectProperty<>(this, "status");

    public Status getStatus() {
        return status.get();
    }

    public ObjectProperty<Status> statusProperty() {
        return status;
    }

    public void setStatus(Status status) {
        this.status.set(status);
    }
}
