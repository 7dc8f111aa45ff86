/*
 * Drives a detail screen for an electricity rate plan that can also show a quotation based on that
 * plan. When the session changes, the quotation and the new-quotation action are rebound to it,
 * and loadData pushes the plan's property type, rates, extra fields and name-sorted price factors
 * into inherited views. Price factor edits work in one of two ways: some change the local model
 * and mark the session dirty; others first save the session, then call the price factors service
 * and replace the session's model object with the plan it returns. Quotation buttons call the
 * quotation service through shell.execute and report the result in dialogs.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.util.Callback;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactor;
import uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactorPack;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.crm.product.management.model.PriceFactor;
import uk.co.pelmedor.crm.product.management.model.ProfileClass;
import uk.co.pelmedor.crm.product.management.model.Rate;
import uk.co.pelmedor.crm.sales.management.client.QuotationService;
import uk.co.pelmedor.crm.sales.management.model.quotation.ElectricityQuotation;
import uk.co.pelmedor.crm.sales.management.model.quotation.EmailQuotationRequest;
import uk.co.pelmedor.desktop.crmshell.view.CrmEmailField;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor.ElectricityPriceFactorDialogPane;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor.PriceFactorPackListView;

public class ElectricityRatePlanDetailController extends ElectricityRatePlanDetailControllerBase<ElectricityRatePlan, ElectricityRatePlanSession> {

    @FXML
    private Button onNewQuotationButton;

    @FXML
    private HBox quotationActionsBox;

    @Inject
    private QuotationService quotationService;

    @Inject
    private Provider<ElectricityRatePlanSessionView> electricityRatePlanSessionViewProvider;

    @Inject
    private Provider<QuotationDrawerView> quotationDrawerViewProvider;

    /**
     * Called with the quotation after its PDF URL has been stored; onCreateQuotationPDF calls it
     * without a null check, so it must be set before that button is used.
     */
    private Consumer<ElectricityQuotation> onShowQuotationPdf;

    /**
     * Held as a property so it can be bound both ways to the session's action and so the
     * new-quotation button is disabled while it is null.
     */
    private final ObjectProperty<Runnable> onNewQuotation = new SimpleObjectProperty<>(this, "onNewQuotation");

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);
        // Stops the layout from shrinking the quotation buttons below their preferred width.
        quotationActionsBox.setMinWidth(Region.USE_PREF_SIZE);
        // Visibility and managed state are both bound, so without a quotation the box is hidden
        // and also takes no layout space.
        quotationActionsBox.visibleProperty().bind(quotationProperty().isNotNull());
        quotationActionsBox.managedProperty().bind(quotationProperty().isNotNull());
        onNewQuotationButton.disableProperty().bind(onNewQuotationProperty().isNull());
        titlePane.showPlanNameProperty().bind(quotationProperty().isNotNull());
        // The profile class filter is rebuilt on every quotation change. With a quotation, a
        // profile class passes if its id matches the quotation's profile class ignoring case, or
        // matches the meter's profile class exactly. For example, with quotation value "01" and
        // meter value "02", ids "01" and "02" pass and "03" does not. Without a quotation, every
        // class passes. The quotation's meter must be non-null here.
        quotationProperty().addListener(it -> {
            ElectricityQuotation quotation = getQuotation();
            if (quotation != null) {
                setProfileClassFilter(pc -> StringUtils.equalsIgnoreCase(pc.getId(), quotation.getProfileClass()) || StringUtils.equals(pc.getId(), quotation.getMeter().getProfileClass()));
            } else {
                setProfileClassFilter(pc -> true);
            }
        });
    }

    @Override
    protected void updateSession(ElectricityRatePlanSession oldSession, ElectricityRatePlanSession newSession) {
        super.updateSession(oldSession, newSession);
        // The old session is unbound before the new one is bound; otherwise the controller's
        // properties would stay linked to both sessions and edits would reach the old one.
        if (oldSession != null) {
            quotationProperty().unbindBidirectional(oldSession.quotationProperty());
            onNewQuotation.unbindBidirectional(oldSession.onNewQuotationProperty());
        }
        if (newSession != null) {
            quotationProperty().bindBidirectional(newSession.quotationProperty());
            onNewQuotation.bindBidirectional(newSession.onNewQuotationProperty());
        }
    }

    /**
     * For a null plan, only the superclass handling runs and the current fields are left as they
     * are.
     */
    @Override
    protected void loadData(ElectricityRatePlan ratePlan) {
        super.loadData(ratePlan);
        if (ratePlan != null) {
            this.titlePane.setRatePlan(ratePlan);
            setPropertyType(ratePlan.getPropertyType());
            setProfileClassRatesMap(ratePlan.getRates());
            additionalFieldsView.load(ratePlan.getAdditionalProperties());
            chart.update("data loaded");
            List<ElectricityPriceFactor> priceFactors = ratePlan.getPriceFactors();
            // Sorts the plan's own list in place, so the model's order changes too. Null names
            // come first, then names in case-sensitive String order: "b", null, "A" becomes null,
            // "A", "b".
            priceFactors.sort((o1, o2) -> {
                if (o1.getName() == null && o2.getName() == null)
                    return 0;
                if (o1.getName() == null)
                    return -1;
                if (o2.getName() == null)
                    return 1;
                return o1.getName().compareTo(o2.getName());
            });
            getGlobalPriceFactors().setAll(priceFactors);
        }
    }

    /**
     * Compares by identity (==), not equals, against the session's model list, so an equal but
     * distinct factor object does not count as global.
     */
    @Override
    protected boolean isGlobalPriceFactor(ElectricityPriceFactor priceFactor) {
        return getSession().getModelObject().getPriceFactors().stream().filter(f -> f == priceFactor).findAny().isPresent();
    }

    @Override
    protected void onAddPriceFactorPackToRatePlan() {
        // The callback turns the chosen pack into a service call keyed by the pack name and the
        // plan id.
        addPriceFactorPack("Add Region Rate Plans Price Factor Pack", "Adding price factor pack to rate plan ...", priceFactorPack -> () ->
            priceFactorsService.addPriceFactorPackToElectricityRatePlan(priceFactorPack.getName(), getSession().getModelObject().getId()).execute());
    }

    @Override
    protected void onAddPriceFactorToRatePlan() {
        addPriceFactor("Add Rate Plan Price Factor", "Adding price factor to rate plan ...", priceFactor -> () ->
            priceFactorsService.addPriceFactorToElectricityRatePlan(priceFactor, getSession().getModelObject().getId()).execute());
    }

    @Override
    protected void onClearPriceFactorsFromRatePlan() {
        ElectricityRatePlanSession session = getSession();
        session.save(ratePlan -> {
            List<String> priceFactorNames = ratePlan.getPriceFactors().stream()
                    .map(factor -> factor.getName())
                    .collect(Collectors.toList());
            shell.execute(
                    ServiceInvocation.create(
                            "Removing price factors from rate plan ...",
                            () -> priceFactorsService.removePriceFactorsFromElectricityRatePlan(ratePlan.getId(), priceFactorNames).execute()
                    ).onSuccess(
                            updatedRatePlan -> session.setModelObject(updatedRatePlan)
                    )
            );
        });
    }

    /**
     * Local-only removal with no service call: the shown global list is refreshed from the model,
     * and marking the session dirty leaves the change for the next save.
     */
    @Override
    protected void onRemovePriceFactorFromRatePlan(PriceFactor priceFactor) {
        ElectricityRatePlanSession session = getSession();
        ElectricityRatePlan ratePlan = session.getModelObject();
        ratePlan.getPriceFactors().remove(priceFactor);
        getGlobalPriceFactors().setAll(ratePlan.getPriceFactors());
        session.markDirty("price factor removed from rate plan");
    }

    @Override
    protected void onAddPriceFactorToProfileClass(ProfileClass profileClass, Rate rate) {
        addPriceFactor("Add Price Factor", "Adding price factor to profile class ...", priceFactor -> () ->
            priceFactorsService.addPriceFactorToElectricityRatePlanProfileClass(
                priceFactor,
                getSession().getModelObject().getId(),
                profileClass.getId()
            ).execute()
        );
    }

    @Override
    protected void onAddPriceFactorPackToProfileClass(ProfileClass profileClass, Rate rate) {
        addPriceFactorPack("Add Profile Class Price Factor Pack", "Adding price factor pack to profile class ...", priceFactor -> () ->
            priceFactorsService.addPriceFactorPackToElectricityRatePlanProfileClass(
                getSession().getModelObject().getId(),
                profileClass.getId(),
                priceFactor.getName()
            ).execute()
        );
    }

    @Override
    protected void onClearPriceFactorsFromProfileClass(ProfileClass profileClass, Rate rate) {
        ElectricityRatePlanSession session = getSession();
        session.save(ratePlan -> {
            shell.execute(
                ServiceInvocation.create(
                    "Removing price factors from profile class " + profileClass.getId() + " ...",
                    () -> priceFactorsService.removeAllPriceFactorsFromElectricityProfileClass(ratePlan.getId(), profileClass.getId()).execute()
                ).onSuccess(
                    updatedRatePlan -> session.setModelObject(updatedRatePlan)
                )
            );
        });
    }

    /**
     * Removes the factor only from the given rate's list; the global list is untouched because
     * profile class factors are not shown there.
     */
    @Override
    protected void onRemovePriceFactorFromProfileClass(ProfileClass profileClass, Rate rate, PriceFactor priceFactor) {
        ElectricityRatePlanSession session = getSession();
        rate.getPriceFactors().remove(priceFactor);
        session.markDirty("price factor removed from profile class");
    }

    /**
     * Shows a dialog editing a new, blank factor, and OK is enabled only while the dialog reports
     * it valid. On OK, the dialog's values are saved, the session is saved, and then the service
     * call built by the callback runs with the factor.
     */
    private void addPriceFactor(String title, String statusMessage, Callback<ElectricityPriceFactor, ServiceInvocation.ServiceSupplier<ElectricityRatePlan>> callback) {
        ElectricityPriceFactorDialogPane elecDialog = electricityPriceFactorDialogProvider.get();
        ElectricityPriceFactor priceFactor = new ElectricityPriceFactor();
        elecDialog.setPriceFactor(priceFactor);
        DialogPane.Dialog<Object> dialog = shell.showNode(DialogPane.Type.INPUT, title, elecDialog);
        dialog.validProperty().bind(elecDialog.validProperty());
        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                // Must run before the callback receives priceFactor, because the callback passes
                // that same object to the service.
                elecDialog.save();
                ElectricityRatePlanSession session = getSession();
                // The service call runs only inside the save callback, so pending local edits are
                // stored before the server changes the plan.
                session.save(ratePlan -> shell.execute(
                        ServiceInvocation.create(
                                statusMessage,
                                callback.call(priceFactor)
                        ).onSuccess(
                                updatedRatePlan -> session.setModelObject(updatedRatePlan)
                        )
                ));
            }
        });
    }

    /**
     * Works in two stages: it first loads every electricity price factor pack from the service,
     * and only after that succeeds does it show them in a selectable list dialog. On OK, it saves
     * the session and then runs the callback's service call for the selected pack.
     */
    private void addPriceFactorPack(String title, String statusMessage, Callback<ElectricityPriceFactorPack, ServiceInvocation.ServiceSupplier<ElectricityRatePlan>> callback) {
        shell.execute(
            ServiceInvocation.create(
                    "Loading price factor packs ...",
                    () -> priceFactorsService.getAllElectricityPriceFactorPacks().execute()
            ).onSuccess(priceFactorPacks -> {
                PriceFactorPackListView<ElectricityPriceFactorPack> listView = new PriceFactorPackListView<>();
                listView.getItems().setAll(priceFactorPacks);
                DialogPane.Dialog<Object> dialog = shell.showNode(DialogPane.Type.INPUT, title, listView);
                // OK can only be pressed while a pack is selected.
                dialog.validProperty().bind(listView.getSelectionModel().selectedItemProperty().isNotNull());
                dialog.onClose(buttonType -> {
                    // Compares by reference to the ButtonType.OK constant, whereas the other
                    // dialogs in this class use equals.
                    if (buttonType == ButtonType.OK) {
                        ElectricityRatePlanSession session = getSession();
                        session.save(ratePlan -> {
                            // The selection is read only once the save completes.
                            ElectricityPriceFactorPack selectedPack = listView.getSelectionModel().getSelectedItem();
                            shell.execute(
                                    ServiceInvocation.create(
                                            statusMessage,
                                            callback.call(selectedPack)
                                    ).onSuccess(
                                            updatedRatePlan -> session.setModelObject(updatedRatePlan)
                                    )
                            );
                        });
                    }
                });
            })
        );
    }

    @FXML
    private void onCreateQuotationPDF() {
        // The id is captured before the call. On success, the quotation is read again, the URL is
        // stored on it, and it is handed to the PDF consumer.
        ElectricityQuotation quotation = getQuotation();
        shell.execute(
            ServiceInvocation.create(
                "Creating quotation PDF ...",
                () -> quotationService.createElectricityQuotationPdf(quotation.getId()).execute()
            ).onSuccess(url -> {
                getQuotation().setQuotationPdfUrl(url);
                getOnShowQuotationPdf().accept(getQuotation());
            })
        );
    }

    @FXML
    private void onOpenRatePlan() {
        ElectricityQuotation quotation = getQuotation();
        // Opens the plan referenced by the current quotation through the shell; a quotation must
        // be present, which the quotation box's visibility binding ensures while its buttons are
        // shown.
        ElectricityRatePlan ratePlan = quotation.getRatePlan();
        shell.open(ratePlan);
    }

    public Consumer<ElectricityQuotation> getOnShowQuotationPdf() {
        return onShowQuotationPdf;
    }

    public void setOnShowQuotationPdf(Consumer<ElectricityQuotation> onShowQuotationPdf) {
        this.onShowQuotationPdf = onShowQuotationPdf;
    }

    @FXML
    private void onCreateQuotationServiceContract() {
        ElectricityQuotation quotation = getQuotation();
        // On success, the shell opens the contract the service returns.
        shell.execute(
                ServiceInvocation
                        .create("Creating service contract for quotation ...", () -> quotationService.createElectricitySupplyContractFromQuotation(quotation.getId()).execute())
                        .onSuccess(contract -> shell.open(contract))
        );
    }

    @FXML
    private void onSendQuotationToCustomer() {
        // The same error message is shown in three cases: a false result, a failed response, and
        // an exception. The quotation id is read when the supplier runs, not when the button is
        // pressed.
        shell.execute(
            ServiceInvocation
                .create(
                    "Sending quotation to customer ...",
                    () -> quotationService.sendElectricityQuotationToCustomer(getQuotation().getId()).execute()
                )
                .onSuccess(success -> {
                    if (success) {
                        shell.showInformation("Success Sending Quotation", "Successfully sent the quotation to the customer.");
                    } else {
                        shell.showError("Error Sending Quotation", "Sending the quotation to the customer has failed.");
                    }
                })
                .onFailure((title, error) -> shell.showError("Error Sending Quotation", "Sending the quotation to the customer has failed.", error))
                .onException((title, ex) -> shell.showError("Error Sending Quotation", "Sending the quotation to the customer has failed.", ex))
        );
    }

    @FXML
    private void onSendQuotationToAgent() {
        // Mirrors onSendQuotationToCustomer, but targets the agent.
        shell.execute(
            ServiceInvocation
                .create(
                    "Sending quotation to agent ...",
                    () -> quotationService.sendElectricityQuotationToAgent(getQuotation().getId()).execute()
                )
                .onSuccess(success -> {
                    if (success) {
                        shell.showInformation("Success Sending Quotation", "Successfully sent the quotation to the agent.");
                    } else {
                        shell.showError("Error Sending Quotation", "Sending the quotation to the agent has failed.");
                    }
                })
                .onFailure((title, error) -> shell.showError("Error Sending Quotation", "Sending the quotation to the agent has failed.", error))
                .onException((title, ex) -> shell.showError("Error Sending Quotation", "Sending the quotation to the agent has failed.", ex))
        );
    }

    @FXML
    private void onSendQuotationToEmail() {
        // The editor is widened to 40 columns, and OK is enabled only while the field reports a
        // valid address. The request is built when the dialog closes, from the typed address and
        // the quotation current at that moment.
        CrmEmailField emailField = new CrmEmailField();
        emailField.getEditor().setPrefColumnCount(40);
        DialogPane.Dialog<Object> dialog = shell.showNode(DialogPane.Type.INPUT, "Send to Email", emailField);
        dialog.validProperty().bind(emailField.validProperty());
        dialog.onClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                EmailQuotationRequest request = new EmailQuotationRequest();
                request.setEmail(emailField.getEmailAddress());
                request.setQuotationId(quotationProperty().get().getId());
                shell.execute(
                    ServiceInvocation
                        .create(
                            "Sending quotation to Email ...",
                            () -> quotationService.sendElectricityQuotationToEmail(request).execute()
                        )
                        .onSuccess(success -> {
                            if (success) {
                                shell.showInformation("Success Sending Quotation", "Successfully sent the quotation to the given Email.");
                            } else {
                                shell.showError("Error Sending Quotation", "Sending the quotation to the given Email has failed.");
                            }
                        })
                        .onFailure((title, error) -> shell.showError("Error Sending Quotation", "Sending the quotation to the given Email has failed.", error))
                        .onException((title, ex) -> shell.showError("Error Sending Quotation", "Sending the quotation to the given Email has failed.", ex))
                );
            }
        });
    }

    @FXML
    private void onNewQuotation() {
        // Runs whatever action is currently bound from the session; the button is disabled while
        // it is null, so this is not reached with no action.
        getOnNewQuotation().run();
    }

    public Runnable getOnNewQuotation() {
        return onNewQuotation.get();
    }

    public ObjectProperty<Runnable> onNewQuotationProperty() {
        return onNewQuotation;
    }

    public void setOnNewQuotation(Runnable onNewQuotation) {
        this.onNewQuotation.set(onNewQuotation);
    }
}
