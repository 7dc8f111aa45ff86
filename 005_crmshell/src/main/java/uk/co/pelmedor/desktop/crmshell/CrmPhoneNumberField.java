/*
 * Adds a style class to the library phone number field and replaces its country selector button
 * with a cell that shows a fixed globe region. Both constructors go through init, so the field
 * gets the same styling and button cell whether or not a country code is passed.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.phonenumberfx.PhoneNumberField;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ListCell;
import javafx.scene.layout.Region;

public class CrmPhoneNumberField extends PhoneNumberField {

    public CrmPhoneNumberField() {
        init();
    }

    public CrmPhoneNumberField(String countryCode) {
        super(countryCode);
        init();
    }

    private void init() {
        getStyleClass().add("crm-phone-number-field");
        setButtonCell(new CrmPhoneNumberFieldButtonCell());
    }

    /**
     * The cell never renders its Country item. It puts the same region back after every
     * super.updateItem, so the globe stays the graphic for any item and for empty cells.
     */
    private static class CrmPhoneNumberFieldButtonCell extends ListCell<Country> {

        private final Region region = new Region();

        public CrmPhoneNumberFieldButtonCell() {
            getStyleClass().add("graphics");
            region.getStyleClass().add("globe");
            setGraphic(region);
            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        }

        @Override
        protected void updateItem(Country item, boolean empty) {
            super.updateItem(item, empty);
            setGraphic(region);
        }
    }
}
