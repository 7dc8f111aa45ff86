package uk.co.pelmedor.desktop.shell.controls;

import com.dlsc.gemsfx.SearchTextField;
import com.dlsc.gemsfx.util.HistoryManager;

import java.util.Arrays;
import java.util.Objects;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.apache.commons.configuration2.XMLConfiguration;
import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.desktop.shell.Shell;

/**
 * Search text field that keeps its history in the shell configuration.
 * 
 */
public class CrmSearchTextField extends SearchTextField {

  public CrmSearchTextField() {
    getStyleClass().add("crm-search-text-field");
    // A history manager is only installed once both the shell and a non-blank history id are set,
    // whatever the order they arrive in.
    InvalidationListener updateListener = it -> updateHistoryManager();
    historyIdProperty().addListener(updateListener);
    shellProperty().addListener(updateListener);
  }

  private void updateHistoryManager() {
    var historyId = getHistoryId();
    var shell = getShell();
    // If either one is missing, any manager installed earlier is kept.
    if (shell != null && StringUtils.isNotBlank(historyId)) {
      // Each change to the id or shell makes a new manager, which loads the history stored under
      // the new key.
      setHistoryManager(new ConfigurationHistoryManager(shell, historyId));
    }
  }

  /**
   * Property for obtaining the shell.
   */
  private final ObjectProperty<Shell> shell = new SimpleObjectProperty<>(this, "shell");

  public Shell getShell() {
    return shell.get();
  }

  public ObjectProperty<Shell> shellProperty() {
    return shell;
  }

  public void setShell(Shell shell) {
    this.shell.set(shell);
  }

  /**
   * Property for obtaining the history id.
   */
  private final StringProperty historyId = new SimpleStringProperty(this, "historyId");

  public String getHistoryId() {
    return historyId.get();
  }

  public StringProperty historyIdProperty() {
    return historyId;
  }

  public void setHistoryId(String historyId) {
    this.historyId.set(historyId);
  }

  /**
   * History manager implementation that uses the shell configuration for loading and storing
   * the history.
   */
  public static class ConfigurationHistoryManager extends HistoryManager<String> {

    private final Shell shell;
    private final String historyId;

    /**
     * Creates a new configuration history manager for use by a text field.
     * 
     * @param shell the shell providing the configuration
     * @param historyId the key under which the history is stored
     */
    public ConfigurationHistoryManager(Shell shell, String historyId) {
      // Both are required because each load and store builds its key from them and reads the
      // shell's configuration.
      this.shell = Objects.requireNonNull(shell);
      this.historyId = Objects.requireNonNull(historyId);
      
      // Loads at construction so the field shows stored history straight away.
      loadHistory();
    }

    @Override
    protected void loadHistory() {
      XMLConfiguration configuration = shell.getConfiguration();
      // Key is "search-text-fields." plus the id, e.g. "search-text-fields.contacts" for the id
      // "contacts".
      String[] stringArray = configuration.getStringArray("search-text-fields." + historyId);
      if (stringArray != null) {
        set(Arrays.asList(stringArray));
      }
    }

    @Override
    protected void storeHistory() {
      XMLConfiguration configuration = shell.getConfiguration();
      // Writes the full list under the same key it was loaded from.
      configuration.setProperty("search-text-fields." + historyId, getAllUnmodifiable());
    }
  }
}
