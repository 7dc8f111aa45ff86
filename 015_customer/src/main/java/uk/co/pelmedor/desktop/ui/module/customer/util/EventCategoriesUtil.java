/*
 * Maps each event category to a short display label.
 */
package uk.co.pelmedor.desktop.ui.module.customer.util;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.event.management.model.EventCategories;

@Singleton
public class EventCategoriesUtil {

    public String getDisplayName(EventCategories categories) {

        return switch(categories) {

            case USER_EVENT -> "User";
            case INDUSTRY_EVENT -> "Industry";
            case MANUAL_EVENT -> "Manual";
            case REQUIRED_EVENT -> "Required";
            case OPTIONAL_EVENT -> "Optional";
            // Any category without its own case shows as Unknown rather than failing.
            default -> "Unknown";
        };
    }
    
}
