package uk.co.pelmedor.desktop.crmshell.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A property that can be searched on: its name, the category it is listed under, its value type
 * and, optionally, the fixed values to choose from.
 */
public class PropertyDefinition {

    private final String name;
    private final String category;
    /**
     * Always TEXT: the field is final and initialised here, so no constructor can set another
     * type.
     */
    private final PropertyType type = PropertyType.TEXT;
    private final List<SearchValue> fixedValues = new ArrayList<>();

    public PropertyDefinition(String name, String category) {
        this.name = name;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public PropertyType getType() {
        return type;
    }

    /**
     * The list is returned live, so adding a value through getFixedValues makes this true.
     */
    public boolean isFixedValues() {
        return !fixedValues.isEmpty();
    }

    public List<SearchValue> getFixedValues() {
        return fixedValues;
    }
}
