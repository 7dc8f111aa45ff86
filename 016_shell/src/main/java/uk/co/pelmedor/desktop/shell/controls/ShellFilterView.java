/*
 * A filter view that persists its active filters and filter text in the shell's XML configuration
 * under "filter-views." plus the view id. Every change to the filters or text saves state, and
 * loadState reads it back. Both steps do nothing beyond clearing the filters unless a filterViewId
 * is set, and they need a shell once an id exists. The restoring flag stops the changes made by
 * loadState from triggering saves that would overwrite the stored state midway.
 */
package uk.co.pelmedor.desktop.shell.controls;

import com.dlsc.gemsfx.FilterView;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.XMLConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

import uk.co.pelmedor.desktop.shell.Shell;

public class ShellFilterView<T> extends FilterView<T> {

    public ShellFilterView() {
        getFilters().addListener((InvalidationListener) it -> saveState());
        filterTextProperty().addListener(it -> saveState());
    }

    /** The label of the skin that shows the title postfix. */
    public Label getTitlePostfixLabel() {
        // lookup returns null when no node matches, for example before the skin has been created.
        return (Label) lookup(".title-postfix");
    }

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

    private final ObjectProperty<String> filterViewId = new SimpleObjectProperty<>(this, "filterViewId");

    public final String getFilterViewId() {
        return filterViewId.get();
    }

    public final ObjectProperty<String> filterViewIdProperty() {
        return filterViewId;
    }

    public final void setFilterViewId(String filterViewId) {
        this.filterViewId.set(filterViewId);
    }

    /**
     * True only while loadState is applying stored values, so saveState ignores the resulting
     * change events.
     */
    private boolean restoring;

    private void saveState() {
        if (getFilterViewId() != null && !restoring) {
            XMLConfiguration configuration = getShell().getConfiguration();

            // Removes the whole stored subtree first, so that cleared text and deactivated filters
            // leave no stale keys behind.
            configuration.clearTree(createFilterViewProperty());

            // Blank text is not written, so after the clearTree call above it simply has no key.
            if (StringUtils.isNotBlank(getFilterText())) {
                String unescaped = getFilterText();
                String escaped = StringEscapeUtils.escapeXml10(unescaped);
                configuration.setProperty(createFilterViewProperty() + ".filter-text", escaped);
            }

            // Writes one boolean per filter in every group, true for active ones, not just the
            // active filters.
            getFilterGroups().forEach(group -> group.getFilters().forEach(
                    filter -> configuration.setProperty(createFilterProperty(filter), getFilters().contains(filter))));
        }
    }

    @SuppressWarnings("unchecked")
    public void loadState() {
        try {
            restoring = true;

            // clear the UI state before changing it
            getFilters().clear();

            if (getFilterViewId() != null) {
                Configuration configuration = getShell().getConfiguration();

                // A missing key yields the empty default, and the text is unescaped to reverse the
                // escaping done in saveState.
                setFilterText(StringEscapeUtils.unescapeXml(configuration.getString(createFilterViewProperty() + ".filter-text", "")));

                getFilterGroups().forEach(
                        group -> group.getFilters().forEach(
                                filter -> {
                                    if (configuration.getBoolean(createFilterProperty(filter), false)) {
                                        getFilters().add(filter);
                                    }
                                }));
            }
        } finally {
            // Reset in finally so a failed load cannot leave saving switched off.
            restoring = false;
        }
    }

    private String createFilterProperty(FilterView.Filter<T> filter) {
        // For example, view id "orders", group "status" and filter "open" give
        // "filter-views.orders.groups.status.open".
        return createFilterViewProperty() + ".groups." + filter.getGroup().getId() + "." + filter.getId();
    }

    private String createFilterViewProperty() {
        return "filter-views." + getFilterViewId();
    }

}
