/*
 * Item field base for service contracts that overlays two small labels on the field: the
 * contract's status and an INCOMPLETE marker. A listener on the item updates the status and sets
 * incomplete when any condition lacks a SUCCESS outcome. layoutChildren places both unmanaged
 * labels along the top-left edge after the parent's layout.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import javafx.scene.control.Label;

import uk.co.pelmedor.crm.common.conditions.ConditionOutcome;
import uk.co.pelmedor.crm.contract.management.model.ContractStatus;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContractCondition;
import uk.co.pelmedor.desktop.crmshell.ItemFieldBase;
import uk.co.pelmedor.desktop.crmshell.StatusLabel;

public class ContractItemFieldBase<T extends ServiceContract> extends ItemFieldBase<T> {
	
	// -- field extras
	private final StatusLabel<ContractStatus> contractStatusLabel;
	private final Label incompleteLabel;
	
	// -- constructor
	protected ContractItemFieldBase (String promptText, boolean showFailureIndicator) {
		// The super constructor may call build before the two label fields below are assigned.
		super (promptText, showFailureIndicator);
		
		contractStatusLabel = new StatusLabel<> (false);
		incompleteLabel = new Label ("INCOMPLETE");
		
		// common style class for all contract fields
		getStyleClass ().add ("contract-item-field");
		
		// -- contract status label
		contractStatusLabel.getStyleClass ().add ("small-contract-status-label");
		// Unmanaged labels are ignored by the parent's layout, and layoutChildren positions them
		// by hand.
		contractStatusLabel.setManaged (false);
		contractStatusLabel.visibleProperty ().bind (itemProperty ().isNotNull ());
		
		// -- incomplete label
		incompleteLabel.getStyleClass ().add ("incomplete-label");
		incompleteLabel.visibleProperty ().bind (incompleteProperty ());
		incompleteLabel.setManaged (false);
		
		// When the item becomes null, the status and the incomplete flag keep their last values.
		// Only the visibility of the status label reacts, through its binding.
		itemProperty ().addListener (it -> {
			// update the status and incomplete labels
			T contract = getItem ();
			if (contract != null) {
				contractStatusLabel.setStatus (contract.getContractStatus ());
				
				// -- need to calculate whether incomplete is displayed
				boolean complete = true;
				// A contract with no conditions counts as complete. A null or non-SUCCESS outcome
				// on any condition marks it incomplete.
				for (ServiceContractCondition condition : contract.getServiceContractConditions ()) {
					if (condition.getOutcome () == null || !condition.getOutcome ().equals (ConditionOutcome.SUCCESS)) {
						complete = false;
					}
				}
				
				setIncomplete (!complete);
			}
		});
		
		// This add covers the super constructor's call to build, which skipped the labels because
		// they were still null.
		getChildren ().addAll (contractStatusLabel, incompleteLabel);
	}
	
	@Override
	protected void build () {
		super.build ();
        
		// the labels are still null when called from the super constructor
		if (contractStatusLabel != null) getChildren ().addAll (contractStatusLabel, incompleteLabel);
	}
	
	@Override
	protected void layoutChildren () {
		super.layoutChildren ();
		
		// Bringing the labels to the front keeps them drawn above any children that the parent's
		// layout or build added.
		contractStatusLabel.toFront ();
		incompleteLabel.toFront ();
		
		// A top of -5 lifts both labels 5 pixels above the field's top edge. Both labels share the
		// taller of the two preferred heights.
		double top = -5;
		double pw = contractStatusLabel.prefWidth (-1);
		double ph = Math.max (incompleteLabel.prefHeight (-1), contractStatusLabel.prefHeight (-1));
		
		double x = getInsets ().getLeft () + 5;
		contractStatusLabel.resizeRelocate (x, top, pw, ph);
		
		// For example, with a left inset of 2 and a status width of 60, the status sits at x 7 and
		// the INCOMPLETE label at 7 + 60 + 5 = 72.
		if (incompleteLabel.isVisible ()) {
			x += pw + 5;
			pw = incompleteLabel.prefWidth (-1);
			incompleteLabel.resizeRelocate (x, top, pw, ph);
		}
	}
}
