package uk.co.pelmedor.desktop.crmshell.csv;

import java.util.List;

/**
 * One row of a CSV source with the line it started on and, if the source has a header, the
 * header's field names.
 */
public final class CsvRow {

    /**
     * The line on which the row starts; a multi-line quoted field makes the row cover later lines
     * too.
     */
    private final long originalLineNumber;
    /**
     * Null without a header; all rows of one parser share the same list.
     */
    private final List<String> header;
    private final List<String> fields;

    CsvRow(long originalLineNumber, List<String> header, List<String> fields) {
        this.originalLineNumber = originalLineNumber;
        this.header = header;
        this.fields = fields;
    }

    @Override
    public String toString() {
        return "CsvRow{originalLineNumber=" + originalLineNumber + ", header=" + header + ", fields=" + fields + "}";
    }
}
