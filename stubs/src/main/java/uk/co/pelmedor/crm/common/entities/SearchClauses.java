// Stand-in for the maker's factory of search conditions (uk.co.pelmedor.crm.common.entities).
package uk.co.pelmedor.crm.common.entities;

import java.time.OffsetDateTime;
import java.util.Collection;
import java.util.List;

public final class SearchClauses {

    private SearchClauses() {
    }

    public static SearchClause IN(SearchParameter parameter, Collection<?> values) {
        return new SearchClause(parameter, "IN", List.copyOf(values));
    }

    public static SearchClause EQUALS(SearchParameter parameter, Object value) {
        return new SearchClause(parameter, "EQUALS", value);
    }

    public static SearchClause LIKE(SearchParameter parameter, String text) {
        return new SearchClause(parameter, "LIKE", text);
    }

    public static SearchClause AFTER(SearchParameter parameter, OffsetDateTime time) {
        return new SearchClause(parameter, "AFTER", time);
    }

    public static SearchClause BEFORE(SearchParameter parameter, OffsetDateTime time) {
        return new SearchClause(parameter, "BEFORE", time);
    }
}
