package uk.co.pelmedor.desktop.ui.module.customer.model;

/**
 * One special requirement of a customer, shown as a tag; the service stores only its name.
 */
public class SpecialRequirement {

    /**
     * Equality is by identity: equals is not overridden, so two requirements with the same name
     * differ.
     */
    private final String name;

    public SpecialRequirement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
