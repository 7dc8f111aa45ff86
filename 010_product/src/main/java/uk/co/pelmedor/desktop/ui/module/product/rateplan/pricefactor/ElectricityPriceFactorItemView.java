/*
 * Renders one electricity price factor in a list and builds its context menu and its distribution
 * and transmission charge boxes. The owning ElectricityPriceFactorsView supplies the edit and
 * remove handlers, the removable check, the display flag and the current region. When a factor
 * resolves on regional prices and a region is set, the charges are taken from per-cell caches or
 * fetched through the shell and RatePlansService. Fetched charges are cached, and their boxes are
 * added to factorTypePane when the call completes. Menu entries are rebuilt whenever the cell's
 * item or its editable state changes.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor;

import com.dlsc.retrofitfx.ServiceInvocation;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

import javafx.beans.InvalidationListener;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;

import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;
import uk.co.pelmedor.crm.product.management.client.RatePlansService;
import uk.co.pelmedor.crm.product.management.model.DistributionNetworkCharge;
import uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactor;
import uk.co.pelmedor.crm.product.management.model.PriceFactorMode;
import uk.co.pelmedor.crm.product.management.model.TransmissionNetworkCharge;
import uk.co.pelmedor.desktop.crmshell.CrmShell;

public class ElectricityPriceFactorItemView extends PriceFactorItemView<ElectricityPriceFactor, ElectricityPriceFactorsView> {

    /**
     * Per-cell cache of distribution charges already fetched for a region, filled only by a
     * successful load. A failed load stores nothing, so the next render asks the server again. A
     * null result is stored but reads back as absent, so it is also requested again.
     */
    private final Map<ElectricityDistributionRegion, DistributionNetworkCharge> regionsDistributionChargeMap = new HashMap<>();
    /**
     * Per-cell cache of transmission charges fetched per region, following the same rules as the
     * distribution cache.
     */
    private final Map<ElectricityDistributionRegion, TransmissionNetworkCharge> regionsTransmissionChargeMap = new HashMap<>();

    public ElectricityPriceFactorItemView(ElectricityPriceFactorsView view) {
        super(view);

        // Rebuilds the menu and the open action from scratch each time, so entries from a previous
        // item or editable state never pile up.
        InvalidationListener updateMenuListener = observable -> {

            getMenuItems().clear();
            // Resets the open action to do nothing first, so a cell that turns read-only stops
            // opening the editor.
            setOnOpenItem(priceFactor -> { });

            // A read-only cell gets no menu entries at all, and opening its item does nothing.
            if (isEditable()) {

                MenuItem editItem = new MenuItem("Edit Price Factor");
                // The entry stays disabled while the view has no edit handler, so its action runs
                // only when a handler is set.
                editItem.disableProperty().bind(view.onEditPriceFactorProperty().isNull());
                editItem.setOnAction(event -> view.getOnEditPriceFactor().accept(view, getItem()));
                getMenuItems().add(editItem);
                // Opening the item, for example by double click, goes to the same edit handler but
                // checks it for null itself, since there is no disabled state here.
                setOnOpenItem((priceFactor) -> {
                    BiConsumer<ElectricityPriceFactorsView, ElectricityPriceFactor> onEditPriceFactor = view.getOnEditPriceFactor();
                    if (onEditPriceFactor != null) {
                        onEditPriceFactor.accept(view, getItem());
                    }
                });

                // The view's removable callback decides per item whether a delete entry is offered
                // at all. Its disabled state then tracks whether a remove handler is present.
                if (view.getRemovableCallback().call(getItem())) {
                    MenuItem deleteItem = new MenuItem("Delete Price Factor");
                    deleteItem.disableProperty().bind(view.onRemovePriceFactorProperty().isNull());
                    deleteItem.setOnAction(event -> view.getOnRemovePriceFactor().accept(view, getItem()));
                    getMenuItems().add(deleteItem);
                }
            }
        };

        // Both the item and the editable flag shape the menu, so a change to either one reruns the
        // rebuild.
        itemProperty().addListener(updateMenuListener);
        editableProperty().addListener(updateMenuListener);
    }

    @Override
    protected void createDistributionNetworkChargeUI(DistributionNetworkCharge charge) {

        ElectricityPriceFactor priceFactor = getItem();
        PriceFactorMode priceFactorMode = priceFactor.getPriceFactorMode();
        ElectricityPriceFactorsView view = getView();

        // Picks one of three outcomes. If the view flag is on and the mode is
        // RESOLVE_ON_REGIONAL_PRICES, it shows the resolve-on-regions marker. If the mode is
        // anything else, it shows the charge passed in. If the flag is off and the mode is
        // regional, it shows the region's charges. For example, flag off, regional mode and region
        // set means a cache lookup and, on a miss, a server load.
        if (view.isDisplayResolveOnRegionalPrices() &&
                Objects.equals(PriceFactorMode.RESOLVE_ON_REGIONAL_PRICES, priceFactor.getPriceFactorMode())
        ) {

            // we're displaying a price factor edit pane that displays the resolve on regions option

            createResolveOnRegionsUI();
        // if we are displaying the regular ui
        } else {

            //
            // CASE 1 - TARIFF IS NOT RESOLVE ON REGIONAL PRICES, SHOW MODEL PRICE FACTOR DATA
            //
            if (!PriceFactorMode.RESOLVE_ON_REGIONAL_PRICES.equals(priceFactorMode)) {
                createUI(charge);

            //
            // CASE 2 - TARIFF IS RESOLVE ON REGIONS, LOAD DATA FROM BACKEND AND SHOW
            //
            } else {

                // Regional charges need a region from the owning view. Without one, only the
                // resolve-on-regions marker can be shown.
                ElectricityDistributionRegion region = view.getRegion();
                if (region != null) {

                    DistributionNetworkCharge regionCharge = regionsDistributionChargeMap.get(region);
                    //
                    // CASE 2.1 - WE HAVE THE DATA FOR THIS REGION IN THE CACHE, USE IT
                    //
                    if (regionCharge != null) {
                        createUI(regionCharge);

                    //
                    // CASE 2.2 - REGION DATA IS NOT AVAILABLE IN THE MAP, LOAD FROM SERVER
                    //
                    } else {
                        CrmShell shell = view.getShell();
                        RatePlansService ratePlansService = view.getRatePlansService();

                        // Loads the charge asynchronously through the shell with a progress title
                        // that names the area. The charge boxes appear only once the call
                        // succeeds. An exception or a failure adds a generic "Error" label
                        // instead.
                        shell.execute(ServiceInvocation.create("Loading distribution network charges for region " + region.getAreaName() + " ...", () -> ratePlansService.getDistributionNetworkChargeInUseInRegion(region.getAreaCode()).execute())
                                .onSuccess((charges) -> {
                                    // The result is cached before rendering, so later renders for
                                    // the same region in this cell skip the server call.
                                    regionsDistributionChargeMap.put(region, charges);
                                    createUI(charges);
                                })
                                .onException((title, ex) -> createErrorMessage("Error"))
                                .onFailure((title, message) -> createErrorMessage("Error")));
                    }

                //
                //
                // CASE 3 - TARIFF IS RESOLVE ON REGIONAL PRICES, BUT NO REGION IS PRESENT
                //
                } else {
                    createResolveOnRegionsUI();
                }
            }
        }
    }

    /**
     * Adds a full-size, right-aligned label to factorTypePane with the error style classes. It is
     * used when a regional charge load fails.
     */
    protected void createErrorMessage(String message) {
        Label label = new Label(message);
        label.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        label.setAlignment(Pos.CENTER_RIGHT);
        label.getStyleClass().addAll("resolve-on-regions-label", "error");
        factorTypePane.getChildren().add(label);
    }

    /**
     * Builds the same kind of full-size, right-aligned label, styled as in progress rather than as
     * an error.
     */
    protected void createLoadingMessage() {
        Label label = new Label("Loading ...");
        label.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        label.setAlignment(Pos.CENTER_RIGHT);
        label.getStyleClass().addAll("resolve-on-regions-label", "in-progress");
        factorTypePane.getChildren().add(label);
    }

    /**
     * Draws nothing for a null charge, which leaves factorTypePane without a charges box.
     */
    private void createUI(DistributionNetworkCharge charge) {
        if(charge == null) {
            return;
        }

        double greenUnitChargePerKwh = charge.getGreenUnitChargePerKwh();
        double amberUnitChargePerKwh = charge.getAmberYellowUnitChargePerKwh();
        double redUnitChargePerKwh = charge.getRedBlackUnitChargePerKwh();

        ValueBox greenBox = createValueBox("P/KWH", greenUnitChargePerKwh, "green");
        ValueBox amberBox = createValueBox("P/KWH", amberUnitChargePerKwh, "amber");
        ValueBox redBox = createValueBox("P/KWH", redUnitChargePerKwh, "red");

        // The boxes are passed red first, then amber, then green, so they appear in that order.
        factorTypePane.getChildren().add(createChargesBox(redBox, amberBox, greenBox));
    }

    @Override
    protected void createTransmissionNetworkChargeUI(TransmissionNetworkCharge charge) {

        // This path does not check the view's display flag. The regional branch is chosen by the
        // mode alone, unlike the distribution path.
        PriceFactorMode priceFactorMode = getItem().getPriceFactorMode();

        //
        // CASE 1 - TARIFF IS NOT RESOLVE ON REGIONAL PRICES, SHOW MODEL PRICE FACTOR DATA
        //
        if (!PriceFactorMode.RESOLVE_ON_REGIONAL_PRICES.equals(priceFactorMode)) {
            createUI(charge);

        //
        // CASE 2 - TARIFF IS RESOLVE ON REGIONS, LOAD DATA FROM BACKEND AND SHOW
        //
        } else {
            ElectricityPriceFactorsView view = getView();
            ElectricityDistributionRegion region = view.getRegion();

            if (region != null) {

                // Uses the transmission cache, which is kept apart from the distribution cache
                // because the two charge types come from different service calls.
                TransmissionNetworkCharge regionCharge = regionsTransmissionChargeMap.get(region);
                //
                // CASE 2.1 - WE HAVE THE DATA FOR THIS REGION IN THE CACHE, USE IT
                //
                if (regionCharge != null) {
                    createUI(regionCharge);

                    //
                    // CASE 2.2 - REGION DATA IS NOT AVAILABLE IN THE MAP, LOAD FROM SERVER
                    //
                } else {
                    CrmShell shell = view.getShell();
                    RatePlansService ratePlansService = view.getRatePlansService();

                    // Loads the transmission charge for the region's area code through the shell.
                    // Success caches and renders it, while an exception or a failure shows the
                    // "Error" label.
                    shell.execute(ServiceInvocation.create("Loading transmission charges for region " + region.getAreaName() + " ...", () -> ratePlansService.getTransmissionNetworkChargeInUseInRegion(region.getAreaCode()).execute())
                            .onSuccess((charges) -> {
                                regionsTransmissionChargeMap.put(region, charges);
                                createUI(charges);
                            })
                            .onException((title, ex) -> createErrorMessage("Error"))
                            .onFailure((title, message) -> createErrorMessage("Error")));
                }

            //
            //
            // CASE 3 - TARIFF IS RESOLVE ON REGIONAL PRICES, BUT NO REGION IS PRESENT
            //
            } else {
                createResolveOnRegionsUI();
            }
        }
    }

    /**
     * Draws nothing for a null charge. Otherwise it shows two boxes, because a transmission charge
     * carries only a half-hourly and a non-half-hourly value.
     */
    private void createUI(TransmissionNetworkCharge charge) {

        if (charge == null) {
            return;
        }

        // The half-hourly demand tariff goes in the green box and the non-half-hourly one in the
        // red box. Both boxes carry the same "P/KWH" unit text.
        double greenUnitChargePerKwh = charge.getDemandHalfHourlyTariffPerKw();
        double redUnitChargePerKwh = charge.getDemandNonHalfHourlyTariffPerKwh();

        ValueBox greenBox = createValueBox("P/KWH", greenUnitChargePerKwh, "green");
        ValueBox redBox = createValueBox("P/KWH", redUnitChargePerKwh, "red");

        factorTypePane.getChildren().add(createChargesBox(redBox, greenBox));
    }
}
