/*
 * Fills the subscription detail pane from the selected session's Subscription: discounts, title,
 * sales start and end dates, contracts, additional fields and the audit log. initialize connects
 * the discounts container to add and remove callbacks. These call the discounters service and
 * replace the shown list with the list the server returns. loadData builds editable date items
 * whose listeners write valid changes back into the session's model and mark the session dirty.
 * updateSession moves the audit log binding to the new session, and loadAuditTrail fills that
 * session's entries asynchronously through the shell.
 */
package uk.co.pelmedor.desktop.ui.module.product.subscription;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.time.ZonedDateTime;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.util.Callback;

import uk.co.pelmedor.crm.audit.trail.services.client.AuditTrailServices;
import uk.co.pelmedor.crm.discount.management.model.DiscounterApplicability;
import uk.co.pelmedor.crm.discount.management.model.DiscounterTarget;
import uk.co.pelmedor.crm.product.management.client.ProductDiscountersService;
import uk.co.pelmedor.crm.product.management.model.Subscription;
import uk.co.pelmedor.desktop.crmshell.AdditionalFieldsView;
import uk.co.pelmedor.desktop.crmshell.AuditLogView;
import uk.co.pelmedor.desktop.crmshell.PropertyView;
import uk.co.pelmedor.desktop.crmshell.view.DiscountsContainer;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.shell.util.MarkdownUtil;
import uk.co.pelmedor.desktop.ui.module.product.contract.ProductContractDefinitionController;
import uk.co.pelmedor.desktop.ui.module.product.util.ProductUtil;
import uk.co.pelmedor.desktop.ui.module.product.views.ProductTitlePane;

@Singleton
public class SubscriptionDetailController extends AbstractSubscriptionSessionController {

    @FXML
    private SectionPane auditTrailSectionPane;

    @FXML
    private AdditionalFieldsView additionalFieldsView;

    @FXML
    private PropertyView propertyView;

    @FXML
    private ProductTitlePane titlePane;

    @FXML
    private AuditLogView auditLogView;

    @FXML
    private DiscountsContainer discountsContainer;

    @FXML
    private ProductContractDefinitionController contractsViewController;

    @Inject
    private ProductUtil productUtil;

    @Inject
    private AuditTrailServices auditTrailServices;

    @Inject
    private ProductDiscountersService productDiscountersService;

    public void initialize(URL location, ResourceBundle resources) {
        // The audit section opens by itself as soon as the log holds entries and closes again when
        // the log becomes empty.
        auditTrailSectionPane.expandedProperty().bind(auditLogView.itemsProperty().emptyProperty().not());
        // The container gets everything it needs to call the discounters service here, once,
        // before any data is loaded; its add and remove callbacks route back into this controller.
        discountsContainer.setShell(shell);
        discountsContainer.setProductType("Subscription");
        discountsContainer.setProductDiscountersService(productDiscountersService);
        discountsContainer.setDiscounterTarget(DiscounterTarget.PRODUCT);
        discountsContainer.setOnAddApplicability(this::addDiscounter);
        discountsContainer.setOnRemoveApplicability(this::removeDiscounter);
    }

    /**
     * Sends the chosen applicability for the current session's subscription, reading the id when
     * the invocation runs rather than when the callback was set. On success the full list returned
     * by the service replaces the container's items instead of one entry being appended.
     */
    private void addDiscounter(DiscounterApplicability discounterApplicability) {
        shell.execute(ServiceInvocation.create("Adding discount ...",
                () -> productDiscountersService.addDiscounterToSubscription(
                        discounterApplicability,
                        getSession().getModelObject().getId()
                ).execute()
            ).onSuccess(discounterApplicabilities -> {
                discountsContainer.getItems().setAll(discounterApplicabilities);
            }));
    }

    /**
     * Nothing is removed until the user confirms; the service call takes the subscription id
     * together with the applicability's own id.
     */
    private void removeDiscounter(DiscounterApplicability discounterApplicability) {
        // ask for confirmation
        shell.showConfirmation("Remove Discount", "Are you sure you want to remove the discount **" + discounterApplicability.getDescriptor().getDescription() + "**?")
                .onClose(buttonType -> {
                    // Either YES or OK counts as consent, so the check holds whichever of the two
                    // the confirmation dialog offers; any other button closes without a service
                    // call.
                    if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
                        shell.execute(ServiceInvocation.create("Removing discount ...",
                                () -> productDiscountersService.removeDiscounterFromSubscription(
                                        getSession().getModelObject().getId(),
                                        discounterApplicability.getId()
                                ).execute()
                            ).onSuccess(discounterApplicabilities -> {
                                discountsContainer.getItems().setAll(discounterApplicabilities);
                            })
                        );
                    }
                });
    }

    /**
     * A null subscription leaves the previously loaded content on screen unchanged.
     */
    @Override
    protected void loadData(Subscription subscription) {
        if (subscription != null) {
            // A subscription without applicabilities shows an empty list instead of keeping the
            // discounts of the subscription loaded before.
            if (subscription.getDiscounterApplicabilities() != null) {
                discountsContainer.getItems().setAll(subscription.getDiscounterApplicabilities());
            } else {
                discountsContainer.getItems().clear();
            }

            titlePane.setProduct(subscription);
            titlePane.setTitle(productUtil.getProductTypeName(subscription));
            titlePane.setSubTitle("Subscription");

            // Fresh items are built on every load, so listeners from an earlier load stay attached
            // to items that the setAll below removes from the view.
            PropertyView.Item<ZonedDateTime> salesStartItem = new PropertyView.DateBasedOnZonedDateTimeItem("SALES START:", subscription.getSalesStartDate());
            PropertyView.Item<ZonedDateTime> salesEndItem = new PropertyView.DateBasedOnZonedDateTimeItem("SALES END:", subscription.getSalesEndDate());

            // Both date items share one formatter, which shows the value in the medium date style.
            Callback<ZonedDateTime, String> zonedDateTimeToStringCallback = DateTimeFormatters.Date.MEDIUM_FORMATTER::format;

            salesStartItem.setStringProvider(zonedDateTimeToStringCallback);
            salesEndItem.setStringProvider(zonedDateTimeToStringCallback);

            // A start date later than the end date is rejected. The item is then reset to the
            // value stored in the model, so the model is never updated with an invalid range. The
            // reset fires this listener again, but the restored value passes the check. A null
            // start or end value skips the comparison and is stored as is.
            salesStartItem.valueProperty().addListener(it -> {
                if (salesStartItem.getValue() != null && salesEndItem.getValue() != null
                        && salesStartItem.getValue().isAfter(salesEndItem.getValue())) {
                    shell.showError("Error", "Sales " + MarkdownUtil.code("start") + " date can not be after " + MarkdownUtil.code("end") + " date.");
                    salesStartItem.setValue(getSession().getModelObject().getSalesStartDate());
                } else {
                    getSession().getModelObject().setSalesStartDate(salesStartItem.getValue());
                    getSession().markDirty("sales start date changed");
                }
            });

            // The end check mirrors the start check, and a rejected end falls back to the model's
            // end date. For example, if the start is on the 10th, a new end on the 5th shows the
            // error and reverts. An end on the 12th is stored in the model and marks the session
            // dirty.
            salesEndItem.valueProperty().addListener(it -> {
                if (salesEndItem.getValue() != null && salesStartItem.getValue() != null
                        && salesEndItem.getValue().isBefore(salesStartItem.getValue())) {
                    shell.showError("Error", "Sales " + MarkdownUtil.code("end") + " date can not be before " + MarkdownUtil.code("start") + " date.");
                    salesEndItem.setValue(getSession().getModelObject().getSalesEndDate());
                } else {
                    getSession().getModelObject().setSalesEndDate(salesEndItem.getValue());
                    getSession().markDirty("sales end date changed");
                }
            });

            // setAll replaces the items of any earlier load, so only this subscription's two dates
            // are shown.
            propertyView.getItems().setAll(
                    salesStartItem,
                    salesEndItem
            );

            contractsViewController.setProduct(subscription);
            additionalFieldsView.load(subscription.getAdditionalProperties());

            // Runs after the view is filled; it reads the id from the session's model object.
            loadAuditTrail();
        }
    }

    @Override
    protected void updateSession(SubscriptionSession oldSession, SubscriptionSession newSession) {
        if (oldSession != null) {
            auditLogView.itemsProperty().unbind();
        }

        if (newSession != null) {
            auditLogView.itemsProperty().bind(newSession.auditEntriesProperty());
        }
    }

    /**
     * The session is captured before the call, so the results land in the session that asked for
     * them even if another one becomes selected meanwhile. The bound audit log shows them only
     * while that session is current.
     */
    protected void loadAuditTrail() {
        SubscriptionSession session = getSession();
        shell.execute(ServiceInvocation.create("Loading subscription audit log ...",
                        () -> auditTrailServices.getSubscriptionProductHistory(session.getModelObject().getId()).execute())
                .onSuccess(entityStatusUpdates -> {
                    // Each status update becomes an entry carrying its time, user and action;
                    // setAll replaces the earlier entries, so reloading never duplicates them.
                    session.getAuditEntries().setAll(entityStatusUpdates.stream().map(update -> {
                        AuditLogView.AuditEntry entry = new AuditLogView.AuditEntry(update);
                        entry.setTime(update.getTime());
                        entry.setUser(update.getUser());
                        entry.setAction(update.getAction());
                        return entry;
                    }).collect(Collectors.toList()));
                }));
    }
}
