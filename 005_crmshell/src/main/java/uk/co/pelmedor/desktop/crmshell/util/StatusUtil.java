package uk.co.pelmedor.desktop.crmshell.util;

import javafx.scene.paint.Color;

import uk.co.pelmedor.crm.common.StatusCategory;
import uk.co.pelmedor.crm.sales.management.model.quotation.State;

public class StatusUtil {

    /**
     * Get a color based on the category of the status
     *
     * @param status The status
     * @return The color
     */
    public static Color getColorBasedOnStatusCategory(final State status) {
        // A null status gives black. A status whose category is null still throws from the switch.
        if (status != null) {
            StatusCategory category = status.getStatusCategory();
            return switch (category) {
                case NEUTRAL -> Color.web("4a90e2");
                case OK -> Color.web("63946a");
                case WARNING -> Color.web("ffa208");
                case ERROR -> Color.web("e94b35");
            };
        }

        return Color.BLACK;
    }
}
