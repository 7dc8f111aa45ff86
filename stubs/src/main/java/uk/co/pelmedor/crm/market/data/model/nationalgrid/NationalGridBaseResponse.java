// Stand-in for the maker's NationalGridBaseResponse model (uk.co.pelmedor.crm.market.data.model.nationalgrid).
package uk.co.pelmedor.crm.market.data.model.nationalgrid;

import java.time.OffsetDateTime;

public class NationalGridBaseResponse {
    private OffsetDateTime fromDateTime;
    private OffsetDateTime toDateTime;

    public OffsetDateTime getFromDateTime() {
        return fromDateTime;
    }

    public OffsetDateTime getToDateTime() {
        return toDateTime;
    }
}
