/*
 * Abstract item field for service contracts that adds up to three small labels to the top-right
 * corner of the inherited ItemField: the contract status, an INCOMPLETE marker and the supply
 * direction. The constructor ties each label's visibility to a property and installs listeners
 * that refresh label text. It then calls build again, which adds the labels as unmanaged children.
 * layoutChildren places them by hand, from right to left. Subclasses supply the icons and the
 * empty-state text.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.contract.management.model.ContractStatus;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.product.management.model.SupplyDirection;
import uk.co.pelmedor.desktop.crmshell.ItemField;
import uk.co.pelmedor.desktop.crmshell.StatusLabel;
import uk.co.pelmedor.desktop.crmshell.util.ContractStatusUtil;
import uk.co.pelmedor.icons.crm.CrmIcon;

abstract class ServiceContractItemField<T extends ServiceContract> extends ItemField<T> {
    /**
     * Static, so one helper is shared by every instance. It supplies the status display names that
     * the string provider upper-cases.
     */
    private static final ContractStatusUtil contractStatusUtil = new ContractStatusUtil();
    private final StatusLabel<ContractStatus> contractStatusLabel = new StatusLabel<>(false);
    private final Label supplyDirectionLabel = new Label("Test");
    private final Label incompleteLabel;
    private final ObjectProperty<SupplyDirection> supplyDirection = new SimpleObjectProperty<>(this, "supplyDirection");

    public ServiceContractItemField() {
        supplyDirectionLabel.getStyleClass().add("supply-direction-label");
        supplyDirectionLabel.visibleProperty().bind(supplyDirectionProperty().isNotNull());
        supplyDirectionLabel.setManaged(false);

        // A null direction falls into the else branch and sets the EXPORT text, but the label is
        // then hidden by the isNotNull binding above.
        supplyDirection.addListener((InvalidationListener)(observable) -> {
            SupplyDirection supplyDirection = getSupplyDirection();
            if (SupplyDirection.IMPORT.equals(supplyDirection)) {
                supplyDirectionLabel.setText("IMPORT");
                supplyDirectionLabel.setGraphic(new FontIcon(CrmIcon.IMPORT));
            } else {
                supplyDirectionLabel.setText("EXPORT");
                supplyDirectionLabel.setGraphic(new FontIcon(CrmIcon.EXPORT));
            }
        });

        contractStatusLabel.getStyleClass().add("small-contract-status-label");
        contractStatusLabel.setManaged(false);
        contractStatusLabel.visibleProperty().bind(itemProperty().isNotNull());
        // Status text is the helper's display name, upper-cased.
        contractStatusLabel.setStringProvider(status -> contractStatusUtil.getDisplayName(status).toUpperCase());

        incompleteLabel = new Label("INCOMPLETE");
        incompleteLabel.getStyleClass().add("small-incomplete-label");
        incompleteLabel.visibleProperty().bind(incompleteProperty());
        incompleteLabel.setManaged(false);

        // A null item leaves the previous status on the label. The visibility binding hides it in
        // that case.
        itemProperty().addListener((InvalidationListener)(observable) -> {
            T item = getItem();
            if (item != null) {
                contractStatusLabel.setStatus(item.getContractStatus());
            }
        });

        // This second call finds the fields initialised, so it is the call that actually adds the
        // three labels.
        build();
    }

    /* --- supply direction --- */

    public SupplyDirection getSupplyDirection() {
        return supplyDirection.get();
    }

    public ObjectProperty<SupplyDirection> supplyDirectionProperty() {
        return supplyDirection;
    }

    public void setSupplyDirection(SupplyDirection supplyDirection) {
        this.supplyDirection.set(supplyDirection);
    }

    @Override
    protected void build() {
        super.build();

        // build() runs from the super constructor before the fields are initialised
        if (contractStatusLabel != null) {
            getChildren().addAll(contractStatusLabel, supplyDirectionLabel, incompleteLabel);
        }
    }

    /**
     * Labels are packed leftwards from a 5-pixel right margin at y = 5, with a 5-pixel gap after
     * each visible one. For example, width 300 with a right inset of 10 gives x = 285. A 60-pixel
     * supply label then sits at 225 and x becomes 220. If INCOMPLETE is hidden, an 80-pixel status
     * label sits at 140.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();

        Insets insets = getInsets();
        double x = getWidth() - insets.getRight() - 5;
        double y = 5;

        double w = supplyDirectionLabel.prefWidth(-1);
        double h = supplyDirectionLabel.prefHeight(-1);

        if (supplyDirectionLabel.isVisible()) {
            x -= w;
            supplyDirectionLabel.resizeRelocate(x, y, w, h);
            x -= 5;
        }

        w = incompleteLabel.prefWidth(-1);
        h = incompleteLabel.prefHeight(-1);

        if (incompleteLabel.isVisible()) {
            x -= w;
            incompleteLabel.resizeRelocate(x, y, w, h);
            x -= 5;
        }

        w = contractStatusLabel.prefWidth(-1);
        h = contractStatusLabel.prefHeight(-1);

        // The status label is placed even when hidden, and it always takes the left-most slot.
        x -= w;
        contractStatusLabel.resizeRelocate(x, y, w, h);
    }

    protected abstract Node getFilledIcon();

    protected abstract Node getEmptyIcon();

    protected abstract String getEmptyLabelText();
}
