// Stand-in for the maker's AccountInDebt (uk.co.pelmedor.crm.debt.management.model).
package uk.co.pelmedor.crm.debt.management.model;

import java.time.LocalDate;

public class AccountInDebt {
    private String customerId;
    private String customerName;
    private DebtAction action;
    private LocalDate actionDate = LocalDate.now();
    private AgeOfDebt ageOfDebt;
    private AmountOfDebt amountOfDebt;
    private int amountOwed;
    private int daysOverdue;

    public AccountInDebt(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public DebtAction getAction() {
        return action;
    }

    public void setAction(DebtAction action) {
        this.action = action;
    }

    public LocalDate getActionDate() {
        return actionDate;
    }

    public AgeOfDebt getAgeOfDebt() {
        return ageOfDebt;
    }

    public void setAgeOfDebt(AgeOfDebt ageOfDebt) {
        this.ageOfDebt = ageOfDebt;
    }

    public void setAmountOfDebt(AmountOfDebt amountOfDebt) {
        this.amountOfDebt = amountOfDebt;
    }

    public int getAmountOwed() {
        return amountOwed;
    }

    public void setAmountOwed(int amountOwed) {
        this.amountOwed = amountOwed;
    }

    public int getDaysOverdue() {
        return daysOverdue;
    }

    public void setDaysOverdue(int daysOverdue) {
        this.daysOverdue = daysOverdue;
    }
}
