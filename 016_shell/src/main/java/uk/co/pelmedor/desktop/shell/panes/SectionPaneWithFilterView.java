/*
 * Puts a filter view in the section header and keeps its title, subtitle and extras in step with
 * the section's own properties. When auto subtitle is on, one shared listener rebuilds the
 * subtitle from the filter view's item counts. It runs whenever the flag, the item list or the
 * filtered list changes, and it overrides the subtitle mirrored from the section.
 */
package uk.co.pelmedor.desktop.shell.panes;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import uk.co.pelmedor.desktop.shell.controls.ShellFilterView;

/**
 * Section whose header is a filter view showing the section's title, subtitle and extras. With
 * auto subtitle on, the subtitle tells how many of the items pass the filters.
 */
public class SectionPaneWithFilterView<T> extends SectionPane {

    private final ShellFilterView<T> filterView = new ShellFilterView<>();

    public SectionPaneWithFilterView() {
        getStyleClass().add("section-pane-with-filter-view");
        titleProperty().subscribe(filterView::setTitle);
        subtitleProperty().subscribe(filterView::setSubtitle);
        extrasProperty().subscribe(filterView::setExtras);

        // Example: 10 items of which 3 pass gives "Showing 3 of 10 items", while 10 of 10 gives
        // "10 items"; with the flag off the listener leaves the subtitle alone.
        InvalidationListener autoSubtitle = it -> {
            if (isEnableAutoSubtitle()) {
                int total = filterView.getItems().size();
                int shown = filterView.getFilteredItems().size();
                filterView.setSubtitle(shown == total ? total + " items" : "Showing " + shown + " of " + total + " items");
            }
        };
        // The field is declared below the constructor, but its initializer runs before this body,
        // so it is not null here.
        enableAutoSubtitle.addListener(autoSubtitle);
        filterView.itemsProperty().addListener(autoSubtitle);
        filterView.filteredItemsProperty().addListener(autoSubtitle);

        setHeader(filterView);
    }

    public final ShellFilterView<T> getFilterView() {
        return filterView;
    }

    private final BooleanProperty enableAutoSubtitle = new SimpleBooleanProperty(this, "enableAutoSubtitle");

    public final boolean isEnableAutoSubtitle() {
        return enableAutoSubtitle.get();
    }

    public final void setEnableAutoSubtitle(boolean enable) {
        enableAutoSubtitle.set(enable);
    }
}
