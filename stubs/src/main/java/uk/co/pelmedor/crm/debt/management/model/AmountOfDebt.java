// Stand-in for the maker's AmountOfDebt (uk.co.pelmedor.crm.debt.management.model).
package uk.co.pelmedor.crm.debt.management.model;

public enum AmountOfDebt {
    ALL, VERY_HIGH, HIGH, MIDDLE, LOW, VERY_LOW
}
