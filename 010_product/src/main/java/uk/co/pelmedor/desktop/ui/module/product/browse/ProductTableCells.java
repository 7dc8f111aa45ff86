/*
 * Supplies ready-made cell factories for product table columns, each turning a column value into
 * display text and, for some types, an icon or a status marker. Every callback ignores its column
 * argument and returns a fresh TableCell, so each column gets its own cells, while all cells share
 * the static display-name helpers declared beside them. Each cell calls super.updateItem first,
 * then either clears itself for an empty or null row or renders the value.
 */
package uk.co.pelmedor.desktop.ui.module.product.browse;

import jakarta.inject.Singleton;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.shape.Circle;
import javafx.util.Callback;

import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;
import uk.co.pelmedor.crm.market.model.GasDistributionRegion;
import uk.co.pelmedor.crm.product.management.model.CustomerType;
import uk.co.pelmedor.crm.product.management.model.PaymentMethod;
import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.crm.product.management.model.PropertyType;
import uk.co.pelmedor.crm.product.management.model.RatePlanSummary;
import uk.co.pelmedor.crm.product.management.model.RatePlanType;
import uk.co.pelmedor.crm.product.management.model.SupplyType;
import uk.co.pelmedor.crm.product.management.model.TariffType;
import uk.co.pelmedor.desktop.crmshell.util.CustomerTypeUtil;
import uk.co.pelmedor.desktop.crmshell.util.ProductIconUtil;
import uk.co.pelmedor.desktop.shell.util.UIUtil;
import uk.co.pelmedor.desktop.ui.module.product.util.PaymentMethodUtil;
import uk.co.pelmedor.desktop.ui.module.product.util.ProductStatusUtil;
import uk.co.pelmedor.desktop.ui.module.product.util.PropertyTypeUtil;
import uk.co.pelmedor.desktop.ui.module.product.util.RatePlanTypeUtil;
import uk.co.pelmedor.desktop.ui.module.product.util.SupplyTypeUtil;
import uk.co.pelmedor.desktop.ui.module.product.util.TariffTypeUtil;

@Singleton
public class ProductTableCells {

    /**
     * One icon helper shared by the tariff-type and rate-plan-type cells; as a static field it is
     * created once, when the class loads.
     */
    private static final ProductIconUtil PRODUCT_ICON_UTIL = new ProductIconUtil();

    /**
     * The cell has three outcomes: a summary whose count is 0 shows the placeholder sentence, a
     * count of 3 shows whatever getSummaryLine returns, and an empty row or null summary shows
     * nothing.
     */
    public static final Callback<TableColumn, TableCell<Object, RatePlanSummary>> RATE_PLAN_SUMMARY =
        column -> new TableCell<>() {
            @Override
            protected void updateItem(RatePlanSummary item, boolean empty) {
                // TableCell needs the superclass call before any changes so that its own empty and
                // item state stay consistent.
                super.updateItem(item, empty);
                if (empty || item == null) {
                    // Cells are reused as the table scrolls, so clearing the text here stops a
                    // value from an earlier row from lingering in a row that is now empty.
                    setText("");
                } else {
                    if (item.getCount() == 0) {
                        setText("No rate plans assigned, yet.");
                    } else {
                        setText(item.getSummaryLine());
                    }
                }
            }
        };

    /**
     * Display-name helper shared by every PROPERTY_TYPE cell; the other helper fields below follow
     * the same pattern for their own column types.
     */
    private static final PropertyTypeUtil propertyTypeUtil = new PropertyTypeUtil();

    public static final Callback<TableColumn, TableCell<Object, PropertyType>> PROPERTY_TYPE = column -> new TableCell<>() {
        @Override
        protected void updateItem(PropertyType item, boolean empty) {
            super.updateItem(item, empty);
            if (empty || item == null) {
                setText("");
            } else {
                setText(propertyTypeUtil.getDisplayName(item));
            }
        }
    };

    private static final TariffTypeUtil tariffTypeUtil = new TariffTypeUtil();

    public static final Callback<TableColumn, TableCell<Object, TariffType>> TARIFF_TYPE = column -> new TableCell<>() {
        @Override
        protected void updateItem(TariffType item, boolean empty) {
            super.updateItem(item, empty);
            if (empty || item == null) {
                setText("");
                // This cell also sets an icon, so an empty row must clear the graphic as well as
                // the text, or a reused cell would keep the last icon.
                setGraphic(null);
            } else {
                setText(tariffTypeUtil.getDisplayName(item));
                setGraphic(PRODUCT_ICON_UTIL.getIcon(item));
            }
        }
    };

    private static final CustomerTypeUtil customerTypeUtil = new CustomerTypeUtil();

    public static final Callback<TableColumn, TableCell<Object, CustomerType>> CUSTOMER_TYPE = column -> new TableCell<>() {
        @Override
        protected void updateItem(CustomerType item, boolean empty) {
            super.updateItem(item, empty);
            if (empty || item == null) {
                setText("");
            } else {
                setText(customerTypeUtil.getDisplayName(item));
            }
        }
    };

    private static final SupplyTypeUtil supplyTypeUtil = new SupplyTypeUtil();

    public static final Callback<TableColumn, TableCell<Object, SupplyType>> SUPPLY_TYPE = column -> new TableCell<>() {
        @Override
        protected void updateItem(SupplyType item, boolean empty) {
            super.updateItem(item, empty);
            if (empty || item == null) {
                setText("");
            } else {
                setText(supplyTypeUtil.getDisplayName(item));
            }
        }
    };

    private static final RatePlanTypeUtil ratePlanTypeUtil = new RatePlanTypeUtil();

    public static final Callback<TableColumn, TableCell<Object, RatePlanType>> RATE_PLAN_TYPE = column -> new TableCell<>() {
        @Override
        protected void updateItem(RatePlanType item, boolean empty) {
            super.updateItem(item, empty);
            if (empty || item == null) {
                setText("");
                // As in the tariff cell, the icon set in the other branch has to be removed for
                // empty rows.
                setGraphic(null);
            } else {
                setText(ratePlanTypeUtil.getDisplayName(item));
                setGraphic(PRODUCT_ICON_UTIL.getIcon(item));
            }
        }
    };

    private static final PaymentMethodUtil paymentMethodUtil = new PaymentMethodUtil();

    public static final Callback<TableColumn, TableCell<Object, PaymentMethod>> PAYMENT_METHOD = column ->
        new TableCell<>() {
            @Override
            protected void updateItem(PaymentMethod item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText("");
                } else {
                    setText(paymentMethodUtil.getDisplayName(item));
                }
            }
        };

    public static final Callback<TableColumn, TableCell<Object, ElectricityDistributionRegion>> ELECTRICITY_DISTRIBUTION_REGION = column ->
        new TableCell<>() {
            @Override
            protected void updateItem(ElectricityDistributionRegion item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText("");
                } else {
                    // Regions are shown by area name alone, with no helper lookup; the gas column
                    // below does the same.
                    setText(item.getAreaName());
                }
            }
        };

    public static final Callback<TableColumn, TableCell<Object, GasDistributionRegion>> GAS_DISTRIBUTION_REGION = column ->
        new TableCell<>() {
            @Override
            protected void updateItem(GasDistributionRegion item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText("");
                } else {
                    setText(item.getAreaName());
                }
            }
        };

    private static final ProductStatusUtil productStatusUtil = new ProductStatusUtil();

    public static final Callback<TableColumn, TableCell<Object, ProductStatus>> PRODUCT_STATUS =
        column -> new TableCell<>() {

            // One circle per cell, built once in the initializer and kept as the graphic for the
            // cell's whole life; updateItem only toggles its visibility and never replaces it.
            private final Circle circle;

            {
                // This style class and the circle's own class let stylesheets select the status
                // cell and its marker separately.
                getStyleClass().add("product-status-cell");

                // Radius 5, so the marker is 10 pixels across.
                this.circle = new Circle(5);
                this.circle.getStyleClass().add("circle");
                setGraphic(this.circle);
            }

            @Override
            protected void updateItem(ProductStatus item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    // Hiding the circle instead of removing it keeps the graphic in place, so a
                    // reused cell only needs setVisible(true) when it gets a status again.
                    this.circle.setVisible(false);
                    setText(null);
                } else {
                    // Styling derived from the status is handed to UIUtil with this cell as the
                    // target, before the marker and text are shown.
                    UIUtil.updateStyleFromEnum(this, item);
                    this.circle.setVisible(true);
                    setText(productStatusUtil.getDisplayName(item));
                }
            }
        };
}
