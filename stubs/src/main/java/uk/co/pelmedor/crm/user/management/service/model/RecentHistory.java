// Stand-in for the maker's entry of a customer's recent billing history (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public record RecentHistory(String title, String subtitle, String date, double value) {

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDate() {
        return date;
    }

    public double getValue() {
        return value;
    }
}
