/*
 * Maps a SecPartyRole to a display label, e.g. GAS_TRANSPORTER → "Gas Transporter".
 */
package uk.co.pelmedor.desktop.ui.module.dcc.util;

import com.google.inject.Singleton;

import uk.co.pelmedor.crm.market.model.SecPartyRole;

@Singleton
public class SecPartyRoleUtil {

    public String getDisplayName(SecPartyRole secPartyRole) {
        // Null yields "(Missing)" instead of failing, and any constant outside the seven listed
        // falls back to its enum name.
        if (secPartyRole == null) {
            return "(Missing)";
        }

        return switch (secPartyRole) {
            case IMPORT_ELECTRICITY_SUPPLIER -> "Import Electricity Supplier";
            case EXPORT_ELECTRICITY_SUPPLIER -> "Export Electricity Supplier";
            case ELECTRICITY_DISTRIBUTOR -> "Electricity Distributor";
            case GAS_SUPPLIER -> "Gas Supplier";
            case GAS_TRANSPORTER -> "Gas Transporter";
            case OTHER -> "Other";
            case DCC -> "DCC";
            default -> secPartyRole.name();
        };
    }
}
