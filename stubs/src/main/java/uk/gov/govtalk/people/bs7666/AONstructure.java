// Stand-in for the maker's model AONstructure (uk.gov.govtalk.people.bs7666).
package uk.gov.govtalk.people.bs7666;

/**
 * Groups a description with start and end ranges, each null until set.
 */
public class AONstructure {

    private String description;
    private AONrangeStructure endRange;
    private AONrangeStructure startRange;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public AONrangeStructure getEndRange() {
        return endRange;
    }

    public void setEndRange(AONrangeStructure endRange) {
        this.endRange = endRange;
    }

    public AONrangeStructure getStartRange() {
        return startRange;
    }

    public void setStartRange(AONrangeStructure startRange) {
        this.startRange = startRange;
    }
}
