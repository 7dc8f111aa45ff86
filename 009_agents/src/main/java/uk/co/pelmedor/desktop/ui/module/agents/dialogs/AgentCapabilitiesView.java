/*
 * Builds a two-column grid with one row for each AgentCapabilityType value: a check box that turns
 * the capability on, and beside it a level combo box that stays disabled until the box is checked.
 * The constructor keeps both controls in maps keyed by type. Callers can preset rows through the
 * two getters and later read back the chosen capabilities with getCapabilities.
 */
package uk.co.pelmedor.desktop.ui.module.agents.dialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;

import uk.co.pelmedor.crm.contract.management.model.AgentCapability;
import uk.co.pelmedor.crm.contract.management.model.AgentCapabilityLevel;
import uk.co.pelmedor.crm.contract.management.model.AgentCapabilityType;
import uk.co.pelmedor.desktop.crmshell.util.EnumStringConverter;

public class AgentCapabilitiesView extends GridPane {

    /*
     * Fields
     */
    private final Map<AgentCapabilityType, CheckBox> checkBoxMap = new HashMap<>();
    /**
     * The constructor fills both maps with the same keys, one per enum value, so getCapabilities
     * always finds a combo box for each checked type.
     */
    private final Map<AgentCapabilityType, ComboBox<AgentCapabilityLevel>> comboBoxMap = new HashMap<>();

    /*
     * Constructor
     */
    public AgentCapabilitiesView() {
        getStyleClass().add("capabilities-view");

        var converter = new EnumStringConverter<AgentCapabilityType>();
        var row = 0;

        for (var type : AgentCapabilityType.values()) {
            var checkBox = new CheckBox(converter.toString(type));
            checkBoxMap.put(type, checkBox);

            add(checkBox, 0, row);
            GridPane.setFillWidth(checkBox, true);

            var comboBox = new ComboBox<AgentCapabilityLevel>();
            comboBox.setConverter(new EnumStringConverter<>());
            comboBox.getItems().setAll(AgentCapabilityLevel.values());
            // The level stays locked while its capability is unchecked. Because disableProperty is
            // bound, calling setDisable on the combo box directly would throw.
            comboBox.disableProperty().bind(checkBox.selectedProperty().not());
            // Every row starts at BASIC, so a newly checked capability yields a level rather than
            // null unless a caller clears the combo box value.
            comboBox.setValue(AgentCapabilityLevel.BASIC);
            comboBoxMap.put(type, comboBox);

            add(comboBox, 1, row);
            GridPane.setFillWidth(comboBox, true);

            row++;
        }
    }

    /*
     * Public API
     */
    public CheckBox getCheckBox(AgentCapabilityType type) {
        // Returns null only for a type with no row, which in practice means null, since every enum
        // value gets a row.
        return checkBoxMap.get(type);
    }

    public ComboBox<AgentCapabilityLevel> getComboBox(AgentCapabilityType type) {
        return comboBoxMap.get(type);
    }

    /**
     * The result holds one entry per checked type, carrying its combo box level. With nothing
     * checked the list is empty. Entries come in HashMap iteration order, not enum declaration
     * order.
     */
    public List<AgentCapability> getCapabilities() {
        var result = new ArrayList<AgentCapability>();

        checkBoxMap.keySet().forEach(type -> {
            var checkBox = checkBoxMap.get(type);

            if (checkBox.isSelected()) {
                var comboBox = comboBoxMap.get(type);

                var capability = new AgentCapability();
                capability.setCapabilityType(type);
                capability.setCapabilityLevel(comboBox.getValue());

                result.add(capability);
            }
        });



        return result;
    }
    
}
