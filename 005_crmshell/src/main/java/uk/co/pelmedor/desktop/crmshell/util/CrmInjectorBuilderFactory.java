/*
 * Supplies FXML builders that obtain two view types from the CRM shell instead of constructing
 * them directly. Every other type is left to the standard JavaFX builder factory.
 */
package uk.co.pelmedor.desktop.crmshell.util;

import javafx.fxml.JavaFXBuilderFactory;
import javafx.util.Builder;
import javafx.util.BuilderFactory;

import uk.co.pelmedor.desktop.crmshell.AuditTrailSectionPane;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.TypedAdditionalFieldsView;

public class CrmInjectorBuilderFactory implements BuilderFactory {
  private static CrmInjectorBuilderFactory instance;

  private final BuilderFactory defaultBuilderFactory;
  private final CrmShell shell;

  private CrmInjectorBuilderFactory(CrmShell shell) {
    this.defaultBuilderFactory = new JavaFXBuilderFactory();
    this.shell = shell;
  }

  /**
   * Lazily creates one shared instance. The shell passed on the first call is kept, and later
   * arguments are ignored.
   */
  public static synchronized CrmInjectorBuilderFactory getInstance(CrmShell shell) {
    if (instance == null) {
      instance = new CrmInjectorBuilderFactory(shell);
    }

    return instance;
  }

  @Override
  public Builder<?> getBuilder(Class<?> type) {
    // This is an exact class match, so subclasses of these views go to the default factory.
    if (type.equals(TypedAdditionalFieldsView.class)) {
      return () -> shell.getInstance(TypedAdditionalFieldsView.class);
    } else if (type.equals(AuditTrailSectionPane.class)) {
      return () -> shell.getInstance(AuditTrailSectionPane.class);
    }

    return defaultBuilderFactory.getBuilder(type);
  }
}
