/*
 * Labels a SigningRequestStatus: NEW, PENDING and COMPLETE get capitalised words, null becomes
 * "(Missing)" and any other constant shows its enum name.
 */
package uk.co.pelmedor.desktop.ui.module.dcc.util;

import com.google.inject.Singleton;

import uk.co.pelmedor.crm.security.framework.model.SigningRequestStatus;

@Singleton
public class SigningRequestStatusUtil {

    public String getDisplayName(SigningRequestStatus status) {
        if (status == null) {
            return "(Missing)";
        }

        return switch (status) {
            case NEW -> "New";
            case PENDING -> "Pending";
            case COMPLETE -> "Complete";
            default -> status.name();
        };
    }
}
