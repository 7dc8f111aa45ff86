/*
 * Shows one page node at a time from a page factory, with navigation controls laid over the
 * bottom. The controls are left and right arrow buttons, a dot for each page in the current block
 * of maxItemsCount pages, and a range label when the pages do not fit in one block. Changes to the
 * factory, the page index or the page count rebuild the whole view, and index or count changes
 * also update which arrows show. A single primary click gives the control focus, after which the
 * LEFT and RIGHT keys move between pages.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Circle;
import javafx.util.Callback;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.icons.crm.CrmIcon;

public class CrmPagination extends StackPane {

    /**
     * Holds the current page node with controlsBox stacked above it; buildView replaces its
     * children.
     */
    private final StackPane stackPane = new StackPane();
    private final Button leftButton = new Button();
    private final Button rightButton = new Button();
    private final HBox controlsBox = new HBox();

    private final BooleanProperty darkMode = new SimpleBooleanProperty(this, "darkMode");
    private final ObjectProperty<Callback<Integer, Node>> pageFactory = new SimpleObjectProperty<>(this, "pageFactory");
    /**
     * Default 5; buildView divides by it, so it must be above zero.
     */
    private final IntegerProperty maxItemsCount = new SimpleIntegerProperty(this, "maxItemsCount", 5);
    private final IntegerProperty pageCount = new SimpleIntegerProperty(this, "pageCount", 0);
    /**
     * Zero-based; setPageIndex itself does not clamp, while nextPage, previousPage and the
     * pageCount listener keep the index in range.
     */
    private final IntegerProperty pageIndex = new SimpleIntegerProperty(this, "pageIndex", 0);

    public CrmPagination() {
        getStyleClass().add("crm-pagination");
        setMinHeight(Pane.USE_COMPUTED_SIZE);

        // Only a primary single click without a drag since the press takes focus, so the key
        // handler below can act on this control.
        addEventHandler(MouseEvent.MOUSE_CLICKED, evt -> {
            if (evt.isStillSincePress() && evt.getButton() == MouseButton.PRIMARY) {
                if (evt.getClickCount() == 1) {
                    requestFocus();
                }
            }
        });
        setFocusTraversable(true);

        // Sets or clears the dark CSS pseudo class so styles can follow the mode.
        darkMode.addListener(it -> pseudoClassStateChanged(PseudoClass.getPseudoClass("dark"), isDarkMode()));

        setOnKeyPressed(evt -> {
            switch (evt.getCode()) {
                case LEFT -> previousPage();
                case RIGHT -> nextPage();
            }
        });

        stackPane.setMinHeight(Pane.USE_PREF_SIZE);

        leftButton.setMaxWidth(Double.MAX_VALUE);
        rightButton.setMaxWidth(Double.MAX_VALUE);
        leftButton.setAlignment(Pos.CENTER_LEFT);
        rightButton.setAlignment(Pos.CENTER_RIGHT);
        leftButton.getStyleClass().add("navigation-button");
        rightButton.getStyleClass().add("navigation-button");
        leftButton.setGraphic(new FontIcon(CrmIcon.OPEN_LEFT));
        rightButton.setGraphic(new FontIcon(CrmIcon.OPEN_RIGHT));
        leftButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        rightButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        // Stops at page 0.
        leftButton.setOnAction(evt -> setPageIndex(Math.max(0, getPageIndex() - 1)));
        // Clamped to the last page, and never below zero, as nextPage does.
        rightButton.setOnAction(evt -> nextPage());

        getChildren().add(stackPane);

        controlsBox.setMaxHeight(Pane.USE_PREF_SIZE);
        controlsBox.setAlignment(Pos.CENTER);
        controlsBox.getStyleClass().add("controls");

        pageFactoryProperty().addListener(it -> buildView());
        pageIndexProperty().addListener(it -> buildView());
        // Pulls the index back when the count shrinks: index 7 with a new count of 4 becomes 3,
        // and a count of 0 gives index 0. buildView then runs once more after setPageIndex has
        // already rebuilt.
        pageCountProperty().addListener(it -> {
            int lastIndex = Math.max(0, getPageCount() - 1);
            if (getPageIndex() > lastIndex) {
                setPageIndex(lastIndex);
            }
            buildView();
        });

        InvalidationListener updateButtonsListener = it -> updateButtons();
        pageIndexProperty().addListener(updateButtonsListener);
        pageCountProperty().addListener(updateButtonsListener);

        HBox.setHgrow(leftButton, Priority.ALWAYS);
        HBox.setHgrow(rightButton, Priority.ALWAYS);

        StackPane.setAlignment(controlsBox, Pos.BOTTOM_CENTER);

        // Builds the initial view and arrow state, since the listeners fire only on later changes.
        buildView();
        updateButtons();
    }

    public void nextPage() {
        // With a pageCount of 0 the min gives -1 and the max lifts it to 0; on the last page the
        // index stays where it is.
        setPageIndex(Math.max(0, Math.min(getPageCount() - 1, getPageIndex() + 1)));
    }

    public void previousPage() {
        setPageIndex(Math.max(0, getPageIndex() - 1));
    }

    public boolean isDarkMode() {
        return darkMode.get();
    }

    public BooleanProperty darkModeProperty() {
        return darkMode;
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode.set(darkMode);
    }

    public Callback<Integer, Node> getPageFactory() {
        return pageFactory.get();
    }

    public ObjectProperty<Callback<Integer, Node>> pageFactoryProperty() {
        return pageFactory;
    }

    public void setPageFactory(Callback<Integer, Node> pageFactory) {
        this.pageFactory.set(pageFactory);
    }

    public int getMaxItemsCount() {
        return maxItemsCount.get();
    }

    public IntegerProperty maxItemsCountProperty() {
        return maxItemsCount;
    }

    public void setMaxItemsCount(int maxItemsCount) {
        this.maxItemsCount.set(maxItemsCount);
    }

    public int getPageCount() {
        return pageCount.get();
    }

    public IntegerProperty pageCountProperty() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount.set(pageCount);
    }

    public int getPageIndex() {
        return pageIndex.get();
    }

    public IntegerProperty pageIndexProperty() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex.set(pageIndex);
    }

    private void updateButtons() {
        // With one page or none, both arrows are hidden; on page 0 of 3 only the right one shows.
        leftButton.setVisible(getPageIndex() > 0);
        rightButton.setVisible(getPageIndex() < getPageCount() - 1);
    }

    private void buildView() {
        // Each rebuild starts with the left button and ends with the right one, so the dots and
        // the label sit between them.
        controlsBox.getChildren().setAll(leftButton);

        int pageCount = getPageCount();
        if (pageCount > 1) {
            int pageIndex = getPageIndex();
            int maxItemsCount = getMaxItemsCount();
            // Rounds the index down to the start of its block: with maxItemsCount 5 and index 7,
            // startIndex is 5, and dots are shown for pages 5 to 9, or fewer if pageCount ends
            // sooner.
            int startIndex = pageIndex - (pageIndex % maxItemsCount);

            for (int i = startIndex; i < Math.min(pageCount, startIndex + maxItemsCount); i++) {
                // Copies i into an effectively final local so each dot's click handler jumps to
                // its own page.
                int index = i;

                Circle circle = new Circle();
                circle.setRadius(5);
                circle.setOnMouseClicked(evt -> setPageIndex(index));
                circle.getStyleClass().add("dot");
                if (index == getPageIndex()) {
                    circle.getStyleClass().add("selected");
                }

                controlsBox.getChildren().add(circle);
            }

            // For example, 12 pages at index 7 with blocks of 5 give the one-based label 6-10 /
            // 12. With 5 pages or fewer no label appears.
            if (pageCount > maxItemsCount) {
                Label label = new Label();
                label.getStyleClass().add("block-label");
                // The binding has no dependencies, so it computes its text once from the captured
                // startIndex and pageCount.
                label.textProperty().bind(Bindings.createStringBinding(() -> (startIndex + 1) + "-" + Math.min(pageCount, startIndex + maxItemsCount) + " / " + pageCount));
                HBox.setMargin(label, new Insets(0, 0, 0, 10));
                controlsBox.getChildren().add(label);
            }
        }

        controlsBox.getChildren().add(rightButton);

        // The factory is called again on every rebuild, including dot clicks and count changes.
        // With no factory, only the controls are shown.
        if (getPageFactory() != null) {
            int pageIndex = getPageIndex();
            Node node = getPageFactory().call(pageIndex);
            stackPane.getChildren().setAll(node, controlsBox);
        } else {
            stackPane.getChildren().setAll(controlsBox);
        }
    }
}
