// Stand-in for the maker's ConnectionParameterKey model (uk.co.pelmedor.crm.broker.management.model).
package uk.co.pelmedor.crm.broker.management.model;

public class ConnectionParameterKey {
    private String parameterName;
    private Class<?> parameterType;

    public String getParameterName() {
        return parameterName;
    }

    public Class<?> getParameterType() {
        return parameterType;
    }
}
