package uk.co.pelmedor.desktop.ui.module.accounting.model;

/**
 * An account shown in an accounting session.
 */
public class Account {

    private String id;
    private String name;

    /**
     * Read-only from outside: this class offers getters only.
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
