/**
 * An open module that lets code outside it reflect over every package at runtime. It depends on
 * the CRM shell, a PDF viewer, Jackson databind and Guava, and exports the product packages:
 * browsing, forms, rate plans, tariffs, devices, subscriptions, toolbar, views and utilities.
 */
open module crm.desktop.ui.module.product {

    requires crm.desktop.ui.shell.crm;
    requires com.dlsc.pdfviewfx;

    requires com.fasterxml.jackson.databind;
    requires com.google.common;

    exports uk.co.pelmedor.desktop.ui.module.product;
    exports uk.co.pelmedor.desktop.ui.module.product.browse;
    exports uk.co.pelmedor.desktop.ui.module.product.contract;
    exports uk.co.pelmedor.desktop.ui.module.product.device;
    exports uk.co.pelmedor.desktop.ui.module.product.form;
    exports uk.co.pelmedor.desktop.ui.module.product.rateplan;
    exports uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor;
    exports uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity;
    exports uk.co.pelmedor.desktop.ui.module.product.rateplan.gas;
    exports uk.co.pelmedor.desktop.ui.module.product.rateplan.regions;
    exports uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.electricity;
    exports uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.gas;
    exports uk.co.pelmedor.desktop.ui.module.product.skin;
    exports uk.co.pelmedor.desktop.ui.module.product.subscription;
    exports uk.co.pelmedor.desktop.ui.module.product.tariff.electricity;
    exports uk.co.pelmedor.desktop.ui.module.product.tariff.gas;
    exports uk.co.pelmedor.desktop.ui.module.product.toolbar;
    exports uk.co.pelmedor.desktop.ui.module.product.util;

    // Registers ProductManagementModule as a ShellModule service, so a ServiceLoader lookup of
    // ShellModule in the shell finds this module without a direct reference to the class.
    provides uk.co.pelmedor.desktop.shell.ShellModule with uk.co.pelmedor.desktop.ui.module.product.ProductManagementModule;

    exports uk.co.pelmedor.desktop.ui.module.product.views;
    exports uk.co.pelmedor.desktop.ui.module.product.tariff;
}
