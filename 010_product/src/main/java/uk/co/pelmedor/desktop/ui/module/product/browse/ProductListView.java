/*
 * Base JavaFX pane that shows one page of products from a remote search in a sorted, multi-select
 * list, with paging controls, a filter view and an Actions menu for create, delete and edit.
 * Subclasses supply the comparator, the entity class, the search call and the edit, add and remove
 * behaviour, and they use the helper methods to turn active filters into search clauses. Filter or
 * text changes go through a debouncing background service, which after 200 ms calls
 * loadProductList on the FX thread. Page changes call loadProductList directly. Both paths, and
 * refresh, first set the shared forceRefresh flag, because loadProductList does nothing while it
 * is false. InfoBus events keep the loaded list in step with creations, deletions and updates made
 * elsewhere.
 */
package uk.co.pelmedor.desktop.ui.module.product.browse;

import com.dlsc.gemsfx.FilterView;
import com.dlsc.gemsfx.PagingControls;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.common.collect.Lists;

import jakarta.inject.Inject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.TemporalField;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.geometry.Pos;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

import uk.co.pelmedor.crm.common.entities.SearchClauses;
import uk.co.pelmedor.crm.common.entities.SearchParameter;
import uk.co.pelmedor.crm.product.management.client.ElectricityProductsService;
import uk.co.pelmedor.crm.product.management.client.GasProductsService;
import uk.co.pelmedor.crm.product.management.client.ProductSearchService;
import uk.co.pelmedor.crm.product.management.client.ProductsService;
import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.crm.product.management.model.ProductSearchResponse;
import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.crm.product.management.model.search.ProductSearch;
import uk.co.pelmedor.crm.product.management.model.search.ProductSearchParameters;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemListView;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.InfoBus;
import uk.co.pelmedor.desktop.crmshell.util.FilterUtil;
import uk.co.pelmedor.desktop.shell.controls.BusyIndicator;
import uk.co.pelmedor.desktop.shell.controls.CrmSearchTextField;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.shell.controls.ShellFilterView;
import uk.co.pelmedor.desktop.shell.panes.SectionPaneWithFilterView;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.ui.module.product.ProductManagementModule;
import uk.co.pelmedor.desktop.ui.module.product.util.MultiProductStatus;

public abstract class ProductListView<T> extends SectionPaneWithFilterView<T> {

    /**
     * Used both as the paging controls' page size and as entriesPerPage in createProductSearch;
     * the two must agree, or the page count shown will not match the pages the server returns.
     */
    protected static final int PAGE_SIZE = 50;

    /**
     * Group ids are matched against FilterGroup ids; load() looks up the status group by this id
     * to pick its filters.
     */
    protected static final String FILTER_GROUP_STATUS = "group.status";
    protected static final String FILTER_GROUP_RATE_PLANS = "group.status.rate.plans";
    protected static final String FILTER_GROUP_CUSTOMER_TYPE = "group.customer.type";
    protected static final String FILTER_WITH_RATE_PLANS = "with.rate-plans";
    protected static final String FILTER_WITHOUT_RATE_PLANS = "without.rate-plans";
    protected static final String FILTER_GROUP_PROPERTY_TYPE = "group.property.type";

    /**
     * Shown as the list placeholder while a load runs, then replaced by a "No items" label once
     * the load ends.
     */
    private final BusyIndicator busyIndicator = new BusyIndicator();
    protected final ShellFilterView<T> filterView;
    protected AdvancedItemListView<T> productListView = new AdvancedItemListView<>();
    private final PagingControls pagingControls = new PagingControls();
    protected LoadingPane loadingPane = new LoadingPane();
    @Inject
    protected ProductManagementModule module;
    @Inject
    protected CrmShell shell;
    @Inject
    protected ElectricityProductsService electricityProductsService;
    @Inject
    protected ProductsService productsService;
    @Inject
    protected GasProductsService gasProductsService;
    @Inject
    protected ProductSearchService productSearchService;
    private final FilterUtil filterUtil = new FilterUtil();
    /**
     * Holds only the currently loaded page; the list view shows it through a SortedList, so items
     * added from InfoBus events appear in comparator order, not at the end.
     */
    protected final ObservableList<T> productList = FXCollections.observableArrayList();
    protected InfoBus infoBus;
    /**
     * Created lazily on the first reload and reused, so restart can cancel a pending delayed
     * reload.
     */
    private QueryService queryService;

    /**
     * Bound bidirectionally to the filter view's text in the constructor, so setting it here also
     * changes the search field and triggers a reload.
     */
    private final StringProperty filterText = new SimpleStringProperty(this, "filterText");

    public final String getFilterText() {
        return filterText.get();
    }

    public final StringProperty filterTextProperty() {
        return filterText;
    }

    public final void setFilterText(String filterText) {
        this.filterText.set(filterText);
    }

    /**
     * Called from the base constructor before subclass field initializers have run, so
     * implementations must not rely on subclass instance fields; the same holds for
     * getEntityClass, createFilterGroups and getFilterView.
     */
    protected abstract Comparator<? super T> createListComparator();

    /**
     * Debounces reloads: each restart cancels the running task and starts a new one, so a burst of
     * filter edits leads to a single load after the last edit.
     */
    final class QueryService extends Service<Void> {

        public QueryService() {
        }

        @Override
        protected Task<Void> createTask() {
            return new QueryTask();
        }

        final class QueryTask extends Task<Void> {

            @Override
            protected Void call() {
                // short delay so that rapid filter changes only trigger a single reload
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }

                // A task cancelled by a later restart during the delay skips the load, leaving the
                // load to the newer task.
                if (!isCancelled()) {
                    // loadProductList touches UI state and productList, so it and the flag change
                    // must run on the FX application thread, not on this worker thread.
                    Platform.runLater(() -> {
                        forceRefresh = true;
                        // Passing true sends a filtered result back to the first page once the
                        // response arrives.
                        loadProductList(true);
                    });
                }

                return null;
            }
        }
    }

    /**
     * Order matters here: filter groups are installed before loadState so saved filters can match
     * them, and the reload listeners are attached only after loadState, so restoring saved state
     * does not start a reload. The constructor itself never loads; a load comes from refresh,
     * load, a filter or text change, or a page change.
     */
    @Inject
    public ProductListView(CrmShell shell) {
        getStyleClass().addAll("product-list-view");
        VBox.setVgrow(this, Priority.ALWAYS);

        pagingControls.setShowPreviousNextPageButton(true);

        pagingControls.setFirstLastPageDisplayMode(PagingControls.FirstLastPageDisplayMode.SHOW_PAGE_BUTTONS);

        pagingControls.setMessageLabelStrategy(PagingControls.MessageLabelStrategy.SHOW_WHEN_NEEDED);
        pagingControls.setPageSize(ProductListView.PAGE_SIZE);

        final MenuButton bulkActionButton = new MenuButton("Actions");
        bulkActionButton.getStyleClass().addAll("bulk-action-button", "last");
        bulkActionButton.setMaxHeight(Double.MAX_VALUE);
        bulkActionButton.getItems().setAll(createBulkActions());
        setExtras(bulkActionButton);

        SortedList<T> sortedList = new SortedList<>(productList);
        sortedList.setComparator(createListComparator());

        filterView = getFilterView();
        filterView.setShell(shell);
        // The history key is the lowercased simple class name plus "-filter", e.g.
        // SampleProductListView gives "sampleproductlistview-filter".
        filterView.getSearchTextField().setHistoryManager(new CrmSearchTextField.ConfigurationHistoryManager(shell, this.getClass().getSimpleName().toLowerCase() + "-filter"));
        filterView.getFilterGroups().setAll(createFilterGroups());
        // With no filter groups the filter view is hidden and takes no layout space.
        filterView.visibleProperty().bind(Bindings.isNotEmpty(filterView.getFilterGroups()));
        filterView.managedProperty().bind(Bindings.isNotEmpty(filterView.getFilterGroups()));
        filterView.textFilterProviderProperty().bind(textFilterProviderProperty());
        // Splits the class name at case changes, joins the parts with hyphens, lowercases the
        // result and drops the suffix, e.g. SampleProductListView gives "sample-product-list-view"
        // and then "sample-product".
        filterView.setFilterViewId(StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(this.getClass().getSimpleName()), "-").toLowerCase().replace("-list-view", ""));
        filterView.filterTextProperty().bindBidirectional(filterTextProperty());

        filterView.loadState();

        // Filter set changes and text edits both go through the debounced reload rather than
        // loading at once.
        final InvalidationListener reloadListener = it -> {
            reload();
        };
        filterView.getFilters().addListener(reloadListener);
        filterView.filterTextProperty().addListener(reloadListener);

        productListView.getStyleClass().add("summary-list-view");
        productListView.setSmallItems(true);
        productListView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        productListView.setPlaceholder(busyIndicator);
        productListView.setMaxHeight(Double.MAX_VALUE);
        productListView.setMinHeight(0);
        productListView.setItems(sortedList);

        loadingPane.setSize(LoadingPane.Size.LARGE);

        // Keeps selectedProducts mirroring the selection model; the field is declared further
        // down, but instance initializers run before this constructor body, so it is already set.
        Bindings.bindContent(selectedProducts, productListView.getSelectionModel().getSelectedItems());

        infoBus = shell.getInstance(InfoBus.class);
        // CREATED adds the object to the current page without checking filters or page; DELETED
        // removes it by equality; UPDATED hands the change to the subclass, then refreshes the
        // cells because in-place changes fire no list change.
        infoBus.registerListener(getEntityClass(), evt -> {
            switch (evt.getType()) {
                case CREATED:
                    productList.add(evt.getModelObject());
                    break;
                case DELETED:
                    productList.remove(evt.getModelObject());
                    break;
                case UPDATED:
                    updateItem(evt.getModelObject(), evt.getOldModelObject());
                    productListView.refresh();
                    break;
                default:
                    break;
            }
        });

        // A page change keeps the chosen page (resetPage false) and bypasses the debounce delay.
        pagingControls.pageProperty().addListener(it -> {
            forceRefresh = true;
            loadProductList(false);
        });

        final VBox innerBox = new VBox(productListView, pagingControls);
        innerBox.setAlignment(Pos.TOP_RIGHT);
        VBox.setVgrow(productListView, Priority.ALWAYS);
        VBox.setVgrow(innerBox, Priority.ALWAYS);
        getNodes().add(innerBox);
    }

    private void reload() {
        if (queryService == null) {
            queryService = new QueryService();
        }
        queryService.restart();
    }

    protected PagingControls getPagingControls() {
        return pagingControls;
    }

    /**
     * Delete and Edit are disabled while nothing is selected, through bindings on the selected
     * item property.
     */
    private List<MenuItem> createBulkActions() {
        final List<MenuItem> items = Lists.newArrayList();

        final MenuItem create = new MenuItem("Create");
        create.setOnAction(event -> addProduct());
        items.add(create);

        final MenuItem delete = new MenuItem("Delete");
        delete.setOnAction(event -> removeProduct());
        delete.disableProperty().bind(productListView.getSelectionModel().selectedItemProperty().isNull());
        items.add(delete);

        final MenuItem edit = new MenuItem("Edit");
        // Passes the live selected list, which keeps changing with the selection.
        edit.setOnAction(event -> editProducts(getSelectedProducts()));
        edit.disableProperty().bind(productListView.getSelectionModel().selectedItemProperty().isNull());
        items.add(edit);

        return items;
    }

    /**
     * The default has no groups, which hides the filter view entirely.
     */
    protected List<FilterView.FilterGroup<T>> createFilterGroups() {
        return Collections.emptyList();
    }

    /**
     * Maps filter text to a predicate over items; bound into the filter view in the constructor.
     */
    private final ObjectProperty<Callback<String, Predicate<T>>> textFilterProvider = new SimpleObjectProperty<>(this, "textFilterProvider");

    public Callback<String, Predicate<T>> getTextFilterProvider() {
        return this.textFilterProvider.get();
    }

    public ObjectProperty<Callback<String, Predicate<T>>> textFilterProviderProperty() {
        return this.textFilterProvider;
    }

    public void setTextFilterProvider(Callback<String, Predicate<T>> textFilterProvider) {
        this.textFilterProvider.set(textFilterProvider);
    }

    protected abstract void updateItem(T modelObject, T oldModelObject);

    protected abstract Class<T> getEntityClass();

    private final BooleanProperty showTitle = new SimpleBooleanProperty(this, "showTitle", true);

    public boolean isShowTitle() {
        return showTitle.get();
    }

    public BooleanProperty showTitleProperty() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle.set(showTitle);
    }

    /**
     * Gate for loadProductList; it starts true, and every caller sets it before loading.
     */
    private boolean forceRefresh = true;

    /**
     * Clearing the selection first means no stale rows stay selected once the list is replaced.
     */
    public final void refresh() {
        LoggingDomain.VIEW.debug("loading product list in product browser of type " + this.getClass().getSimpleName());
        forceRefresh = true;
        productListView.getSelectionModel().clearSelection();
        loadProductList(true);
    }

    /**
     * Clearing filters fires the reload listener only if some filters were set, and each added
     * status filter fires it again, with the debounce merging these into one load. Statuses match
     * status-group filter ids ignoring case. With null, no filter is added and a direct load runs,
     * which does something only if forceRefresh is already true.
     */
    public final void load(MultiProductStatus multiStatus) {
        filterView.getFilters().clear();
        if (multiStatus != null) {
            multiStatus.getStatusList().forEach(status -> {
                filterView.getFilterGroups().stream()
                        .filter(g -> g.getId().equals(FILTER_GROUP_STATUS))
                        .findFirst()
                        .flatMap(group -> group.getFilters().stream().filter(f -> StringUtils.equalsIgnoreCase(f.getId(), status.name()))
                                .findFirst())
                        .ifPresent(filter -> filterView.getFilters().add(filter));
            });
        } else {
            loadProductList(true);
        }
    }

    /**
     * The flag is cleared at once, so further calls before this load completes do nothing. The
     * list is emptied and the busy indicator shown while the search runs; on success the page
     * contents and total count are replaced, and the placeholder always changes to "No items" at
     * the end.
     */
    private void loadProductList(boolean resetPage) {
        if (forceRefresh) {
            forceRefresh = false;
            productListView.setPlaceholder(busyIndicator);
            busyIndicator.start();
            productList.clear();
            shell.execute(ServiceInvocation.create("Loading ...", getProductsSupplier())
                    .onSuccess(searchResponse -> {
                        productList.setAll(searchResponse.getProducts());
                        if (resetPage) {
                            // If the page was not 0, this change fires the page listener, which
                            // sets forceRefresh and loads page 0 again without resetting.
                            pagingControls.setPage(0);
                        }
                        // The total drives the number of pages, e.g. 120 products with a page size
                        // of 50 gives 3 pages.
                        pagingControls.setTotalItemCount(searchResponse.getTotalNumberOfProducts());
                    })
                    .onFinally(() -> {
                        busyIndicator.stop();
                        productListView.setPlaceholder(new Label("No items"));
                    }));
        }
    }

    /**
     * Supplies the search call run by loadProductList; its response gives both the page of
     * products and the overall total.
     */
    protected abstract ServiceInvocation.ServiceSupplier<ProductSearchResponse<T>> getProductsSupplier();

    private final ObservableList<T> selectedProducts = FXCollections.observableArrayList();

    public ObservableList<T> getSelectedProducts() {
        return selectedProducts;
    }

    /**
     * Returns the first selected item, or null when nothing is selected.
     */
    public final T getSelectedProduct() {
        final ObservableList<T> selectedProducts = getSelectedProducts();
        if (!selectedProducts.isEmpty()) {
            return selectedProducts.getFirst();
        }
        return null;
    }

    private final BooleanProperty showButtonBar = new SimpleBooleanProperty(this, "showButtonBar", true);

    public boolean isShowButtonBar() {
        return showButtonBar.get();
    }

    public BooleanProperty showButtonBarProperty() {
        return showButtonBar;
    }

    public void setShowButtonBar(boolean showButtonBar) {
        this.showButtonBar.set(showButtonBar);
    }

    protected void editProducts(T product) {
        editProducts(Lists.newArrayList(product));
    }

    protected abstract void editProducts(List<T> products);

    protected abstract void addProduct();

    protected abstract void removeProduct();

    /**
     * Deletion starts only on YES or OK. Each selected non-null item gets its own call built by
     * the callback and run synchronously inside the invocation. Each success clears the selection
     * and publishes a deletion, which the InfoBus listener turns into removal from productList.
     */
    protected void removeSelectedItems(Callback<T, Call<?>> callback) {
        shell.showConfirmation("Delete Items", "Are you sure you want to delete these items?")
                .onClose(buttonType -> {
                    if (buttonType == ButtonType.YES || buttonType == ButtonType.OK) {
                        for (T item : productListView.getSelectionModel().getSelectedItems()) {
                            if (item != null) {
                                shell.execute(ServiceInvocation.create("Deleting item ...", () -> callback.call(item).execute())
                                        .onSuccess(text -> {
                                            productListView.getSelectionModel().clearSelection();
                                            infoBus.deleted(item);
                                        }));
                            }
                        }

                    }
                });
    }

    /**
     * Builds a "Created" date filter group reading each product's created date; the one below does
     * the same for rate plans.
     */
    protected final <P extends Product> FilterView.FilterGroup<P> createProductCreationFilterGroup() {
        return filterUtil.createDateFilterGroup("Created", e -> e.getCreatedDate());
    }

    protected final <P extends RatePlanLite> FilterView.FilterGroup<P> createRatePlanCreationFilterGroup() {
        return filterUtil.createDateFilterGroup("Created", e -> e.getCreatedDate());
    }

    /**
     * The page number comes from the paging controls, which count from 0, and the page size
     * matches PAGE_SIZE.
     */
    protected ProductSearch createProductSearch() {
        final ProductSearch productSearch = new ProductSearch();
        productSearch.setPageNumber(pagingControls.getPage());
        productSearch.setEntriesPerPage(PAGE_SIZE);
        return productSearch;
    }

    /**
     * For each active filter in the group, works out a start and end in the system time zone and
     * adds an AFTER and a BEFORE clause for the given parameter, so two active filters add two
     * pairs. An id not listed leaves both bounds at the current instant.
     */
    protected void createDateRangeSearchClauses(FilterView.FilterGroup<?> group, ProductSearch productSearch, SearchParameter searchParameter) {
        group.getFilters().forEach(filter -> {
            if (filterView.getFilters().contains(filter)) {
                OffsetDateTime startDate = OffsetDateTime.now();
                OffsetDateTime endDate = OffsetDateTime.now();
                switch (filter.getId()) {
                    case "filter.today": {
                        startDate = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toOffsetDateTime();
                        endDate = LocalDate.now().atTime(LocalTime.MAX).atZone(ZoneId.systemDefault()).toOffsetDateTime();
                        break;
                    }
                    case "filter.this.week": {
                        // ISO weeks start on Monday (day 1): on a Wednesday the range runs from
                        // the preceding Monday at 00:00 to the Sunday after at 23:59:59.999999999.
                        final TemporalField dayOfWeek = WeekFields.ISO.dayOfWeek();
                        startDate = LocalDate.now().with(dayOfWeek, 1).atStartOfDay(ZoneId.systemDefault()).toOffsetDateTime();
                        endDate = LocalDate.now().with(dayOfWeek, 1).plusDays(6).atTime(LocalTime.MAX).atZone(ZoneId.systemDefault()).toOffsetDateTime();
                        break;
                    }
                    case "filter.this.month": {
                        startDate = LocalDate.now().with(TemporalAdjusters.firstDayOfMonth()).atStartOfDay(ZoneId.systemDefault()).toOffsetDateTime();
                        endDate = LocalDate.now().with(TemporalAdjusters.lastDayOfMonth()).atTime(LocalTime.MAX).atZone(ZoneId.systemDefault()).toOffsetDateTime();
                        break;
                    }
                    case "filter.this.year": {
                        startDate = LocalDate.now().with(TemporalAdjusters.firstDayOfYear()).atStartOfDay(ZoneId.systemDefault()).toOffsetDateTime();
                        endDate = LocalDate.now().with(TemporalAdjusters.lastDayOfYear()).atTime(LocalTime.MAX).atZone(ZoneId.systemDefault()).toOffsetDateTime();
                        break;
                    }
                    case "filter.last.month": {
                        // Subtracting a month clamps the day first, e.g. 31 March becomes the last
                        // day of February, and the adjusters then give that month's first and last
                        // day.
                        startDate = LocalDate.now().minusMonths(1).with(TemporalAdjusters.firstDayOfMonth()).atStartOfDay(ZoneId.systemDefault()).toOffsetDateTime();
                        endDate = LocalDate.now().minusMonths(1).with(TemporalAdjusters.lastDayOfMonth()).atTime(LocalTime.MAX).atZone(ZoneId.systemDefault()).toOffsetDateTime();
                        break;
                    }
                    case "filter.last.year": {
                        startDate = LocalDate.now().minusYears(1).with(TemporalAdjusters.firstDayOfYear()).atStartOfDay(ZoneId.systemDefault()).toOffsetDateTime();
                        endDate = LocalDate.now().minusYears(1).with(TemporalAdjusters.lastDayOfYear()).atTime(LocalTime.MAX).atZone(ZoneId.systemDefault()).toOffsetDateTime();
                        break;
                    }
                    default:
                        break;
                }
                productSearch.getSearchClauses().add(SearchClauses.AFTER(searchParameter, startDate));
                productSearch.getSearchClauses().add(SearchClauses.BEFORE(searchParameter, endDate));
            }
        });
    }

    /**
     * Collects the status names of the active filters in the group and adds one IN clause; with
     * none active no clause is added, so status is not restricted.
     */
    protected void createProductStatusSearchClauses(FilterView.FilterGroup<?> group, ProductSearch productSearch) {
        final List<String> values = new ArrayList<>();
        group.getFilters().forEach(filter -> {
            if (filterView.getFilters().contains(filter)) {
                values.add(ProductStatus.parse(filter.getId()).name());
            }
        });
        if (!values.isEmpty()) {
            productSearch.getSearchClauses().add(SearchClauses.IN(ProductSearchParameters.PRODUCT_STATUS, values));
        }
    }

}
