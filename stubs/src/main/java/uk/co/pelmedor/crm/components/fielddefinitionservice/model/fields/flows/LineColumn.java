// Stand-in for the maker's column of a line of an industry data flow file
// (uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows); columns sort by position.
package uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows;

public class LineColumn implements Comparable<LineColumn> {

    private int position;
    private String name;
    private String status;
    private Object value;
    private String comments;
    private DFlowFieldMeta flowFieldMeta;

    public LineColumn(int position, String name, String status, Object value) {
        this.position = position;
        this.name = name;
        this.status = status;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public DFlowFieldMeta getFlowFieldMeta() {
        return flowFieldMeta;
    }

    @Override
    public int compareTo(LineColumn other) {
        return Integer.compare(position, other.position);
    }
}
