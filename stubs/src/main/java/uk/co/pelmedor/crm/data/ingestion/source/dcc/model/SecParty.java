// Stand-in for the maker's SEC party of a DCC energy transaction (uk.co.pelmedor.crm.data.ingestion.source.dcc.model).
package uk.co.pelmedor.crm.data.ingestion.source.dcc.model;

import uk.co.pelmedor.crm.market.model.SecPartyRole;

public record SecParty(String partyId, SecPartyRole role) {
}
