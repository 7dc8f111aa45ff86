// Stand-in for the maker's stages of a customer spreadsheet import (uk.co.pelmedor.crm.customer.importer.model).
package uk.co.pelmedor.crm.customer.importer.model;

public enum ImportState {
    NEW, FILE_UPLOADED, CHECKING_ADDRESSES, CONFIRM_ADDRESS_STAGE, CONFIRM_CONTRACTS_STAGE, CONFIRM_MANDATES_STAGE,
    CONFIRM_DATES_STAGE, CONFIRM_BROKERS_STAGE, CONFIRM_KVAS_STAGE, PENDING_CREATION, CREATING, COMPLETED,
    COMPLETED_WITH_FAILURES, FAILED, CANCELLED
}
