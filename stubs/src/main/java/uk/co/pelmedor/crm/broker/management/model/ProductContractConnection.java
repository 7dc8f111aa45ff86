// Stand-in for the maker's ProductContractConnection model (uk.co.pelmedor.crm.broker.management.model).
package uk.co.pelmedor.crm.broker.management.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a connection type, style and parameter map, which starts empty until a setter replaces it.
 */
public class ProductContractConnection {
    private LogicalConnectionType logicalConnectionType;
    private ConnectionStyle connectionStyle;
    private Map<String, Object> connectionParameters = new HashMap<>();

    public LogicalConnectionType getLogicalConnectionType() {
        return logicalConnectionType;
    }

    public void setLogicalConnectionType(LogicalConnectionType logicalConnectionType) {
        this.logicalConnectionType = logicalConnectionType;
    }

    public ConnectionStyle getConnectionStyle() {
        return connectionStyle;
    }

    public void setConnectionStyle(ConnectionStyle connectionStyle) {
        this.connectionStyle = connectionStyle;
    }

    public Map<String, Object> getConnectionParameters() {
        return connectionParameters;
    }

    public void setConnectionParameters(Map<String, Object> connectionParameters) {
        this.connectionParameters = connectionParameters;
    }
}
