/*
 * Runs a page that browses two kinds of contract records, CSC and PCD, with one clickable tab for
 * each kind, a ContractBrowser category panel and a circular chart that mirrors it. Status
 * summaries are fetched asynchronously and cached in properties. The cached summaries for the
 * current type are turned into top categories and subcategories, and picking one of them reloads
 * that type's list from its service, filtered by the statuses it stands for. Each list goes from
 * its observable backing list through the section pane's filter view (status and created-date
 * groups plus a free-text filter) and a name-sorted SortedList into an AdvancedItemListView, whose
 * inner item views render rows and open records. InfoBus events patch the backing lists in place,
 * and initialize must run before refresh, since it wires every listener and sets the starting type
 * to CSC last.
 */
package uk.co.pelmedor.desktop.ui.module.contract.browser;

import static com.dlsc.retrofitfx.ServiceInvocation.create;

import com.dlsc.gemsfx.FilterView.Filter;
import com.dlsc.gemsfx.FilterView.FilterGroup;
import com.dlsc.gemsfx.util.ListUtils;
import com.dlsc.retrofitfx.ServiceInvocation.ServiceSupplier;
import com.google.common.collect.Lists;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.css.PseudoClass;
import javafx.fxml.FXML;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.contract.management.model.CSCContractPseudoStatus;
import uk.co.pelmedor.crm.contract.management.model.CSCStatusSummaries;
import uk.co.pelmedor.crm.contract.management.model.CSCStatusSummary;
import uk.co.pelmedor.crm.contract.management.model.ContractSearchResultItem;
import uk.co.pelmedor.crm.contract.management.model.ContractStatus;
import uk.co.pelmedor.crm.product.management.client.ProductContractsService;
import uk.co.pelmedor.crm.product.management.model.PCDSearchResultItem;
import uk.co.pelmedor.crm.product.management.model.PCDStatusSummaries;
import uk.co.pelmedor.crm.product.management.model.PCDStatusSummary;
import uk.co.pelmedor.crm.product.management.model.ProductContractPseudoStatus;
import uk.co.pelmedor.crm.product.management.model.ProductContractStatus;
import uk.co.pelmedor.crm.user.management.service.client.ContractOperationsServices;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemListView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.ControllerBase;
import uk.co.pelmedor.desktop.crmshell.OnOffButton;
import uk.co.pelmedor.desktop.crmshell.SimpleStatusLabel;
import uk.co.pelmedor.desktop.crmshell.util.ContractStatusUtil;
import uk.co.pelmedor.desktop.crmshell.util.FilterUtil;
import uk.co.pelmedor.desktop.crmshell.util.ProductIconUtil;
import uk.co.pelmedor.desktop.crmshell.view.charts.CircularChart;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.shell.controls.ShellFilterView;
import uk.co.pelmedor.desktop.shell.panes.SectionPaneWithFilterView;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.ui.module.contract.ContractBrowser;
import uk.co.pelmedor.desktop.ui.module.contract.ContractManagementModule;
import uk.co.pelmedor.desktop.ui.module.contract.util.ProductContractStatusUtil;

@Singleton
public class ContractBrowserPageController extends ControllerBase {

  /**
   * The tabs are plain VBoxes, so CSS state is driven by hand: SELECTED marks the tab of the
   * current contract type and HOVER is switched by the mouse enter and exit handlers.
   */
  private static final PseudoClass SELECTED = PseudoClass.getPseudoClass("selected");
  private static final PseudoClass HOVER = PseudoClass.getPseudoClass("hover");
  @FXML
  private LoadingPane cscSearchResultLoadingPane;
  @FXML
  private LoadingPane pcdSearchResultLoadingPane;
  @FXML
  private Label cscSubtitleLabel;
  @FXML
  private Label pcdSubtitleLabel;
  @FXML
  private OnOffButton includeExpiredContractsButton;
  @FXML
  private VBox cscTab;
  @FXML
  private VBox pcdTab;
  @FXML
  private CircularChart circularChart;
  @FXML
  private ContractBrowser contractBrowser;
  @FXML
  private SectionPaneWithFilterView cscSectionPane;
  @FXML
  private SectionPaneWithFilterView<PCDSearchResultItem> pcdSectionPane;
  @FXML
  private AdvancedItemListView<ContractSearchResultItem> cscListView;
  @FXML
  private AdvancedItemListView<PCDSearchResultItem> pcdListView;
  @Inject
  private ProductContractsService productContractsService;
  @Inject
  private ContractOperationsServices contractOperationsServices;
  @Inject
  private UserServices userServices;
  @Inject
  private ContractManagementModule module;
  @Inject
  private ContractStatusUtil contractStatusUtil;
  @Inject
  private ProductContractStatusUtil productContractStatusUtil;
  @Inject
  private ProductIconUtil productIconUtil;
  @Inject
  private FilterUtil filterUtil;
  /**
   * Backing lists for the two filter views: loadCSCs and loadPCDs replace their contents
   * wholesale, and the InfoBus handlers add, replace or remove single entries.
   */
  private final ObservableList<ContractSearchResultItem> cscList = FXCollections.observableArrayList();
  private final ObservableList<PCDSearchResultItem> pcdList = FXCollections.observableArrayList();
  /**
   * Last successfully fetched summaries; they stay null until the first load succeeds, and while
   * null the matching update method returns without touching the browser.
   */
  private final ObjectProperty<CSCStatusSummaries> cscStatusSummaries = new SimpleObjectProperty<>(this, "cscStatusSummary");
  private final ObjectProperty<PCDStatusSummaries> pcdStatusSummaries = new SimpleObjectProperty<>(this, "pcdStatusSummary");
  /**
   * Current tab; null until initialize sets it to CSC as its last step, and while null both
   * section panes are hidden because neither isEqualTo binding matches.
   */
  private final ObjectProperty<ContractType> contractType = new SimpleObjectProperty<>(this, "contractType");

  @Override
  public void initialize(URL location, ResourceBundle resources) {
    cscListView.setMinHeight(1000);
    cscListView.setSmallItems(true);

    pcdListView.setMinHeight(1000);
    pcdListView.setSmallItems(true);

    // The chart only follows the browser: items and selection come from the browser's properties,
    // and its centre value follows the chart value that the update methods set to the summary
    // total.
    circularChart.itemsProperty().bind(contractBrowser.itemsProperty());
    circularChart.selectedItemProperty().bind(contractBrowser.selectedItemProperty());
    circularChart.value1Property().bind(contractBrowser.chartValueProperty());
    circularChart.setSelectionVisualization(CircularChart.SelectionVisualization.SHOW_OTHERS);

    // This listener rebuilds the browser from the cached summaries, with no service call, and
    // updates both tab pseudo classes so that exactly one tab carries SELECTED.
    contractType.addListener(it -> {
      // The top category is cleared both here and again below. Each change fires
      // contractBrowserListener, and so does the type change itself (the category may already be
      // clear), which reloads the list for the newly selected type with all statuses.
      contractBrowser.setSelectedTopCategory(null);
      cscTab.pseudoClassStateChanged(SELECTED, getContractType().equals(ContractType.CSC));
      pcdTab.pseudoClassStateChanged(SELECTED, getContractType().equals(ContractType.PCD));
      contractBrowser.setShowSubcategories(false);
      contractBrowser.setSelectedSubcategory(null);
      contractBrowser.setSelectedTopCategory(null);
      switch (getContractType()) {
        case CSC -> updateContractBrowserWithCSCSummaries();
        case PCD -> updateContractBrowserWithPCDSummaries();
      }
    });

    // Clicking the tab that is already selected sets the same value again, which a
    // SimpleObjectProperty ignores, so neither the tab listener nor the reload runs.
    cscTab.setOnMouseClicked(evt -> contractType.set(ContractType.CSC));
    cscTab.setOnMouseEntered(evt -> cscTab.pseudoClassStateChanged(HOVER, true));
    cscTab.setOnMouseExited(evt -> cscTab.pseudoClassStateChanged(HOVER, false));

    pcdTab.setOnMouseClicked(evt -> contractType.set(ContractType.PCD));
    pcdTab.setOnMouseEntered(evt -> pcdTab.pseudoClassStateChanged(HOVER, true));
    pcdTab.setOnMouseExited(evt -> pcdTab.pseudoClassStateChanged(HOVER, false));

    // One listener serves three sources, so a change of top category, subcategory or contract type
    // each leads to a reload of the list for whichever type is current.
    InvalidationListener contractBrowserListener = it -> loadContracts();
    contractBrowser.selectedTopCategoryProperty().addListener(contractBrowserListener);
    contractBrowser.selectedSubcategoryProperty().addListener(contractBrowserListener);
    contractType.addListener(contractBrowserListener);

    // Binding managed as well as visible means the hidden pane takes no layout space, so only the
    // current type's pane fills the page.
    pcdSectionPane.visibleProperty().bind(contractTypeProperty().isEqualTo(ContractType.PCD));
    pcdSectionPane.managedProperty().bind(contractTypeProperty().isEqualTo(ContractType.PCD));
    cscSectionPane.visibleProperty().bind(contractTypeProperty().isEqualTo(ContractType.CSC));
    cscSectionPane.managedProperty().bind(contractTypeProperty().isEqualTo(ContractType.CSC));

    // definitions

    ShellFilterView<PCDSearchResultItem> pcdFilterView = pcdSectionPane.getFilterView();
    pcdFilterView.setShell(shell);
    pcdFilterView.setFilterViewId("product-contract-definitions");

    // Two groups are always supplied here (status and created date), so the isNotEmpty bindings
    // below keep this filter view shown.
    pcdFilterView.getFilterGroups().setAll(getPCDFilterGroups());

    pcdFilterView.visibleProperty().bind(Bindings.isNotEmpty(pcdFilterView.getFilterGroups()));
    pcdFilterView.managedProperty().bind(Bindings.isNotEmpty(pcdFilterView.getFilterGroups()));

    // The text filter is a case-insensitive substring test over several fields; containsIgnoreCase
    // returns false for a null field, so for example "gas" matches an item whose product type id
    // is "GasSupply" even if its name is null.
    pcdFilterView.setTextFilterProvider(filterText -> pcd ->
      StringUtils.containsIgnoreCase(pcd.getName(), filterText) ||
        StringUtils.containsIgnoreCase(pcd.getId(), filterText) ||
        StringUtils.containsIgnoreCase(pcd.getProductTypeId(), filterText) ||
        StringUtils.containsIgnoreCase(pcd.getProductCategoryId(), filterText) ||
        StringUtils.containsIgnoreCase(pcd.getStatus().name(), filterText)
    );

    pcdFilterView.setItems(pcdList);
    // The subtitle is rewritten on every change of the filtered list, including the one caused by
    // replacing pcdList; with 3 of 10 items passing it reads "Showing 3 out of 10 definitions".
    pcdFilterView.getFilteredItems().addListener((Observable it) -> pcdSectionPane.setSubtitle("Showing " + pcdFilterView.getFilteredItems().size() + " out of " + pcdFilterView.getItems().size() + " definitions"));

    // Sorting sits on top of the filtered list, so filtering and ordering stay separate; a null
    // name sorts as the empty string and therefore first, and String ordering is case-sensitive,
    // so "Zeta" comes before "alpha".
    SortedList<PCDSearchResultItem> pcdSortedList = new SortedList<>(pcdFilterView.filteredItemsProperty());
    pcdSortedList.setComparator(Comparator.comparing(pcdSearchResultItem -> {
      String name = pcdSearchResultItem.getName();
      if (name == null) {
        name = "";
      }
      return name;
    }));
    pcdListView.setItems(pcdSortedList);
    pcdListView.setItemViewFactory(listView -> new PCDSearchResultAdvancedItemView());
    pcdListView.getStyleClass().add("summary-list-view");

    // contracts

    ShellFilterView<ContractSearchResultItem> cscFilterView = cscSectionPane.getFilterView();
    cscFilterView.setShell(shell);
    cscFilterView.setFilterViewId("customer-service-contracts");

    cscFilterView.getFilterGroups().setAll(getCSCFilterGroups());

    cscFilterView.visibleProperty().bind(Bindings.isNotEmpty(cscFilterView.getFilterGroups()));
    cscFilterView.managedProperty().bind(Bindings.isNotEmpty(cscFilterView.getFilterGroups()));

    cscFilterView.setTextFilterProvider(filterText -> serviceContract ->
      StringUtils.containsIgnoreCase(serviceContract.getCustomerName(), filterText) ||
        StringUtils.containsIgnoreCase(serviceContract.getId(), filterText) ||
        StringUtils.containsIgnoreCase(serviceContract.getPcdName(), filterText) ||
        StringUtils.containsIgnoreCase(serviceContract.getProductTypeId(), filterText) ||
        StringUtils.containsIgnoreCase(serviceContract.getProductCategoryId(), filterText) ||
        StringUtils.containsIgnoreCase(serviceContract.getContractStatus().name(), filterText)
    );

    // Same chain as for the PCD list: backing list, filter view, subtitle listener, then a
    // SortedList feeding the list view.
    cscFilterView.setItems(cscList);
    cscFilterView.getFilteredItems().addListener((Observable it) -> cscSectionPane.setSubtitle("Showing " + cscFilterView.getFilteredItems().size() + " out of " + cscFilterView.getItems().size() + " service contracts"));

    // Rows are ordered by customer name, with null names treated as empty and placed first.
    SortedList<ContractSearchResultItem> cscSortedList = new SortedList<>(cscFilterView.filteredItemsProperty());
    Comparator<? super ContractSearchResultItem> comp = Comparator.comparing(contractSearchResultItem -> {
      String customerName = contractSearchResultItem.getCustomerName();
      if (customerName == null) {
        customerName = "";
      }
      return customerName;
    });
    cscSortedList.setComparator(comp);
    cscListView.setItems(cscSortedList);
    cscListView.setItemViewFactory(listView -> new CSCSearchResultAdvancedItemView());
    cscListView.getStyleClass().add("summary-list-view");

    // register for InfoBus updates

    infoBus.registerListener(PCDSearchResultItem.class, evt -> {
      switch (evt.getType()) {
        case UPDATED:
          ListUtils.replaceIf(pcdList, c -> c.getId().equals(evt.getOldModelObject().getId()), evt.getModelObject());
          break;
        case CREATED:
          pcdList.add(evt.getModelObject());
          break;
        case DELETED:
          pcdList.remove(evt.getModelObject());
          break;
      }
    });
    // Same handling for the CSC list; the status summaries and category counts are not changed by
    // these events.
    infoBus.registerListener(ContractSearchResultItem.class, evt -> {
      switch (evt.getType()) {
        case UPDATED:
          ListUtils.replaceIf(cscList, c -> c.getId().equals(evt.getOldModelObject().getId()), evt.getModelObject());
          break;
        case CREATED:
          cscList.add(evt.getModelObject());
          break;
        case DELETED:
          cscList.remove(evt.getModelObject());
          break;
      }
    });


    // initial load

    loadCSCSummaries();
    loadPCDSummaries();

    setContractType(ContractType.CSC);
  }

  /**
   * Reloads the current list and both summaries; the order matters because the selection must be
   * cleared before loadContracts reads it, otherwise the old category's statuses would be
   * requested.
   */
  public void refresh() {
    contractBrowser.setShowSubcategories(false);
    contractBrowser.setSelectedSubcategory(null);
    // Clearing the selection fires the selected top category and subcategory listeners only when a
    // category was selected, so the list for the current contract type is reloaded here with every
    // status. The summaries below load asynchronously and redraw the browser once they arrive.
    contractBrowser.setSelectedTopCategory(null);
    loadContracts();
    loadCSCSummaries();
    loadPCDSummaries();

    // Redraws straight away from the cached summaries, so the browser shows the previous counts
    // until the new summaries arrive and redraw it.
    switch (getContractType()) {
      case CSC -> updateContractBrowserWithCSCSummaries();
      case PCD -> updateContractBrowserWithPCDSummaries();
    }
  }

  /**
   * Fetches the CSC summaries, caches them, redraws the browser only while CSC is the current tab,
   * and puts the grand total on the CSC tab.
   */
  private void loadCSCSummaries() {
    shell.execute(
      create(
        "Loading contract summary ...",
        () -> contractOperationsServices.getCSCStatusSummaries().execute()
      )
        .onSuccess(summaries -> {
          cscStatusSummaries.set(summaries);

          if (getContractType().equals(ContractType.CSC)) {
            updateContractBrowserWithCSCSummaries();
          }

          // The tab total sums every summary, including ones with no pseudo status that get no
          // category; counts of 4 and 6 give "10 contracts".
          cscSubtitleLabel.setText(getTotal(summaries) + " contracts");
        })
    );
  }

  /**
   * PCD counterpart of loadCSCSummaries: caches the summaries, redraws only while PCD is current,
   * and labels the tab with the total.
   */
  private void loadPCDSummaries() {
    shell.execute(
      create(
        "Loading product contract definition summary ...",
        () -> productContractsService.getPCDStatusSummaries().execute()
      )
        .onSuccess(summaries -> {
          pcdStatusSummaries.set(summaries);

          if (getContractType().equals(ContractType.PCD)) {
            updateContractBrowserWithPCDSummaries();
          }

          pcdSubtitleLabel.setText(getTotal(summaries) + " contracts");
        })
    );
  }

  /**
   * Sums the count of every summary; an empty summary list gives 0.
   */
  private int getTotal(CSCStatusSummaries summaries) {
    int total = 0;
    for (CSCStatusSummary summary : summaries.getStatusSummaries()) {
      total += summary.getCount();
    }
    return total;
  }

  private int getTotal(PCDStatusSummaries summaries) {
    int total = 0;
    for (PCDStatusSummary summary : summaries.getStatusSummaries()) {
      total += summary.getCount();
    }
    return total;
  }

  /**
   * Builds an "All" entry followed by one top category per summary; each top category holds a
   * subcategory that repeats itself, then one subcategory per contract status in its summary, and
   * setAll replaces the whole category list at once.
   */
  private void updateContractBrowserWithCSCSummaries() {
    CSCStatusSummaries summaries = cscStatusSummaries.get();
    if (summaries == null) {
      return;
    }
    List<ContractBrowser.TopCategory> topCategories = new ArrayList<>();

    // "All" carries no user object. Selecting it makes loadCSCs request every status, as with no
    // top category.
    ContractBrowser.TopCategory<CSCStatusSummary> allCategory = new ContractBrowser.TopCategory<>();
    allCategory.setTitle("All");
    topCategories.add(allCategory);

    List<CSCStatusSummary> statusSummaries = summaries.getStatusSummaries();
    for (CSCStatusSummary summary : statusSummaries) {
      // A summary with no pseudo status gets no category but still counts toward the All total;
      // counts of 4 (no status) and 6 (ACTIVE) give All 10 and ACTIVE 6.
      if (summary.getContractPseudoStatus() == null) {
        continue;
      }
      // One style class derived from the pseudo status is shared by the top category and all of
      // its subcategories.
      String styleClass = EnumUtil.convertToStyleClassName(summary.getContractPseudoStatus());

      ContractBrowser.TopCategory topCategory = new ContractBrowser.TopCategory<CSCStatusSummary>();
      topCategory.setUserObject(summary);
      topCategory.setTitle(summary.getContractPseudoStatus().getLabel());
      topCategory.setCount(summary.getCount());
      topCategory.getStyleClass().add(styleClass);
      topCategory.setColor(getCSCStatusColor(summary));
      topCategories.add(topCategory);

      // The repeated subcategory has no user object. Selecting it makes loadCSCs use the pseudo
      // status's statuses.
      ContractBrowser.Subcategory topSubcategory = new ContractBrowser.Subcategory<PCDStatusSummary>();
      topSubcategory.setTitle(topCategory.getTitle());
      topSubcategory.setCount(topCategory.getCount());
      topSubcategory.setColor(topCategory.getColor());
      topSubcategory.getStyleClass().add(styleClass);
      topCategory.getSubcategories().add(topSubcategory);

      // EnumMap iterates keys in enum declaration order, so subcategories appear in that order
      // whatever order the service sent them in.
      EnumMap<ContractStatus, Integer> contractStatuses = summary.getContractStatuses();
      contractStatuses.keySet().forEach(key -> {
        ContractBrowser.Subcategory<ContractStatus> subcategory = new ContractBrowser.Subcategory<>();
        subcategory.setUserObject(key);
        subcategory.setTitle(key.getLabel());
        subcategory.setCount(contractStatuses.get(key));
        // Subcategories take their parent's colour, so the chart shows one colour per pseudo
        // status.
        subcategory.setColor(topCategory.getColor());
        subcategory.getStyleClass().add(styleClass);
        topCategory.getSubcategories().add(subcategory);
      });
    }

    // Set after the loop because it needs the full sum; it equals the number on the CSC tab label.
    allCategory.setCount(getTotal(summaries));

    contractBrowser.getTopCategories().setAll(topCategories);
    // The chart's centre value is the same total, written as a string.
    contractBrowser.setChartValue(Integer.toString(getTotal(summaries)));
  }

  /**
   * Same layout as the CSC version, built from the PCD summaries and their pcdStatuses map; unlike
   * that version, every summary becomes a top category.
   */
  private void updateContractBrowserWithPCDSummaries() {
    PCDStatusSummaries summaries = pcdStatusSummaries.get();
    if (summaries == null) {
      return;
    }
    List<ContractBrowser.TopCategory> topCategories = new ArrayList<>();

    ContractBrowser.TopCategory<PCDStatusSummaries> allCategory = new ContractBrowser.TopCategory<>();
    allCategory.setTitle("All");
    topCategories.add(allCategory);

    List<PCDStatusSummary> statusSummaries = summaries.getStatusSummaries();
    for (PCDStatusSummary summary : statusSummaries) {
      String styleClass = EnumUtil.convertToStyleClassName(summary.getContractPseudoStatus());

      ContractBrowser.TopCategory topCategory = new ContractBrowser.TopCategory<PCDStatusSummary>();
      topCategory.setUserObject(summary);
      topCategory.setTitle(summary.getContractPseudoStatus().getLabel());
      topCategory.setCount(summary.getCount());
      topCategory.getStyleClass().add(styleClass);
      topCategory.setColor(getPCDStatusColor(summary));
      topCategories.add(topCategory);

      ContractBrowser.Subcategory topSubcategory = new ContractBrowser.Subcategory<PCDStatusSummary>();
      topSubcategory.setTitle(topCategory.getTitle());
      topSubcategory.setCount(topCategory.getCount());
      topSubcategory.setColor(topCategory.getColor());
      topSubcategory.getStyleClass().add(styleClass);
      topCategory.getSubcategories().add(topSubcategory);

      EnumMap<ProductContractStatus, Integer> contractStatuses = summary.getPcdStatuses();
      contractStatuses.keySet().forEach(key -> {
        ContractBrowser.Subcategory<ProductContractStatus> subcategory = new ContractBrowser.Subcategory<>();
        subcategory.setUserObject(key);
        subcategory.setTitle(key.getLabel());
        subcategory.setCount(contractStatuses.get(key));
        subcategory.setColor(topCategory.getColor());
        subcategory.getStyleClass().add(styleClass);
        topCategory.getSubcategories().add(subcategory);
      });
    }

    allCategory.setCount(getTotal(summaries));

    contractBrowser.getTopCategories().setAll(topCategories);
    contractBrowser.setChartValue(Integer.toString(getTotal(summaries)));
  }

  /**
   * Chooses the category colour by CSC pseudo status; any pseudo status not listed falls back to
   * black.
   */
  private Color getCSCStatusColor(CSCStatusSummary summary) {
    return switch (summary.getContractPseudoStatus()) {
      case ACTIVE -> Color.web("#027001");
      case IN_PROGRESS -> Color.web("#4a90e2");
      case BLOCKED -> Color.web("#ffa208");
      case ERRONEOUS -> Color.web("3b424c");
      case EXPIRING_SOON -> Color.web("#9dadef");
      case EXPIRED -> Color.web("#e94b35");
      default -> Color.BLACK;
    };
  }

  /**
   * Chooses the category colour by PCD pseudo status; anything other than ACTIVE, IN_PROGRESS or
   * EXPIRED takes the default.
   */
  private Color getPCDStatusColor(PCDStatusSummary summary) {
    return switch (summary.getContractPseudoStatus()) {
      case ACTIVE -> Color.web("#63946a");
      case IN_PROGRESS -> Color.web("#4a90e2");
      case EXPIRED -> Color.web("#e94b35");
      default -> Color.web("#3b424c");
    };
  }

  /** Loads the list for the current contract type. */
  private void loadContracts() {
    switch (getContractType()) {
      case CSC -> loadCSCs();
      case PCD -> loadPCDs();
    }
  }

  /**
   * Resolves the statuses to request from the browser's selection: with no top category or "All",
   * every ContractStatus; with pseudo status P, P's statuses; with a status subcategory S as well,
   * only S; the repeated subcategory has no user object and keeps P's statuses.
   */
  public void loadCSCs() {
    ContractBrowser.TopCategory<CSCStatusSummary> selectedTopCategory = contractBrowser.getSelectedTopCategory();
    List<ContractStatus> contractStatuses = Lists.newArrayList(ContractStatus.values());
    if (selectedTopCategory != null && selectedTopCategory.getUserObject() != null) {
      CSCStatusSummary summary = selectedTopCategory.getUserObject();
      CSCContractPseudoStatus pseudoStatus = summary.getContractPseudoStatus();
      contractStatuses = pseudoStatus.getStatuses();
      ContractBrowser.Subcategory<ContractStatus> selectedSubcategory = contractBrowser.getSelectedSubcategory();
      if (selectedSubcategory != null && selectedSubcategory.getUserObject() != null) {
        ContractStatus status = selectedSubcategory.getUserObject();
        contractStatuses = Lists.newArrayList(status);
      }
    }

    // The lambda below needs an effectively final variable, and contractStatuses is reassigned
    // above.
    List<ContractStatus> finalStatusList = contractStatuses;

    // The loading pane stays in its loading state until one of the three callbacks below switches
    // it to success or error.
    cscSearchResultLoadingPane.load();

    shell.execute(
      create(
        "Loading service contracts ...",
        () -> contractOperationsServices.getServiceContractsByStatus(finalStatusList).execute()
      )
        .onSuccess(result -> {
          // setAll replaces the whole list in one change, which refilters, resorts and updates the
          // subtitle.
          cscList.setAll(result);
          cscSearchResultLoadingPane.success();
        })
        .onFailure((title, error) -> {
          cscSearchResultLoadingPane.error(error);
        })
        .onException((title, ex) -> {
          cscSearchResultLoadingPane.error(ex);
        })
    );
  }

  /**
   * PCD counterpart of loadCSCs: the same status resolution and loading-pane states, using
   * ProductContractStatus and the product contracts service.
   */
  public void loadPCDs() {
    ContractBrowser.TopCategory<PCDStatusSummary> selectedTopCategory = contractBrowser.getSelectedTopCategory();
    List<ProductContractStatus> contractStatuses = Lists.newArrayList(ProductContractStatus.values());
    if (selectedTopCategory != null && selectedTopCategory.getUserObject() != null) {
      PCDStatusSummary summary = selectedTopCategory.getUserObject();
      ProductContractPseudoStatus pseudoStatus = summary.getContractPseudoStatus();
      contractStatuses = pseudoStatus.getStatuses();
      ContractBrowser.Subcategory<ProductContractStatus> selectedSubcategory = contractBrowser.getSelectedSubcategory();
      if (selectedSubcategory != null && selectedSubcategory.getUserObject() != null) {
        ProductContractStatus status = selectedSubcategory.getUserObject();
        contractStatuses = Lists.newArrayList(status);
      }
    }

    List<ProductContractStatus> finalStatusList = contractStatuses;

    pcdSearchResultLoadingPane.load();

    shell.execute(
      create(
        "Loading product contract definitions ...",
        () -> productContractsService.getPCDsByStatus(finalStatusList).execute()
      )
        .onSuccess(result -> {
          pcdList.setAll(result);
          pcdSearchResultLoadingPane.success();
        })
        .onFailure((title, error) -> {
          pcdSearchResultLoadingPane.error(error);
        })
        .onException((title, ex) -> {
          pcdSearchResultLoadingPane.error(ex);
        })
    );
  }

  /**
   * Chooses which tab, section pane, summaries and loader are active.
   */
  private enum ContractType {
    CSC, PCD;
  }

  public ContractType getContractType() {
    return contractType.get();
  }

  public ObjectProperty<ContractType> contractTypeProperty() {
    return contractType;
  }

  public void setContractType(ContractType contractType) {
    this.contractType.set(contractType);
  }

  /**
   * One filter per ContractStatus compares it to the item's status with equals, so an item with a
   * null status passes none of them; the created-date group is added after the status group.
   */
  private List<FilterGroup<ContractSearchResultItem>> getCSCFilterGroups() {
    FilterGroup<ContractSearchResultItem> statusGroup
      = new FilterGroup<>("Status");

    for (ContractStatus status : ContractStatus.values()) {
      Filter<ContractSearchResultItem> statusFilter
        = new Filter<>(contractStatusUtil.getDisplayName(status)) {
        @Override
        public boolean test(ContractSearchResultItem searchResultItem) {
          return status.equals(searchResultItem.getContractStatus());
        }
      };

      statusGroup.getFilters().add(statusFilter);
    }

    return Lists.newArrayList(
      statusGroup,
      createCSCCreationFilterGroup()
    );
  }

  /**
   * Same as getCSCFilterGroups, built over ProductContractStatus and labelled through
   * productContractStatusUtil.
   */
  private List<FilterGroup<PCDSearchResultItem>> getPCDFilterGroups() {
    FilterGroup<PCDSearchResultItem> statusGroup
      = new FilterGroup<>("Status");

    for (ProductContractStatus status : ProductContractStatus.values()) {
      Filter<PCDSearchResultItem> statusFilter
        = new Filter<>(productContractStatusUtil.getDisplayName(status)) {
        @Override
        public boolean test(PCDSearchResultItem productContractDefinition) {
          return status.equals(productContractDefinition.getStatus());
        }
      };

      statusGroup.getFilters().add(statusFilter);
    }

    return Lists.newArrayList(
      statusGroup,
      createPCDCreationFilterGroup()
    );
  }

  /**
   * Builds the created-date filter group through FilterUtil, keyed on each item's created date.
   */
  protected final <T extends ContractSearchResultItem> FilterGroup<T> createCSCCreationFilterGroup() {
    return filterUtil.createDateFilterGroup("Created", ContractSearchResultItem::getCreatedDate);
  }

  protected final <T extends PCDSearchResultItem> FilterGroup<T> createPCDCreationFilterGroup() {
    return filterUtil.createDateFilterGroup("Created", PCDSearchResultItem::getCreatedDate);
  }

  /**
   * One view is made per list cell by the factory and reused, and the item listener refills every
   * label when the cell gets a new item; as an inner class it uses the controller's shell, module
   * and productIconUtil.
   */
  class CSCSearchResultAdvancedItemView extends AdvancedItemView<ContractSearchResultItem, ContractStatus> {

    private Label productNameLabel;
    private Label pcdNameLabel;
    private Label supplyStartDateLabel;
    private Label expiryDateLabel;
    private FontIcon fontIcon;
    private SimpleStatusLabel<ContractStatus> statusLabel;

    public CSCSearchResultAdvancedItemView() {
      // The base class's status label is hidden because the status is drawn by statusLabel in grid
      // column 1.
      setStatusLabelStrategy(StatusLabelStrategy.ALWAYS_HIDE);
      getStyleClass().add("search-result-item-view");

      fillGridPane();

      itemProperty().addListener(it -> {
        ContractSearchResultItem item = getItem();
        setSuperTitle("#" + item.getId());
        setTitle(item.getCustomerName());
        setStatus(item.getContractStatus());
        setCreatedOn(item.getCreatedDate());
        setCreatedBy(item.getCreatedByUserLogin());
        setModifiedOn(item.getLastModifiedDate());
        setModifiedBy(item.getLastModifiedByUserLogin());
        productNameLabel.setText(item.getProductTypeId());
        pcdNameLabel.setText(item.getPcdName());
        statusLabel.setStatus(item.getContractStatus());
        fontIcon.setIconCode(productIconUtil.getIconCode(item.getProductTypeId()));
        // A missing date clears the label, so a reused cell never keeps the date of the item it
        // showed before.
        if(item.getSupplyStartDate() != null) {
          supplyStartDateLabel.setText(DateTimeFormatters.Date.MEDIUM_FORMATTER.format(item.getSupplyStartDate()));
        } else {
          supplyStartDateLabel.setText("");
        }

        if(item.getExpiryDate() != null) {
          expiryDateLabel.setText(DateTimeFormatters.Date.MEDIUM_FORMATTER.format(item.getExpiryDate()));
        } else {
          expiryDateLabel.setText("");
        }
      });

      // getContractLoader runs when the item is opened, so an unknown category or product type
      // throws there, before any service call; on success the loaded contract is opened in the
      // shell.
      setOnOpenItem(item -> shell.execute(
        create(
          "Loading contract ...",
          getContractLoader()
        )
          .onSuccess(contract -> shell.open(contract))
      ));
    }

    /**
     * Picks the service by category id, and for "EnergySupply" also by product type id: for
     * example "EnergySupply" with "GasSupply" loads the gas supply contract by this item's id,
     * "Devices" loads the device contract, and a null id makes the switch throw
     * NullPointerException.
     */
    private ServiceSupplier getContractLoader() {
      ContractSearchResultItem item = getItem();
      String categoryId = item.getProductCategoryId();

      ServiceSupplier supplier = switch (categoryId) {
        case "EnergySupply" -> {
          String productTypeId = item.getProductTypeId();

          yield switch (productTypeId) {
            case "ElectricitySupply" ->
              () -> userServices.getElectricitySupplyContractByServiceContractId(getItem().getId()).execute();
            case "GasSupply" ->
              () -> userServices.getGasSupplyContractByServiceContractId(getItem().getId()).execute();
            default -> throw new IllegalArgumentException("unknown product type ID: " + productTypeId);
          };
        }
        case "Devices" -> () -> userServices.getDeviceContract(getItem().getId()).execute();
        case "Subscriptions" -> () -> userServices.getSubscriptionContract(getItem().getId()).execute();
        default -> throw new IllegalArgumentException("unknown product category ID: " + categoryId);
      };

      return supplier;
    }

    /**
     * Lays out four columns with preferred widths 400, 200, 100 and 120: an icon and names box,
     * the status, the supply start date and the expiry date.
     */
    private void fillGridPane() {
      ColumnConstraints col1 = new ColumnConstraints();
      ColumnConstraints col2 = new ColumnConstraints();
      ColumnConstraints col3 = new ColumnConstraints();
      ColumnConstraints col4 = new ColumnConstraints();

      col1.setHalignment(HPos.LEFT);
      col2.setHalignment(HPos.LEFT);
      col3.setHalignment(HPos.CENTER);
      col4.setHalignment(HPos.CENTER);

      col1.setFillWidth(true);
      col2.setFillWidth(true);
      col3.setFillWidth(true);
      col4.setFillWidth(true);

      col1.setPrefWidth(400);
      col2.setPrefWidth(200);
      col3.setPrefWidth(100);
      col4.setPrefWidth(120);

      getGridPane().getColumnConstraints().setAll(col1, col2, col3, col4);

      productNameLabel = new Label();
      productNameLabel.getStyleClass().add("data-label");
      productNameLabel.setWrapText(false);

      supplyStartDateLabel = new Label();
      supplyStartDateLabel.getStyleClass().add("data-label");
      GridPane.setHalignment(supplyStartDateLabel, HPos.CENTER);

      expiryDateLabel = new Label();
      expiryDateLabel.getStyleClass().add("data-label");

      fontIcon = new FontIcon();

      statusLabel = new SimpleStatusLabel<>(false);
      statusLabel.setMaxWidth(Double.MAX_VALUE);
      statusLabel.setWrapText(false);
      statusLabel.setStringProvider(status -> EnumUtil.formatEnumNameAsTitleCase(status, "(Missing)"));

      pcdNameLabel = new Label();
      pcdNameLabel.getStyleClass().add("pcd-link");
      pcdNameLabel.setWrapText(false);
      // Only a single click with the primary button opens the linked definition, looked up by the
      // item's PCD id.
      pcdNameLabel.setOnMouseClicked(evt -> {
        if (evt.getButton() == MouseButton.PRIMARY && evt.getClickCount() == 1) {
          module.loadProductContractDefinition(getItem().getPcdId());
        }
      });

      StackPane iconWrapper = new StackPane(fontIcon);
      iconWrapper.setAlignment(Pos.CENTER);
      iconWrapper.getStyleClass().add("product-icon-wrapper");

      VBox vBox = new VBox(productNameLabel, pcdNameLabel);
      vBox.setAlignment(Pos.CENTER_LEFT);

      HBox hBox = new HBox(iconWrapper, vBox);
      hBox.setFillHeight(true);
      hBox.setAlignment(Pos.CENTER_LEFT);
      hBox.getStyleClass().add("contract-box");

      // Everything sits in row 0, one node per column, in the same order as the column constraints
      // above.
      getGridPane().add(hBox, 0, 0);
      getGridPane().add(statusLabel, 1, 0);
      getGridPane().add(supplyStartDateLabel, 2, 0);
      getGridPane().add(expiryDateLabel, 3, 0);
    }
  }

  /**
   * Row view for PCD items, reused per cell like the CSC view; opening an item hands its id to the
   * module to load the definition.
   */
  class PCDSearchResultAdvancedItemView extends AdvancedItemView<PCDSearchResultItem, Status> {

    private Label productNameLabel;
    private FontIcon fontIcon;
    private SimpleStatusLabel<ProductContractStatus> statusLabel;

    public PCDSearchResultAdvancedItemView() {
      getStyleClass().add("search-result-item-view");
      setStatusLabelStrategy(StatusLabelStrategy.ALWAYS_HIDE);

      updateView();

      itemProperty().addListener(it -> {
        PCDSearchResultItem item = getItem();
        setSuperTitle("#" + item.getId());
        setTitle(item.getName());
        setStatus(item.getStatus());
        setCreatedOn(item.getCreatedDate());
        setCreatedBy(item.getCreatedByUserLogin());
        setModifiedOn(item.getLastModifiedDate());
        setModifiedBy(item.getLastModifiedByUserLogin());
        productNameLabel.setText(item.getProductTypeId());
        statusLabel.setStatus(item.getStatus());
        fontIcon.setIconCode(productIconUtil.getIconCode(item.getProductTypeId()));
      });
      setOnOpenItem(item -> module.loadProductContractDefinition(item.getId()));
    }

    /**
     * Both columns get equal min, preferred and max widths (300 and 200), so they never resize
     * with the list.
     */
    private void updateView() {
      ColumnConstraints col1 = new ColumnConstraints();
      ColumnConstraints col2 = new ColumnConstraints();

      col1.setHalignment(HPos.LEFT);
      col2.setHalignment(HPos.LEFT);

      col1.setMinWidth(300);
      col1.setPrefWidth(300);
      col1.setMaxWidth(300);
      col2.setMinWidth(200);
      col2.setPrefWidth(200);
      col2.setMaxWidth(200);

      getGridPane().getColumnConstraints().setAll(col1, col2);

      productNameLabel = new Label();
      productNameLabel.getStyleClass().add("data-label");
      productNameLabel.setWrapText(false);

      fontIcon = new FontIcon();

      statusLabel = new SimpleStatusLabel<>();
      statusLabel.setStringProvider(status -> EnumUtil.formatEnumNameAsTitleCase(status, "(Missing)"));

      StackPane iconWrapper = new StackPane(fontIcon);
      iconWrapper.setAlignment(Pos.CENTER);
      iconWrapper.getStyleClass().add("product-icon-wrapper");

      HBox hBox = new HBox(iconWrapper, productNameLabel);
      hBox.setFillHeight(true);
      hBox.setAlignment(Pos.CENTER_LEFT);
      hBox.getStyleClass().add("contract-box");

      getGridPane().add(hBox, 0, 0);
      getGridPane().add(statusLabel, 1, 0);
    }
  }
}
