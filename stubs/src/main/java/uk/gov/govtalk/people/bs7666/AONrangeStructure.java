// Stand-in for the maker's model AONrangeStructure (uk.gov.govtalk.people.bs7666).
package uk.gov.govtalk.people.bs7666;

/**
 * Holds a number and a suffix, both null until set.
 */
public class AONrangeStructure {

    private Integer number;
    private String suffix;

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
