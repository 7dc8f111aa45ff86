/**
 * Publishes CalendarModule as the ShellModule service, exports its package and opens the whole
 * module to reflective access.
 */
open module crm.desktop.ui.module.calendar {
    requires crm.desktop.ui.shell.crm;

    exports uk.co.pelmedor.desktop.ui.module.calendar;

    provides uk.co.pelmedor.desktop.shell.ShellModule with uk.co.pelmedor.desktop.ui.module.calendar.CalendarModule;
}
