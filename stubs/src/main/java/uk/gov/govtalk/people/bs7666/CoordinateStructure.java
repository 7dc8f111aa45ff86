// Stand-in for the maker's model CoordinateStructure (uk.gov.govtalk.people.bs7666).
package uk.gov.govtalk.people.bs7666;

/**
 * Holds x and y ints, both zero until set.
 */
public class CoordinateStructure {

    private int x;
    private int y;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
