// Stand-in for the maker's automated billing progress of a billing group (uk.co.pelmedor.crm.revenue.management.model.cycle).
package uk.co.pelmedor.crm.revenue.management.model.cycle;

import uk.co.pelmedor.crm.billingengine.model.ChargingPeriod;

public class AutomatedBillingProgress {
    private CycleProgress cycleProgress;
    private CurrentBillProgress currentBillProgress;
    private ChargingPeriod chargingPeriod;

    public CycleProgress getCycleProgress() {
        return cycleProgress;
    }

    public CurrentBillProgress getCurrentBillProgress() {
        return currentBillProgress;
    }

    public ChargingPeriod getChargingPeriod() {
        return chargingPeriod;
    }
}
