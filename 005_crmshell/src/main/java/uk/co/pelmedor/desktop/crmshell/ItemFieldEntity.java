/*
 * Exposes a display name and a failure flag for an item.
 */
package uk.co.pelmedor.desktop.crmshell;

public interface ItemFieldEntity {

    String getName();
    boolean isFailure();

}
