/*
 * Renders one product as a card in a browse list, built on AdvancedItemView. The constructor
 * builds the column boxes once and registers an item listener that fills the shared header fields
 * and date labels whenever a new product is set. updateView places the boxes in the grid, and it
 * runs again only when the width crosses the threshold. Subclasses add a tariff "Rate Plan" column
 * through the createProductBox hook, or set an icon per item type.
 */
package uk.co.pelmedor.desktop.ui.module.product.browse;

import java.time.format.DateTimeFormatter;

import javafx.beans.InvalidationListener;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.product.management.model.CustomerType;
import uk.co.pelmedor.crm.product.management.model.Device;
import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.crm.product.management.model.RatePlanSummary;
import uk.co.pelmedor.crm.product.management.model.Subscription;
import uk.co.pelmedor.crm.product.management.model.TariffLite;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.util.CustomerTypeUtil;
import uk.co.pelmedor.desktop.crmshell.util.ProductIconUtil;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.icons.crm.CrmIcon;

//@formatter:off
public abstract class ProductItemView<T extends Product> extends AdvancedItemView<T, ProductStatus> {

	/**
	 * Width in pixels that switches the layout; the product box is shown in a third column only
	 * when the width is strictly greater than this.
	 */
	private static final int RESPONSIVE_THRESHOLD_WIDTH = 850;

	/**
	 * Shared by all cards; used for the sales start, sales end and expiry dates.
	 */
	private static final DateTimeFormatter formatter = DateTimeFormatters.Date.SHORT_FORMATTER;

	private static final ProductIconUtil productIconUtil = new ProductIconUtil();

	private final VBox productBox;
	private final VBox salesDatesBox;
	private final VBox expirationDateBox;
	private final VBox createdOnBox;
	private final VBox createdByBox;

	protected ProductItemView(ProductListView<T> productListView) {

		setInnerAlignment(Pos.CENTER_LEFT);

		getStyleClass().add("product-item-view");

		// createProductBox runs inside this constructor, before any subclass field initialisers,
		// so an override may use its own fields only inside listeners that fire later.
		this.productBox = createProductBox();

		Label salesDatesTitleLabel = createFieldTitleLabel("Sales Start / End");
		Label salesDatesValueLabel = createFieldValueLabel();
		Label expiresTitleLabel = createFieldTitleLabel("Expires");
		Label expiresValueLabel = createFieldValueLabel();
		expiresValueLabel.getStyleClass().add("bottom-field-value");

		this.salesDatesBox = createColumnBox(salesDatesTitleLabel, salesDatesValueLabel);
		this.expirationDateBox = createColumnBox(expiresTitleLabel, expiresValueLabel);
		this.createdOnBox = createCreatedOnBox();
		this.createdByBox = createCreatedByBox();

		getGridPane().setVgap(20);

		// The cast picks the InvalidationListener overload, so this fires when the item property
		// is invalidated rather than receiving old and new values.
		itemProperty().addListener((InvalidationListener) it -> {
			var product = getItem();
			setSuperTitle("#" + product.getProductId());
			setTitle(product.getName());
			setStatus(product.getProductStatus());
			setCreatedOn(product.getCreatedDate());
			// A blank or missing login is shown as "---" instead of an empty label.
			setCreatedBy(StringUtils.isNotBlank(product.getCreatedByUserLogin()) ? product.getCreatedByUserLogin() : "---");
			setModifiedOn(product.getLastModifiedDate());
			setModifiedBy(StringUtils.isNotBlank(product.getLastModifiedByUserLogin()) ? product.getLastModifiedByUserLogin() : "---");
			// Produces text such as "<start> to <end>" with both dates in the short date format.
			salesDatesValueLabel.setText(formatter.format(product.getSalesStartDate()) + " to " + formatter.format(product.getSalesEndDate()));
			expiresValueLabel.setText(formatter.format(product.getExpiryDate()));
		});

		// Opening any card edits the list's whole current selection, not only the item passed to
		// the handler.
		setOnOpenItem(item -> {
			productListView.editProducts(productListView.getSelectedProducts());
		});

		// rebuild the layout only when the width crosses the threshold
		widthProperty().addListener((obs, oldWidth, newWidth) -> {
			// Only crossings rebuild the grid: 900 to 800 rebuilds, while 800 to 820 or 900 to 950
			// leaves the current layout in place.
			if (oldWidth.doubleValue() >= RESPONSIVE_THRESHOLD_WIDTH && newWidth.doubleValue() < RESPONSIVE_THRESHOLD_WIDTH) {
				updateView();
			} else if (oldWidth.doubleValue() < RESPONSIVE_THRESHOLD_WIDTH && newWidth.doubleValue() >= RESPONSIVE_THRESHOLD_WIDTH) {
				updateView();
			}
		});

		// A newly built region normally still has width 0, so the first layout is the two-column
		// one.
		updateView();
	}

	private void updateView() {

		GridPane gridPane = getGridPane();
		// In JavaFX, NEGATIVE_INFINITY is USE_PREF_SIZE, so the grid's minimum width follows its
		// preferred width.
		gridPane.setMinWidth(Double.NEGATIVE_INFINITY);
		// The boxes are reused across rebuilds, so they must be removed before being added again;
		// a node can sit only once in a parent.
		gridPane.getChildren().clear();

		gridPane.add(createdOnBox, 0, 0);
		gridPane.add(createdByBox, 0, 1);

		// productBox is null unless a subclass overrides createProductBox, so devices and
		// subscriptions always get the two-column layout.
		if (productBox != null && getWidth() > RESPONSIVE_THRESHOLD_WIDTH) {
			gridPane.add(salesDatesBox, 1, 0);
			gridPane.add(expirationDateBox, 1, 1);
			gridPane.add(productBox, 2, 0);

			var col1 = new ColumnConstraints();
			var col2 = new ColumnConstraints();
			var col3 = new ColumnConstraints();
			col1.setHalignment(HPos.LEFT);
			col2.setHalignment(HPos.LEFT);
			col3.setHalignment(HPos.LEFT);
			col1.setPrefWidth(120);
			col1.setMinWidth(120);
			col1.setMaxWidth(120);
			col2.setPrefWidth(180);
			col2.setMinWidth(180);
			col2.setMaxWidth(180);
			col3.setPrefWidth(250);
			col3.setMinWidth(250);
			col3.setMaxWidth(250);
			// Fixed widths of 120, 180 and 250 give 550 pixels of columns plus gaps, which fits
			// under the 850 threshold.
			gridPane.getColumnConstraints().setAll(col1, col2, col3);
		} else {
			gridPane.add(salesDatesBox, 1, 0);
			gridPane.add(expirationDateBox, 1, 1);

			var col1 = new ColumnConstraints();
			var col2 = new ColumnConstraints();
			col1.setHalignment(HPos.RIGHT);
			col2.setHalignment(HPos.CENTER);
			col1.setPrefWidth(120);
			col1.setMinWidth(120);
			col1.setMaxWidth(120);
			col2.setPrefWidth(180);
			col2.setMinWidth(180);
			col2.setMaxWidth(180);
			// These calls replace the alignments set above, so both columns end up left aligned.
			col1.setHalignment(HPos.LEFT);
			col2.setHalignment(HPos.LEFT);

			gridPane.getColumnConstraints().setAll(col1, col2);
		}
	}

	/**
	 * Hook for an extra third-column box; returning null means no third column.
	 */
	protected VBox createProductBox() {
		return null;
	}

	public static abstract class TariffItemView extends ProductItemView<TariffLite> {

		private final CustomerTypeUtil customerTypeUtil = new CustomerTypeUtil();

		public TariffItemView(ProductListView<TariffLite> productListView) {

			super(productListView);
		}

		@Override
		protected VBox createProductBox() {
			Label ratePlanTitleLabel = createFieldTitleLabel("Rate Plan");
			Label ratePlanValueLabel = createFieldValueLabel();
			ratePlanTitleLabel.setWrapText(true);
			ratePlanValueLabel.setContentDisplay(ContentDisplay.RIGHT);

			Label countLabel = new Label();
			// Keeps the badge at least as wide as its text so "+n" is never clipped.
			countLabel.setMinWidth(USE_PREF_SIZE);
			countLabel.getStyleClass().addAll("field-value", "count-label");
			countLabel.setVisible(false);

			HBox valueBox = new HBox(10, ratePlanValueLabel, countLabel);
			valueBox.setAlignment(Pos.TOP_LEFT);

			VBox box = createColumnBox(ratePlanTitleLabel, valueBox);

			itemProperty().addListener((InvalidationListener) it -> {
				var tariff = getItem();

				// Hidden and unmanaged first, so a badge from the previous item does not stay when
				// the new summary is null or has a count of 0.
				countLabel.setVisible(false);
				countLabel.setManaged(false);

				var summary = tariff.getRatePlanSummary();
				// With a null summary, the rate plan label keeps whatever text it had before.
				if (summary != null) {
					if (summary.getCount() == 0) {
						ratePlanValueLabel.setText("---");
					} else {
						var summaryLine = summary.getSummaryLine();
						ratePlanValueLabel.setText(summaryLine);

						var ratePlanCount = summary.getCount();
						var showRatePlanCountBadge = ratePlanCount > 1;
						if (showRatePlanCountBadge) {
							// For example, a count of 3 shows the first plan's summary line plus
							// "+2", and the tooltip states a total of 3.
							countLabel.setText("+" + (ratePlanCount - 1));
							countLabel.setTooltip(new Tooltip("Tariff has a total of " + ratePlanCount + " rate plans attached to it."));
						}
						countLabel.setVisible(showRatePlanCountBadge);
						countLabel.setManaged(showRatePlanCountBadge);
					}
				}

				var customerType = tariff.getCustomerType();
				// The subtitle shows the customer type's display name, resolved by
				// CustomerTypeUtil.
				setSubtitle(customerTypeUtil.getDisplayName(customerType));
			});

			return box;
		}
	}

	public static class ElectricityTariffItemView extends ProductItemView.TariffItemView {

		public ElectricityTariffItemView(ProductListView<TariffLite> productListView) {

			super(productListView);
			// The icon is fixed per subclass and set after the base constructor has built the
			// layout.
			setIcon(CrmIcon.ELECTRICITY);
		}
	}

	public static class GasTariffItemView extends ProductItemView.TariffItemView {

		public GasTariffItemView(ProductListView<TariffLite> productListView) {

			super(productListView);
			setIcon(CrmIcon.GAS);
		}
	}

	public static class DeviceItemView extends ProductItemView<Device> {

		public DeviceItemView(ProductListView<Device> productListView) {

			super(productListView);
			itemProperty().addListener((InvalidationListener) it -> {
				// Devices and subscriptions take their icon from each item, so it is resolved
				// again whenever the item changes.
				setIcon(productIconUtil.getIconCode(getItem()));
			});
		}
	}

	public static class SubscriptionItemView extends ProductItemView<Subscription> {

		public SubscriptionItemView(ProductListView<Subscription> productListView) {

			super(productListView);
			itemProperty().addListener((InvalidationListener) it -> {
				setIcon(productIconUtil.getIconCode(getItem()));
			});
		}
	}
}
//@formatter:on
