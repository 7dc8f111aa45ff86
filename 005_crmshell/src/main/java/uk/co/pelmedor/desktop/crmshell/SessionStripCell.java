/*
 * Shows one open session as a tab-like cell in a strip, with its title, a save button, a close
 * icon and, when the cell is selected, one button per visible page of the session. Each time the
 * cell gets a new item, the item listener moves weak listeners from the old session to the new
 * one. Those listeners rebuild the page buttons, retitle the label and swap the save button
 * between its idle and saving looks. Clicks flow back to the owning module, which closes a
 * session, selects it or saves it. The context menu offers bulk close actions over a snapshot of
 * the module's session list.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.gemsfx.StripView;

import de.sandec.jmemorybuddy.JMemoryBuddyLive;

import java.util.ArrayList;

import javafx.animation.Interpolator;
import javafx.animation.RotateTransition;
import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.icons.crm.CrmIcon;

public class SessionStripCell<T extends Session<?, ?>> extends StripView.StripCell<T> {

    private final Label nameLbl = new Label();
    private final Button saveButton = new Button("SAVE");

    private final FontIcon loaderIcon = new FontIcon(CrmIcon.LOADER);
    private final RotateTransition rotateTransition = new RotateTransition();

    private final HBox buttonContainer;

    /**
     * Each strong listener is held in a field, and only its weak wrapper is registered on the
     * session. Sessions therefore never keep a discarded cell alive, while the listener lives
     * exactly as long as the cell.
     */
    private final InvalidationListener updateButtonsListener = it -> updateButtonContainer();
    private final WeakInvalidationListener weakUpdateButtonsListener = new WeakInvalidationListener(updateButtonsListener);
    private final InvalidationListener updateTitleListener = it -> nameLbl.setText(getItem().getTitle());
    private final WeakInvalidationListener weakUpdateTitleListener = new WeakInvalidationListener(updateTitleListener);

    /**
     * Reacts to the session's saving flag: while saving, the loader icon spins and the button
     * reads SAVING; afterwards the animation stops and the icon is removed.
     */
    private final ChangeListener<Boolean> savingListener = (observable, oldSaving, newSaving) -> {
        if (newSaving) {
            rotateTransition.play();
            saveButton.setText("SAVING");
            saveButton.setGraphic(loaderIcon);
        } else {
            rotateTransition.stop();
            saveButton.setText("SAVE");
            saveButton.setGraphic(null);
        }
    };
    private final WeakChangeListener<Boolean> weakSavingListener = new WeakChangeListener<>(savingListener);

    /**
     * Bound to the current session's dirty flag whenever a non-null item arrives, and drives both
     * visibility and layout of the save button.
     */
    private final BooleanProperty dirty = new SimpleBooleanProperty(this, "dirty");


    public SessionStripCell(CrmModuleWithSessionSupport<T, ?> module) {
        getStyleClass().add("session-strip-cell");

        loaderIcon.getStyleClass().add("loader-icon");

        // One full turn per second, repeated until stopped; the linear interpolator keeps the
        // speed constant instead of easing at each turn.
        rotateTransition.setNode(loaderIcon);
        rotateTransition.setFromAngle(0);
        rotateTransition.setToAngle(360);
        rotateTransition.setDuration(Duration.seconds(1));
        rotateTransition.setCycleCount(RotateTransition.INDEFINITE);
        rotateTransition.setInterpolator(Interpolator.LINEAR);

        FontIcon closeIcon = new FontIcon(CrmIcon.CLOSE);
        closeIcon.getStyleClass().add("close-icon");
        closeIcon.setCursor(Cursor.HAND);
        // The click is consumed so parent nodes, including the cell, do not also react to it; with
        // no item the click is ignored.
        closeIcon.setOnMouseClicked(evt -> {
            if (getItem() != null) {
                evt.consume();
                T item = getItem();
                module.close(item);
            }
        });

        createContextMenu(module);

        nameLbl.getStyleClass().add("name-label");
        // Titles wider than 250 are shortened in the middle; the tooltip, bound to the label text,
        // still shows the full title.
        nameLbl.setMaxWidth(250);
        nameLbl.setAlignment(Pos.CENTER_LEFT);
        nameLbl.setTextOverrun(OverrunStyle.CENTER_ELLIPSIS);
        Tooltip tooltip = new Tooltip();
        tooltip.textProperty().bind(nameLbl.textProperty());
        nameLbl.setTooltip(tooltip);

        buttonContainer = new HBox();
        buttonContainer.setAlignment(Pos.CENTER);
        buttonContainer.getStyleClass().add("button-container");

        // Negative infinity is the Region USE_PREF_SIZE marker, so the button keeps its preferred
        // height instead of stretching to the row height.
        saveButton.setMaxHeight(Double.NEGATIVE_INFINITY);
        saveButton.visibleProperty().bind(dirty);
        // Binding managed as well as visible makes a clean session's row give up the button's
        // space entirely.
        saveButton.managedProperty().bind(dirty);
        saveButton.getStyleClass().add("save-button");
        // The session is selected before it is saved, so the module's selection matches the
        // session being saved.
        saveButton.setOnMouseClicked(evt -> {
            module.setSelectedSession(getItem());
            getItem().save();
            evt.consume();
        });
        Tooltip.install(saveButton, new Tooltip("Unsaved data"));

        StackPane iconWrapper = new StackPane(closeIcon);
        iconWrapper.getStyleClass().add("close-icon-wrapper");
        // Only visibility is bound, so the close icon keeps its layout space and the row does not
        // shift width when hovering.
        iconWrapper.visibleProperty().bind(hoverProperty().or(selectedProperty()));
        iconWrapper.setMaxSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);

        HBox content = new HBox();
        content.getChildren().addAll(nameLbl, buttonContainer, saveButton, iconWrapper);
        content.getStyleClass().add("content");

        StackPane graphic = new StackPane(content);
        graphic.getStyleClass().add("graphic");
        // Empty cells keep the graphic but hide it.
        graphic.visibleProperty().bind(itemProperty().isNotNull());

        HBox.setHgrow(content, Priority.ALWAYS);
        HBox.setHgrow(iconWrapper, Priority.NEVER);

        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        setGraphic(graphic);

        // Page buttons are shown only for the selected cell, so every selection change rebuilds
        // them; becoming selected also makes this cell's session the module's selected session.
        selectedProperty().addListener(it -> {
            updateButtonContainer();
            if (isSelected()) {
                module.setSelectedSession(getItem());
            }

        });

        // Listener order matters: the old session is detached first so it stops updating this
        // cell, then the new one is attached and its title and dirty state are read at once,
        // because the listeners fire only on later changes. Page visibility listeners cover only
        // the pages present at this moment.
        itemProperty().addListener((observable, oldItem, newItem) -> {
            if (oldItem != null) {
                oldItem.currentPageProperty().removeListener(weakUpdateButtonsListener);
                oldItem.getPages().forEach(page -> page.visibleProperty().removeListener(weakUpdateButtonsListener));
                oldItem.getVisiblePages().removeListener(weakUpdateButtonsListener);
                oldItem.modelObjectProperty().removeListener(weakUpdateTitleListener);
                oldItem.savingProperty().removeListener(weakSavingListener);
            }
            if (newItem != null) {
                newItem.currentPageProperty().addListener(weakUpdateButtonsListener);
                newItem.getPages().forEach(page -> page.visibleProperty().addListener(weakUpdateButtonsListener));
                newItem.getVisiblePages().addListener(weakUpdateButtonsListener);
                newItem.modelObjectProperty().addListener(weakUpdateTitleListener);
                newItem.savingProperty().addListener(weakSavingListener);
                nameLbl.setText(newItem.getTitle());
                dirty.bind(newItem.dirtyProperty());
            }
            updateButtonContainer();
        });

        // Registers the cell with the memory-tracking library as an object expected to become
        // collectable, which the weak listeners make possible.
        JMemoryBuddyLive.markCollectable("session strip cell, " + getClass().getSimpleName(), this);
    }

    /**
     * Passing null removes the icon; a non-null node also gets the item-icon style class.
     */
    public void setIcon(Node node) {
        nameLbl.setGraphic(node);
        if (node != null) {
            node.getStyleClass().add("item-icon");
        }
    }

    public Node getIcon() {
        return nameLbl.getGraphic();
    }

    private void createContextMenu(CrmModuleWithSessionSupport<T, ?> module) {
        // The menu is built on the first request and stored with setContextMenu, so later requests
        // return at once. The actions read getItem() when they run, so they act on the cell's item
        // at that time.
        setOnContextMenuRequested(evt -> {
            if (getContextMenu() != null) {
                return;
            }
            ContextMenu contextMenu = new ContextMenu();
            MenuItem closeItem = new MenuItem("Close");
            closeItem.setOnAction(e -> module.close(getItem()));
            MenuItem closeAllItem = new MenuItem("Close All");
            closeAllItem.setOnAction(e -> {
                ArrayList<T> sessionsCopy = copySessionsList(module);
                sessionsCopy.forEach(session -> {
                    module.close(session);
                });
            });
            MenuItem closeOthersItem = new MenuItem("Close Others");
            closeOthersItem.setOnAction(e -> {
                ArrayList<T> sessionsCopy = copySessionsList(module);
                sessionsCopy.forEach(session -> {
                    // Compared by identity, so only the exact session shown in this cell is kept
                    // open.
                    if (session != getItem()) {
                        module.close(session);
                    }
                });
            });
            MenuItem closeUnmodified = new MenuItem("Close Unmodified");
            closeUnmodified.setOnAction(e -> {
                ArrayList<T> sessionsCopy = copySessionsList(module);
                sessionsCopy.forEach(session -> {
                    // Only sessions whose dirty flag is false are closed; sessions with unsaved
                    // data stay open.
                    if (!session.isDirty()) {
                        module.close(session);
                    }
                });
            });
            contextMenu.getItems().setAll(closeItem, closeAllItem, closeOthersItem, closeUnmodified);
            setContextMenu(contextMenu);
            contextMenu.show(getScene().getWindow(), evt.getScreenX(), evt.getScreenY());
        });
    }

    /**
     * The loops run over this snapshot, so whatever close does to module.getSessions() cannot
     * disturb the iteration.
     */
    private ArrayList<T> copySessionsList(CrmModuleWithSessionSupport<T, ?> module) {
        // avoid concurrency issues by copying the sessions list
        return new ArrayList<>(module.getSessions());
    }

    /**
     * Rebuilds the page buttons from scratch on every call, with a fresh ToggleGroup. The
     * container is shown only for a selected cell whose session has more than one page, and
     * managed follows visible. For example, a selected session with pages A and B shows two
     * buttons. A session with only A still gets its button created, but the container stays hidden
     * and takes no space.
     */
    private void updateButtonContainer() {
        Session<?, ?> session = getItem();
        boolean selected = isSelected();
        boolean empty = session == null;
        buttonContainer.getChildren().clear();
        buttonContainer.setVisible(!empty && selected && session != null && session.getPages().size() > 1);
        buttonContainer.setManaged(buttonContainer.isVisible());

        if (!empty) {
            ToggleGroup toggleGroup = new ToggleGroup();
            for (SessionPage page : session.getVisiblePages()) {
                PageButton button = new PageButton(page);
                // Marks the start page; the close icon binding below keeps that page from being
                // closed through its button.
                button.setStartPage(page == session.getStartPage());
                toggleGroup.getToggles().add(button);
                if (page == session.getCurrentPage()) {
                    button.setSelected(true);
                }

                FontIcon closeIcon = new FontIcon(CrmIcon.CLOSE);
                StackPane iconWrapper = new StackPane(closeIcon);
                iconWrapper.setMouseTransparent(false);
                iconWrapper.setCursor(Cursor.HAND);
                iconWrapper.setMaxSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
                iconWrapper.getStyleClass().add("close-icon-wrapper");
                // Closing hides the page, and a selected cell then falls back to the start page so
                // the session never stays on the hidden page. The click is consumed so the page
                // button underneath does not also fire.
                iconWrapper.setOnMouseClicked(evt -> {
                    page.hide();
                    evt.consume();
                    // make sure to reset to the start page
                    if (isSelected()) {
                        getItem().showStartPage();
                    }
                });
                // Shifts the icon a quarter of its size right and up from the top-right corner, so
                // it overlaps the button's corner. For example, a 16 by 16 wrapper moves 4 right
                // and 4 up.
                iconWrapper.translateXProperty().bind(iconWrapper.widthProperty().divide(4));
                iconWrapper.translateYProperty().bind(iconWrapper.heightProperty().divide(4).negate());
                StackPane.setAlignment(iconWrapper, Pos.TOP_RIGHT);

                StackPane stackPane = new StackPane(button, iconWrapper);
                stackPane.setMaxSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
                stackPane.getStyleClass().add("page-button-wrapper");

                // The close icon appears only while the mouse is over this page's button and only
                // for non-start pages.
                iconWrapper.visibleProperty().bind(button.startPageProperty().not().and(stackPane.hoverProperty()));
                buttonContainer.getChildren().add(stackPane);
            }
        }
    }

    /**
     * Label that implements Toggle so it can join a ToggleGroup; its selected state is a plain
     * property mirrored into the selected CSS pseudo-class.
     */
    class PageButton extends Label implements Toggle {

        private final BooleanProperty startPage = new SimpleBooleanProperty(this, "startPage");

        private final ObjectProperty<ToggleGroup> toggleGroup = new SimpleObjectProperty<>(this, "toggleGroup");
        private final BooleanProperty selected = new SimpleBooleanProperty(this, "selected", false);

        public PageButton(SessionPage page) {
            // The title is read once at construction; a later title change needs the button
            // container to be rebuilt.
            super(page.getTitle());

            getStyleClass().add("page-button");

            // The property starts false and the pseudo-class starts unset, so mirroring only later
            // changes is enough.
            selectedProperty().addListener(it -> pseudoClassStateChanged(PseudoClass.getPseudoClass("selected"), isSelected()));

            // getItem() belongs to the enclosing cell, so the click shows this page in the cell's
            // current session and marks the button selected; the event is consumed so the cell
            // does not handle it too.
            setOnMouseClicked(evt -> {
                getItem().showPage(page);
                setSelected(true);
                evt.consume();
            });
        }

        public boolean isStartPage() {
            return startPage.get();
        }

        public BooleanProperty startPageProperty() {
            return startPage;
        }

        public void setStartPage(boolean startPage) {
            this.startPage.set(startPage);
        }

        @Override
        public ObjectProperty<ToggleGroup> toggleGroupProperty() {
            return toggleGroup;
        }

        @Override
        public ToggleGroup getToggleGroup() {
            return toggleGroup.get();
        }

        @Override
        public void setToggleGroup(ToggleGroup group) {
            this.toggleGroup.set(group);
        }

        @Override
        public boolean isSelected() {
            return selected.get();
        }

        @Override
        public BooleanProperty selectedProperty() {
            return selected;
        }

        @Override
        public void setSelected(boolean selected) {
            this.selected.set(selected);
        }
    }
}
