/*
 * Maps instance statuses to labels: ACTIVE and ARCHIVED get capitalised words, any other constant
 * shows its enum name, and a null status throws.
 */
package uk.co.pelmedor.desktop.ui.module.broker.instances;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.broker.management.model.BrokerInstanceStatus;

@Singleton
public class BrokerInstanceStatusUtil {

    public String getDisplayName(BrokerInstanceStatus status) {
        return switch (status) {
            case ACTIVE -> "Active";
            case ARCHIVED -> "Archived";
            default -> status.name();
        };
    }

}
