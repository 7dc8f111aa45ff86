/*
 * Shows the broker instances held by BrokerBrowserController as a sorted, filterable, paged list,
 * and lets the user create instances and switch them between active and archived. initialize wires
 * a chain: the browser controller's instance list feeds a SortedList, that list becomes the items
 * of the shell filter view, and the filter view's filtered items are bound into the paging list
 * view, whose rows are BrokerInstanceItemView objects. Filter groups are built from enum constants
 * and from the supported brokers, and are rebuilt when the supported broker list changes. Create
 * and update calls run through shell.execute, and their results are posted on infoBus.
 */
package uk.co.pelmedor.desktop.ui.module.broker.instances;

import com.dlsc.gemsfx.FilterView;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.common.collect.Lists;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.io.InputStream;
import java.net.URL;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.Observable;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.layout.ColumnConstraints;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.broker.management.model.Broker;
import uk.co.pelmedor.crm.broker.management.model.BrokerConnectionType;
import uk.co.pelmedor.crm.broker.management.model.BrokerInstance;
import uk.co.pelmedor.crm.broker.management.model.BrokerInstanceStatus;
import uk.co.pelmedor.crm.broker.management.model.BrokerProductContract;
import uk.co.pelmedor.crm.broker.management.service.client.BrokerServices;
import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.ControllerBase;
import uk.co.pelmedor.desktop.crmshell.util.FilterUtil;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.shell.controls.ShellFilterView;
import uk.co.pelmedor.desktop.shell.panes.SectionPaneWithFilterView;
import uk.co.pelmedor.desktop.ui.module.broker.BrokerBrowserController;
import uk.co.pelmedor.desktop.ui.module.broker.BrokerManagementModule;

@Singleton
public class BrokerInstancesController extends ControllerBase {

    @FXML
    private SectionPaneWithFilterView<BrokerInstance> sectionPane;

    @FXML
    private AdvancedItemPagingListView<BrokerInstance> itemListView;

    @FXML
    private LoadingPane loadingPane;

    @Inject
    private BrokerManagementModule brokerManagementModule;

    @Inject
    private BrokerBrowserController brokerBrowserController;

    @Inject
    private Provider<BrokerInstanceDetailsView> brokerInstanceDetailsViewProvider;

    @Inject
    private Provider<NewBrokerInstanceFormView> newBrokerInstanceFormViewProvider;

    @Inject
    private BrokerServices brokerServices;

    @Inject
    private FilterUtil filterUtil;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The loading pane follows the browser controller's instance-loading status rather than
        // tracking any call made here.
        loadingPane.statusProperty().bind(brokerBrowserController.brokerInstancesLoadingStatusProperty());

        SortedList<BrokerInstance> sortedBrokerInstances = new SortedList<>(brokerBrowserController.brokerInstancesProperty());
        // Sorting reads each instance's broker name, so every instance must carry a broker with a
        // non-null name.
        // Ties go by id, so an updated instance keeps its place: the filter view's FilteredList over this
        // list (JavaFX 23.0.2) can throw when an element moves.
        sortedBrokerInstances.setComparator(Comparator.<BrokerInstance, String>comparing(it -> it.getBroker().getName()).thenComparing(BrokerInstance::getId));

        // Setup shell filter view
        ShellFilterView<BrokerInstance> filterView = sectionPane.getFilterView();
        filterView.setShell(shell);
        filterView.setFilterViewId("broker-instances");
        // Groups built here use whatever supported brokers exist at this moment; the listener at
        // the end of initialize rebuilds them when that list changes.
        filterView.getFilterGroups().setAll(createFilterGroups());
        filterView.setItems(sortedBrokerInstances);
        // An instance matches when its broker name or id, lowercased, contains the filter text, or
        // when any product contract's PCD name contains it; the PCD name is checked without
        // lowercasing.
        filterView.setTextFilterProvider(filterText -> item -> {
            if ( item.getBroker().getName().toLowerCase().contains( filterText ) ) {
                return true;
            }

            if ( item.getId().toLowerCase().contains( filterText ) ) {
                return true;
            }

            // A null contract list counts as no match instead of being streamed.
            return item.getProductContracts() != null && item.getProductContracts()
                    .stream()
                    .filter(pc -> pc.getPcdName().contains( filterText ) )
                    .findAny()
                    .isPresent();
        });

        // Every row uses the inner BrokerInstanceItemView, which refills itself whenever its item
        // changes.
        itemListView.setItemViewFactory(view -> new BrokerInstanceItemView());
        // Binding keeps the list equal to the filter view's current result, so it follows filter
        // and text changes without further calls.
        itemListView.itemsProperty().bind(filterView.filteredItemsProperty());

        // The broker group holds one filter per supported broker, so a change to that list makes
        // it stale. All groups are replaced, and loadState runs after setAll so that it acts on
        // the new groups.
        brokerBrowserController.supportedBrokersProperty().addListener((Observable it) -> {
            filterView.getFilterGroups().setAll(createFilterGroups());
            filterView.loadState();
        });
    }

    /**
     * The form gets a snapshot of the supported brokers taken when it opens. The callback builds a
     * new instance from the form's fields only when the form returns a result.
     */
    public void addBrokerInstance(ActionEvent evt) {
        NewBrokerInstanceFormView formView = newBrokerInstanceFormViewProvider.get();
        formView.getSupportedBrokers().setAll(brokerBrowserController.getSupportedBrokers());
        shell.showFormView("New Broker Instance", formView, result -> {
           BrokerInstance brokerInstance = new BrokerInstance();
           brokerInstance.setBroker( formView.getBroker() );
           brokerInstance.setBrokerConnectionType( BrokerConnectionType.SHARED );
           brokerInstance.setContractStartDate(TimeUtils.LondonTime.currentOnDate(formView.getStartDate()));
           brokerInstance.setContractEndDate(TimeUtils.LondonTime.currentOnDate(formView.getEndDate()));
           // This replaces the SHARED value set a few lines above with the form's choice. The
           // form's own default is also SHARED.
           brokerInstance.setBrokerConnectionType( formView.getConnectionType() );

           // The service call runs through the shell; on success the created event carries the
           // instance the service returned, with its id and status.
           shell.execute(ServiceInvocation.create("Creating new broker instance ...", () -> brokerServices.createBrokerInstance(brokerInstance).execute())
                    .onSuccess(newInstance -> infoBus.created(newInstance))
           );
        });
    }

    /**
     * Callers have already changed the item's status before this runs. On success, the updated
     * event carries both the instance the service returned and the local item that was sent.
     */
    private void saveBrokerInstance(BrokerInstance item) {
        shell.execute(ServiceInvocation.create("Saving broker instance ...", () -> brokerServices.updateBrokerInstance(item).execute())
                .onSuccess(it -> infoBus.updated(it, item))
        );
    }

    /**
     * Opening a row hands the instance to the module, which shows its details.
     */
    private void onShowInstanceDetails(BrokerInstance item) {
        brokerManagementModule.showBrokerInstance( item );
    }

    /**
     * The list order here is the order in which the groups are passed to the filter view.
     */
    private List<FilterView.FilterGroup<BrokerInstance>> createFilterGroups() {
        return Lists.newArrayList(
                createCreatedDateFilterGroup(),
                createStatusFilterGroup(),
                createBrokerFilterGroup(),
                createConnectionTypeFilterGroup(),
                createStartDateFilterGroup(),
                createEndDateFilterGroup()
        );
    }

    /**
     * Builds one filter per supported broker, matched by exact, case-sensitive equality of broker
     * codes. A broker whose code is "internal" in any letter case is labelled "Internal" instead
     * of by its name.
     */
    private final <T extends BrokerInstance> FilterView.FilterGroup<T> createBrokerFilterGroup() {
        FilterView.FilterGroup<T> filterGroup = new FilterView.FilterGroup<>("Broker");
        brokerBrowserController.supportedBrokersProperty().forEach(broker -> {
            FilterView.Filter<T> filter = new FilterView.Filter<>( broker.getBrokerCode().equalsIgnoreCase( "internal") ? "Internal" : broker.getName() ) {
                @Override
                public boolean test(T file) {
                    return file.getBroker().getBrokerCode().equals(broker.getBrokerCode());
                }
            };
            filterGroup.getFilters().add(filter);
        });

        return filterGroup;
    }

    /**
     * Builds one filter per BrokerConnectionType constant, labelled in title case. An instance
     * with a null connection type matches none of them, because equals(null) is false.
     */
    private final <T extends BrokerInstance> FilterView.FilterGroup<T> createConnectionTypeFilterGroup() {
        FilterView.FilterGroup<T> filterGroup = new FilterView.FilterGroup<>("Connection");
        for (BrokerConnectionType connectionType : BrokerConnectionType.values()) {
            FilterView.Filter<T> filter = new FilterView.Filter<>(EnumUtil.formatEnumNameAsTitleCase(connectionType)) {
                @Override
                public boolean test(T brokerInstance) {
                    return connectionType.equals(brokerInstance.getBrokerConnectionType());
                }
            };
            filterGroup.getFilters().add(filter);
        }
        return filterGroup;
    }

    /**
     * Builds one filter per BrokerInstanceStatus constant. As with connection type, a null status
     * matches no filter.
     */
    private final <T extends BrokerInstance> FilterView.FilterGroup<T> createStatusFilterGroup() {
        FilterView.FilterGroup<T> filterGroup = new FilterView.FilterGroup<>("Status");
        for (BrokerInstanceStatus status : BrokerInstanceStatus.values()) {
            FilterView.Filter<T> filter = new FilterView.Filter<>(EnumUtil.formatEnumNameAsTitleCase(status)) {
                @Override
                public boolean test(T brokerInstance) {
                    return status.equals( brokerInstance.getInstanceStatus() );
                }
            };
            filterGroup.getFilters().add(filter);
        }
        return filterGroup;
    }

    /**
     * The three date groups share one helper and differ only in label, id and the date they read.
     */
    private final <T extends BrokerInstance> FilterView.FilterGroup<T> createCreatedDateFilterGroup() {
        // The created-date group is the only one that uses the helper without a group id.
        return filterUtil.createDateFilterGroup("Date Added", BrokerInstance::getCreatedDate );
    }

    private final <T extends BrokerInstance> FilterView.FilterGroup<T> createStartDateFilterGroup() {
        return filterUtil.createDateFilterGroup("Start Date", "filter.group.start.date", BrokerInstance::getContractStartDate );
    }

    private final <T extends BrokerInstance> FilterView.FilterGroup<T> createEndDateFilterGroup() {
        return filterUtil.createDateFilterGroup("End Date", "filter.group.end.date", BrokerInstance::getContractEndDate );
    }


    /**
     * Each row shows the broker's name as the title, "#" plus the id above it, and product names
     * below. A three-column grid holds the labels in row 0 and the values in row 1.
     */
    class BrokerInstanceItemView extends AdvancedItemView<BrokerInstance, Status> {
        public BrokerInstanceItemView() {
            setInnerAlignment(Pos.CENTER_LEFT);

            Label startDateTitleLabel = createFieldTitleLabel( "CONTRACT START" );
            Label endDateTitleLabel = createFieldTitleLabel( "CONTRACT END" );
            Label connectionTitleLabel = createFieldTitleLabel( "CONNECTION TYPE" );
            Label startDateLabel = createFieldValueLabel();
            Label endDateLabel = createFieldValueLabel();
            Label connectionLabel = createFieldValueLabel();

            getGridPane().add(connectionTitleLabel, 0, 0);
            getGridPane().add(startDateTitleLabel, 1, 0);
            getGridPane().add(endDateTitleLabel, 2, 0);
            getGridPane().add( connectionLabel, 0, 1 );
            getGridPane().add( startDateLabel, 1, 1 );
            getGridPane().add( endDateLabel, 2, 1 );

            ColumnConstraints col1 = new ColumnConstraints();
            ColumnConstraints col2 = new ColumnConstraints();
            ColumnConstraints col3 = new ColumnConstraints();
            // The percentages add up to 100: connection type gets 40 and each date gets 30.
            col1.setPercentWidth(40);
            col2.setPercentWidth(30);
            col3.setPercentWidth(30);
            col1.setHalignment(javafx.geometry.HPos.LEFT);
            col2.setHalignment(javafx.geometry.HPos.LEFT);
            col3.setHalignment(javafx.geometry.HPos.LEFT);
            getGridPane().getColumnConstraints().setAll(col1, col2, col3);

            // Every field, the image and the menu are refilled from the new item here, so nothing
            // from an earlier item is left behind.
            itemProperty().addListener( it -> {
                BrokerInstance item = getItem();
                Broker broker = item.getBroker();

                setTitle( broker.getName() );
                setSuperTitle( "#" + item.getId() );

                // Product names are joined with a bullet separator; with no contract list the
                // subtitle is cleared rather than left as it was.
                if ( item.getProductContracts() != null ) {
                    String  productText = item
                            .getProductContracts()
                            .stream()
                            .map(BrokerProductContract::getPcdName)
                            .collect(Collectors.joining(" \u2022 " ));
                    // For example, a joined text of 130 characters keeps its first 100 and gains "
                    // ...", giving 104 characters.
                    final int MAX_LENGTH = 100;
                    if ( productText.length() > MAX_LENGTH ) {
                        productText = productText.substring( 0, MAX_LENGTH) + " ...";
                    }

                    setSubtitle( productText );
                } else {
                    setSubtitle("");
                }

                // The broker's small image is used when it has one; otherwise the shell's
                // organisation logo is shown. A new Image is read from the stream on each item
                // change.
                Image image = shell.getOrganisationLogoSmall();
                InputStream brokerImage = broker.getBrokerImageSmall() ;
                if ( brokerImage != null ) {
                    image = new Image( brokerImage );
                }

                setImage(image);
                setStatus( item.getInstanceStatus() );

                BrokerConnectionType brokerConnectionType = item.getBrokerConnectionType();
                connectionLabel.setText(EnumUtil.formatEnumNameAsTitleCase(brokerConnectionType, "(missing)" ));
                startDateLabel.setText( format( item.getContractStartDate(), "Unknown Start" ) );
                endDateLabel.setText(format( item.getContractEndDate(), "Unknown End" ) );

                // Only one action is offered: Archive for an ACTIVE instance, and Activate for any
                // other status. The action changes the item in place and then saves it. setAll
                // replaces the entry left by the previous item.
                if ( item.getInstanceStatus().equals( BrokerInstanceStatus.ACTIVE )) {
                    MenuItem archiveItem = new MenuItem( "Archive");
                    archiveItem.setOnAction(evt -> {
                        item.setInstanceStatus( BrokerInstanceStatus.ARCHIVED);
                        saveBrokerInstance( item );
                    });
                    getMenuItems().setAll( archiveItem );
                } else {
                    MenuItem activateItem = new MenuItem( "Activate");
                    activateItem.setOnAction(evt -> {
                        item.setInstanceStatus( BrokerInstanceStatus.ACTIVE);
                        saveBrokerInstance( item );
                    });
                    getMenuItems().setAll( activateItem );
                }

            });

            // Opening a row goes through onShowInstanceDetails to the module.
            setOnOpenItem(it -> onShowInstanceDetails(it));
        }

    }
}
