/*
 * Turns DebtAction values into the labels shown to users, and falls back to the constant's own
 * name for any value without a wording.
 */
package uk.co.pelmedor.desktop.crmshell.util;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.debt.management.model.DebtAction;

@Singleton
public class DebtActionUtil {

    public String getDisplayName(DebtAction action) {
        // A null action makes this switch throw NullPointerException.
        return switch (action) {
            case INITIAL_COMMUNICATION -> "Initial communication";
            case FOLLOW_UP_COMMUNICATION -> "Follow-up communication sent";
            case FINAL_WARNING -> "Final warning sent";
            case NONE -> "No action taken";
            case DEBT_PRODUCT_ADDED -> "Debt product added";
            case PAYMENT_TAKEN_BY_PHONE -> "Payment taken by phone";
            default -> action.name();
        };
    }
}
