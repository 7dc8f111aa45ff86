/*
 * Renders one rate plan as a card in the product list, showing its id, name, creation details,
 * status and property type. The constructor builds a two-column grid once and then listens for
 * item changes, so the same view refreshes its labels whenever it is given another rate plan. The
 * two nested subclasses differ only in the icon they set after that setup.
 */
package uk.co.pelmedor.desktop.ui.module.product.browse;

import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.ui.module.product.util.ProductStatusUtil;
import uk.co.pelmedor.desktop.ui.module.product.util.PropertyTypeUtil;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class RatePlanItemView extends AdvancedItemView<RatePlanLite, Status> {

    private static final PropertyTypeUtil propertyTypeUtil = new PropertyTypeUtil();

    private static final ProductStatusUtil productStatusUtil = new ProductStatusUtil();

    protected RatePlanItemView(ProductListView<RatePlanLite> productListView) {
        getStyleClass().add("rate-plan-summary-view");
        setInnerAlignment(Pos.TOP_LEFT);

        Label propertyTitleLabel = createFieldTitleLabel("Property Type");
        Label propertyValueLabel = createFieldValueLabel();
        // Wrapping matters because the second column is pinned to 180 pixels, so long property
        // type names break onto extra lines instead of being cut off.
        propertyValueLabel.setWrapText(true);
        VBox propertyBox = createColumnBox(propertyTitleLabel, propertyValueLabel);

        VBox createdOnBox = createCreatedOnBox();
        VBox createdByBox = createCreatedByBox();

        getGridPane().setHgap(25);
        getGridPane().setVgap(20);
        getGridPane().add(createdOnBox, 0, 0);
        getGridPane().add(createdByBox, 0, 1);
        getGridPane().add(propertyBox, 1, 0);

        ColumnConstraints col1 = new ColumnConstraints();
        ColumnConstraints col2 = new ColumnConstraints();
        col1.setHalignment(HPos.LEFT);
        col2.setHalignment(HPos.LEFT);
        // Setting the minimum, preferred and maximum widths all to 180 fixes the property column's
        // width, while the first column keeps its default sizing.
        col2.setMinWidth(180);
        col2.setPrefWidth(180);
        col2.setMaxWidth(180);
        getGridPane().getColumnConstraints().setAll(col1, col2);

        // The listener reads getItem() on every change and overwrites every field, so no value
        // from a previously shown plan survives.
        itemProperty().addListener(it -> {
            RatePlanLite ratePlan = getItem();
            setSuperTitle(ratePlan.getId());
            setTitle(ratePlan.getName());
            setCreatedOn(ratePlan.getCreatedDate());
            setCreatedBy(ratePlan.getCreatedByUserLogin());
            setStatus(ratePlan.getStatus());
            propertyValueLabel.setText(propertyTypeUtil.getDisplayName(ratePlan.getPropertyType()));
        });

        // Opening a card edits the list's whole current selection, not only the card that was
        // opened.
        setOnOpenItem(item -> productListView.editProducts(productListView.getSelectedProducts()));
    }

    public static class StandardRatePlanItemView extends RatePlanItemView {

        public StandardRatePlanItemView(ProductListView<RatePlanLite> productListView) {
            super(productListView);
            setIcon(CrmIcon.RATE_PLAN);
        }
    }

    public static class RegionsRatePlanItemView extends RatePlanItemView {

        public RegionsRatePlanItemView(ProductListView<RatePlanLite> productListView) {
            super(productListView);
            setIcon(CrmIcon.REGIONAL_RATE_PLAN);
        }
    }

}
