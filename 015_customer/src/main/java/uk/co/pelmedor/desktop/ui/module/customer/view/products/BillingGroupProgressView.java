/*
 * Shows the automated billing progress of one billing group as up to three labels: charging
 * period, cycle progress and current bill progress. Setting the billingGroup property starts a
 * request to the revenue service through the shell, and the labels are filled on success. Clearing
 * the property empties them. Each label hides and takes no layout space while its text is empty,
 * and the whole view does the same while no group is set.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import com.dlsc.retrofitfx.HttpStatusCode;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.billingengine.model.ChargingPeriod;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.revenue.management.model.cycle.CurrentBillProgress;
import uk.co.pelmedor.crm.revenue.management.model.cycle.CycleProgress;
import uk.co.pelmedor.crm.revenue.management.service.client.RevenueService;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

public class BillingGroupProgressView extends VBox {
	
	private static final DateTimeFormatter FORMATTER = DateTimeFormatters.DateTime.SHORT_FORMATTER;
	
	@Inject
	private RevenueService revenueService;
	
	@Inject
	private CrmShell      shell;
	
	public BillingGroupProgressView () {
		getStyleClass ().add ("billing-group-progress-view");
		// Visibility and layout are both tied to a group being set, so with no group the view
		// leaves no empty gap.
		visibleProperty ().bind (billingGroup.isNotNull ());
		managedProperty ().bind (billingGroup.isNotNull ());
		
		Label periodLabel = new Label ();
		Label cycleLabel = new Label ();
		Label progressLabel = new Label ();
		
		// Binding visible and managed to non-empty text lets a missing part collapse instead of
		// leaving a blank line.
		periodLabel.visibleProperty ().bind (periodLabel.textProperty ().isNotEmpty ());
		cycleLabel.visibleProperty ().bind (cycleLabel.textProperty ().isNotEmpty ());
		progressLabel.visibleProperty ().bind (progressLabel.textProperty ().isNotEmpty ());
		
		periodLabel.managedProperty ().bind (periodLabel.textProperty ().isNotEmpty ());
		cycleLabel.managedProperty ().bind (cycleLabel.textProperty ().isNotEmpty ());
		progressLabel.managedProperty ().bind (progressLabel.textProperty ().isNotEmpty ());
		
		getChildren ().setAll (periodLabel, cycleLabel, progressLabel);
		
		// subscribe runs at once with the current value, which is null here, so the constructor
		// only clears the labels. The injected shell and revenueService are read only once a
		// non-null group arrives.
		billingGroup.subscribe (group -> {
			if (group != null) {
				String title = "Loading billing group progress ...";
				// The service call runs inside shell.execute with the given title, and the
				// callbacks below receive its result.
				shell.execute (ServiceInvocation.create (title, () -> revenueService.getAutomatedBillingProgressForBillingGroup (group.getId ()).execute ())
						.onSuccess (progress -> {
							ChargingPeriod chargingPeriod = progress.getChargingPeriod ();
							// Only the parts that come back non-null overwrite a label, and a
							// label whose part is null keeps the text it had before. The period
							// reads as "start to end", with both times in the shell's short
							// date-time format.
							if (chargingPeriod != null) {
								ZonedDateTime startTime = chargingPeriod.getStartTime ();
								ZonedDateTime endTime = chargingPeriod.getEndTime ();
								periodLabel.setText (FORMATTER.format (startTime) + " to " + FORMATTER.format (endTime));
							}
							
							CycleProgress cycleProgress = progress.getCycleProgress ();
							if (cycleProgress != null)
								cycleLabel.setText (EnumUtil.formatEnumNameAsSpacedWords (cycleProgress));
							
							CurrentBillProgress currentBillProgress = progress.getCurrentBillProgress ();
							if (currentBillProgress != null)
								progressLabel.setText (EnumUtil.formatEnumNameAsSpacedWords (currentBillProgress));
						})
						.onStatusCode (HttpStatusCode.NOT_FOUND, (t, m) -> {}));
			} else {
				periodLabel.setText ("");
				cycleLabel.setText ("");
				progressLabel.setText ("");
			}
		});
	}
	
	
	/**
	 * Field initializers run before the constructor body, so this property already exists when the
	 * constructor binds to it, even though it is declared further down.
	 */
	private final ObjectProperty<BillingGroup> billingGroup = new SimpleObjectProperty<> (this, "billingGroup");
	
	public BillingGroup getBillingGroup () {
		return billingGroup.get ();
	}
	public ObjectProperty<BillingGroup> billingGroupProperty () {
		return billingGroup;
	}
	public void setBillingGroup (BillingGroup billingGroup) {
		this.billingGroup.set (billingGroup);
	}
	
}
