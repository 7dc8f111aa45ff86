// Stand-in for the maker's Bill (uk.co.pelmedor.crm.billingengine.model).
package uk.co.pelmedor.crm.billingengine.model;

import java.time.ZonedDateTime;
import java.util.List;

public class Bill {
    private String id;
    private String title;
    private String contractId;
    private BillType billType;
    private BillStatus billStatus;
    private PaymentState paymentState;
    private ChargingPeriod chargingPeriod;
    private List<Charge> charges;
    private ZonedDateTime createdDate;
    private ZonedDateTime dueDate;
    private ZonedDateTime settledDate;
    private double totalCharges;
    private double totalAmountPaid;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContractId() {
        return contractId;
    }

    public BillType getBillType() {
        return billType;
    }

    public BillStatus getBillStatus() {
        return billStatus;
    }

    public PaymentState getPaymentState() {
        return paymentState;
    }

    public ChargingPeriod getChargingPeriod() {
        return chargingPeriod;
    }

    public List<Charge> getCharges() {
        return charges;
    }

    public ZonedDateTime getCreatedDate() {
        return createdDate;
    }

    public ZonedDateTime getDueDate() {
        return dueDate;
    }

    public ZonedDateTime getSettledDate() {
        return settledDate;
    }

    public double getTotalCharges() {
        return totalCharges;
    }

    public double getTotalAmountPaid() {
        return totalAmountPaid;
    }
}
