// Stand-in for the maker's industry data flow file: header, data lines by line number, trailer
// (uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows).
package uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows;

import java.util.LinkedHashMap;
import java.util.TreeSet;

public class DTCFlowFile {

    private TreeSet<LineColumn> headerLine = new TreeSet<>();
    private LinkedHashMap<Integer, TreeSet<LineColumn>> dataLines = new LinkedHashMap<>();
    private TreeSet<LineColumn> trailerLine = new TreeSet<>();

    public TreeSet<LineColumn> getHeaderLine() {
        return headerLine;
    }

    public LinkedHashMap<Integer, TreeSet<LineColumn>> getDataLines() {
        return dataLines;
    }

    public TreeSet<LineColumn> getTrailerLine() {
        return trailerLine;
    }
}
