// Stand-in for the maker's ManualActualReadingType (uk.co.pelmedor.crm.billingengine.model.manualbilling.actual).
package uk.co.pelmedor.crm.billingengine.model.manualbilling.actual;

public enum ManualActualReadingType {
    MANUAL_ENTRY, READING_FROM_PREVIOUS_BILL
}
