// Stand-in for the maker's EnergySupplyContract (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import java.time.ZonedDateTime;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.meter.data.common.RegistrableMeasurementPoint;
import uk.co.pelmedor.crm.product.management.model.CustomerSignUpType;

public class EnergySupplyContract<T extends RegistrableMeasurementPoint> extends ServiceContract {
    private T measuringPoint;
    private SummarizedAddress supplyAddress;
    private ZonedDateTime supplyStartDate;
    private ZonedDateTime supplyEndDate;
    private boolean useContactAddress;
    private CustomerSignUpType customerSignUpType;
    private SalesChannel salesChannel;

    public T getMeasuringPoint() {
        return measuringPoint;
    }

    public void setMeasuringPoint(T measuringPoint) {
        this.measuringPoint = measuringPoint;
    }

    public SummarizedAddress getSupplyAddress() {
        return supplyAddress;
    }

    public void setSupplyAddress(SummarizedAddress supplyAddress) {
        this.supplyAddress = supplyAddress;
    }

    public ZonedDateTime getSupplyStartDate() {
        return supplyStartDate;
    }

    public void setSupplyStartDate(ZonedDateTime supplyStartDate) {
        this.supplyStartDate = supplyStartDate;
    }

    public ZonedDateTime getSupplyEndDate() {
        return supplyEndDate;
    }

    public void setUseContactAddress(boolean useContactAddress) {
        this.useContactAddress = useContactAddress;
    }

    public void setCustomerSignUpType(CustomerSignUpType customerSignUpType) {
        this.customerSignUpType = customerSignUpType;
    }

    public void setSalesChannel(SalesChannel salesChannel) {
        this.salesChannel = salesChannel;
    }
}
