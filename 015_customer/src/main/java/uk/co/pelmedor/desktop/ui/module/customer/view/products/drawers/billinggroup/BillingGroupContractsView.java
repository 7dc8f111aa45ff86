/*
 * Shows the contracts of one billing group as a paged list and lets the user add contracts, remove
 * one, remove all or open one. Setting the billing group fills the list from the group's contract
 * entries. The separate list of service contracts is only used to look up names, icons and
 * addresses for those entries, so a change to it makes the rows render again. Every change goes
 * through a confirmation or selection dialog and then a backend call run by the shell. On success
 * the returned group replaces the current one, which refills the list, and the info bus is told of
 * the update.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.common.collect.Lists;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.billingengine.model.grouped.AssociationType;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroupContract;
import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.contract.management.model.EnergySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.user.management.service.client.BillingServices;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.InfoBus;
import uk.co.pelmedor.desktop.crmshell.util.ProductIconUtil;
import uk.co.pelmedor.desktop.shell.DesertView;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;

/**
 * One shared instance whose two properties hold the state that every handler and row view reads.
 */
@Singleton
public class BillingGroupContractsView extends SectionPane {
    @Inject
    private CrmShell shell;
    @Inject
    private BillingServices billingServices;
    @Inject
    private ProductIconUtil productIconUtil;
    @Inject
    private InfoBus infoBus;
    /**
     * The customer's service contracts, used as the lookup table for rows and as the candidates in
     * the add dialog; it starts as an empty list, not null.
     */
    private final ListProperty<ServiceContract> serviceContracts = new SimpleListProperty<>(this, "serviceContracts", FXCollections.observableArrayList());
    /**
     * The group being shown; null until one is set.
     */
    private final ObjectProperty<BillingGroup> billingGroup = new SimpleObjectProperty<>(this, "billingGroup");

    public BillingGroupContractsView() {
        VBox.setVgrow(this, Priority.ALWAYS);
        setTitle("Group Contracts");
        Button removeAllButton = new Button("Remove all contracts");
        removeAllButton.setOnAction(evt -> onRemoveAll());
        Button addContractButton = new Button("Add contract");
        addContractButton.setOnAction(evt -> onAddContract());
        HBox buttonBox = new HBox(10.0, removeAllButton, addContractButton);
        setExtras(buttonBox);
        // Rows hold BillingGroupContract entries, not ServiceContract objects, so each row
        // resolves its own service contract.
        AdvancedItemPagingListView<BillingGroupContract> listView = new AdvancedItemPagingListView();
        listView.setVisibleRowCount(3);
        listView.setItemViewFactory(view -> new BillingGroupContractItemView());
        listView.setPlaceholder(new DesertView("No contracts assigned to this billing group, yet."));
        VBox.setVgrow(listView, Priority.ALWAYS);
        getNodes().add(listView);
        // Replaces all rows with the group's contract entries on every group change, including
        // after each successful add or remove; if the group becomes null the rows are left as they
        // were.
        this.billingGroup.addListener((InvalidationListener) observable -> {
            BillingGroup billingGroup = this.getBillingGroup();
            if (billingGroup != null) {
                listView.getItems().setAll(billingGroup.getContracts());
            }

        });
        // Rows only look up their service contract when their item changes, so refresh() rebuilds
        // them against the new list.
        this.serviceContracts.addListener((InvalidationListener) (observable) -> {
            listView.refresh();
        });
    }

    /**
     * Needs a billing group to be set, because getContracts() is called on it without a null
     * check.
     */
    private void onAddContract() {
        // Copied so that the filtering below does not change the list held by the serviceContracts
        // property.
        List<ServiceContract> serviceContracts = new ArrayList<>(this.getServiceContracts());
        BillingGroup billingGroup = this.getBillingGroup();
        // only offer contracts that are not yet part of the billing group
        serviceContracts.removeIf((c) -> {
            // A candidate is dropped when some group entry's contract ID equals the candidate's
            // getId(); if the group has no entries, every candidate is offered.
            return billingGroup.getContracts().stream().anyMatch((bc) -> {
                return bc.getContractId().equals(c.getId());
            });
        });
        // The cell shows each contract's product definition name and sets empty text on empty
        // cells, because list cells are reused.
        final DialogPane.Dialog<List<ServiceContract>> dialog = this.shell.showMultipleSelectionList("Add Contract", serviceContracts, (view) -> {
            return new ListCell<ServiceContract>() {
                @Override
                protected void updateItem(ServiceContract serviceContract, boolean empty) {
                    super.updateItem(serviceContract, empty);
                    if (!empty && serviceContract != null) {
                        this.setText(serviceContract.getProductContractDefinition().getName());
                    } else {
                        this.setText("");
                    }

                }
            };
        });
        dialog.setOnClose((buttonType) -> {
            // Only YES or OK submit; any other button closes the dialog without a call.
            if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
                // Each selected contract becomes a MEMBER entry keyed by its service contract ID,
                // so selecting two contracts sends two entries in one request.
                List<BillingGroupContract> billingGroupContracts = (List)((List)dialog.getValue()).stream().map((contract) -> {
                    BillingGroupContract billingGroupContract = new BillingGroupContract();
                    billingGroupContract.setContractId(((ServiceContract) contract).getServiceContractId());
                    billingGroupContract.setAssociationType(AssociationType.MEMBER);
                    return billingGroupContract;
                }).collect(Collectors.toList());
                // The group captured before the dialog supplies the ID for the call and is passed
                // to the info bus as the previous value.
                shell.execute(ServiceInvocation.create("Adding contract to billing group ...", () -> {
                    return this.billingServices.addContractsToBillingGroup(billingGroupContracts, billingGroup.getId()).execute();
                }).onSuccess((updatedBillingGroup) -> {
                    // Replacing the group fires the listener that refills the rows; the drawer
                    // binds this property both ways, so the drawer header updates as well.
                    this.setBillingGroup(updatedBillingGroup);
                    this.infoBus.updated(updatedBillingGroup, billingGroup);
                }));
            }

        });
    }

    private void onRemoveContract(BillingGroupContract contract) {
        // The group is read only after the user confirms, so the call uses the group shown at that
        // moment.
        this.shell.showConfirmation("Remove Contract", "Are you sure you want to remove this contract from the billing group?").onClose((buttonType) -> {
            if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
                BillingGroup billingGroup = this.getBillingGroup();
                shell.execute(ServiceInvocation.create("Removing contract from billing group ...", () -> {
                    // Sends a one-element list holding this entry's contract ID.
                    return this.billingServices.removeContractsFromBillingGroup(billingGroup.getId(), Lists.newArrayList(new String[]{contract.getContractId()})).execute();
                }).onSuccess((updatedBillingGroup) -> {
                    this.setBillingGroup(updatedBillingGroup);
                    this.infoBus.updated(updatedBillingGroup, billingGroup);
                }));
            }

        });
    }

    private void onRemoveAll() {
        this.shell.showConfirmation("Remove All Contracts", "Are you sure you want to remove all contracts from the billing group?").onClose((buttonType) -> {
            if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
                BillingGroup billingGroup = this.getBillingGroup();
                // The IDs are collected when the user confirms, so a group with no entries still
                // sends an empty list.
                List<String> contractIds = billingGroup.getContracts().stream().map((contract) -> {
                    return contract.getContractId();
                }).collect(Collectors.toList());
                shell.execute(ServiceInvocation.create("Updating billing group ...", () -> {
                    // The group ID is read again here when the call runs, while the ID list comes
                    // from the group read at confirmation.
                    return this.billingServices.removeContractsFromBillingGroup(this.getBillingGroup().getId(), contractIds).execute();
                }).onSuccess((updatedBillingGroup) -> {
                    this.setBillingGroup(updatedBillingGroup);
                    this.infoBus.updated(updatedBillingGroup, billingGroup);
                }));
            }

        });
    }

    /**
     * Returns the list held by the property; in the drawer this property is bound, so the list is
     * the drawer's.
     */
    public ObservableList<ServiceContract> getServiceContracts() {
        return (ObservableList) this.serviceContracts.get();
    }

    public ListProperty<ServiceContract> serviceContractsProperty() {
        return this.serviceContracts;
    }

    public void setServiceContracts(ObservableList<ServiceContract> serviceContracts) {
        this.serviceContracts.set(serviceContracts);
    }

    public BillingGroup getBillingGroup() {
        return (BillingGroup) this.billingGroup.get();
    }

    public ObjectProperty<BillingGroup> billingGroupProperty() {
        return this.billingGroup;
    }

    public void setBillingGroup(BillingGroup billingGroup) {
        this.billingGroup.set(billingGroup);
    }

    /**
     * A row view that is reused for different entries; its item listener rebuilds all shown text
     * each time the item changes.
     */
    private class BillingGroupContractItemView extends AdvancedItemView<BillingGroupContract, Status> {
        public BillingGroupContractItemView() {
            Label supplyAddressTitle = createFieldTitleLabel("Supply Address");
            Label supplyAddressValue = createFieldValueLabel();
            GridPane gridPane = this.getGridPane();
            gridPane.add(supplyAddressTitle, 0, 0);
            gridPane.add(supplyAddressValue, 0, 1);
            // Resets title, subtitle, icon and the address labels first so nothing from a previous
            // item stays visible; the labels are also unmanaged so they take no layout space.
            this.itemProperty().addListener((InvalidationListener) (observable) -> {
                this.setTitle("");
                this.setSubtitle("");
                this.setIcon(null);
                supplyAddressTitle.setVisible(false);
                supplyAddressTitle.setManaged(false);
                supplyAddressValue.setVisible(false);
                supplyAddressValue.setManaged(false);
                BillingGroupContract billingGroupContract = (BillingGroupContract) this.getItem();
                if (billingGroupContract != null) {
                    // Compares each service contract's getServiceContractId() with the entry's
                    // contract ID; an entry with no match gets an error title and no icon.
                    Optional<ServiceContract> serviceContract = BillingGroupContractsView.this.getServiceContracts().stream().filter((c) -> {
                        return c.getServiceContractId().equals(billingGroupContract.getContractId());
                    }).findAny();
                    if (serviceContract.isPresent()) {
                        ServiceContract sc = serviceContract.get();
                        this.setIcon(BillingGroupContractsView.this.productIconUtil.getIconCode(sc.getProductTypeId()));
                        // For example, a contract whose ID is 17 shows the super title "#17".
                        this.setSuperTitle("#" + sc.getId());
                        this.setTitle(sc.getProductContractDefinition().getName());
                        this.setSubtitle(sc.getProductTypeId());
                        // Only energy supply contracts show the address block; for any other
                        // contract it stays hidden from the reset above.
                        if (sc instanceof EnergySupplyContract energySupplyContract) {
                            SummarizedAddress supplyAddress = energySupplyContract.getSupplyAddress();
                            if (supplyAddress != null) {
                                supplyAddressValue.setText(supplyAddress.getFlatAddressLine());
                            } else {
                                supplyAddressValue.setText("None provided");
                            }

                            supplyAddressTitle.setVisible(true);
                            supplyAddressTitle.setManaged(true);
                            supplyAddressValue.setVisible(true);
                            supplyAddressValue.setManaged(true);
                        }
                    } else {
                        this.setTitle("Error: linked billingGroupContract not found");
                    }
                }

            });
            // Remove hands this row's current item to the confirmation flow.
            MenuItem removeItem = new MenuItem("Remove...");
            removeItem.setOnAction((evt) -> {
                BillingGroupContractsView.this.onRemoveContract((BillingGroupContract) this.getItem());
            });
            this.getMenuItems().add(removeItem);
            MenuItem openItem = new MenuItem("Open Contract");
            // Goes through the current open handler, so setting another handler with setOnOpenItem
            // also changes what this menu item does.
            openItem.setOnAction((evt) -> {
                this.getOnOpenItem().accept((BillingGroupContract) this.getItem());
            });
            this.getMenuItems().add(openItem);
            // The default open handler is openItem below.
            this.setOnOpenItem(this::openItem);
        }

        /**
         * Finds the service contract whose getId() equals the entry's contract ID and does nothing
         * when none matches; the open call is posted with Platform.runLater, so it runs on the FX
         * thread after the current event.
         */
        private void openItem(BillingGroupContract contract) {
            BillingGroupContractsView.this.getServiceContracts().stream().filter((c) -> {
                return c.getId().equals(contract.getContractId());
            }).findAny().ifPresent((value) -> {
                Platform.runLater(() -> {
                    BillingGroupContractsView.this.shell.open(value);
                });
            });
        }
    }
}
