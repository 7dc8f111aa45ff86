/*
 * The direction of change between two numbers, with one predicate for each constant.
 */
package uk.co.pelmedor.desktop.crmshell;

public enum Trend {


    UP,
    DOWN,
    STABLE;

    public boolean isUp() {
        return this == UP;
    }

    public boolean isDown() {
        return this == DOWN;
    }

    public boolean isStable() {
        return this == STABLE;
    }


    /**
     * Compares strictly: of(2.0, 3.5) is UP, of(3.5, 2.0) is DOWN, and equal values are STABLE; a
     * NaN on either side fails both tests, so the result is also STABLE.
     */
    public static Trend of(double previousValue, double currentValue) {

        if (currentValue > previousValue) {
            return UP;
        }

        if (currentValue < previousValue) {
            return DOWN;
        }

        return STABLE;
    }


}
