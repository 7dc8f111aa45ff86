/*
 * Stages of a customer import; ImportRowView picks visible columns by stage.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.importcustomers;

public enum ImportStep {
    UPLOAD,
    LIST,
    CONTRACT,
    MANDATE,
    DATE,
    BROKER,
    OTHER
}
