/*
 * Builds short display strings for customers: initials from a customer's names or from free text,
 * and a surname-first full name.
 */
package uk.co.pelmedor.desktop.ui.module.customer.util;

import jakarta.inject.Singleton;

import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;

@Singleton
public class CustomerUtil {

    /**
     * Keeps the letters' original case: Ann and Lee give AL, a last name Lee alone gives L, and no
     * non-blank name gives ??.
     */
    public String getInitials(CustomerLite customer) {
        if (StringUtils.isNotBlank(customer.getFirstName()) &&
            StringUtils.isNotBlank(customer.getLastName())) {
            return "" + customer.getFirstName().charAt(0) + customer.getLastName().charAt(0);
        } else if (StringUtils.isNotBlank(customer.getLastName())) {
            return customer.getLastName().substring(0, 1);
        } else if (StringUtils.isNotBlank(customer.getFirstName())) {
            return customer.getFirstName().substring(0, 1);
        }
        return "??";
    }

    /**
     * Splits on whitespace and upper-cases the first letters of the first two tokens, so ann lee
     * smith gives AL. With fewer than two tokens it returns up to the first two characters
     * unchanged: Madonna gives Ma, and an empty string gives an empty string.
     */
    public String getInitials(String str) {
        StringTokenizer st = new StringTokenizer(str);
        String firstName = null;
        String lastName = null;
        if (st.hasMoreTokens()) {
            firstName = st.nextToken();
        }
        if (st.hasMoreTokens()) {
            lastName = st.nextToken();
        }
        if (StringUtils.isNotBlank(firstName) &&
                StringUtils.isNotBlank(lastName)) {
            return firstName.substring(0, 1).toUpperCase() + lastName.substring(0, 1).toUpperCase();
        }
        return str.substring(0, Math.min(2, str.length()));
    }

    public String getFullName(CustomerLite customer) {
        // Gives Lee, Ann; a null name appears as the text null through string concatenation.
        return customer.getLastName() + ", " + customer.getFirstName();
    }
}
