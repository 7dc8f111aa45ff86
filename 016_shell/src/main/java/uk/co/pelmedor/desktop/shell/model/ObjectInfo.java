package uk.co.pelmedor.desktop.shell.model;

import java.util.List;

/**
 * An analysed object: its class names and one property per field or element.
 */
public class ObjectInfo extends BaseInfo {

    private String simpleName;
    private String canonicalName;
    /**
     * Starts as an empty immutable list; setProperties replaces the whole list rather than adding
     * to it.
     */
    private List<PropertyInfo> properties = List.of();

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    public void setCanonicalName(String canonicalName) {
        this.canonicalName = canonicalName;
    }

    public List<PropertyInfo> getProperties() {
        return properties;
    }

    public void setProperties(List<PropertyInfo> properties) {
        this.properties = properties;
    }
}
