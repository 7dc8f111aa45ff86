// Stand-in for the maker's Broker model (uk.co.pelmedor.crm.broker.management.model).
package uk.co.pelmedor.crm.broker.management.model;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.List;
import java.util.Objects;

public class Broker {
    private String name;
    private String brokerCode;
    private byte[] brokerImage;
    private byte[] brokerImageSmall;
    private EnumMap<LogicalConnectionType, List<ConnectionParameterKey>> connectionTypeParameterKeys;

    public String getName() {
        return name;
    }

    public String getBrokerCode() {
        return brokerCode;
    }

    public EnumMap<LogicalConnectionType, List<ConnectionParameterKey>> getConnectionTypeParameterKeys() {
        return connectionTypeParameterKeys;
    }

    public InputStream getBrokerImage() {
        return brokerImage == null ? null : new ByteArrayInputStream(brokerImage);
    }

    public InputStream getBrokerImageSmall() {
        return brokerImageSmall == null ? null : new ByteArrayInputStream(brokerImageSmall);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Broker other && Objects.equals(brokerCode, other.brokerCode);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(brokerCode);
    }
}
