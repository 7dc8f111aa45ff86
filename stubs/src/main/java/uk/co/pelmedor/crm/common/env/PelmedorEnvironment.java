// Stand-in for the maker's environment names (uk.co.pelmedor.crm.common.env).
package uk.co.pelmedor.crm.common.env;

public enum PelmedorEnvironment {
    DEV, PRODUCTION
}
