package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import com.google.common.collect.Lists;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Side;

import uk.co.pelmedor.crm.contract.management.model.PCDInfo;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.model.form.PCDSelectionField;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;

/**
 * Base class for CSC forms, holding the common fields:
 *  - customer the form is linked to
 *  - address (of customer)
 *  - PCD info (the contract the form applies to)
 *
 */
public abstract class CSCFormBase extends FormViewWithAddressSection {
	
	protected CSCFormBase (CrmShell shell) {
		super (shell);
		
		// Forms of this kind show labels to the left of fields and omit per-field help text.
		setShowHelpTextForFields (false);
		setFieldLabelPosition (Side.LEFT);
	}
	
	private String customerId;
	
	public String getCustomerId () {
		return customerId;
	}
	public void setCustomerId (String customerId) {
		this.customerId = customerId;
	}
	
	/** @see PCDInfo - a list of contracts that the user can choose from */
	private final ObservableList<PCDInfo> pcdInfoList = FXCollections.observableArrayList ();
	public ObservableList<PCDInfo> getPcdInfoList () {
		return pcdInfoList;
	}
	
	/** the selected contract, only needed if the form applies to a contract */
	private final ObjectProperty<PCDInfo> pcdInfo = new SimpleObjectProperty<> (this, "pcdInfo");
	public PCDInfo getPcdInfo () {
		return pcdInfo.get ();
	}
	public ObjectProperty<PCDInfo> pcdInfoProperty () {
		return pcdInfo;
	}
	public void setPcdInfo (PCDInfo info) {
		pcdInfo.set (info);
	}
	
	/**
	 * Page letting the user choose which contract the form applies to; the selection is written
	 * into pcdInfo.
	 */
	protected Page createPCDPage () {
		return Page.create ()
				.withId ("pcd." + "page")
				.withTitle ("Contract")
				.withLabelWidth (0)
				.withSections (createPCDSelectionSection ());
	}
	private Section createPCDSelectionSection () {
		return Section.create ()
				.withId (("pcd.selection.section"))
				.withFields (Lists.newArrayList (
						PCDSelectionField.create ()
								.withId ("pcd.selection.field")
								.withLabel ("Contract")
								.withPCDInfos (pcdInfoList)
								.withValueProperty (pcdInfo)
								.withRequestingFocus (true)
								.withRequired (true)
				));
	}
	
}
