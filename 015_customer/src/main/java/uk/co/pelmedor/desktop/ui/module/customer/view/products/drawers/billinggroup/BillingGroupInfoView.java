/*
 * Shows, inside a section pane, a wrapped message and an "Open Billing Group" button that point
 * from a service contract to the billing group it is billed under. One invalidation listener
 * reruns the lookup whenever the contract or the billing group list changes. The listener is
 * attached in the constructor to the contract property and to the list that getBillingGroups()
 * returns at that time. The lookup runs only while no billing group is set and a contract is
 * present. It hands the contract and the list to BillingGroupUtil, and on a match it fills the
 * label and points the button at that group in the shell.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup;

import jakarta.inject.Inject;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.BillingGroupUtil;

public class BillingGroupInfoView extends SectionPane {

    @Inject
    private CrmShell shell;

    @Inject
    private BillingGroupUtil billingGroupUtil;

    /**
     * The contract whose billing group is looked up; setting it reruns the lookup through the
     * listener below.
     */
    private final ObjectProperty<uk.co.pelmedor.crm.contract.management.model.ServiceContract> contract = new SimpleObjectProperty(this, "contract");

    /**
     * While this holds a group, the lookup is skipped and the label and button keep whatever they
     * had before.
     */
    private final ObjectProperty<BillingGroup> billingGroup = new SimpleObjectProperty(this, "billingGroup");

    /**
     * Starts as an empty observable list, so the constructor always has a list to attach the
     * listener to.
     */
    private final ListProperty<BillingGroup> billingGroups = new SimpleListProperty(this, "billingGroups", FXCollections.observableArrayList());

    public BillingGroupInfoView() {
        getStyleClass().add("billing-group-info-view");

        VBox.setVgrow(this, Priority.ALWAYS);

        Label label = new Label();
        label.setWrapText(true);
        // Pinning the minimum height to the preferred height stops the wrapped label from being
        // squeezed, so long group names stay fully visible.
        label.setMinHeight(Control.USE_PREF_SIZE);

        Button openGroup = new Button("Open Billing Group");

        VBox box = new VBox(20, label, openGroup);
        box.setAlignment(Pos.CENTER);
        VBox.setVgrow(box, Priority.ALWAYS);
        getNodes().add(box);

        // Reads the injected util and shell when it fires, so it relies on injection having
        // happened before the contract or list first changes.
        InvalidationListener findBillingGroupListener = it -> {
            BillingGroup billingGroup = getBillingGroup();

            // Only the case with no explicit billing group is handled here. If nothing is found,
            // the earlier label text and button action stay in place.
            if (billingGroup == null) {
                uk.co.pelmedor.crm.contract.management.model.ServiceContract contract = getContract();
                if (contract != null) {
                    BillingGroup contractBillingGroup = billingGroupUtil.findBillingGroupUsedForServiceContract("showing placeholder", contract, getBillingGroups());
                    if (contractBillingGroup != null) {
                        // The found group is captured in the handler, so the button keeps opening
                        // it until a later successful lookup installs a new handler.
                        openGroup.setOnAction(evt -> shell.open(contractBillingGroup));
                        label.setText("This contract is being billed as part of the billing group \"" + contractBillingGroup.getName() + "\"");
                    }
                }
            }
        };

        // Both registrations share one listener, so a change to either source runs the same null
        // checks and lookup.
        getBillingGroups().addListener(findBillingGroupListener);
        contractProperty().addListener(findBillingGroupListener);
    }

    public uk.co.pelmedor.crm.contract.management.model.ServiceContract getContract() {
        return contract.get();
    }

    public ObjectProperty<uk.co.pelmedor.crm.contract.management.model.ServiceContract> contractProperty() {
        return contract;
    }

    public void setContract(uk.co.pelmedor.crm.contract.management.model.ServiceContract contract) {
        this.contract.set(contract);
    }

    public BillingGroup getBillingGroup() {
        return billingGroup.get();
    }

    public ObjectProperty<BillingGroup> billingGroupProperty() {
        return billingGroup;
    }

    public void setBillingGroup(BillingGroup billingGroup) {
        this.billingGroup.set(billingGroup);
    }

    public ObservableList<BillingGroup> getBillingGroups() {
        return billingGroups.get();
    }

    public ListProperty<BillingGroup> billingGroupsProperty() {
        return billingGroups;
    }

    public void setBillingGroups(ObservableList<BillingGroup> billingGroups) {
        this.billingGroups.set(billingGroups);
    }
}
