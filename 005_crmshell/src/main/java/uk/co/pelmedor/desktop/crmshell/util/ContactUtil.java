/*
 * Joins a contact's work, home and mobile numbers into one multi-line string, tagging each number
 * with its kind.
 */
package uk.co.pelmedor.desktop.crmshell.util;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.user.management.service.model.Contact;

public class ContactUtil {
    public static String getAllPhoneNumbersString(Contact contact) {
        List<String> results = new ArrayList<>();
        if (StringUtils.isNotBlank(contact.getWorkTelephoneNumber())) {
            results.add(contact.getWorkTelephoneNumber() + " (Work)");
        }
        if (StringUtils.isNotBlank(contact.getHomeTelephoneNumber())) {
            results.add(contact.getHomeTelephoneNumber() + " (Home)");
        }
        if (StringUtils.isNotBlank(contact.getMobileNumber())) {
            results.add(contact.getMobileNumber() + " (Mobile)");
        }

        // Blank numbers are skipped. With only home and mobile set, the result is "<home>
        // (Home)\n<mobile> (Mobile)"; with none set, it is empty.
        return results.stream().collect(Collectors.joining("\n"));
    }
}
