/*
 * Keeps the three lists behind the broker browser screen (supported brokers, broker instances and
 * broker files), each with its own loading status, and swaps which of three lazily built section
 * views is shown. initialize ties the view chooser to the view property and selects the instances
 * section first. It then starts all three loads through the shell and registers info-bus listeners
 * that patch each list on create, update and delete events, so views bound to these properties
 * stay current without a reload. loadData can be called again later to refresh all three lists.
 */
package uk.co.pelmedor.desktop.ui.module.broker;

import com.dlsc.gemsfx.util.ListUtils;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.net.URL;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

import uk.co.pelmedor.crm.broker.management.model.Broker;
import uk.co.pelmedor.crm.broker.management.model.BrokerFile;
import uk.co.pelmedor.crm.broker.management.model.BrokerInstance;
import uk.co.pelmedor.crm.broker.management.service.client.BrokerServices;
import uk.co.pelmedor.desktop.crmshell.ControllerBase;
import uk.co.pelmedor.desktop.crmshell.util.SimpleStringConverter;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane.LoadingStatus;
import uk.co.pelmedor.desktop.ui.module.broker.files.BrokerFilesView;
import uk.co.pelmedor.desktop.ui.module.broker.instances.BrokerInstancesView;
import uk.co.pelmedor.desktop.ui.module.broker.overview.BrokerOverviewView;

import static com.dlsc.retrofitfx.ServiceInvocation.create;

/**
 * In singleton scope, one controller and one set of lists and statuses serve every view that
 * reaches it through BrokerBrowserView.
 */
@Singleton
public class BrokerBrowserController extends ControllerBase {

    /**
     * The combo box lists these constants in declaration order, because the items are filled from
     * View.values().
     */
    private enum View {
        OVERVIEW,
        INSTANCES,
        FILES
    }

    @FXML
    private Label sectionTitleLabel;

    @FXML
    private StackPane viewStackPane;

    @FXML
    private ComboBox<View> viewChooser;

    @Inject
    private Provider<BrokerOverviewView> brokerOverviewViewProvider;

    @Inject
    private Provider<BrokerInstancesView> brokerInstancesViewProvider;

    @Inject
    private Provider<BrokerFilesView> brokerFilesViewProvider;

    @Inject
    private BrokerServices brokerServices;

    private BrokerOverviewView brokerOverviewView;
    private BrokerInstancesView brokerInstancesView;
    private BrokerFilesView brokerFilesView;

    /**
     * Each status stays null until its load first starts, then moves to LOADING and on to SUCCESS
     * or ERROR.
     */
    private final ObjectProperty<LoadingStatus> supportedBrokersLoadingStatus = new SimpleObjectProperty<>();

    /**
     * Each list property wraps a single observable list that later loads fill with setAll, so
     * bindings to the list keep seeing changes.
     */
    private final ListProperty<Broker> supportedBrokers = new SimpleListProperty<>(FXCollections.observableArrayList());

    private final ObjectProperty<LoadingStatus> brokerInstancesLoadingStatus = new SimpleObjectProperty<>();


    private final ListProperty<BrokerInstance> brokerInstances = new SimpleListProperty<>(FXCollections.observableArrayList());

    private final ObjectProperty<LoadingStatus> brokerFilesLoadingStatus = new SimpleObjectProperty<>();

    private final ListProperty<BrokerFile> brokerFiles = new SimpleListProperty<>(FXCollections.observableArrayList());

    /**
     * Starts out null; initialize sets the first section.
     */
    private final ObjectProperty<View> view = new SimpleObjectProperty<>(this, "view");

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // view

        viewChooser.valueProperty().bindBidirectional(view);
        // The chooser's value is still null at this point, because the bidirectional binding
        // copied the view property's initial null.
        viewChooser.getItems().setAll(View.values());
        // The switch expression must cover every View constant, so a new constant will not compile
        // until it gets a label here.
        viewChooser.setConverter(new SimpleStringConverter<>(it -> switch (it) {
            case OVERVIEW -> "Broker Overview";
            case INSTANCES -> "Broker Instances";
            case FILES -> "Broker Files";
        }));
        // The listener is added before the first set, so setting INSTANCES on the next line
        // already runs updateView and builds the instances view.
        view.addListener(it -> updateView());
        view.set(View.INSTANCES);

        // load data

        loadData();

        // An update is matched on the broker code of the old object, so the entry is still found
        // when the new object carries a different code. A create appends to the list, and a delete
        // removes by equals on Broker.
        infoBus.registerListener(Broker.class, evt -> {
            switch (evt.getType()) {
                case UPDATED ->
                        ListUtils.replaceIf(supportedBrokers, c -> c.getBrokerCode().equals(evt.getOldModelObject().getBrokerCode()), evt.getModelObject());
                case CREATED -> supportedBrokers.add(evt.getModelObject());
                case DELETED -> supportedBrokers.remove(evt.getModelObject());
            }
        });

        // broker files details

        infoBus.registerListener(BrokerFile.class, evt -> {
            // Files are matched on the id of the old object, and their create and delete events
            // are handled the same way as brokers.
            switch (evt.getType()) {
                case UPDATED ->
                        ListUtils.replaceIf(brokerFiles, c -> c.getId().equals(evt.getOldModelObject().getId()), evt.getModelObject());
                case CREATED -> brokerFiles.add(evt.getModelObject());
                case DELETED -> brokerFiles.remove(evt.getModelObject());
            }
        });

        // broker instance details

        infoBus.registerListener(BrokerInstance.class, evt -> {
            // Instances are matched on the id of the old object, which keeps getBrokerInstanceById
            // consistent with the events.
            switch (evt.getType()) {
                case UPDATED ->
                        ListUtils.replaceIf(brokerInstances, c -> c.getId().equals(evt.getOldModelObject().getId()), evt.getModelObject());
                case CREATED -> brokerInstances.add(evt.getModelObject());
                case DELETED -> brokerInstances.remove(evt.getModelObject());
            }
        });
    }

    // -----------------------------------------------------------------
    // data loading
    // -----------------------------------------------------------------

    // supported brokers

    private void loadSupportedBrokers() {
        // LOADING is set before the call so bound views can show progress. Only success replaces
        // the list, so on a failure or exception the previous contents stay and only the status
        // becomes ERROR.
        supportedBrokersLoadingStatus.set(LoadingStatus.LOADING);
        shell.execute(create("Loading supported brokers ...", () -> brokerServices.getSupportedBrokers().execute())
                .onSuccess(brokers -> {
                    supportedBrokers.setAll(brokers);
                    supportedBrokersLoadingStatus.set(LoadingStatus.SUCCESS);
                })
                .onFailure((title, error) -> supportedBrokersLoadingStatus.set(LoadingStatus.ERROR))
                .onException((title, ex) -> supportedBrokersLoadingStatus.set(LoadingStatus.ERROR)));
    }

    // broker instances

    private void loadBrokerInstances() {
        brokerInstancesLoadingStatus.set(LoadingStatus.LOADING);
        // Follows the same pattern as the broker load: status first, then the list is replaced
        // only on success.
        shell.execute(create("Loading broker instances ...", () -> brokerServices.getAllBrokerInstances().execute())
                .onSuccess(instances -> {
                    brokerInstances.setAll(instances);
                    brokerInstancesLoadingStatus.set(LoadingStatus.SUCCESS);
                })
                .onFailure((title, error) -> brokerInstancesLoadingStatus.set(LoadingStatus.ERROR))
                .onException((title, ex) -> brokerInstancesLoadingStatus.set(LoadingStatus.ERROR)));
    }

    // broker files

    public void loadBrokerFiles() {
        // This load is public, unlike the other two, so the files list can be refreshed on its
        // own.
        brokerFilesLoadingStatus.set(LoadingStatus.LOADING);
        shell.execute(create("Loading broker files ...", () -> brokerServices.getAllBrokerFiles().execute())
                .onSuccess(files -> {
                    brokerFiles.setAll(files);
                    brokerFilesLoadingStatus.set(LoadingStatus.SUCCESS);
                })
                .onFailure((title, error) -> brokerFilesLoadingStatus.set(LoadingStatus.ERROR))
                .onException((title, ex) -> brokerFilesLoadingStatus.set(LoadingStatus.ERROR)));
    }

    // -----------------------------------------------------------------
    // supported brokers
    // -----------------------------------------------------------------

    public ObjectProperty<LoadingStatus> supportedBrokersLoadingStatusProperty() {
        return supportedBrokersLoadingStatus;
    }

    public ObjectProperty<LoadingStatus> brokerInstancesLoadingStatusProperty() {
        return brokerInstancesLoadingStatus;
    }

    public ObjectProperty<LoadingStatus> brokerFilesLoadingStatusProperty() {
        return brokerFilesLoadingStatus;
    }

    public ListProperty<Broker> supportedBrokersProperty() {
        return supportedBrokers;
    }

    /**
     * Returns the live list inside the property, so changes made to it show up in bound views.
     */
    public ObservableList<Broker> getSupportedBrokers() {
        return supportedBrokers.get();
    }

    // -----------------------------------------------------------------
    // broker instances
    // -----------------------------------------------------------------

    public ListProperty<BrokerInstance> brokerInstancesProperty() {
        return brokerInstances;
    }

    public List<BrokerInstance> getBrokerInstances() {
        return brokerInstances.get();
    }

    // -----------------------------------------------------------------
    // broker files
    // -----------------------------------------------------------------

    public ListProperty<BrokerFile> brokerFilesProperty() {
        return brokerFiles;
    }

    // -----------------------------------------------------------------
    // convenience methods
    // -----------------------------------------------------------------

    public Optional<BrokerInstance> getBrokerInstanceById(String id) {
        // Linear search over the loaded instances. It returns an empty Optional when no id
        // matches, including before the instance load has finished.
        return brokerInstances.stream().filter(brokerInstance -> brokerInstance.getId().equals(id)).findFirst();
    }

    // -----------------------------------------------------------------
    // view handling
    // -----------------------------------------------------------------

    private void updateView() {
        // The view must not be null here, because a switch on a null enum throws
        // NullPointerException.
        switch (view.get()) {
            case OVERVIEW -> {
                sectionTitleLabel.setText("Overview");
                // Each section view is created on its first selection and then kept, so switching
                // back reuses the same instance and whatever state it holds.
                if (brokerOverviewView == null) {
                    brokerOverviewView = brokerOverviewViewProvider.get();
                }
                // setAll replaces the stack's children, so only the chosen section's node stays
                // attached.
                viewStackPane.getChildren().setAll(brokerOverviewView.getView());
            }
            case INSTANCES -> {
                sectionTitleLabel.setText("Broker Instances");
                if (brokerInstancesView == null) {
                    brokerInstancesView = brokerInstancesViewProvider.get();
                }
                viewStackPane.getChildren().setAll(brokerInstancesView.getView());
            }
            case FILES -> {
                sectionTitleLabel.setText("Broker Files");
                if (brokerFilesView == null) {
                    brokerFilesView = brokerFilesViewProvider.get();
                }
                viewStackPane.getChildren().setAll(brokerFilesView.getView());
            }
        }
    }

    /**
     * The three loads are independent, and each one updates only its own list and status.
     */
    public void loadData() {
        loadSupportedBrokers();
        loadBrokerInstances();
        loadBrokerFiles();
    }
}
