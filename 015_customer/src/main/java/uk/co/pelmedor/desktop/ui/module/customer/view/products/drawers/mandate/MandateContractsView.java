/*
 * Splits the customer's service contracts into three lists by how one payment mandate is attached
 * to the billing groups that hold them: as the default payer, as a fallback, or for explicit use.
 * Three input properties at the bottom of the class (billing groups, service contracts and the
 * mandate) all trigger updateList. updateList clears the three observable lists and rebuilds them,
 * and each list backs its own paging list view inside a titled section pane. The inner item view
 * shows each contract as a row with icon, id, name and product type. It adds a supply address for
 * energy supply contracts and opens the contract in the shell.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.mandate;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.EnumMap;
import java.util.List;
import java.util.Optional;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroupContract;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroupPaymentMandate;
import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.contract.management.model.EnergySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.payment.management.service.model.MandateUsageMode;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandate;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.util.ProductIconUtil;
import uk.co.pelmedor.desktop.shell.DesertView;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;

@Singleton
public class MandateContractsView extends VBox {
    /**
     * Both injected fields are filled only after the constructor returns, so the constructor never
     * touches them; they are read later, by item views when an item is shown or opened.
     */
    @Inject
    private CrmShell shell;
    @Inject
    private ProductIconUtil productIconUtil;

    /**
     * These are the backing lists for the three section list views, one per mandate usage mode;
     * updateList clears and refills all three on every input change, so anything added to them
     * elsewhere is lost on the next rebuild.
     */
    private final ObservableList<ServiceContract> defaultUsageContracts = FXCollections.observableArrayList();
    private final ObservableList<ServiceContract> fallbackUsageContracts = FXCollections.observableArrayList();
    private final ObservableList<ServiceContract> explicitUsageContracts = FXCollections.observableArrayList();

    public MandateContractsView() {
        // This sets a spacing of 10 between the three stacked section panes.
        super(10);

        setVgrow(this, Priority.ALWAYS);

        // The three list views differ only in their placeholder variation and backing list; each
        // shows three rows per page with small items and a new ServiceContractItemView per row.
        AdvancedItemPagingListView<ServiceContract> listViewDefault = new AdvancedItemPagingListView<>();
        listViewDefault.setVisibleRowCount(3);
        listViewDefault.setSmallItems(true);
        listViewDefault.setItemViewFactory(view -> new ServiceContractItemView());
        listViewDefault.setPlaceholder(new DesertView("No contracts found.", DesertView.Variation.DESERT1));
        listViewDefault.setItems(defaultUsageContracts);

        AdvancedItemPagingListView<ServiceContract> listViewFallback = new AdvancedItemPagingListView<>();
        listViewFallback.setVisibleRowCount(3);
        listViewFallback.setSmallItems(true);
        listViewFallback.setItemViewFactory(view -> new ServiceContractItemView());
        listViewFallback.setPlaceholder(new DesertView("No contracts found.", DesertView.Variation.DESERT2));
        listViewFallback.setItems(fallbackUsageContracts);

        AdvancedItemPagingListView<ServiceContract> listViewExplicit = new AdvancedItemPagingListView<>();
        listViewExplicit.setVisibleRowCount(3);
        listViewExplicit.setSmallItems(true);
        listViewExplicit.setItemViewFactory(view -> new ServiceContractItemView());
        listViewExplicit.setPlaceholder(new DesertView("No contracts found.", DesertView.Variation.DESERT3));
        listViewExplicit.setItems(explicitUsageContracts);

        // One listener serves all three inputs. The properties are declared further down, but Java
        // runs every field initializer before the constructor body, so they already exist here.
        // Because updateList reads each property through its getter, each property is valid again
        // afterwards and reports the next invalidation, whether the list is replaced or only its
        // content changes.
        InvalidationListener updateViewListener = it -> updateList();
        serviceContracts.addListener(updateViewListener);
        billingGroups.addListener(updateViewListener);
        paymentMandate.addListener(updateViewListener);

        SectionPane contractsPane = new SectionPane();
        contractsPane.setTitle("Contracts paid for by default by this mandate.");

        SectionPane fallbackPane = new SectionPane();
        fallbackPane.setTitle("Contracts where this mandate can be used as a fallback payment method.");

        SectionPane explicitPane = new SectionPane();
        explicitPane.setTitle("Contracts where this mandate can be used explicitly.");

        // Letting the list views and their panes grow vertically makes the three sections share
        // any extra height of this box.
        setVgrow(listViewDefault, Priority.ALWAYS);
        setVgrow(listViewFallback, Priority.ALWAYS);
        setVgrow(listViewExplicit, Priority.ALWAYS);

        setVgrow(contractsPane, Priority.ALWAYS);
        setVgrow(fallbackPane, Priority.ALWAYS);
        setVgrow(explicitPane, Priority.ALWAYS);

        contractsPane.getNodes().setAll(listViewDefault);
        fallbackPane.getNodes().setAll(listViewFallback);
        explicitPane.getNodes().setAll(listViewExplicit);

        getChildren().setAll(contractsPane, fallbackPane, explicitPane);

        // This re-renders the default list's rows whenever the contract list changes, on top of
        // the rebuild triggered by the listener above.
        serviceContracts.addListener((InvalidationListener) it -> listViewDefault.refresh());

        // This is the initial build; with empty default lists and no mandate it returns early and
        // leaves all three lists empty.
        updateList();
    }

    /**
     * Rebuilds the three usage lists from scratch by walking every billing group, every usage mode
     * in enum order and every mandate entry of that mode. When an entry's mandate id equals the
     * current mandate's id, each contract of the group that also appears in serviceContracts
     * (matched by id) goes into the list for that mode. Example: group G has DEFAULT [M1] and
     * EXPLICIT [M1, M2] and contracts C1 and C2, with only C1 known; for mandate M1, C1 lands in
     * the default and explicit lists and C2 is skipped.
     */
    private void updateList() {
        // Clearing comes before the guards, so any missing input leaves all three lists empty
        // instead of showing results from earlier inputs.
        defaultUsageContracts.clear();
        fallbackUsageContracts.clear();
        explicitUsageContracts.clear();

        System.out.println("--------------------");

        if (getBillingGroups().isEmpty()) {
            System.out.println("billing groups is empty");
            return;
        }

        if (getServiceContracts().isEmpty()) {
            System.out.println("service contracts are empty");
            return;
        }

        if (getPaymentMandate() == null) {
            System.out.println("payment mandates are empty");
            return;
        }

        for (BillingGroup billingGroup : getBillingGroups()) {
            EnumMap<MandateUsageMode, List<BillingGroupPaymentMandate>> paymentMandates = billingGroup.getPaymentMandates();
            // A group with no mandate map, or with no entry for a given mode, adds nothing.
            if (paymentMandates == null) {
                continue;
            }

            for (MandateUsageMode mode : MandateUsageMode.values()) {
                List<BillingGroupPaymentMandate> mandates = paymentMandates.get(mode);
                if (mandates == null) {
                    continue;
                }

                // Nothing is de-duplicated: a contract is added once per matching mandate entry
                // and group, so the same mandate listed twice under one mode, or a contract in two
                // matching groups, appears twice in that list.
                for (BillingGroupPaymentMandate mandate : mandates) {
                    String mandateId = mandate.getMandateId();
                    if (!mandateId.equals(getPaymentMandate().getMandateId())) {
                        continue;
                    }

                    List<BillingGroupContract> contracts = billingGroup.getContracts();
                    for (BillingGroupContract contract : contracts) {
                        // This is a linear search of the known contracts by id; a group contract
                        // with no match is skipped.
                        Optional<ServiceContract> serviceContract = getServiceContracts().stream()
                                .filter(sc -> sc.getServiceContractId().equals(contract.getContractId()))
                                .findAny();

                        if (serviceContract.isEmpty()) {
                            continue;
                        }

                        // Only these three modes fill a list; any other mode value matches no case
                        // and adds nothing.
                        switch (mode) {
                            case DEFAULT -> {
                                defaultUsageContracts.add(serviceContract.get());
                            }
                            case FALLBACK_ON_DEFAULT -> {
                                fallbackUsageContracts.add(serviceContract.get());
                            }
                            case EXPLICIT -> {
                                explicitUsageContracts.add(serviceContract.get());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A row view for one contract in any of the three lists; its layout is built once, and its
     * content is refilled whenever the item changes.
     */
    private class ServiceContractItemView extends AdvancedItemView<ServiceContract, Status> {

        public ServiceContractItemView() {
            Label supplyAddressTitle = createFieldTitleLabel("Supply Address");
            Label supplyAddressValue = createFieldValueLabel();
            supplyAddressValue.setWrapText(true);
            // Double.NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the minimum height follows the
            // preferred height and a wrapped address makes the row taller instead of being cut
            // off.
            supplyAddressValue.setMinHeight(Double.NEGATIVE_INFINITY);

            GridPane gridPane = getGridPane();
            VBox columnBox = createColumnBox(supplyAddressTitle, supplyAddressValue);
            gridPane.add(columnBox, 0, 0);

            // Equal min, pref and max widths fix the address column at 300, so it neither
            // stretches nor shrinks with the row.
            ColumnConstraints col = new ColumnConstraints();
            col.setPrefWidth(300);
            col.setMinWidth(300);
            col.setMaxWidth(300);
            gridPane.getColumnConstraints().setAll(col);

            // Everything is reset first so nothing from a previously shown item remains, including
            // when the item becomes null. The address fields are hidden and unmanaged, so they
            // take no layout space unless the contract is an energy supply contract.
            itemProperty().addListener((InvalidationListener) it -> {
                setTitle("");
                setSubtitle("");
                setIcon(null);

                supplyAddressTitle.setVisible(false);
                supplyAddressTitle.setManaged(false);
                supplyAddressValue.setVisible(false);
                supplyAddressValue.setManaged(false);

                ServiceContract serviceContract = getItem();
                if (serviceContract != null) {
                    setIcon(productIconUtil.getIconCode(serviceContract.getProductTypeId()));
                    setSuperTitle("#" + serviceContract.getId());
                    setTitle(serviceContract.getProductContractDefinition().getName());
                    setSubtitle(serviceContract.getProductTypeId());

                    // Only energy supply contracts get the address field; a missing address still
                    // shows the field, with placeholder text.
                    if (serviceContract instanceof EnergySupplyContract energySupplyContract) {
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
                }
            });

            MenuItem openItem = new MenuItem("Open Contract");
            // The menu item calls getOnOpenItem instead of openItem directly, so it follows
            // whatever open handler is installed at that moment; the line below installs the
            // default one.
            openItem.setOnAction(evt -> getOnOpenItem().accept(getItem()));
            getMenuItems().add(openItem);

            setOnOpenItem(this::openItem);
        }

        private void openItem(ServiceContract contract) {
            shell.open(contract);
        }
    }

    /*
    BillingGroups
     */
    private final ListProperty<BillingGroup> billingGroups = new SimpleListProperty<>(this, "billingGroups", FXCollections.observableArrayList());
    public ObservableList<BillingGroup> getBillingGroups() {return billingGroups.get();}
    public ListProperty<BillingGroup> billingGroupsProperty() {return billingGroups;}
    /**
     * Replacing the whole list fires the rebuild listener; while this property is bound, as the
     * drawer binds it, the setter fails because a bound JavaFX property cannot be set.
     */
    public void setBillingGroups(ObservableList<BillingGroup> billingGroups) {
        this.billingGroups.set(billingGroups);
    }

    /*
    ServiceContracts
     */
    private final ListProperty<ServiceContract> serviceContracts = new SimpleListProperty<>(this, "serviceContracts", FXCollections.observableArrayList());
    public ObservableList<ServiceContract> getServiceContracts() {return serviceContracts.get();}
    public ListProperty<ServiceContract> serviceContractsProperty() {return serviceContracts;}
    public void setServiceContracts(ObservableList<ServiceContract> serviceContracts) {
        this.serviceContracts.set(serviceContracts);
    }

    /*
    PaymentMandate
     */
    private final ObjectProperty<PaymentMandate> paymentMandate = new SimpleObjectProperty<>(this, "paymentMandate");
    public PaymentMandate getPaymentMandate() {return paymentMandate.get();}
    public ObjectProperty<PaymentMandate> paymentMandateProperty() {return paymentMandate;}
    /**
     * Setting the mandate, including to null, rebuilds the lists; null leaves them all empty.
     */
    public void setPaymentMandate(PaymentMandate paymentMandate) {
        this.paymentMandate.set(paymentMandate);
    }
}
