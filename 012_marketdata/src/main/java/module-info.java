/**
 * Declares an open module that exports each market-data package and registers MarketDataModule as
 * the ShellModule service the shell loads. Because the module is open, every package is available
 * for deep reflection at run time.
 */
@SuppressWarnings("module")
open module crm.desktop.ui.module.marketdata {

    requires com.fasterxml.jackson.databind;
    requires com.fasterxml.jackson.core;
    requires crm.desktop.ui.shell.crm;
    requires javafx.graphics;
    requires com.google.common;
    requires org.apache.commons.lang3;
    requires com.github.benmanes.caffeine;

    exports uk.co.pelmedor.desktop.ui.module.marketdata;
    exports uk.co.pelmedor.desktop.ui.module.marketdata.bsuos;
    exports uk.co.pelmedor.desktop.ui.module.marketdata.carbon;
    exports uk.co.pelmedor.desktop.ui.module.marketdata.charges;
    exports uk.co.pelmedor.desktop.ui.module.marketdata.launchpad;
    exports uk.co.pelmedor.desktop.ui.module.marketdata.launchpad.tiles;
    exports uk.co.pelmedor.desktop.ui.module.marketdata.model;
    exports uk.co.pelmedor.desktop.ui.module.marketdata.news;
    exports uk.co.pelmedor.desktop.ui.module.marketdata.sysprice;
    exports uk.co.pelmedor.desktop.ui.module.marketdata.util;
    exports uk.co.pelmedor.desktop.ui.module.marketdata.weather;
    exports uk.co.pelmedor.desktop.ui.module.marketdata.wholesaleprice;

    // ServiceLoader finds this module through this line, so without it the shell never lists the
    // market data module.
    provides uk.co.pelmedor.desktop.shell.ShellModule with uk.co.pelmedor.desktop.ui.module.marketdata.MarketDataModule;

}
