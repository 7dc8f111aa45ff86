// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.search.ProductSearch: search clauses and the page wanted.
package uk.co.pelmedor.crm.product.management.model.search;

import java.util.ArrayList;
import java.util.List;
import uk.co.pelmedor.crm.common.entities.SearchClause;

public class ProductSearch {
    private List<SearchClause> searchClauses = new ArrayList<>();
    private int pageNumber;
    private int entriesPerPage;

    public List<SearchClause> getSearchClauses() {
        return searchClauses;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getEntriesPerPage() {
        return entriesPerPage;
    }

    public void setEntriesPerPage(int entriesPerPage) {
        this.entriesPerPage = entriesPerPage;
    }
}
