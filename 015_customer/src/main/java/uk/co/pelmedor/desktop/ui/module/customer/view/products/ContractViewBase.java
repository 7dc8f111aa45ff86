/*
 * Clickable StackPane base for displaying an energy supply contract. A primary-button double-click
 * without movement since the press runs the onClick Runnable, if one is set. Setting the contract
 * recomputes the incomplete flag from the contract's conditions.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Cursor;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;

import uk.co.pelmedor.crm.common.conditions.ConditionOutcome;
import uk.co.pelmedor.crm.contract.management.model.EnergySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContractCondition;

public abstract class ContractViewBase<T extends EnergySupplyContract> extends StackPane {
	
	/** -- constructor */
	protected ContractViewBase () {
		getStyleClass ().add ("contract-view");
		
		setCursor (Cursor.HAND);
		// As an event filter, this sees the click before child nodes do. It still skips clicks
		// already consumed, and it skips drags through isStillSincePress.
		addEventFilter (MouseEvent.MOUSE_CLICKED, evt -> {
			if (evt.getButton () == MouseButton.PRIMARY && evt.getClickCount () == 2 && evt.isStillSincePress () && !evt.isConsumed ()) {
				Runnable onClick = getOnClick ();
				if (onClick != null) onClick.run ();
			}
		});
		
		// A null contract, or one with a null or empty condition list, is treated as complete and
		// sets incomplete to false.
		contract.addListener (it -> {
			T contract = getContract ();
			List<ServiceContractCondition> conditions = contract != null ? contract.getServiceContractConditions () : null;
			boolean complete = true;
			
			// check a contract's conditions
			if (conditions != null && !conditions.isEmpty ()) {
				for (ServiceContractCondition con : conditions) {
					ConditionOutcome outcome = con.getOutcome ();
					// Calling equals on the constant makes a null outcome count as not successful.
					// The loop stops at the first such condition.
					if (!ConditionOutcome.SUCCESS.equals (outcome)) {
						complete = false;
						break;
					}
				}
			}
			
			incomplete.set (!complete);
		});
	}
	
	/**
	 * Double-click handler.
	 */
	private final ObjectProperty<Runnable> onClick = new SimpleObjectProperty<> (this, "onClick");
	public Runnable getOnClick () {
		return onClick.get ();
	}
	public ObjectProperty<Runnable> onClickProperty () {
		return onClick;
	}
	public void setOnClick (Runnable onClick) {
		this.onClick.set (onClick);
	}
	
	
	/**
	 * indicates whether this contract item is incomplete, i.e. if some validation failed
	 */
	private final BooleanProperty incomplete = new SimpleBooleanProperty (this, "incomplete");
	public boolean isIncomplete () {
		return incomplete.get ();
	}
	public BooleanProperty incompleteProperty () {
		return incomplete;
	}
	public void setIncomplete (boolean incomplete) {
		this.incomplete.set (incomplete);
	}
	
	
	/**
	 * The contract that this contract field represents.
	 */
	private final ObjectProperty<T> contract = new SimpleObjectProperty<> (this, "contract");
	public T getContract () { return contract.get (); }
	public ObjectProperty<T> contractProperty () { return contract; }
	public void setContract(T contract) { this.contract.set (contract); }
}
