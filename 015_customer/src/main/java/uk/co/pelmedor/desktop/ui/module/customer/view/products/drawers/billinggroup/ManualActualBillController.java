/*
 * Builds the request for a manual bill from actual meter readings, using two register panes that
 * each describe one end of the billed period. initialize sets both panes to the previous calendar
 * month and keeps the end date on the last day of the start date's month. It also feeds both panes
 * the same registers, bills and customer from the base class. The shared validator then holds each
 * pane's own check plus a cross-pane date check. getRequest reads both panes to fill the request.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup;

import java.net.URL;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;

import net.synedra.validatorfx.Validator;

import uk.co.pelmedor.crm.billingengine.model.manualbilling.actual.ManualActualBillRequest;
import uk.co.pelmedor.crm.billingengine.model.manualbilling.actual.ManualActualReading;
import uk.co.pelmedor.crm.billingengine.model.manualbilling.actual.ManualActualReadingType;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;

public class ManualActualBillController extends AbstractManualBillController {
	
	@FXML
	private ManualActualRegisterPaneController fromRegisterPaneController;
	@FXML
	private ManualActualRegisterPaneController toRegisterPaneController;
	
	@Override
	public void initialize(final URL location, final ResourceBundle resources) {
		super.initialize(location, resources);

		// Setup default for the register panels
		this.fromRegisterPaneController.setDate(LocalDate.now().minusMonths(1).with(TemporalAdjusters.firstDayOfMonth()));
		// Together with the line above: run on the 15th of a month, the start becomes the 1st of
		// the previous month and the end becomes that month's last day.
		this.toRegisterPaneController.setDate(LocalDate.now().minusMonths(1).with(TemporalAdjusters.lastDayOfMonth()));

		// Each change of the start date moves the end date to the last day of the start date's
		// month. A start date already on a month's last day therefore gives an equal end date,
		// which the date check rejects when both panes use manual entry.
		this.fromRegisterPaneController.dateProperty().addListener(it -> {
			this.toRegisterPaneController.setDate(this.fromRegisterPaneController.getDate().with(TemporalAdjusters.lastDayOfMonth()));
		});
		// This flag only switches each pane's heading between 'From' and 'To'.
		this.fromRegisterPaneController.setFromReading(true);
		this.toRegisterPaneController.setFromReading(false);

		// Bind the views and initiate their validation
		Bindings.bindContent(this.fromRegisterPaneController.getRegisters(), this.getRegisters());
		// bindContent makes each pane's list mirror this controller's list, so both panes always
		// offer the same registers and bills.
		Bindings.bindContent(this.toRegisterPaneController.getRegisters(), this.getRegisters());
		Bindings.bindContent(this.fromRegisterPaneController.getBills(), this.getBills());
		Bindings.bindContent(this.toRegisterPaneController.getBills(), this.getBills());
		// The binding is one-way, so each pane's customer follows this controller's customer.
		this.fromRegisterPaneController.customerProperty().bind(this.customerProperty());
		// Both panes' checks and then the cross-pane check go onto the one validator from the base
		// class.
		this.fromRegisterPaneController.createChecks(this.getValidator());
		this.toRegisterPaneController.customerProperty().bind(this.customerProperty());
		this.toRegisterPaneController.createChecks(this.getValidator());
		this.createChecks(this.getValidator());

	}

	/**
	 * Adds a check that compares dates only when both panes use manual entry, and then requires
	 * the start date to be strictly before the end date, so equal dates fail. If either pane reads
	 * from a previous bill, no dates are compared. The names given to dependsOn are the keys that
	 * context.get reads back.
	 */
	public void createChecks(final Validator validator) {
		validator.createCheck().dependsOn("fromType", this.fromRegisterPaneController.typeProperty())
				.dependsOn("fromDate", this.fromRegisterPaneController.dateProperty())
				.dependsOn("toType", this.toRegisterPaneController.typeProperty())
				.dependsOn("toDate", this.toRegisterPaneController.dateProperty())
				.immediateClear().withMethod(context -> {
					ManualActualReadingType fromType = context.get("fromType");
					ManualActualReadingType toType = context.get("toType");
					if (fromType.equals(ManualActualReadingType.MANUAL_ENTRY) && toType.equals(ManualActualReadingType.MANUAL_ENTRY)) {
						LocalDate fromDate = context.get("fromDate");
						LocalDate toDate = context.get("toDate");
						if (!fromDate.isBefore(toDate)) {
							context.error("The end date has to be after the start date.");
						}
					}
				});
	}

	/**
	 * Returns null when the base class has no contract. Otherwise each pane builds its own
	 * reading, and the request combines them with the auto-commit and save-estimates flags and
	 * with the contract, customer and billing-group ids. A pane set to a previous bill expects a
	 * bill to be selected, and that pane's own check reports a missing selection.
	 */
	public ManualActualBillRequest getRequest() {
		final ServiceContract contract = this.getContract();
		if (contract != null) {
			
			ManualActualReading fromReading = this.fromRegisterPaneController.getManualActualReading();
			ManualActualReading toReading = this.toRegisterPaneController.getManualActualReading();
			
			final ManualActualBillRequest request = new ManualActualBillRequest();
			request.setAutoCommit(this.isAutoCommit());
			request.setSaveEstimateToDb(this.isSaveEstimates());
			request.setContractId(contract.getServiceContractId());
			request.setCustomerId(contract.getCustomerId());
			request.setBillingGroupId(this.getBillingGroup().getId());
			request.setFrom(fromReading);
			request.setTo(toReading);

			return request;
		} else {
			return null;
		}
	}

}
