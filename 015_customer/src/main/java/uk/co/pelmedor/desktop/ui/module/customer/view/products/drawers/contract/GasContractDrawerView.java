/*
 * Specialises the energy contract drawer with a lazily built Readings tab and a smartMeter boolean
 * property. The readings view is created through an injected provider when the tab is first shown
 * and is bound to the drawer's session and contract. In the constructor, smartMeter is bound to a
 * value recomputed from the current contract.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.contract;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.contract.management.model.EnergySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeterType;
import uk.co.pelmedor.crm.meter.data.common.RegistrableMeasurementPoint;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.view.TabbedView;
import uk.co.pelmedor.desktop.ui.module.customer.view.mpan.TraditionalGasMeterReadingView;
import uk.co.pelmedor.icons.crm.CrmIcon;

@Singleton
public class GasContractDrawerView extends EnergyContractDrawerView {

    @Inject
    private Provider<TraditionalGasMeterReadingView> gasMeterReadingViewProvider;

    private TraditionalGasMeterReadingView traditionalGasMeterReadingView;

    @Inject
    public GasContractDrawerView(CrmShell shell) {
        super(shell);

        TabbedView.Tab readingsTab = new TabbedView.Tab("Readings",
            new FontIcon(CrmIcon.VARIABLE_TARIFF));

        readingsTab.setContentSupplier(() -> {

            // Created once and cached, so later visits return the same bound view.
            if (traditionalGasMeterReadingView == null) {
                traditionalGasMeterReadingView = gasMeterReadingViewProvider.get();
                traditionalGasMeterReadingView.getController()
                    .sessionProperty()
                    .bind(sessionProperty());
                traditionalGasMeterReadingView.getController()
                    .contractProperty()
                    .bindBidirectional(contractProperty());
            }

            return traditionalGasMeterReadingView.getView();
        });

        // true when the contract's measuring point is a SMETS2 meter
        smartMeterProperty().bind(Bindings.createBooleanBinding(() -> {
            // The only dependency is contractProperty, so the value is recomputed when the
            // contract is replaced, not when the same contract's measuring point changes.
            ServiceContract contract = getContract();

            // A null or non-energy contract, or a measuring point that is not an ElectricityMeter,
            // falls through to false.
            if (contract instanceof EnergySupplyContract energySupplyContract) {
                RegistrableMeasurementPoint measuringPoint = energySupplyContract.getMeasuringPoint();

                if (measuringPoint instanceof ElectricityMeter electricityMeter) {
                    // For example, type S2BD yields true, and a null type yields false without
                    // calling isSMETS2.
                    return electricityMeter.getMeterType() != null && isSMETS2(electricityMeter.getMeterType());
                }
            }

            return false;
        }, new Observable[]{contractProperty()}));

        getTabs().addAll(readingsTab);
    }

    /**
     * Java runs field initialisers right after super(), before the rest of the constructor, so the
     * bind call above finds this non-null.
     */
    private final BooleanProperty smartMeter = new SimpleBooleanProperty(this, "smartMeter");

    public boolean isSmartMeter() {
        return smartMeter.get();
    }

    public BooleanProperty smartMeterProperty() {
        return smartMeter;
    }

    /**
     * While the constructor's binding stays in place, JavaFX rejects set on a bound property with
     * a RuntimeException.
     */
    public void setSmartMeter(boolean smartMeter) {
        this.smartMeter.set(smartMeter);
    }

    /**
     * Returns true for the nine S2 constants listed, false otherwise; the null check matters
     * because switching on a null enum throws NullPointerException.
     */
    private boolean isSMETS2(ElectricityMeterType type) {
        if (type == null) {
            return false;
        }

        return switch (type) {
            case S2A:
            case S2B:
            case S2C:
            case S2AD:
            case S2BD:
            case S2CD:
            case S2ADE:
            case S2BDE:
            case S2CDE:
                yield true;
            default:
                yield false;
        };
    }
}
