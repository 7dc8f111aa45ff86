/*
 * Extends the energy contract drawer for electricity supply contracts with two lazily built tabs,
 * Readings and Data, and an "Open Rate Plan" menu action. Each tab creates its child view through
 * an injected provider the first time it is shown. It then binds the child's controller to this
 * drawer's session and contract, and for readings also its billing group, so later changes reach
 * the child. The menu action chains two service calls through the shell: it loads the contract's
 * electricity product, finds the rate plan assignment whose distribution region matches the
 * meter's current GSP group, then loads and opens that rate plan.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.contract;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.util.Map;
import java.util.Optional;

import javafx.scene.control.MenuItem;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.contract.management.model.ElectricitySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.EnergySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.common.RegistrableMeasurementPoint;
import uk.co.pelmedor.crm.product.management.client.ElectricityProductsService;
import uk.co.pelmedor.crm.product.management.client.RatePlansService;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlanAssignmentKey;
import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.crm.product.management.model.RatePlanAssignment;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.util.ElectricityMeterUtil;
import uk.co.pelmedor.desktop.crmshell.view.TabbedView;
import uk.co.pelmedor.desktop.ui.module.customer.view.mpan.SmartMeterDataView;
import uk.co.pelmedor.desktop.ui.module.customer.view.mpan.TraditionalElectricityMeterReadingView;
import uk.co.pelmedor.icons.crm.CrmIcon;

@Singleton
public class ElectricityContractDrawerView extends EnergyContractDrawerView {

    /**
     * These fields are injected after the constructor returns, so the constructor touches them
     * only inside lambdas that run later.
     */
    @Inject
    private Provider<TraditionalElectricityMeterReadingView> electricityMeterReadingViewProvider;

    @Inject
    private Provider<SmartMeterDataView> smartMeterDataViewProvider;

    @Inject
    private ElectricityProductsService electricityProductsService;

    @Inject
    private RatePlansService ratePlansService;

    @Inject
    private ElectricityMeterUtil electricityMeterUtil;

    /**
     * Cached child views stay null until their tab first asks for content, and are then reused for
     * the life of this singleton drawer.
     */
    private SmartMeterDataView smartMeterDataView;
    private TraditionalElectricityMeterReadingView traditionalElectricityMeterReadingView;

    @Inject
    public ElectricityContractDrawerView(CrmShell shell) {
        // The superclass constructor runs first, so its tabs, including the energy Meter tab, come
        // before the Readings and Data tabs added below.
        super(shell);

        TabbedView.Tab readingsTab = new TabbedView.Tab("Readings",
            new FontIcon(CrmIcon.VARIABLE_TARIFF));

        readingsTab.setContentSupplier(() -> {

            // Bindings are made only when the view is created, so later visits return the same
            // already-bound view.
            if (traditionalElectricityMeterReadingView == null) {
                traditionalElectricityMeterReadingView = electricityMeterReadingViewProvider.get();
                traditionalElectricityMeterReadingView.getController().sessionProperty()
                    .bind(sessionProperty());
                // This binding is bidirectional, so a contract set inside the readings controller
                // also updates this drawer's contract.
                traditionalElectricityMeterReadingView.getController()
                    .contractProperty()
                    .bindBidirectional(contractProperty());
                // Only the readings view receives the billing group; the data view below gets just
                // session and contract.
                traditionalElectricityMeterReadingView.getController().billingGroupProperty()
                    .bind(billingGroupProperty());
            }

            return traditionalElectricityMeterReadingView.getView();
        });

        TabbedView.Tab smartMeterDataTab = new TabbedView.Tab("Data", new FontIcon(CrmIcon.STANDARD_TARIFF));

        smartMeterDataTab.setContentSupplier(() -> {

            if (smartMeterDataView == null) {
                smartMeterDataView = smartMeterDataViewProvider.get();
                smartMeterDataView.getController().sessionProperty().bind(sessionProperty());
                smartMeterDataView.getController()
                    .contractProperty()
                    .bindBidirectional(contractProperty());
            }

            return smartMeterDataView.getView();
        });

        getTabs().addAll(readingsTab, smartMeterDataTab);

        MenuItem openRatePlanItem = new MenuItem("Open Rate Plan");

        // loads the contract's tariff and opens the rate plan assigned to the meter's GSP group
        openRatePlanItem.setOnAction(event -> {
            // Assumes the drawer shows an ElectricitySupplyContract whose measuring point is an
            // ElectricityMeter; this cast and the one in the success handler throw
            // ClassCastException otherwise.
            ServiceContract contract = getContract();
            ElectricitySupplyContract electricitySupplyContract = (ElectricitySupplyContract) contract;
            ProductContractDefinition productContractDefinition = electricitySupplyContract.getProductContractDefinition();
            Product product = productContractDefinition.getProduct();

            // The onSuccess handler runs only after the product has loaded, and then starts a
            // second, nested call to load the rate plan.
            shell.execute(
                ServiceInvocation.create("Loading electricity tariff...",
                    () -> electricityProductsService
                        .getElectricityProductByProductId(product.getProductId()).execute())
                        .onSuccess(tariff -> {
                                Map<ElectricityRatePlanAssignmentKey, RatePlanAssignment> ratePlanAssignments = tariff
                                    .getRatePlanAssignments();
                                // Must be non-null, because it is the receiver of equalsIgnoreCase
                                // in the loop.
                                String currentGspGroupId = ((ElectricityMeter) electricitySupplyContract
                                    .getMeasuringPoint()).getCurrentGspGroupId();

                                // Set before the nested rate-plan call finishes, so the error
                                // below reports only an unmatched region, never a failed rate-plan
                                // load.
                                boolean success = false;
                                for (Map.Entry<ElectricityRatePlanAssignmentKey, RatePlanAssignment> ratePlanAssignmentEntry : ratePlanAssignments
                                    .entrySet()) {
                                    ElectricityRatePlanAssignmentKey assignmentKey = ratePlanAssignmentEntry
                                        .getKey();
                                    RatePlanAssignment ratePlanAssignment = ratePlanAssignmentEntry
                                        .getValue();
                                    ElectricityDistributionRegion distributionRegion = assignmentKey
                                        .getDistributionRegion();

                                    // The comparison ignores case, so a meter group id "ab"
                                    // matches a region id "AB". The first match in the map's
                                    // iteration order wins and break ends the search, so at most
                                    // one rate plan is opened.
                                    if (currentGspGroupId.equalsIgnoreCase(distributionRegion.getGspGroupId())) {
                                        success = true;

                                        shell.execute(ServiceInvocation
                                            .create("Loading rate plan...",
                                                () -> ratePlansService
                                                    .getElectricityRatePlanById(
                                                        ratePlanAssignment
                                                            .getRatePlan().getId())
                                                    .execute())
                                            .onSuccess(shell::open));

                                        break;
                                    }
                                }

                                // Reached when the tariff has no assignments or none matches; the
                                // message shows the group id that was searched for.
                                if (!success) {
                                    shell.showError("Error",
                                        "Tariff not found for distribution region "
                                            + currentGspGroupId);
                                }
                            }));
        });

        getMenuItems().add(openRatePlanItem);
    }

    /**
     * Returns the meter only when the contract is an EnergySupplyContract with an ElectricityMeter
     * measuring point. A null contract fails instanceof and yields empty, as does any other kind
     * of measuring point.
     */
    private Optional<ElectricityMeter> getMeterFromContract() {
        ServiceContract contract = getContract();

        if (contract instanceof EnergySupplyContract energySupplyContract) {
            RegistrableMeasurementPoint measuringPoint = energySupplyContract.getMeasuringPoint();

            if (measuringPoint instanceof ElectricityMeter electricityMeter) {
                return Optional.of(electricityMeter);
            }
        }

        return Optional.empty();
    }
}
