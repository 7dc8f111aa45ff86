// Stand-in for the maker's Certificate model (uk.co.pelmedor.crm.market.data.model.epc).
package uk.co.pelmedor.crm.market.data.model.epc;

import java.time.LocalDate;

public record Certificate(String currentEnergyEfficiency, String potentialEnergyEfficiency, LocalDate lodgementDate) {
}
