/*
 * Fills an entity title pane from a rate plan: an icon, a subtitle from the plan's property type,
 * and a title that names its energy kind and whether it covers regions. One invalidation listener
 * does all of this and is attached to both the ratePlan and showPlanName properties, so changing
 * either one recomputes everything. The listener does not run at construction, so the pane stays
 * blank until one of the two properties changes.
 */
package uk.co.pelmedor.desktop.ui.module.product.views;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.crm.product.management.model.ElectricityRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.GasRatePlan;
import uk.co.pelmedor.crm.product.management.model.GasRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.desktop.crmshell.EntityTitlePane;
import uk.co.pelmedor.desktop.crmshell.util.ProductIconUtil;

public class RatePlanTitlePane extends EntityTitlePane {

	private final ProductIconUtil productIconUtil = new ProductIconUtil();

	public RatePlanTitlePane() {

		// Returns at once when no plan is set, leaving the icon, subtitle and title as they were.
		InvalidationListener invalidationListener = it -> {
			final RatePlanLite ratePlan = getRatePlan();
			if(ratePlan == null) return;

			setIcon(productIconUtil.getIcon(ratePlan));

			// update the sub-title based on this product's applicable property type
			switch(ratePlan.getPropertyType()) {
				case ANY:
					setSubTitle("Domestic & Commercial Properties");
					break;
				case DOMESTIC:
					setSubTitle("Domestic Properties");
					break;
				case COMMERCIAL:
					setSubTitle("Commercial Properties");
					break;
			}

			// With showPlanName on, the plan name follows the kind on a second line, such as "Gas
			// Rate Plan" and then the name; otherwise only the kind is shown.
			if(isShowPlanName()) {
				if (ratePlan instanceof ElectricityRatePlan) {
					setTitle("Electricity Rate Plan\n" + ratePlan.getName());
				} else if (ratePlan instanceof ElectricityRegionsRatePlans) {
					setTitle("Electricity Rate Plan for Regions\n" + ratePlan.getName());
				} else if (ratePlan instanceof GasRatePlan) {
					setTitle("Gas Rate Plan\n" + ratePlan.getName());
				} else if (ratePlan instanceof GasRegionsRatePlans) {
					setTitle("Gas Rate Plan for Regions\n" + ratePlan.getName());
				}
			} else {
				if (ratePlan instanceof ElectricityRatePlan) {
					setTitle("Electricity Rate Plan");
				} else if (ratePlan instanceof ElectricityRegionsRatePlans) {
					setTitle("Electricity Rate Plan for Regions");
				} else if (ratePlan instanceof GasRatePlan) {
					setTitle("Gas Rate Plan");
				} else if (ratePlan instanceof GasRegionsRatePlans) {
					setTitle("Gas Rate Plan for Regions");
				}
			}
		};

		ratePlanProperty().addListener(invalidationListener);
		showPlanNameProperty().addListener(invalidationListener);
	}

	/**
	 * Defaults to false, so titles show only the plan kind until it is set.
	 */
	private final BooleanProperty showPlanName = new SimpleBooleanProperty(this, "showPlanName");
	public boolean isShowPlanName() { return showPlanName.get(); }
	public BooleanProperty showPlanNameProperty() { return showPlanName; }
	public void setShowPlanName(boolean showPlanName) { this.showPlanName.set(showPlanName); }


	private final ObjectProperty<RatePlanLite> ratePlan = new SimpleObjectProperty<>(this, "product");
	public RatePlanLite getRatePlan() { return ratePlan.get(); }
	public ObjectProperty<RatePlanLite> ratePlanProperty() { return ratePlan; }
	public void setRatePlan(RatePlanLite ratePlan) { this.ratePlan.set(ratePlan); }
}
