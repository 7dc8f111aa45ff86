/**
 * Declares the DCC desktop module, its dependencies and exported packages, and registers DCCModule
 * as a ShellModule service the shell can discover; being open, every package permits deep
 * reflection at run time.
 */
open module crm.desktop.ui.module.dcc {
    requires crm.desktop.ui.shell.crm;
    requires org.kordamp.ikonli.materialdesign;
    requires security.framework.model;
    requires jakarta.xml.bind;
    requires jakarta.activation;
    requires com.google.common;

    exports uk.co.pelmedor.desktop.ui.module.dcc;
    exports uk.co.pelmedor.desktop.ui.module.dcc.util;
    exports uk.co.pelmedor.desktop.ui.module.dcc.view;
    exports uk.co.pelmedor.desktop.ui.module.dcc.view.certificate;
    exports uk.co.pelmedor.desktop.ui.module.dcc.view.search;
    exports uk.co.pelmedor.desktop.ui.module.dcc.view.toolbar;

    provides uk.co.pelmedor.desktop.shell.ShellModule with uk.co.pelmedor.desktop.ui.module.dcc.DCCModule;

}
