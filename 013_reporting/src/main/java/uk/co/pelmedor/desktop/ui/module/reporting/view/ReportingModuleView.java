/*
 * Lays out the Reporting module with its toolbar on top and, when the start page is showing, the
 * reports view in the center. The constructor fills the center once through updateActiveView.
 */
package uk.co.pelmedor.desktop.ui.module.reporting.view;

import com.google.inject.Inject;

import jakarta.inject.Provider;

import javafx.scene.Node;

import uk.co.pelmedor.desktop.crmshell.CrmModuleView;
import uk.co.pelmedor.desktop.ui.module.reporting.ReportingModule;
import uk.co.pelmedor.desktop.ui.module.reporting.view.toolbar.ReportingModuleToolBar;

public class ReportingModuleView extends CrmModuleView<ReportingModule> {

  private final Provider<ReportsView> reportsViewProvider;
  private Node activeView;

  @Inject
  public ReportingModuleView(
      ReportingModule module,
      ReportingModuleToolBar toolBar,
      Provider<ReportsView> reportsViewProvider) {

    super(module);

    this.reportsViewProvider = reportsViewProvider;

    setTop(toolBar);

    updateActiveView("initial update from constructor");
  }

  protected void updateActiveView(String reason) {

    // activeView is replaced only while the start page is shown; otherwise the last view stays,
    // and while it is null the center is left unchanged.
    if (isShowStartPage()) {
      activeView = reportsViewProvider.get().getView();
    }

    if (activeView != null) {
      setCenter(activeView);
    }
  }

}
