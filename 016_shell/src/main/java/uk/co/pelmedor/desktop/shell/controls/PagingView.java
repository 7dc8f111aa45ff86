/*
 * A horizontal pager bar with an optional item counter, a spacer, first and previous arrows, a
 * window of numbered page buttons, and next and last arrows. The whole row is thrown away and
 * rebuilt whenever the total item count, page count, indicator limit, counter flag or window start
 * changes. A listener on the selected page first slides the window so that page stays in view,
 * then rebuilds. The private window start is shared by that listener, the first-page button and
 * refresh.
 */
package uk.co.pelmedor.desktop.shell.controls;

import com.dlsc.gemsfx.Spacer;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

public class PagingView extends HBox {

    public static final String PAGE_BUTTON = "page-button";

    public static final String DEFAULT_STYLE_CLASS = "paging-view";

    /**
     * Zero-based index of the first page in the window of numbered buttons. Any change to it
     * triggers a rebuild.
     */
    private final IntegerProperty startPage = new SimpleIntegerProperty();

    public PagingView() {
        getStyleClass().add(DEFAULT_STYLE_CLASS);

        // One listener serves all of these inputs, so the buttons and their bindings are always
        // recreated from the current values.
        InvalidationListener buildViewListener = it -> updateView();
        totalItemCountProperty().addListener(buildViewListener);
        pageCountProperty().addListener(buildViewListener);
        maxPageIndicatorCountProperty().addListener(buildViewListener);
        showItemCounterProperty().addListener(buildViewListener);
        startPage.addListener(buildViewListener);

        // Slides the window so the selected page stays visible. Example with 12 pages and 5
        // indicators, window at 0: page 5 is past 0+5-1, so the start becomes 5. Page 8 is at or
        // beyond 12-5, so the start becomes 7 and shows pages 8 to 12. From start 5, page 4 lies
        // before the window, so the start becomes max(0, 5-5) = 0.
        pageProperty().addListener(it -> {
            int page = getPage();
            int startPage = this.startPage.get();
            int totalPages = getPageCount();
            int maxPageIndicatorCount = getMaxPageIndicatorCount();
            if (page < startPage) {
                this.startPage.set(Math.max(0, startPage - maxPageIndicatorCount));
            } else if (page >= totalPages - maxPageIndicatorCount) {
                this.startPage.set(Math.max(0, totalPages - maxPageIndicatorCount));
            } else if (page > (startPage + maxPageIndicatorCount - 1)) {
                this.startPage.set(startPage + maxPageIndicatorCount);
            }
            // Rebuilds even when the window did not move, which is how the "current" style reaches
            // the new page button. When the window did move, the startPage listener has already
            // rebuilt once.
            updateView();
        });

        updateView();
    }

    private void updateView() {
        // Each rebuild replaces every child, so no control or binding is carried over from the
        // previous layout.
        getChildren().clear();

        Label counterLabel = new Label();
        counterLabel.getStyleClass().add("counter-label");
        counterLabel.textProperty().bind(Bindings.createStringBinding(() -> "Items: " + getTotalItemCount(), totalItemCountProperty()));
        counterLabel.visibleProperty().bind(showItemCounterProperty());
        // Binding managed as well as visible means a hidden counter gives up its space in the row.
        counterLabel.managedProperty().bind(showItemCounterProperty());

        getChildren().addAll(
                counterLabel,
                new Spacer());

        Button firstPageButton = new Button();
        firstPageButton.setGraphic(new FontIcon(MaterialDesign.MDI_PAGE_FIRST));
        firstPageButton.getStyleClass().addAll("nav-button", "first");
        firstPageButton.managedProperty().bind(firstPageButton.visibleProperty());
        // Shown only while the window does not begin at page 0.
        firstPageButton.visibleProperty().bind(startPage.greaterThan(0));
        firstPageButton.setOnAction(event -> {
            setPage(0);
            // The explicit reset is needed because the page listener only steps back one window.
            // From start 10 with 5 indicators, it would stop at 5.
            startPage.set(0);
        });
        getChildren().add(firstPageButton);

        Button previousButton = new Button();
        previousButton.setGraphic(new FontIcon(MaterialDesign.MDI_CHEVRON_LEFT));
        previousButton.getStyleClass().addAll("nav-button", "previous-button");
        previousButton.setOnAction(event -> setPage(Math.max(0, getPage() - 1)));
        previousButton.setMinWidth(Region.USE_PREF_SIZE);
        // Managed is not bound here, so the hidden previous button keeps its place in the row.
        previousButton.visibleProperty().bind(pageProperty().greaterThan(0));
        getChildren().add(previousButton);

        // Creates at most maxPageIndicatorCount buttons starting at startPage and stops at the
        // last page. A page count of 0 yields none.
        for (int i = startPage.get(); i < Math.min(getPageCount(), startPage.get() + getMaxPageIndicatorCount()); i++) {
            int page = i;
            // Pages are zero-based internally but labelled from 1.
            Button pageButton = new Button(Integer.toString(i + 1));
            pageButton.setMinSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
            // Left and right arrow keys on a focused page button step the page, clamped to 0 and
            // pageCount - 1.
            pageButton.setOnKeyPressed(event -> {
                if (event.getCode().equals(KeyCode.RIGHT)) {
                    setPage(Math.min(getPage() + 1, getPageCount() - 1));
                } else if (event.getCode().equals(KeyCode.LEFT)) {
                    setPage(Math.max(0, getPage() - 1));
                }
            });
            pageButton.getStyleClass().add(PAGE_BUTTON);
            pageButton.setOnAction(event -> setPage(page));
            if (page == getPage()) {
                pageButton.getStyleClass().add("current");
            }
            getChildren().add(pageButton);
        }

        Button nextButton = new Button();
        nextButton.setGraphic(new FontIcon(MaterialDesign.MDI_CHEVRON_RIGHT));
        nextButton.getStyleClass().addAll("nav-button", "next-button");
        nextButton.setOnAction(event -> setPage(Math.min(getPageCount() - 1, getPage() + 1)));
        nextButton.setMinWidth(Region.USE_PREF_SIZE);
        // The page count is read once at build time. A new count triggers a rebuild, which creates
        // fresh bindings.
        nextButton.visibleProperty().bind(pageProperty().lessThan(getPageCount() - 1));
        nextButton.managedProperty().bind(pageProperty().lessThan(getPageCount() - 1));
        getChildren().add(nextButton);

        Button lastPageButton = new Button();
        lastPageButton.setGraphic(new FontIcon(MaterialDesign.MDI_PAGE_LAST));
        lastPageButton.getStyleClass().addAll("nav-button", "last");
        lastPageButton.managedProperty().bind(lastPageButton.visibleProperty());
        // Visible while pages remain beyond the window. With start 0, 5 indicators and 12 pages,
        // 0+5 < 12, so it shows.
        lastPageButton.visibleProperty().bind(startPage.add(getMaxPageIndicatorCount()).lessThan(getPageCount()));
        lastPageButton.setOnAction(event -> setPage(getPageCount() - 1));
        getChildren().add(lastPageButton);
    }

    private final IntegerProperty totalItemCount = new SimpleIntegerProperty(this, "totalItemCount");

    public final int getTotalItemCount() {
        return totalItemCount.get();
    }

    public final IntegerProperty totalItemCountProperty() {
        return totalItemCount;
    }

    public final void setTotalItemCount(int totalItemCount) {
        this.totalItemCount.set(totalItemCount);
    }

    private final BooleanProperty showItemCounter = new SimpleBooleanProperty(this, "showItemCounter", true);

    public final boolean isShowItemCounter() {
        return showItemCounter.get();
    }

    public final BooleanProperty showItemCounterProperty() {
        return showItemCounter;
    }

    public final void setShowItemCounter(boolean showItemCounter) {
        this.showItemCounter.set(showItemCounter);
    }

    private final IntegerProperty pageCount = new SimpleIntegerProperty(this, "pageCount", 0);

    public final int getPageCount() {
        return pageCount.get();
    }

    public final IntegerProperty pageCountProperty() {
        return pageCount;
    }

    public final void setPageCount(int pageCount) {
        this.pageCount.set(pageCount);
    }

    /**
     * Upper limit on the numbered buttons shown at once, five by default.
     */
    private final IntegerProperty maxPageIndicatorCount = new SimpleIntegerProperty(this, "maxPageIndicatorCount", 5);

    public final int getMaxPageIndicatorCount() {
        return maxPageIndicatorCount.get();
    }

    public final IntegerProperty maxPageIndicatorCountProperty() {
        return maxPageIndicatorCount;
    }

    public final void setMaxPageIndicatorCount(int maxPageIndicatorCount) {
        this.maxPageIndicatorCount.set(maxPageIndicatorCount);
    }

    private final IntegerProperty page = new SimpleIntegerProperty(this, "page");

    public final int getPage() {
        return page.get();
    }

    public final IntegerProperty pageProperty() {
        return page;
    }

    public final void setPage(int page) {
        this.page.set(page);
    }

    /**
     * Moves the window back to the first page without changing the selected page.
     */
    public void refresh() {
        startPage.set(0);
    }

}
