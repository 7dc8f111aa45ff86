/*
 * Card-style JavaFX node that summarises one quotation: id, wrapped name, assignee, a created-on
 * or due-by date, and a coloured status strip along the bottom, with a menu button laid over the
 * top-right corner. All displayed content is written by one listener on the quotation property, so
 * the card refreshes only when that property receives a different value. The menu button's items
 * come from the public menu item list through a content binding, so callers change the menu by
 * editing that list. A double click with the primary button hands the current quotation to the
 * onOpenQuotation callback, if one is set.
 */
package uk.co.pelmedor.desktop.ui.module.sales.quotation.launchpad;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.function.Consumer;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

import uk.co.pelmedor.crm.sales.management.model.quotation.QuotationLite;
import uk.co.pelmedor.desktop.shell.util.UIUtil;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class QuotationBoxView extends StackPane {

    /**
     * Day, abbreviated month text and four-digit year; the month text follows the default locale
     * because no locale is given.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("dd-MMM-yyyy");

    private final IntegerProperty index = new SimpleIntegerProperty(this, "index");

    private final BooleanProperty showIndex = new SimpleBooleanProperty(this, "showIndex");

    /**
     * Source list for the menu button's items; changes here are copied into the button by the
     * content binding set up in the constructor.
     */
    private final ObservableList<MenuItem> menuItems = FXCollections.observableArrayList();

    /**
     * The property's bean name is "quotation", which differs from the field name; the
     * constructor's listener is the only code that reads it to fill the labels.
     */
    private final ObjectProperty<QuotationLite> quotationLite = new SimpleObjectProperty<>(this, "quotation");

    /**
     * When this is null, double clicks do nothing.
     */
    private final ObjectProperty<Consumer<QuotationLite>> onOpenQuotation = new SimpleObjectProperty<>(this, "onOpenQuotation");

    public QuotationBoxView() {
        getStyleClass().add("quotation-box-view");



        Label idLabel = new Label();
        idLabel.getStyleClass().add("id-label");

        Label nameLabel = new Label();
        nameLabel.setWrapText(true);
        nameLabel.getStyleClass().add("name-label");

        Label assignedToLabel = new Label("ASSIGNED TO");
        assignedToLabel.getStyleClass().add("field-name-label");

        Label createdOnLabel = new Label("CREATED ON");
        createdOnLabel.getStyleClass().add("field-name-label");

        FontIcon assignedToIcon = new FontIcon();
        assignedToIcon.setIconCode(CrmIcon.USER);
        assignedToIcon.setIconSize(15);

        Label assignedToValueLabel = new Label();
        assignedToValueLabel.setGraphic(assignedToIcon);
        assignedToValueLabel.setGraphicTextGap(5);
        assignedToValueLabel.getStyleClass().add("assigned-to-label");

        Label createdOnValueLabel = new Label();
        createdOnValueLabel.getStyleClass().add("due-by-label");


        MenuButton menuButton = new MenuButton();

        menuButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        menuButton.setGraphic(new FontIcon(Material.MORE_HORIZ));

        // The content binding is one-way: every change to getMenuItems() is mirrored into the
        // button, so the button's own item list must not be edited directly or the two will drift
        // apart.
        Bindings.bindContent(menuButton.getItems(), getMenuItems());


        // separator
        Region separator = new Region();
        separator.getStyleClass().add("separator-region");
        // Vertical margin spaces the separator from the name above and the field headers below.
        GridPane.setMargin(separator, new Insets(10, 0, 10, 0));

        // status region at the bottom
        Region statusRegion = new Region();
        statusRegion.getStyleClass().add("status-region");

        // Two columns: the left holds id, name, separator, the assignee header and its value; the
        // right holds the date header and its value in rows 3 and 4.
        GridPane gridPane = new GridPane();
        gridPane.getStyleClass().add("grid-pane");
        gridPane.add(idLabel,          0, 0);
        gridPane.add(nameLabel,        0, 1);
        gridPane.add(separator,        0, 2);
        gridPane.add(assignedToLabel,  0, 3);
        gridPane.add(createdOnLabel,   1, 3);

        gridPane.add(assignedToValueLabel, 0, 4);
        gridPane.add(createdOnValueLabel,  1, 4);


        GridPane.setValignment(nameLabel, VPos.TOP);
        // Name and separator span both columns so long names wrap across the full card width.
        GridPane.setColumnSpan(nameLabel, 2);

        GridPane.setColumnSpan(separator, 2);

        GridPane.setValignment(idLabel, VPos.BOTTOM);


        // The first column absorbs all spare width.
        ColumnConstraints col1 = new ColumnConstraints();
        col1.setHgrow(Priority.ALWAYS);

        ColumnConstraints col2 = new ColumnConstraints();
        // The second column is pinned to its preferred width, so the date column neither shrinks
        // nor stretches when the card is resized.
        col2.setMinWidth(Region.USE_PREF_SIZE);
        col2.setMaxWidth(Region.USE_PREF_SIZE);

        gridPane.getColumnConstraints().setAll(col1, col2);


        // Invalidation listener; calling getQuotationLite() inside it revalidates the property so
        // later changes fire again. When the value becomes null, the labels keep showing the
        // previous quotation.
        quotationLiteProperty().addListener(it -> {
            QuotationLite quotation = getQuotationLite();
            if (quotation != null) {
                idLabel.setText(quotation.id());
                nameLabel.setText(quotation.name());

                String assignee = quotation.assignee();
                assignedToValueLabel.setText(assignee);
                // A null assignee leaves the label empty and hides the user icon, so no stray icon
                // is drawn.
                assignedToIcon.setVisible(assignee != null);


                LocalDate expirationDate = quotation.expiredDate();
                // The date choice needs both dates; if either is missing, only the value shows
                // "---" and the header text and style classes stay as the last update left them.
                if (quotation.createDate() != null && expirationDate != null) {
                    // Only a date strictly before today counts as expired; an expiry date of today
                    // still shows the creation date.
                    if (expirationDate.isBefore(LocalDate.now())) {
                        createdOnLabel.setText("DUE BY");
                        UIUtil.addClassIfAbsent(createdOnLabel, "expired");

                        createdOnValueLabel.setText(expirationDate.format(DATE_TIME_FORMATTER));
                        UIUtil.addClassIfAbsent(createdOnValueLabel, "expired");

                    } else {
                        createdOnLabel.setText("CREATED ON");
                        // Removes the "expired" class that an earlier quotation on this card may
                        // have added.
                        createdOnLabel.getStyleClass().remove("expired");

                        createdOnValueLabel.setText(quotation.createDate().format(DATE_TIME_FORMATTER));
                        createdOnValueLabel.getStyleClass().remove("expired");
                    }

                } else {
                    createdOnValueLabel.setText("---");
                }


                // Clears every status class first so that, when the card is reused for another
                // quotation, only the class for the new status remains.
                statusRegion.getStyleClass().removeAll("new", "submitted", "expiring5d", "expired");
                // Statuses without a case leave the strip with no status class, and a null status
                // makes the switch throw NullPointerException.
                switch (quotation.status()) {
                    case DRAFT -> statusRegion.getStyleClass().add("new");
                    case ACTIVE -> {
                        // DAYS.between counts whole days from today to expiry. For example, 5 days
                        // ahead gives 5, so the strip shows expiring5d; 6 days gives submitted;
                        // past dates give negative counts, which also show expiring5d. A null
                        // expiry date throws NullPointerException here.
                        if (ChronoUnit.DAYS.between(LocalDate.now(), quotation.expiredDate()) <= 5) {
                            statusRegion.getStyleClass().add("expiring5d");
                        } else {
                            statusRegion.getStyleClass().add("submitted");
                        }
                    }
                    case EXPIRED -> statusRegion.getStyleClass().add("expired");
                }
            }
        });

        VBox vBox = new VBox();
        // The grid takes all extra height, keeping the status strip at its preferred height at the
        // bottom.
        VBox.setVgrow(gridPane, Priority.ALWAYS);
        vBox.getChildren().addAll(gridPane, statusRegion);

        StackPane.setAlignment(menuButton, Pos.TOP_RIGHT);
        // The menu button is added after the VBox so the StackPane draws it on top at the
        // top-right.
        getChildren().addAll(vBox, menuButton);

        // Runs after the content binding, so the items it installs reach the menu button straight
        // away.
        initMenuItems();

        setOnMouseClicked(event -> {
            if (event.getButton().equals(MouseButton.PRIMARY)) {
                // A click count of exactly 2 means a third rapid click does not fire the callback
                // again. The value passed may be null if no quotation has been set.
                if (event.getClickCount() == 2) {
                    Consumer<QuotationLite> onOpen = getOnOpenQuotation();
                    if (onOpen != null) {
                        onOpen.accept(getQuotationLite());
                    }
                }
            }
        });

    }

    /**
     * Builds five actions, each with an icon and its own style class. setAll replaces whatever the
     * list held, and the binding passes them to the menu button in this order.
     */
    private void initMenuItems() {
        MenuItem moveItem = new MenuItem("Move Quotation");
        moveItem.setGraphic(new FontIcon(CrmIcon.MOVE));
        moveItem.getStyleClass().add("move-item");
        moveItem.setOnAction(event -> System.out.println("Move Quotation"));

        MenuItem copyItem = new MenuItem("Copy Quotation");
        copyItem.setGraphic(new FontIcon(CrmIcon.COPY));
        copyItem.getStyleClass().add("copy-item");
        copyItem.setOnAction(event -> System.out.println("Copy Quotation"));

        MenuItem deleteItem = new MenuItem("Delete Quotation");
        deleteItem.setGraphic(new FontIcon(CrmIcon.TRASHCAN));
        deleteItem.getStyleClass().add("delete-item");
        deleteItem.setOnAction(event -> System.out.println("Delete Quotation"));

        MenuItem changeStatusItem = new MenuItem("Change Status");
        changeStatusItem.setGraphic(new FontIcon(CrmIcon.CHANGE_STATE));
        changeStatusItem.getStyleClass().add("change-status-item");
        changeStatusItem.setOnAction(event -> System.out.println("Change Status"));

        MenuItem downloadItem = new MenuItem("Download PDF");
        downloadItem.setGraphic(new FontIcon(CrmIcon.DOCUMENT));
        downloadItem.getStyleClass().add("download-item");
        downloadItem.setOnAction(event -> System.out.println("Download PDF"));

        getMenuItems().setAll(moveItem, copyItem, deleteItem, changeStatusItem, downloadItem);
    }

    public int getIndex() {
        return index.get();
    }

    public IntegerProperty indexProperty() {
        return index;
    }

    public void setIndex(int index) {
        this.index.set(index);
    }

    public boolean isShowIndex() {
        return showIndex.get();
    }

    public BooleanProperty showIndexProperty() {
        return showIndex;
    }

    public void setShowIndex(boolean showIndex) {
        this.showIndex.set(showIndex);
    }

    /**
     * Final, so subclasses cannot swap out the list that the menu button is bound to.
     */
    public final ObservableList<MenuItem> getMenuItems() {
        return menuItems;
    }


    public QuotationLite getQuotationLite() {
        return quotationLite.get();
    }

    public ObjectProperty<QuotationLite> quotationLiteProperty() {
        return quotationLite;
    }

    /**
     * Setting the same instance again fires no change, so the labels refresh only when a different
     * quotation object is set.
     */
    public void setQuotationLite(QuotationLite quotation) {
        this.quotationLite.set(quotation);
    }

    public Consumer<QuotationLite> getOnOpenQuotation() {
        return onOpenQuotation.get();
    }

    public ObjectProperty<Consumer<QuotationLite>> onOpenQuotationProperty() {
        return onOpenQuotation;
    }

    public void setOnOpenQuotation(Consumer<QuotationLite> onOpenQuotation) {
        this.onOpenQuotation.set(onOpenQuotation);
    }

}
