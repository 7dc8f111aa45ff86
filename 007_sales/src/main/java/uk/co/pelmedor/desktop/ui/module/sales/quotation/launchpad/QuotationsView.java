/*
 * Shows a filterable list of quotations in one of two layouts: a sortable single list or four
 * status columns, chosen by toggle buttons in the header. The filter text and the supply product
 * types feed one predicate on the filtered list. A sorted list over it drives the single list.
 * Each change to the filtered list, or to the filter text, refills four per-column lists (draft,
 * active, expiring within five days, expired). Each of those is wrapped in its own sorted list,
 * whose comparator is set by the sort button in that column's header.
 */
package uk.co.pelmedor.desktop.ui.module.sales.quotation.launchpad;

import com.dlsc.gemsfx.MultiColumnListView;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.sales.management.model.quotation.QuotationLite;
import uk.co.pelmedor.crm.sales.management.model.quotation.State;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemListView;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SimpleStatusLabel;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.shell.controls.CrmSearchTextField;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.ui.module.sales.component.SortButton;
import uk.co.pelmedor.desktop.ui.module.sales.quotation.model.QuotationType;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class QuotationsView extends BorderPane {

    /**
     * Source lists for the column view; updateLists replaces their whole content from the filtered
     * quotations, so they always hold a subset of what passes the current filter.
     */
    private final ListProperty<QuotationLite> draftQuotations = new SimpleListProperty<>(FXCollections.observableArrayList());
    private final ListProperty<QuotationLite> activeQuotations = new SimpleListProperty<>(FXCollections.observableArrayList());
    private final ListProperty<QuotationLite> expiredQuotations = new SimpleListProperty<>(FXCollections.observableArrayList());
    private final ListProperty<QuotationLite> expiringIn5dQuotations = new SimpleListProperty<>(FXCollections.observableArrayList());

    /**
     * Sorted wrappers that the columns actually display; a column's sort button sets the
     * comparator here, and a null comparator leaves the source order.
     */
    private final SortedList<QuotationLite> sortedDraftQuotations = new SortedList<>(draftQuotations);
    private final SortedList<QuotationLite> sortedActiveQuotations = new SortedList<>(activeQuotations);
    private final SortedList<QuotationLite> sortedExpiredQuotations = new SortedList<>(expiredQuotations);
    private final SortedList<QuotationLite> sortedExpiringIn5dQuotations = new SortedList<>(expiringIn5dQuotations);

    /**
     * Assigned in the constructor, and only after the filtered list exists, because it wraps that
     * list.
     */
    private final SortedList<QuotationLite> sortedQuotations;

    private final LoadingPane loadingPane;

    private final ObjectProperty<CrmShell> shell = new SimpleObjectProperty<>(this, "shell");

    /**
     * The input list of all quotations. Replacing it through setQuotations changes the filtered
     * list, which in turn triggers updateLists.
     */
    private final ListProperty<QuotationLite> quotations =
            new SimpleListProperty<>(this, "quotations", FXCollections.observableArrayList());

    /**
     * Filters whatever list the quotations property currently holds, because the property itself
     * is passed in as the source.
     */
    private final FilteredList<QuotationLite> filteredQuotations =
            new FilteredList<>(quotationsProperty());

    /**
     * Created without a list, so getOverdueQuotations returns null until a list is set.
     */
    private final ListProperty<QuotationLite> overdueQuotations =
            new SimpleListProperty<>(this, "overdueQuotations");

    private final StringProperty filterText = new SimpleStringProperty(this, "filterText");
    private final BooleanProperty showOpenButton = new SimpleBooleanProperty(this, "showOpenButton", false);

    /**
     * Starts as LIST, matching the list toggle being selected in the header.
     */
    private final ObjectProperty<View> view = new SimpleObjectProperty<>(this, "view", View.LIST);
    /**
     * Bound into every column card and every list item view, so setting it once reaches each of
     * them.
     */
    private final ObjectProperty<Consumer<QuotationLite>> onOpenQuotation = new SimpleObjectProperty<>(this, "onOpenQuotation");
    /**
     * Holds upper-case type names written by the supply menu's APPLY button; an empty list means
     * no filtering by product type.
     */
    private final ListProperty<String> supplyProductTypes = new SimpleListProperty<>(this, "supplyProductTypes", FXCollections.observableArrayList());

    /**
     * Builds the header, both layouts and the loading pane, then wires the filter predicate and
     * the list refresh. The order matters: sortedQuotations must exist before the single list pane
     * is built, because that pane binds to it and its header sorts it.
     */
    public QuotationsView() {
        getStyleClass().add("quotations-view");

        setTop(createHeader());

        sortedQuotations = new SortedList<>(filteredQuotations);

        VBox singleListViewWrapper = createSimpleListViewPane();
        MultiColumnListView<QuotationLite> columnView = createMultiColumnListView();
        // Both layouts are stacked; their visible and managed flags are bound to the view
        // property, so only one is shown and takes space at a time.
        StackPane stackPane = new StackPane(singleListViewWrapper, columnView);

        loadingPane = new LoadingPane(stackPane);
        setCenter(loadingPane);

        filteredQuotations.predicateProperty().bind(Bindings.createObjectBinding(() -> quotation ->
                StringUtils.isBlank(getFilterText()) || StringUtils.containsIgnoreCase(quotation.name(), getFilterText()), filterText));

        // This binding takes the place of the text-only one just above. A quotation passes when
        // the text is blank or is contained in its name ignoring case, and when the product type
        // list is empty or holds its productType ignoring case. For example, with filter "acme"
        // and types [GAS], "ACME Ltd" of type "gas" passes but "ACME Ltd" of type "DEVICES" does
        // not.
        filteredQuotations.predicateProperty().bind(Bindings.createObjectBinding(() -> quotation -> {
            boolean matchesFilterText = StringUtils.isBlank(getFilterText())
                    || StringUtils.containsIgnoreCase(quotation.name(), getFilterText());

            boolean matchesProductTypes = true;
            ObservableList<String> productTypes = supplyProductTypes.get();
            if (!productTypes.isEmpty()) {
                matchesProductTypes = productTypes.stream()
                        .anyMatch(type -> StringUtils.equalsIgnoreCase(quotation.productType(), type));
            }

            return matchesFilterText && matchesProductTypes;
        }, filterText, supplyProductTypes));


        // The column lists are not filled at construction; they are first filled when the filtered
        // list reports a change, for example when quotations are set.
        InvalidationListener updateListener = observable -> updateLists();
        filteredQuotations.addListener(updateListener);
        filterTextProperty().addListener(updateListener);
    }

    public CrmShell getShell() {
        return shell.get();
    }

    public ObjectProperty<CrmShell> shellProperty() {
        return shell;
    }

    public void setShell(CrmShell shell) {
        this.shell.set(shell);
    }

    public final LoadingPane getLoadingPane() {
        return loadingPane;
    }

    public ObservableList<QuotationLite> getQuotations() {
        return quotations.get();
    }

    public ListProperty<QuotationLite> quotationsProperty() {
        return quotations;
    }

    public void setQuotations(ObservableList<QuotationLite> quotations) {
        this.quotations.set(quotations);
    }

    public FilteredList<QuotationLite> getFilteredQuotations() {
        return filteredQuotations;
    }

    public ObservableList<QuotationLite> getOverdueQuotations() {
        return overdueQuotations.get();
    }

    public ListProperty<QuotationLite> overdueQuotationsProperty() {
        return overdueQuotations;
    }

    public void setOverdueQuotations(ObservableList<QuotationLite> overdueQuotations) {
        this.overdueQuotations.set(overdueQuotations);
    }

    public String getFilterText() {
        return filterText.get();
    }

    public StringProperty filterTextProperty() {
        return filterText;
    }

    public void setFilterText(String filterText) {
        this.filterText.set(filterText);
    }

    /**
     * Rebuilds the four column lists from the filtered quotations. Status equality picks draft,
     * active and expired; the expiring list ignores status, so a quotation can sit both there and
     * in its status column.
     */
    private void updateLists() {
        draftQuotations.setAll(
                filteredQuotations.stream()
                        .filter(quotation -> Objects.equals(quotation.status(), State.DRAFT))
                        .toList()
        );

        activeQuotations.setAll(
                filteredQuotations.stream()
                        .filter(quotation -> Objects.equals(quotation.status(), State.ACTIVE))
                        .toList()
        );

        expiredQuotations.setAll(
                filteredQuotations.stream()
                        .filter(quotation -> Objects.equals(quotation.status(), State.EXPIRED))
                        .toList()
        );

        expiringIn5dQuotations.setAll(
                filteredQuotations.stream()
                        .filter(quotation -> {
                            // Quotations without an expiry date never appear in the expiring
                            // column.
                            LocalDate expiredDate = quotation.expiredDate();
                            if (expiredDate == null) return false;
                            LocalDate londonToday = TimeUtils.LondonTime.currentLocalDate();
                            // Days are counted from today's London date, inclusive at both ends.
                            // If today is the 10th, an expiry on the 15th gives 5 and is kept; one
                            // on the 16th gives 6 and one on the 9th gives -1, and both are
                            // dropped.
                            long daysBetween = ChronoUnit.DAYS.between(londonToday, expiredDate);
                            return daysBetween >= 0 && daysBetween <= 5;
                        })
                        .toList()
        );
    }

    /**
     * Builds the top bar: a search field tied both ways to filterText, a spacer, and two toggle
     * buttons that switch the layout.
     */
    private Node createHeader() {
        CrmSearchTextField searchTextField = new CrmSearchTextField();
        searchTextField.setPromptText("Search quotations");
        searchTextField.textProperty().bindBidirectional(filterTextProperty());
        searchTextField.setHistoryId("quotations-search-field");
        // The search field follows the same shell as this view.
        searchTextField.shellProperty().bind(shellProperty());


        ToggleButton listButton = new ToggleButton("List");
        listButton.setGraphic(new FontIcon(CrmIcon.LIST_VIEW));
        listButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        listButton.setSelected(true);

        ToggleButton columnsButton = new ToggleButton("Columns");
        columnsButton.setGraphic(new FontIcon(CrmIcon.GRID_VIEW));
        columnsButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        ToggleGroup viewGroup = new ToggleGroup();
        viewGroup.getToggles().setAll(listButton, columnsButton);
        // Maps the selected toggle onto the view property.
        viewGroup.selectedToggleProperty().addListener((obs, oldToggle, newToggle) -> {
            // Clicking the already selected toggle deselects it and yields null here; selecting
            // the old toggle again fires this listener once more with that toggle, so one button
            // always stays selected.
            if (newToggle == null) {
                viewGroup.selectToggle(oldToggle); // keep previous selection
            }
            if (newToggle == listButton) {
                setView(View.LIST);
            } else if (newToggle == columnsButton) {
                setView(View.COLUMNS);
            }
        });

        Region spacer1 = new Region();
        spacer1.getStyleClass().add("spacer");

        HBox.setHgrow(searchTextField, Priority.ALWAYS);
        HBox.setHgrow(spacer1, Priority.SOMETIMES);

        HBox header = new HBox(
                searchTextField, spacer1, listButton, new Separator(Orientation.VERTICAL), columnsButton
        );

        header.getStyleClass().add("header");

        BorderPane.setMargin(header, new Insets(0d, 0d, 10d, 0d));

        return header;
    }

    /**
     * Builds the four-column layout, with one cell factory and one sortable header per column, and
     * binds each column to its sorted list.
     */
    private MultiColumnListView<QuotationLite> createMultiColumnListView() {
        MultiColumnListView<QuotationLite> multiColumnListView = new MultiColumnListView<>();
        multiColumnListView.setDisableDragAndDrop(true);
        multiColumnListView.visibleProperty().bind(viewProperty().isEqualTo(View.COLUMNS));
        multiColumnListView.managedProperty().bind(viewProperty().isEqualTo(View.COLUMNS));

        // Drag and drop is switched off above, but the view still gets placeholder items; each one
        // is a quotation whose every field is null.
        multiColumnListView.setPlaceholderFrom(createPlaceholder());
        multiColumnListView.setPlaceholderTo(createPlaceholder());

        multiColumnListView.setListViewFactory(
                lv -> new AdvancedItemListView<>()
        );

        // Each cell shows one card bound to the cell's item; the card is hidden when the cell is
        // empty or is showing a placeholder.
        multiColumnListView.setCellFactory(
                _ -> new MultiColumnListView.ColumnListCell<>(multiColumnListView) {
                    {
                        QuotationBoxView view = new QuotationBoxView();
                        view.quotationLiteProperty().bind(itemProperty());
                        view.visibleProperty().bind(itemProperty().isNotNull().and(placeholderProperty().not()));
                        view.onOpenQuotationProperty().bind(onOpenQuotationProperty());
                        setGraphic(view);
                        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                        // NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE, so a cell's minimum height
                        // is its preferred height.
                        setMinHeight(Double.NEGATIVE_INFINITY);
                    }
                }
        );


        MultiColumnListView.ListViewColumn<QuotationLite> newColumn = new MultiColumnListView.ListViewColumn<>();
        MultiColumnListView.ListViewColumn<QuotationLite> submitColumn = new MultiColumnListView.ListViewColumn<>();
        MultiColumnListView.ListViewColumn<QuotationLite> expiring5dColumn = new MultiColumnListView.ListViewColumn<>();
        MultiColumnListView.ListViewColumn<QuotationLite> expiredColumn = new MultiColumnListView.ListViewColumn<>();

        SimpleStatusLabel<State> newStatusLabel = new SimpleStatusLabel<>(State.DRAFT);
        SimpleStatusLabel<State> submitProgressStatusLabel = new SimpleStatusLabel<>(State.ACTIVE);
        // The expiring column reuses the active state, with an extra style class and a fixed text
        // instead of the state name.
        SimpleStatusLabel<State> expiring5dStatusLabel = new SimpleStatusLabel<>(State.ACTIVE);
        expiring5dStatusLabel.getStyleClass().add("expiring5d");
        SimpleStatusLabel<State> expiredColumnStatusLabel = new SimpleStatusLabel<>(State.EXPIRED);

        Callback<State, String> converter = state -> EnumUtil.formatEnumNameAsTitleCase(state);

        newStatusLabel.setStringProvider(converter);
        submitProgressStatusLabel.setStringProvider(converter);
        expiring5dStatusLabel.setStringProvider(state -> "Expiring in 5 days");
        expiredColumnStatusLabel.setStringProvider(converter);

        // Each header's sort button reorders only its own column, by expiry date and then by name.
        newColumn.setHeader(initColumnHeader(newStatusLabel, (sortOrder) ->
                sortedDraftQuotations.setComparator(createExpireDateAndNameComparator(sortOrder))));
        submitColumn.setHeader(initColumnHeader(submitProgressStatusLabel, (sortOrder) ->
                sortedActiveQuotations.setComparator(createExpireDateAndNameComparator(sortOrder))));
        expiring5dColumn.setHeader(initColumnHeader(expiring5dStatusLabel, (sortOrder) ->
                sortedExpiringIn5dQuotations.setComparator(createExpireDateAndNameComparator(sortOrder))));
        expiredColumn.setHeader(initColumnHeader(expiredColumnStatusLabel, (sortOrder) ->
                sortedExpiredQuotations.setComparator(createExpireDateAndNameComparator(sortOrder))));

        multiColumnListView.getColumns().setAll(newColumn, submitColumn, expiring5dColumn, expiredColumn);

        bindColumnData(newColumn, submitColumn, expiring5dColumn, expiredColumn);

        return multiColumnListView;
    }

    /**
     * Orders by expiry date with null dates after all set dates, and then by name ignoring case.
     * DESCENDING reverses only the date part, so nulls then come first while names stay A to Z.
     * NONE gives null, which returns the column to source order.
     */
    private Comparator<? super QuotationLite> createExpireDateAndNameComparator(SortButton.SortOrder sortOrder) {
        Comparator<QuotationLite> expireTimeComparator = (q1, q2) -> {
            if (q1.expiredDate() == null && q2.expiredDate() == null) return 0;
            if (q1.expiredDate() == null) return 1;
            if (q2.expiredDate() == null) return -1;
            return q1.expiredDate().compareTo(q2.expiredDate());
        };

        return switch (sortOrder) {
            case ASCENDING -> expireTimeComparator.thenComparing((q1, q2) -> StringUtils.compareIgnoreCase(q1.name(), q2.name()));
            case DESCENDING -> expireTimeComparator.reversed().thenComparing((q1, q2) -> StringUtils.compareIgnoreCase(q1.name(), q2.name()));
            case NONE -> null;
        };
    }

    /**
     * Builds the single list layout: a grid header with sort buttons and a supply filter, over a
     * list whose items follow sortedQuotations.
     */
    private VBox createSimpleListViewPane() {
        AdvancedItemListView<QuotationLite> listView = new AdvancedItemListView<>();
        listView.setSmallItems(true);
        listView.setItemViewFactory(
                lv -> {
                    // Item views come from the shell, so the shell must be set before the list
                    // creates its first item view; otherwise getShell() returns null here.
                    QuotationItemView view = getShell().getInstance(QuotationItemView.class);
                    view.onOpenItemProperty().bind(onOpenQuotationProperty());
                    return view;
                }
        );

        Bindings.bindContentBidirectional(listView.getItems(), sortedQuotations);

        VBox.setVgrow(listView, Priority.ALWAYS);
        VBox singleListViewWrapper = new VBox(createSimpleListViewHeader(), listView);

        singleListViewWrapper.getStyleClass().add("single-list-view-wrapper");
        singleListViewWrapper.visibleProperty().bind(viewProperty().isEqualTo(View.LIST));
        singleListViewWrapper.managedProperty().bind(viewProperty().isEqualTo(View.LIST));

        return singleListViewWrapper;
    }

    /**
     * All fields are null, which is why cells test for placeholders before they show a card.
     */
    private QuotationLite createPlaceholder() {
        return new QuotationLite(null, null,
                null, null, null,
                null, null, null);
    }

    /**
     * Header for one column: the status label on the left and a sort button on the right, whose
     * each order change is passed to the given consumer.
     */
    private BorderPane initColumnHeader(SimpleStatusLabel<State> statusLabel,
                                  Consumer<SortButton.SortOrder> sortOrderConsumer) {

        BorderPane header = new BorderPane();
        header.getStyleClass().add("quotations-box-header");
        header.setLeft(statusLabel);

        SortButton sortButton = new SortButton();
        sortButton.sortOrderProperty().addListener((ob, ov, nv) -> sortOrderConsumer.accept(nv));

        header.setRight(sortButton);

        BorderPane.setMargin(statusLabel, new Insets(0d, 0d, 0d, 10d));
        BorderPane.setMargin(sortButton, new Insets(0d, 20d, 0d, 0d));
        return header;
    }

    /**
     * Five header cells in one grid row. All four sort buttons set the comparator of the same
     * sortedQuotations, so whichever header last changed its order decides the sorting.
     */
    private Node createSimpleListViewHeader() {
        GridPane quotationsHeader = new GridPane();
        quotationsHeader.getStyleClass().add("quotations-header");

        BorderPane nameCol = createHeaderWithSortButton("QUOTATION NAME", 0, (sortOrder) ->
                sortedQuotations.setComparator(creatStringComparator(sortOrder, QuotationLite::name)));

        BorderPane assignedToCol = createHeaderWithSortButton("ASSIGNED TO", 1, (sortOrder) ->
                sortedQuotations.setComparator(creatStringComparator(sortOrder, QuotationLite::assignee)));

        BorderPane customerCol = createHeaderWithSortButton("CUSTOMER’S NAME", 2, (sortOrder) ->
                sortedQuotations.setComparator(creatStringComparator(sortOrder, QuotationLite::customerName)));

        BorderPane createdOnCol = createHeaderWithSortButton("CREATED ON", 3, (sortOrder) -> {
            switch (sortOrder) {
                // Created-on sorting uses the natural order of createDate; descending swaps the
                // arguments rather than reversing a comparator.
                case ASCENDING -> sortedQuotations.setComparator(Comparator.comparing(QuotationLite::createDate));
                case DESCENDING -> sortedQuotations.setComparator((q1, q2) -> q2.createDate().compareTo(q1.createDate()));
                case NONE -> sortedQuotations.setComparator(null);
            }
        });

        Node supplyCol = createMenuButtonHeader();

        quotationsHeader.add(nameCol, 0, 0);
        quotationsHeader.add(assignedToCol, 1, 0);
        quotationsHeader.add(customerCol, 2, 0);
        quotationsHeader.add(createdOnCol, 3, 0);
        quotationsHeader.add(supplyCol, 4, 0);

        // This must run after the cells are added: getColumnCount then returns 5, so five equal,
        // growing, left-aligned constraints are added.
        quotationsHeader.getColumnConstraints().addAll(
                IntStream.range(0, quotationsHeader.getColumnCount())
                        .mapToObj(_ -> getColumnConstraints())
                        .toList()
        );

        RowConstraints rowConstraints = new RowConstraints();
        rowConstraints.setValignment(VPos.TOP);
        quotationsHeader.getRowConstraints().add(rowConstraints);

        return quotationsHeader;
    }

    /**
     * Compares the extracted strings ignoring case; DESCENDING swaps the arguments. Commons Lang's
     * compareIgnoreCase ranks null before any string, so null values come first ascending and last
     * descending. NONE gives null, which restores the source order.
     */
    private Comparator<QuotationLite> creatStringComparator(SortButton.SortOrder sortOrder, Callback<QuotationLite, String> stringExtractor) {
        return switch (sortOrder) {
            case ASCENDING  -> (q1, q2) -> StringUtils.compareIgnoreCase(stringExtractor.call(q1) , stringExtractor.call(q2));
            case DESCENDING -> (q1, q2) -> StringUtils.compareIgnoreCase(stringExtractor.call(q2) , stringExtractor.call(q1));
            case NONE -> null;
        };
    }

    /**
     * The SUPPLY header cell is a menu button with one custom item that holds the check boxes and
     * the CLEAR and APPLY buttons.
     */
    private MenuButton createMenuButtonHeader() {
        MenuButton menuButton = new MenuButton("SUPPLY");
        menuButton.setMinWidth(Double.NEGATIVE_INFINITY);
        menuButton.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        menuButton.getStyleClass().add("supply-type-menu-button");

        CustomMenuItem menuItem = new CustomMenuItem(createSelectionTypeBox(menuButton));
        // Keeps the menu open while boxes are ticked; the buttons below close it themselves.
        menuItem.setHideOnClick(false);
        menuButton.getItems().add(menuItem);

        return menuButton;
    }

    /**
     * Check boxes for the four quotation types. Their state is local to this box and reaches the
     * filter only through CLEAR or APPLY.
     */
    private VBox createSelectionTypeBox(MenuButton menuButton) {
        VBox contentBox = new VBox();
        contentBox.getStyleClass().add("menu-item-content-box");

        CheckBox gasCheckBox = new CheckBox(QuotationType.GAS.getDesc());
        gasCheckBox.setUserData(QuotationType.GAS);
        gasCheckBox.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);

        CheckBox electricityCheckBox = new CheckBox(QuotationType.ELECTRICITY.getDesc());
        electricityCheckBox.setUserData(QuotationType.ELECTRICITY);
        electricityCheckBox.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);

        CheckBox devicesCheckBox = new CheckBox(QuotationType.DEVICES.getDesc());
        devicesCheckBox.setUserData(QuotationType.DEVICES);
        devicesCheckBox.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);

        CheckBox subscriptionSCheckBox = new CheckBox(QuotationType.SUBSCRIPTIONS.getDesc());
        subscriptionSCheckBox.setUserData(QuotationType.SUBSCRIPTIONS);
        subscriptionSCheckBox.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);

        Button clearButton = new Button("CLEAR");
        clearButton.getStyleClass().add("clear-button");
        // CLEAR is disabled while no box is ticked, and APPLY shares this state.
        clearButton.disableProperty().bind(Bindings.createBooleanBinding(() ->
                        !gasCheckBox.isSelected() && !electricityCheckBox.isSelected() && !devicesCheckBox.isSelected() && !subscriptionSCheckBox.isSelected(),
                gasCheckBox.selectedProperty(), electricityCheckBox.selectedProperty(),
                devicesCheckBox.selectedProperty(), subscriptionSCheckBox.selectedProperty()
        ));
        clearButton.setOnAction(_ -> {
            gasCheckBox.setSelected(false);
            electricityCheckBox.setSelected(false);
            devicesCheckBox.setSelected(false);
            subscriptionSCheckBox.setSelected(false);
            // An empty type list makes every product type pass, so this removes the supply filter
            // at once.
            supplyProductTypes.clear();

            menuButton.hide();
        });


        Button applyButton = new Button("APPLY");
        applyButton.getStyleClass().add("apply-button");
        applyButton.disableProperty().bind(clearButton.disableProperty());
        // Collects the enum names of the ticked types in a fixed order (gas, electricity, devices,
        // subscriptions) and writes them to supplyProductTypes, which re-runs the predicate.
        applyButton.setOnAction(_ -> {
            menuButton.hide();
            List<String> supplyTypes = new ArrayList<>();
            if (gasCheckBox.isSelected()) {
                supplyTypes.add(QuotationType.GAS.name());
            }
            if (electricityCheckBox.isSelected()) {
                supplyTypes.add(QuotationType.ELECTRICITY.name());
            }
            if (devicesCheckBox.isSelected()) {
                supplyTypes.add(QuotationType.DEVICES.name());
            }
            if (subscriptionSCheckBox.isSelected()) {
                supplyTypes.add(QuotationType.SUBSCRIPTIONS.name());
            }

            // Each pass sets the same full list. With nothing ticked no pass runs and the filter
            // is left as it was, but the button is disabled in that case.
            supplyTypes.forEach(_ -> supplyProductTypes.setAll(supplyTypes));
        });

        HBox bottomBox = new HBox(clearButton, applyButton);
        bottomBox.getStyleClass().add("bottom-box");
        bottomBox.setAlignment(Pos.CENTER);

        contentBox.getChildren().addAll(gasCheckBox, electricityCheckBox, devicesCheckBox, subscriptionSCheckBox, bottomBox);

        return contentBox;
    }

    /**
     * One sortable header cell for the single list. The column index becomes a style class, and
     * column 0 also gets first-column.
     */
    private BorderPane createHeaderWithSortButton(String title, int headerColumnIndex,
                                            Consumer<SortButton.SortOrder> sortOrderConsumer) {
        BorderPane borderPane = new BorderPane();

        Label label = new Label(title);
        label.getStyleClass().add("title-label");

        BorderPane.setAlignment(label, Pos.CENTER_LEFT);
        BorderPane.setMargin(label, new Insets(0d, 0d, 0d, 15d));

        borderPane.setLeft(label);

        SortButton sortButton = new SortButton();
        sortButton.sortOrderProperty().addListener((ob, ov, nv) -> sortOrderConsumer.accept(nv));
        sortButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        BorderPane.setAlignment(sortButton, Pos.CENTER_RIGHT);
        BorderPane.setMargin(sortButton, new Insets(0d, 5d, 0d, 0d));

        borderPane.setRight(sortButton);

        borderPane.getStyleClass().addAll("column-header", "column-" + headerColumnIndex);
        if (headerColumnIndex == 0) {
            borderPane.getStyleClass().add("first-column");
        }

        borderPane.setMaxHeight(Double.NEGATIVE_INFINITY);
        // A primary press anywhere on the header asks the sort button to switch its order; a
        // resulting order change reaches the consumer through the listener above.
        borderPane.setOnMousePressed(event -> {
            if (event.getButton() == MouseButton.PRIMARY) {
                sortButton.switchSortOrder();
            }
        });

        return borderPane;
    }


    /**
     * A fresh constraint per call, so no two grid columns share one instance.
     */
    private ColumnConstraints getColumnConstraints() {
        ColumnConstraints constraints = new ColumnConstraints();
        constraints.setHgrow(Priority.ALWAYS);
        constraints.setHalignment(HPos.LEFT);

        return constraints;
    }

    public boolean isShowOpenButton() {
        return showOpenButton.get();
    }

    public BooleanProperty showOpenButtonProperty() {
        return showOpenButton;
    }

    public void setShowOpenButton(boolean showOpenButton) {
        this.showOpenButton.set(showOpenButton);
    }

    /**
     * Connects each column to its sorted wrapper, so updateLists and the header sort buttons both
     * show up in the columns without more wiring.
     */
    private void bindColumnData(MultiColumnListView.ListViewColumn<QuotationLite> newColumn,
                                MultiColumnListView.ListViewColumn<QuotationLite> submittedColumn,
                                MultiColumnListView.ListViewColumn<QuotationLite> expiring5dColumn,
                                MultiColumnListView.ListViewColumn<QuotationLite> expiredColumn) {
        newColumn.setItems(sortedDraftQuotations);
        submittedColumn.setItems(sortedActiveQuotations);
        expiring5dColumn.setItems(sortedExpiringIn5dQuotations);
        expiredColumn.setItems(sortedExpiredQuotations);
    }

    public View getView() {
        return view.get();
    }

    public ObjectProperty<View> viewProperty() {
        return view;
    }

    public void setView(View view) {
        this.view.set(view);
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

    public ObservableList<String> getSupplyProductTypes() {
        return supplyProductTypes.get();
    }

    public ListProperty<String> supplyProductTypesProperty() {
        return supplyProductTypes;
    }

    public void setSupplyProductTypes(ObservableList<String> supplyProductTypes) {
        this.supplyProductTypes.set(supplyProductTypes);
    }

    /**
     * Selects which of the two stacked layouts is visible and managed.
     */
    private enum View { LIST, COLUMNS }

}
