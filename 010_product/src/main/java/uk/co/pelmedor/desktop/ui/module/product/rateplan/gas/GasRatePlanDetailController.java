/*
 * Controls the detail screen of a gas rate plan, adding a base rate field and a standing charge
 * field to the behaviour of its generic base class. The two fields are bound bidirectionally to
 * the current session and rebound whenever the session changes, and edits to them mark the session
 * dirty. Price factors loaded from the rate plan are shown as the global list. Removing one only
 * edits the local model. Adding a factor or a pack, or clearing them all, first saves the session
 * and then calls the price factor service, and the rate plan it returns replaces the session's
 * model object.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.gas;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Singleton;

import java.net.URL;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.util.Callback;

import uk.co.pelmedor.crm.product.management.model.GasPriceFactor;
import uk.co.pelmedor.crm.product.management.model.GasPriceFactorPack;
import uk.co.pelmedor.crm.product.management.model.GasPriceFactorType;
import uk.co.pelmedor.crm.product.management.model.GasRatePlan;
import uk.co.pelmedor.crm.product.management.model.PriceFactor;
import uk.co.pelmedor.desktop.crmshell.fields.PenceNumberTextField;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor.GasPriceFactorDialogPane;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor.PriceFactorPackListView;

/**
 * Singleton, so one controller and its fields serve every gas rate plan shown; per-plan state
 * lives in the session.
 */
@Singleton
public class GasRatePlanDetailController extends GasRatePlanDetailControllerBase<GasRatePlan, GasRatePlanSession> {

    @FXML
    private PenceNumberTextField rateField;

    @FXML
    private PenceNumberTextField standingChargeField;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);

        // Changes count as edits only while isReady() is true, so values set while it is false
        // don't mark the session dirty.
        rateField.valueProperty().addListener(observable -> {
            if (isReady()) {
                getSession().markDirty("rate field value changed");
            }
        });
        standingChargeField.valueProperty().addListener(observable -> {
            if (isReady()) {
                getSession().markDirty("standing charge field value changed");
            }
        });
    }

    @Override
    protected void updateSession(GasRatePlanSession oldSession, GasRatePlanSession newSession) {
        super.updateSession(oldSession, newSession);

        // The old session is unbound first so the fields stop writing into it. Binding then copies
        // the new session's values into the fields, since each field is the first side of its
        // binding.
        if (oldSession != null) {
            rateField.valueProperty().unbindBidirectional(oldSession.baseRateProperty());
            standingChargeField.valueProperty().unbindBidirectional(oldSession.standingChargeProperty());
        }
        if (newSession != null) {
            rateField.valueProperty().bindBidirectional(newSession.baseRateProperty());
            standingChargeField.valueProperty().bindBidirectional(newSession.standingChargeProperty());
        }
    }

    @Override
    protected void loadData(GasRatePlan ratePlan) {
        super.loadData(ratePlan);

        // A null plan leaves the fields and the price factor list as they were.
        if (ratePlan != null) {
            titlePane.setRatePlan(ratePlan);

            setPropertyType(ratePlan.getPropertyType());

            rateField.setValue(ratePlan.getBaseRate());
            standingChargeField.setValue(ratePlan.getStandingCharge());

            additionalFieldsView.load(ratePlan.getAdditionalProperties());

            // Sorted by name in the list the plan returns before it is shown. For example, factors
            // Capacity and Admin are shown as Admin, then Capacity.
            List<GasPriceFactor> priceFactors = ratePlan.getPriceFactors();
            priceFactors.sort(Comparator.comparing(PriceFactor::getName));
            getGlobalPriceFactors().setAll(priceFactors);
        }
    }

    @Override
    protected boolean isGlobalPriceFactor(GasPriceFactor priceFactor) {
        // Matches by identity against the session model's current list, so an equal but distinct
        // price factor object counts as not global.
        return getSession().getModelObject().getPriceFactors().stream()
                .filter(f -> f == priceFactor).findAny().isPresent();
    }

    @Override
    protected void onAddPriceFactorPackToRatePlan() {
        // The callback turns the chosen pack into a service call keyed by the plan id and the pack
        // name.
        addPriceFactorPack("Add Region Rate Plans Price Factor Pack", "Adding price factor pack to rate plan ...",
                priceFactorPack -> () -> priceFactorsService.addPriceFactorPackToGasRatePlan(
                        getSession().getModelObject().getId(), priceFactorPack.getName()).execute());
    }

    @Override
    protected void onAddPriceFactorToRatePlan() {
        addPriceFactor("Add Rate Plan Price Factor", "Adding price factor to rate plan ...",
                priceFactor -> () -> priceFactorsService.addPriceFactorToGasRatePlan(priceFactor,
                        getSession().getModelObject().getId()).execute());
    }

    @Override
    protected void onClearPriceFactorsFromRatePlan() {
        GasRatePlanSession session = getSession();
        // The session is saved first. The names are then read from the saved plan and all of them
        // are removed in one service call, and the returned plan becomes the new model object.
        session.save(ratePlan -> {
            List<String> priceFactorNames = ratePlan.getPriceFactors().stream()
                    .map(PriceFactor::getName).collect(Collectors.toList());
            shell.execute(ServiceInvocation.create("Removing price factors from rate plan ...",
                            () -> priceFactorsService.removePriceFactorsFromGasRatePlan(ratePlan.getId(),
                            priceFactorNames).execute())
                    .onSuccess(session::setModelObject));
        });
    }

    @Override
    protected void onRemovePriceFactorFromRatePlan(PriceFactor priceFactor) {
        GasRatePlan ratePlan = getSession().getModelObject();
        // Only the local model changes here. The removal reaches the server when the dirty session
        // is saved.
        ratePlan.getPriceFactors().remove(priceFactor);
        getGlobalPriceFactors().setAll(ratePlan.getPriceFactors());
        getSession().markDirty("price factor removed from rate plan");
    }

    private void addPriceFactor(String title, String statusMessage, Callback<GasPriceFactor,
            ServiceInvocation.ServiceSupplier<GasRatePlan>> callback) {
        // The provider's pane is cast to the gas dialog type, so any other pane type fails here
        // with a ClassCastException.
        GasPriceFactorDialogPane gasDialogPane = (GasPriceFactorDialogPane) gasPriceFactorDialogProvider.get();
        GasPriceFactor priceFactor = new GasPriceFactor();
        // A new factor starts as a transportation capacity charge, and the dialog may change that.
        priceFactor.setFactorType(GasPriceFactorType.TRANSPORTATION_CAPACITY_CHARGE);
        gasDialogPane.setPriceFactor(priceFactor);

        DialogPane.Dialog<?> dialog = shell.showNode(DialogPane.Type.INPUT, title, gasDialogPane);
        dialog.validProperty().bind(gasDialogPane.validProperty());
        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                // Writes the dialog's edits into priceFactor before the callback builds the
                // service call from it.
                gasDialogPane.save();
                GasRatePlanSession session = getSession();
                // The session is saved before the factor is added, and the plan the service
                // returns replaces the model object.
                session.save(ratePlan -> shell.execute(ServiceInvocation.create(statusMessage, callback.call(priceFactor))
                        .onSuccess(updatedRatePlan -> session.setModelObject(updatedRatePlan))));
            }
        });
    }

    private void addPriceFactorPack(String title, String statusMessage,
                                    Callback<GasPriceFactorPack, ServiceInvocation.ServiceSupplier<GasRatePlan>> callback) {
        // Packs are fetched first. The chooser dialog opens only from the success callback, once
        // they have loaded.
        ServiceInvocation<List<GasPriceFactorPack>> si = ServiceInvocation.create("Loading price factor packs ...",
                () -> priceFactorsService.getAllGasPriceFactorPacks().execute());

        shell.execute(si.onSuccess(priceFactorPacks -> {
            PriceFactorPackListView<GasPriceFactorPack> listView = new PriceFactorPackListView<>();
            // Every loaded pack is offered, with nothing selected at the start, so OK stays
            // disabled until the user picks one.
            listView.getItems().setAll(priceFactorPacks);

            DialogPane.Dialog<?> dialog = shell.showNode(DialogPane.Type.INPUT, title, listView);
            // OK can only be pressed while a pack is selected.
            dialog.validProperty().bind(listView.getSelectionModel().selectedItemProperty().isNotNull());
            dialog.onClose(buttonType -> {
                if (buttonType == ButtonType.OK) {
                    GasRatePlanSession session = getSession();
                    session.save(ratePlan -> {
                        // The selection is read when the save completes.
                        GasPriceFactorPack selectedPack = listView.getSelectionModel().getSelectedItem();
                        shell.execute(ServiceInvocation.create(statusMessage, callback.call(selectedPack))
                                .onSuccess(updatedRatePlan -> session.setModelObject(updatedRatePlan)));
                    });
                }
            });
        }));
    }
}
