// Stand-in for the maker's environment definition (uk.co.pelmedor.crm.common.env).
package uk.co.pelmedor.crm.common.env;

public record EnvironmentDefinition<E extends Enum<E>>(E env) {
}
