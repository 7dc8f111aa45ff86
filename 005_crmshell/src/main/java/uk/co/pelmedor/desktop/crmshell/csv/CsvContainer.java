/*
 * Holds a CSV header and its rows in final fields; only classes in the csv package can construct
 * it.
 */
package uk.co.pelmedor.desktop.crmshell.csv;

import java.util.Collections;
import java.util.List;

public final class CsvContainer {
    private final List<String> header;
    private final List<CsvRow> rows;

    CsvContainer(List<String> header, List<CsvRow> rows) {
        this.header = header;
        this.rows = rows;
    }

    public int getRowCount() {
        return rows.size();
    }

    public List<String> getHeader() {
        return header;
    }

    public CsvRow getRow(int index) {
        return rows.get(index);
    }

    public List<CsvRow> getRows() {
        // Read-only view over the same list, so later changes to the backing list still show
        // through.
        return Collections.unmodifiableList(rows);
    }
}
