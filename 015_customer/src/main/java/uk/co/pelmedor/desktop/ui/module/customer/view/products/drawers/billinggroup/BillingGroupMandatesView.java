/*
 * Lets a user view and edit the payment mandates attached to a billing group, in a single-row
 * default section and a growable fallback section, each with a button that opens a selection
 * dialog. Setting the billing group refills both lists from its mandate map, which is keyed by
 * usage mode. Each row then finds its full details by matching the mandate id against the separate
 * paymentMandates list, so that list must be filled before rows can show more than an error title.
 * Adding and removing go through the shell's dialogs and a BillingServices call that the shell
 * runs. On success the returned group replaces the current one and is passed to the InfoBus along
 * with the group it replaces.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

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
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroupPaymentMandate;
import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.payment.management.service.model.BitcoinMandate;
import uk.co.pelmedor.crm.payment.management.service.model.CreditCardMandate;
import uk.co.pelmedor.crm.payment.management.service.model.DirectDebitMandate;
import uk.co.pelmedor.crm.payment.management.service.model.MandateStatus;
import uk.co.pelmedor.crm.payment.management.service.model.MandateType;
import uk.co.pelmedor.crm.payment.management.service.model.MandateUsageMode;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandate;
import uk.co.pelmedor.crm.payment.management.service.model.PaypalMandate;
import uk.co.pelmedor.crm.user.management.service.client.BillingServices;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.InfoBus;
import uk.co.pelmedor.desktop.crmshell.PaymentMandateImageView;
import uk.co.pelmedor.desktop.shell.DesertView;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;

public class BillingGroupMandatesView extends VBox {

    @Inject
    private CrmShell shell;

    @Inject
    private BillingServices billingServices;

    @Inject
    private InfoBus infoBus;

    private final AdvancedItemPagingListView<BillingGroupPaymentMandate> defaultPaymentMandateItemView = new AdvancedItemPagingListView<>();

    private final AdvancedItemPagingListView<BillingGroupPaymentMandate> fallbackPaymentMandatesItemView = new AdvancedItemPagingListView<>();

    /**
     * Defaults to a no-op, so the mandate list listener can run it without a null check when no
     * callback has been set.
     */
    private final ObjectProperty<Runnable> onRefreshHeader = new SimpleObjectProperty<>(this, "refreshHeader", () -> {});

    /**
     * Full mandate records that rows look up by id. It starts empty, so rows show the not-found
     * title until it is filled.
     */
    private final ListProperty<PaymentMandate> paymentMandates = new SimpleListProperty(this, "paymentMandates", FXCollections.observableArrayList());

    private final ObjectProperty<BillingGroup> billingGroup = new SimpleObjectProperty<>(this, "billingGroup");

    public BillingGroupMandatesView() {
        // Ten pixels of spacing between the default and fallback sections.
        super(10);

        VBox.setVgrow(this, Priority.ALWAYS);

        SectionPane defaultSectionPane = new SectionPane();
        defaultSectionPane.setTitle("Default Payment Mandate");
        defaultSectionPane.setSubtitle("The mandate that is normally used for paying the bills for this contract.");
        defaultSectionPane.getNodes().add(defaultPaymentMandateItemView);

        defaultPaymentMandateItemView.setPlaceholder(new DesertView("No default mandates found.", DesertView.Variation.DESERT1));
        defaultPaymentMandateItemView.setVisibleRowCount(1);
        // Each row is created with its list's usage mode, so its Remove action edits the matching
        // entry of the group's mandate map.
        defaultPaymentMandateItemView.setItemViewFactory(listView -> new BillingGroupPaymentMandateItemView(MandateUsageMode.DEFAULT));

        // The default section keeps its natural height, while the fallback section below is set to
        // grow ALWAYS and takes any extra height.
        VBox.setVgrow(defaultSectionPane, Priority.NEVER);
        VBox.setVgrow(defaultPaymentMandateItemView, Priority.NEVER);

        Button setDefaultButton = new Button("Set Default Mandate");
        setDefaultButton.setOnAction(evt -> onAddMandate(MandateUsageMode.DEFAULT));

        defaultSectionPane.setExtras(setDefaultButton);

        setDefaultButton.setMaxWidth(Double.MAX_VALUE);

        SectionPane fallbackSectionPane = new SectionPane();
        fallbackSectionPane.setSubtitle("Mandates that can be used when the default mandate is unavailable.");
        fallbackSectionPane.setTitle("Fallback Payment Mandates");
        fallbackSectionPane.getNodes().add(fallbackPaymentMandatesItemView);

        fallbackPaymentMandatesItemView.setPlaceholder(new DesertView("No fallback mandates found.", DesertView.Variation.DESERT2));
        fallbackPaymentMandatesItemView.setVisibleRowCount(5);
        fallbackPaymentMandatesItemView.setItemViewFactory(listView -> new BillingGroupPaymentMandateItemView(MandateUsageMode.FALLBACK_ON_DEFAULT));

        VBox.setVgrow(fallbackSectionPane, Priority.ALWAYS);
        VBox.setVgrow(fallbackPaymentMandatesItemView, Priority.ALWAYS);

        Button addFallbackButton = new Button("Add Fallback Mandate");
        addFallbackButton.setOnAction(evt -> onAddMandate(MandateUsageMode.FALLBACK_ON_DEFAULT));

        fallbackSectionPane.setExtras(addFallbackButton);

        addFallbackButton.setMaxWidth(Double.MAX_VALUE);

        getChildren().setAll(defaultSectionPane, fallbackSectionPane);


        billingGroup.addListener((InvalidationListener) it -> {
            // Both lists are cleared first, so a null group, or a group whose map lacks a usage
            // mode, leaves that list empty with its placeholder shown. Example: a map holding only
            // DEFAULT gives one default row and the "No fallback mandates found." placeholder.
            defaultPaymentMandateItemView.getItems().clear();
            fallbackPaymentMandatesItemView.getItems().clear();

            BillingGroup billingGroup = getBillingGroup();
            if (billingGroup != null) {
                List<BillingGroupPaymentMandate> defaultMandates = billingGroup.getPaymentMandates().get(MandateUsageMode.DEFAULT);
                if (defaultMandates != null) {
                    defaultPaymentMandateItemView.getItems().setAll(defaultMandates);
                }

                List<BillingGroupPaymentMandate> fallbackMandates = billingGroup.getPaymentMandates().get(MandateUsageMode.FALLBACK_ON_DEFAULT);
                if (fallbackMandates != null) {
                    fallbackPaymentMandatesItemView.getItems().setAll(fallbackMandates);
                }
            }
        });

        // Rows read their details from this list, so any change refreshes both list views and then
        // runs the header callback.
        paymentMandates.addListener((InvalidationListener) it -> {
            defaultPaymentMandateItemView.refresh();
            fallbackPaymentMandatesItemView.refresh();

            getOnRefreshHeader().run();
        });
    }

    public Runnable getOnRefreshHeader() {
        return onRefreshHeader.get();
    }

    public ObjectProperty<Runnable> onRefreshHeaderProperty() {
        return onRefreshHeader;
    }

    public void setOnRefreshHeader(Runnable onRefreshHeader) {
        this.onRefreshHeader.set(onRefreshHeader);
    }

    /**
     * One row in either list. Its usage mode is fixed per list by the item view factories in the
     * constructor and is used only by the Remove action.
     */
    private class BillingGroupPaymentMandateItemView extends AdvancedItemView<BillingGroupPaymentMandate, Status> {

        public BillingGroupPaymentMandateItemView(MandateUsageMode mandateUsageMode) {
            Label supplyAddressTitle = createFieldTitleLabel("Supply Address");
            Label supplyAddressValue = createFieldValueLabel();
            supplyAddressValue.setWrapText(true);

            VBox supplyAddressColumnBox = createColumnBox(supplyAddressTitle, supplyAddressValue);

            PaymentMandateImageView paymentMandateImageView = new PaymentMandateImageView();

            GridPane gridPane = getGridPane();

            ColumnConstraints col1 = new ColumnConstraints();
            // Setting min, pref and max to 350 fixes the address column's width; the second
            // column, which holds the mandate image, has no constraints.
            col1.setMinWidth(350);
            col1.setPrefWidth(350);
            col1.setMaxWidth(350);

            ColumnConstraints col2 = new ColumnConstraints();

            gridPane.getColumnConstraints().setAll(col1, col2);

            gridPane.add(supplyAddressColumnBox, 0, 0);
            gridPane.add(paymentMandateImageView, 1, 0);

            itemProperty().addListener((InvalidationListener) it -> {
                // Title, subtitle and the address rows are reset before the new item is read. The
                // hidden labels are also unmanaged, so they take no layout space.
                setTitle("");
                setSubtitle("");

                 supplyAddressTitle.setVisible(false);supplyAddressTitle.setManaged(false);
                 supplyAddressValue.setVisible(false);supplyAddressValue.setManaged(false);

                BillingGroupPaymentMandate billingGroupPaymentMandate = getItem();
                if (billingGroupPaymentMandate != null) {

                    // Matches by calling equals on each listed mandate's id, so those ids must be
                    // non-null. If several mandates match, findAny may return any one of them.
                    Optional<PaymentMandate> paymentMandateOptional = getPaymentMandates().stream().filter(m -> m.getMandateId().equals(billingGroupPaymentMandate.getMandateId())).findAny();
                    if (paymentMandateOptional.isPresent()) {
                        PaymentMandate paymentMandate = paymentMandateOptional.get();

                        paymentMandateImageView.setPaymentMandate(paymentMandate);

                        setSuperTitle("#" + paymentMandate.getMandateId());
                        setTitle(paymentMandate.getMandateName());

                        // The subtitle follows the concrete mandate class. A mandate of any other
                        // class keeps the empty subtitle set above.
                        if (paymentMandate instanceof CreditCardMandate) {
                            setSubtitle("Credit Card");
                        }
                        else if (paymentMandate instanceof DirectDebitMandate) {
                            setSubtitle("Direct Debit");
                        }
                        else if (paymentMandate instanceof PaypalMandate) {
                            setSubtitle("Paypal");
                        }
                        else if (paymentMandate instanceof BitcoinMandate) {
                            setSubtitle("Bitcoin");
                        }

                        // The value shown under the address title is the mandate's billing address
                        // flattened to one line, or empty when it has none.
                        SummarizedAddress billingAddress = paymentMandate.getBillingAddress();
                        if (billingAddress != null) {
                            supplyAddressValue.setText(billingAddress.getFlatAddressLine());
                        }
                        else {
                            supplyAddressValue.setText("");
                        }

                        supplyAddressTitle.setVisible(true);supplyAddressTitle.setManaged(true);
                        supplyAddressValue.setVisible(true);supplyAddressValue.setManaged(true);
                    }
                    else {
                        // Reached when the group names a mandate id that is not in
                        // paymentMandates; the address rows stay hidden.
                        setTitle("Error: mandate info not found");
                    }
                }
            });

            MenuItem removeItem = new MenuItem("Remove...");
            // getItem() is read at click time, so the action removes whichever mandate the row
            // shows at that moment.
            removeItem.setOnAction(evt -> onRemoveMandate(mandateUsageMode, getItem()));
            getMenuItems().add(removeItem);

            MenuItem openItem = new MenuItem("Open Contract");
            openItem.setOnAction(evt -> getOnOpenItem().accept(getItem()));
            getMenuItems().add(openItem);

            // Routes the row's open action, including the menu item above, to openItem.
            setOnOpenItem(this::openItem);
        }

        private void openItem(BillingGroupPaymentMandate mandate) {
            Optional<PaymentMandate> paymentMandate = getPaymentMandates().stream().filter(m -> m.getMandateId().equals(mandate.getMandateId())).findAny();
            if (paymentMandate.isPresent()) {
                Platform.runLater(() -> {

                });
            }
        }
    }

    /**
     * Asks for confirmation, and only YES or OK proceeds. The entry is first removed from the
     * group's local list for that usage mode, then the service is called. The rows are rebuilt
     * only when the returned group is set, because the billingGroup listener fires when the
     * property is replaced, not when the list inside it is edited.
     */
    private void onRemoveMandate(MandateUsageMode usageMode, BillingGroupPaymentMandate mandate) {
        shell.showConfirmation("Remove Mandate",
                "Are you sure you want to remove this mandate from the billing group?")
                .onClose(buttonType -> {
                    if (buttonType.equals(ButtonType.YES) ||
                            buttonType.equals(ButtonType.OK)) {

                        // Captured before the call, so the InfoBus receives both the returned
                        // group and the one it replaces.
                        BillingGroup billingGroup = getBillingGroup();

                        billingGroup.getPaymentMandates().get(usageMode).remove(mandate);

                        shell.execute(
                                ServiceInvocation.create("Removing mandate ...", () -> {
                                    return billingServices.removeMandateFromBillingGroup(getBillingGroup().getId(), mandate.getMandateId()).execute();
                                })
                                        .onSuccess(updatedBillingGroup -> {
                                            setBillingGroup(updatedBillingGroup);
                                            infoBus.updated(updatedBillingGroup, billingGroup);
                                        })
                        );
                    }
                });
    }

    private void onAddMandate(MandateUsageMode mandateUsageMode) {
        // Works on a copy, so filtering never changes the paymentMandates list that the rows read.
        List<PaymentMandate> paymentMandates = new ArrayList<>(getPaymentMandates());

        // Only mandates whose status equals ACTIVE are offered; Objects.equals also drops mandates
        // with a null status.
        paymentMandates.removeIf(mandate -> !Objects.equals(mandate.getMandateStatus(), MandateStatus.ACTIVE));

        BillingGroup billingGroup = getBillingGroup();


        String title = "";
        // Example: with active mandates 1 and 2 and the group's DEFAULT entry holding id 2, only
        // mandate 1 reaches the dialog. getOrDefault treats a missing usage mode as having no
        // entries. A billing group must be set, because its map is read here.
        List<PaymentMandate> mandates = new ArrayList<>(paymentMandates);

        // don't display mandates that are already in this billing group
        mandates.removeIf(m -> billingGroup.getPaymentMandates().getOrDefault(mandateUsageMode, new ArrayList<>()).stream().anyMatch(bgm -> bgm.getMandateId().equals(m.getMandateId())));

        // EXPLICIT gets a title even though neither button passes it. Any mode not listed leaves
        // the title empty.
        switch (mandateUsageMode) {
            case DEFAULT:
                title = "Set Default Mandate";
                break;

            case FALLBACK_ON_DEFAULT:
                title = "Add Fallback Mandate";
                break;

            case EXPLICIT:
                title = "Add Explicit Mandate";
                break;
        }

        DialogPane.Dialog<PaymentMandate> dialog = shell.showSelectionList(title,
                mandates,
                listView -> new ListCell<PaymentMandate>() {

                    // One image view per cell, bound to the cell's item so it follows each reuse.
                    // The text set in updateItem puts the mandate name beside it.
                    final PaymentMandateImageView view = new PaymentMandateImageView();

                    {
                        view.setFitWidth(50);
                        view.paymentMandateProperty().bind(itemProperty());
                        setGraphic(view);
                    }

                    @Override
                    protected void updateItem(PaymentMandate mandate, boolean empty) {
                        super.updateItem(mandate, empty);

                        // Empty or null cells clear their text, so a reused cell shows no stale
                        // name.
                        if (empty || mandate == null) {
                            setText("");
                        }
                        else {
                            setText(mandate.getMandateName());
                        }
                    }
                });


        dialog.setOnClose(buttonType -> {
            // Only YES or OK proceeds. The chosen mandate becomes a new group entry with its id
            // and mapped type, and the service adds it under the requested usage mode.
            if (buttonType.equals(ButtonType.YES) ||
                    buttonType.equals(ButtonType.OK)) {
                PaymentMandate selectedMandate = dialog.getValue();

                BillingGroupPaymentMandate billingGroupPaymentMandate = new BillingGroupPaymentMandate();
                billingGroupPaymentMandate.setMandateId(selectedMandate.getMandateId());
                applyMandateType(selectedMandate, billingGroupPaymentMandate);

                shell.execute(ServiceInvocation.create("Adding mandate ...", () -> {
                    // Uses the group captured when the dialog opened, not any group set
                    // afterwards.
                    return billingServices.addMandateToBillingGroup(billingGroupPaymentMandate, mandateUsageMode, billingGroup.getId()).execute();
                })
                        .onSuccess(updatedBillingGroup -> {
                            // Replacing the group fires the billingGroup listener, which rebuilds
                            // both lists from the returned data.
                            setBillingGroup(updatedBillingGroup);
                            infoBus.updated(updatedBillingGroup, billingGroup);
                        }));
            }
        });
    }

    /**
     * Maps the mandate's concrete class to a MandateType. For example, a PaypalMandate gets
     * PAYPAL, and a class matching none of the four branches leaves the type unset.
     */
    private void applyMandateType(PaymentMandate selectedMandate, BillingGroupPaymentMandate billingGroupPaymentMandate) {
        if (selectedMandate instanceof CreditCardMandate) {
            billingGroupPaymentMandate.setMandateType(MandateType.CREDIT_CARD);
        }
        else if (selectedMandate instanceof PaypalMandate) {
            billingGroupPaymentMandate.setMandateType(MandateType.PAYPAL);
        }
        else if (selectedMandate instanceof BitcoinMandate) {
            billingGroupPaymentMandate.setMandateType(MandateType.BITCOIN);
        }
        else if (selectedMandate instanceof DirectDebitMandate) {
            billingGroupPaymentMandate.setMandateType(MandateType.DIRECT_DEBIT);
        }
    }

    public ObservableList<PaymentMandate> getPaymentMandates() {
        return paymentMandates.get();
    }

    public ListProperty<PaymentMandate> paymentMandatesProperty() {
        return paymentMandates;
    }

    public void setPaymentMandates(ObservableList<PaymentMandate> paymentMandates) {
        this.paymentMandates.set(paymentMandates);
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
}
