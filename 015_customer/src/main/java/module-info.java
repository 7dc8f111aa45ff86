/**
 * Declares the customer management module of the desktop shell. It exports its root, model and
 * view packages and depends on the shell, PDF viewing, Guava, Jackson, the switching service
 * model, an icon font and the JavaScript bridge. It registers one shell module implementation.
 * Because the module is open, every package, exported or not, also allows deep reflection at run
 * time.
 */
open module crm.desktop.ui.module.customer {
    exports uk.co.pelmedor.desktop.ui.module.customer;
    exports uk.co.pelmedor.desktop.ui.module.customer.model;
    exports uk.co.pelmedor.desktop.ui.module.customer.view;
    exports uk.co.pelmedor.desktop.ui.module.customer.view.billing;
    exports uk.co.pelmedor.desktop.ui.module.customer.view.contracts;
    exports uk.co.pelmedor.desktop.ui.module.customer.view.debt;
    exports uk.co.pelmedor.desktop.ui.module.customer.view.events;
    exports uk.co.pelmedor.desktop.ui.module.customer.view.forms;
    exports uk.co.pelmedor.desktop.ui.module.customer.view.mpan;
    exports uk.co.pelmedor.desktop.ui.module.customer.view.overview;
    exports uk.co.pelmedor.desktop.ui.module.customer.view.products;
    exports uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup;
    exports uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.contract;
    exports uk.co.pelmedor.desktop.ui.module.customer.view.search;
    exports uk.co.pelmedor.desktop.ui.module.customer.view.toolbar;
    exports uk.co.pelmedor.desktop.ui.module.customer.view.importcustomers;
    exports uk.co.pelmedor.desktop.ui.module.customer.view.treeview;

    requires crm.desktop.ui.shell.crm;
    requires com.dlsc.pdfviewfx;
    requires com.google.common;
    requires com.fasterxml.jackson.databind;
    requires faster.switching.service.model;
    requires org.kordamp.ikonli.paymentfont;
    requires jdk.jsobject;

    // Lets a ServiceLoader lookup of ShellModule find CustomerManagementModule.
    provides uk.co.pelmedor.desktop.shell.ShellModule with uk.co.pelmedor.desktop.ui.module.customer.CustomerManagementModule;
}
