/*
 * Two service kinds, each supplying its own display name by overriding the abstract getName.
 */
package uk.co.pelmedor.desktop.ui.module.customer.model;

public enum ServiceType {

    GAS {
        @Override
        public String getName() {
            return "Gas";
        }
    },
    ELECTRICITY {
        @Override
        public String getName() {
            return "Electricity";
        }
    },
    ;

    public abstract String getName();
}
