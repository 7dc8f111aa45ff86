package uk.co.pelmedor.desktop.crmshell.model;

/**
 * An electricity meter point administration number, as opened in the shell (for example by the
 * data ingestion module).
 */
public class MPAN {

    /**
     * Kept as the given text; no format check is made here.
     */
    private final String mpan;

    public MPAN(String mpan) {
        this.mpan = mpan;
    }

    public String getMpan() {
        return mpan;
    }
}
