// Stand-in for the maker's DebtItem (uk.co.pelmedor.crm.debt.management.model).
package uk.co.pelmedor.crm.debt.management.model;

import java.time.LocalDate;

public class DebtItem {
    private double balance;
    private LocalDate date;
    private int daysOverdue;
    private DebtAction debtAction;
    private String debtActionUser;
    private String status;

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    public int getDaysOverdue() {
        return daysOverdue;
    }

    public void setDaysOverdue(int daysOverdue) {
        this.daysOverdue = daysOverdue;
    }

    public DebtAction getDebtAction() {
        return debtAction;
    }

    public void setDebtAction(DebtAction debtAction) {
        this.debtAction = debtAction;
    }

    public String getDebtActionUser() {
        return debtActionUser;
    }

    public void setDebtActionUser(String debtActionUser) {
        this.debtActionUser = debtActionUser;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
