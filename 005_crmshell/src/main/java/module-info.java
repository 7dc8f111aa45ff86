/**
 * Declares the CRM desktop shell module. It exports its UI, model, view and utility packages for
 * other modules to compile against, looks up ShellModule service providers, and brings in the
 * service model and client modules along with JavaFX and helper libraries. Because the module is
 * open, every package, exported or not, is also open to deep reflection at run time, which
 * libraries such as FXML, Jackson and Gson rely on.
 */
open module crm.desktop.ui.shell.crm {
    // Only the packages listed here can be used by other modules at compile time. Any other
    // package of this module stays internal, though it is still reachable by reflection because
    // the module is open.
    exports uk.co.pelmedor.desktop.crmshell;

    exports uk.co.pelmedor.desktop.crmshell.csv;

    exports uk.co.pelmedor.desktop.crmshell.fields;

    exports uk.co.pelmedor.desktop.crmshell.forms.validators;

    exports uk.co.pelmedor.desktop.crmshell.model;
    exports uk.co.pelmedor.desktop.crmshell.model.form;

    exports uk.co.pelmedor.desktop.crmshell.preferences;

    exports uk.co.pelmedor.desktop.crmshell.remote;

    exports uk.co.pelmedor.desktop.crmshell.search;

    exports uk.co.pelmedor.desktop.crmshell.skins;

    exports uk.co.pelmedor.desktop.crmshell.util;

    exports uk.co.pelmedor.desktop.crmshell.view;
    exports uk.co.pelmedor.desktop.crmshell.view.autocomplete;
    exports uk.co.pelmedor.desktop.crmshell.view.charts;
    exports uk.co.pelmedor.desktop.crmshell.view.map;
    exports uk.co.pelmedor.desktop.crmshell.view.meter;
    exports uk.co.pelmedor.desktop.crmshell.view.tariff;

    exports uk.co.pelmedor.desktop.crmshell.event;

    exports uk.co.pelmedor.desktop.crmshell.gridtable;

    // Lets code in this module call ServiceLoader.load(ShellModule.class) and receive providers
    // from other modules. Without this line, such a lookup from a named module throws
    // ServiceConfigurationError.
    uses uk.co.pelmedor.desktop.shell.ShellModule;

    // Each requires transitive gives implied readability: any module that reads this one also
    // reads the named module. Callers can therefore use model and client types that appear in this
    // module's exported API without requiring those modules again.
    requires transitive crm.common;
    requires transitive crm.common.ext.helidon.health;

    requires transitive autonomous.graph.model;
    requires transitive payment.management.service.model;
    requires transitive user.management.service.model;
    requires transitive dcc.model;
    requires transitive debt.management.model;
    requires transitive address.hub.common;
    requires transitive field.definitions.service.model;
    requires transitive organisation.service.model;
    requires transitive google.maps.services;
    requires transitive crm.template.common.model;
    requires transitive product.management.model;
    requires transitive common.conditions.model;
    requires transitive meter.data.common;
    requires transitive market.data.model;
    requires transitive billing.engine.model;
    requires transitive sales.management.model;
    requires transitive discount.management.model;
    requires transitive workflow.management.model;
    requires transitive calendar.management.model;
    requires transitive customer.importer.service.model;
    requires transitive revenue.management.model;
    requires transitive broker.portal.service.model;
    requires transitive reporting.framework.model;
    requires transitive data.ingestion.model;

    requires transitive autonomous.graph.client;
    requires transitive broker.management.service.client;
    requires transitive organisation.service.client;
    requires transitive processing.path.service.client;
    requires transitive processing.path.dflows.service.client;
    requires transitive template.service.client;
    requires transitive address.hub.service.client;
    requires transitive meter.data.hub.service.client;
    requires transitive product.management.service.client;
    requires transitive dcc.services.client;
    requires transitive event.management.service.client;
    requires transitive field.definitions.service.client;
    requires transitive key.management.service.client;
    requires transitive payment.management.service.client;
    requires transitive session.management.service.client;
    requires transitive user.management.service.client;
    requires transitive event.management.model;
    requires transitive address.hub.schema;
    requires transitive market.data.hub.service.client;
    requires transitive conversation.service.client;
    requires transitive calendar.management.service.client;
    requires transitive customer.importer.service.client;
    requires transitive audit.trail.service.client;
    requires transitive sales.management.service.client;
    requires transitive workflow.management.service.client;
    requires transitive tseg.frontend.service.client;
    requires transitive revenue.management.service.client;
    requires transitive reports.management.service.client;
    requires transitive introspection.checks.service.client;
    requires transitive accounting.crm.client;
    requires transitive finance.accounting.bff.crm.api;

    requires transitive javax.inject;
    requires transitive org.apache.commons.text;
    requires transitive javafx.graphics;
    requires transitive com.google.common;
    requires transitive org.apache.commons.lang3;
    requires transitive org.kordamp.ikonli.material;
    requires transitive org.kordamp.ikonli.materialdesign;
    // A plain requires, without transitive, is readable only by this module. Dependents that need
    // scenicview or Jackson databind types must require those modules themselves.
    requires org.scenicview.scenicview;
    requires com.fasterxml.jackson.databind;
    requires transitive com.google.gson;
    requires transitive com.dlsc.unitfx;
    requires transitive com.dlsc.gemsfx;
    requires transitive javafx.swing;
    requires transitive javafx.fxml;
    requires transitive processing.path.service.model;
    requires transitive session.management.model;

    requires common.javafx.components;

    // The showcasefx, pdfbox, maps, java.desktop, gmapsfx, treelayout and annotations modules are
    // likewise internal dependencies. In this group, only crm.desktop.ui.shell is re-exported
    // transitively.
    requires com.dlsc.showcasefx;
    requires org.apache.pdfbox;
    requires com.gluonhq.maps;
    requires java.desktop;
    requires com.dlsc.gmapsfx;
    requires transitive crm.desktop.ui.shell;
    requires org.abego.treelayout.core;
    requires org.jetbrains.annotations;
}
