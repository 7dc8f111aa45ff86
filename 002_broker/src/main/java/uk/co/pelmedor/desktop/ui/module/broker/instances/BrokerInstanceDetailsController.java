/*
 * Shows the details of one broker instance: the broker logo, a property list, the shared
 * connection editor and a paging list of product contracts, where each row has its own connection
 * editor when the instance uses one connection per product. loadData rebuilds all of these from
 * the model object, and it is called again after each local product edit. Edits change the
 * session's model object directly and are reported through markDirty. When the session turns clean
 * again, listeners reset the dirty flags of the connection views. Every connection view sends file
 * uploads through one shared upload consumer.
 */
package uk.co.pelmedor.desktop.ui.module.broker.instances;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.common.collect.Lists;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.Priority;
import javafx.util.Callback;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.IOUtils;

import uk.co.pelmedor.crm.broker.management.model.Broker;
import uk.co.pelmedor.crm.broker.management.model.BrokerConnectionType;
import uk.co.pelmedor.crm.broker.management.model.BrokerInstance;
import uk.co.pelmedor.crm.broker.management.model.BrokerProductContract;
import uk.co.pelmedor.crm.broker.management.model.ConnectionStyle;
import uk.co.pelmedor.crm.broker.management.model.ProductContractConnection;
import uk.co.pelmedor.crm.broker.management.service.client.BrokerServices;
import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.product.management.client.ProductContractsService;
import uk.co.pelmedor.crm.product.management.model.PCDSearchResultItem;
import uk.co.pelmedor.crm.product.management.model.ProductContractStatus;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.InfoBus;
import uk.co.pelmedor.desktop.crmshell.PropertyView;
import uk.co.pelmedor.desktop.crmshell.SessionController;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.ui.module.broker.BrokerInstanceSession;
import uk.co.pelmedor.desktop.ui.module.broker.files.BrokerFilesController;

/**
 * One instance serves whichever session is current, so handlers that finish later either capture
 * the session first or check getSession() again.
 */
@Singleton
public class BrokerInstanceDetailsController extends SessionController<BrokerInstance, BrokerInstanceSession> {

    @FXML private SectionPane brokerProductsSection;
    @FXML private LoadingPane brokerProductsLoadingPane;
    @FXML private AdvancedItemPagingListView<BrokerProductContract> brokerProductsListView;
    @FXML private SectionPane productContractConnectionSection;
    @FXML private ProductContractConnectionView productContractConnectionView;
    @FXML private PropertyView propertyView;
    @FXML private BrokerFilesController brokerFilesController;
    @FXML private Label commissionLabel;
    @FXML private ImageView brokerLogoImageView;

    @Inject private BrokerServices brokerServices;
    @Inject private ProductContractsService productContractsService;
    @Inject public SingleBrokerFilesController singleBrokerFilesController;
    @Inject private Provider<ProductContractConnectionView> productContractConnectionViewProvider;

    /**
     * Shared by the shared connection view and every per-product connection view; it wraps the
     * file as a multipart part, sends it through the shell with a progress message and shows the
     * returned message on success.
     */
    private final Consumer<File> onFileUpload = file -> {
        shell.execute(ServiceInvocation.create("Uploading file ...", () -> brokerServices.internalBrokerUpload(createPart(file)).execute())
                .onSuccess(message -> shell.showInformation("File Upload", message)));
    };

    /**
     * Resets the shared connection view's dirty flag once the session's dirty flag clears, so the
     * next edit changes the view's flag again and its listener can mark the session dirty again.
     */
    private final InvalidationListener clearDirtyFlagListener = it -> {
        if (!getSession().isDirty()) {
            productContractConnectionView.setDirty(false);
        }
    };

    /**
     * The session only holds this weak wrapper; the strong field above keeps the real listener
     * alive as long as the controller exists, and updateSession moves the wrapper from one session
     * to the next.
     */
    private final InvalidationListener weakClearDirtyFlagListener = new WeakInvalidationListener(clearDirtyFlagListener);

    public void initialize(URL url, ResourceBundle resourceBundle) {

        productContractConnectionView.setOnFileUpload(onFileUpload);

        // Dirty state flows from view to session here; clearing flows the other way, through
        // clearDirtyFlagListener.
        productContractConnectionView.dirtyProperty().addListener(it -> {
            if (productContractConnectionView.isDirty()) {
                getSession().markDirty("connection settings changed");
            }
        });

        // The section is expanded exactly when the list has items; depending on both the items
        // property and the list itself makes it react to a replaced list as well as to added or
        // removed items.
        brokerProductsSection.expandedProperty().bind(Bindings.createBooleanBinding(() -> {
            return !brokerProductsListView.getItems().isEmpty();
        }, brokerProductsListView.itemsProperty(), brokerProductsListView.getItems()));

        brokerProductsListView.setItemViewFactory(listView -> new BrokerProductContractItemView());

        // Keeps the shown model current when an instance is updated elsewhere: an UPDATED event
        // replaces the session's model only when the event's old object has the same id, e.g. ids
        // 12 and 12 match, while 12 and 13 are ignored.
        infoBus.registerListener(BrokerInstance.class, evt -> {

            if (evt.getType() == InfoBus.EventType.UPDATED && getSession() != null) {

                if (Objects.equals(getSession().getModelObject().getId(), evt.getOldModelObject().getId())) {
                    getSession().setModelObject(evt.getModelObject());
                }

            }

        });

    }

    @Override
    protected void updateSession(BrokerInstanceSession oldSession, BrokerInstanceSession newSession) {
        // Runs on each session switch; the weak dirty listener is removed from the old session
        // before it is added to the new one, so a session that is no longer shown cannot reset the
        // shared view's flag.
        super.updateSession(oldSession, newSession);

        if (oldSession != null) {
            oldSession.dirtyProperty().removeListener(weakClearDirtyFlagListener);
        }

        if (newSession != null) {
            newSession.dirtyProperty().addListener(weakClearDirtyFlagListener);
        }

    }

    /**
     * Reads the whole file into memory and wraps it as form field "file" under the file's own
     * name; on any failure it logs the error and returns null instead of throwing.
     */
    private MultipartBody.Part createPart(File file) {
        try (FileInputStream is = new FileInputStream(file)) {
            byte[] bytes = IOUtils.toByteArray(is);
            RequestBody requestFile = RequestBody.create(bytes, MediaType.parse("multipart/form-data"));
            return MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        } catch (Exception ex) {
            LoggingDomain.SERVICE.error("error while creating multipart for file upload", ex);
            return null;
        }
    }

    @Override
    protected void loadData(BrokerInstance brokerInstance) {

        // Falls back to the shell's organisation logo when the broker has no image stream.
        Broker broker = brokerInstance.getBroker();
        InputStream brokerImage = broker.getBrokerImage();

        if (brokerImage == null) {
            brokerLogoImageView.setImage(shell.getOrganisationLogo());
        } else {
            brokerLogoImageView.setImage(new Image(brokerImage));
        }

        BrokerConnectionType brokerConnectionType = brokerInstance.getBrokerConnectionType();
        String sharedText;

        // A null type shows "Unknown", SHARED shows "Shared Connection", and any other value is
        // labelled as a connection per product.
        if (brokerConnectionType == null) {
            sharedText = "Unknown";
        } else if (brokerConnectionType.equals(BrokerConnectionType.SHARED)) {
            sharedText = "Shared Connection";
        } else {
            sharedText = "Connection per Product";
        }

        PropertyView.StringItem typeItem = new PropertyView.StringItem("CONNECTION TYPE:", sharedText, false);
        PropertyView.Item<ZonedDateTime> startDateItem = new PropertyView.DateBasedOnZonedDateTimeItem("START DATE:", brokerInstance.getContractStartDate(), false);
        PropertyView.Item<ZonedDateTime> expirationDateItem = new PropertyView.DateBasedOnZonedDateTimeItem("EXPIRY DATE:", brokerInstance.getContractEndDate(), false);
        // Lists the contract names in model order, e.g. contracts named A and B give "A, B"; with
        // no contracts the value is empty.
        PropertyView.StringItem productsItem = new PropertyView.StringItem("PRODUCTS:", brokerInstance.getProductContracts().stream()
                .map(BrokerProductContract::getPcdName)
                .collect(Collectors.joining(", ")), false);

        // Used by both date rows, so a missing start or end date reads "Unknown" instead of a
        // formatted medium date.
        Callback<ZonedDateTime, String> callback = zonedDateTime -> {
            if (zonedDateTime != null) {
                return DateTimeFormatters.Date.MEDIUM_FORMATTER.format(zonedDateTime);
            } else {
                return "Unknown";
            }
        };

        startDateItem.setStringProvider(callback);
        expirationDateItem.setStringProvider(callback);

        this.propertyView.getItems().setAll(typeItem, startDateItem, expirationDateItem, productsItem);

        productContractConnectionView.setBrokerInstance(brokerInstance);

        // Only SHARED instances show the single connection editor; otherwise the section is hidden
        // and unmanaged so it takes no layout space, and each product row carries its own editor.
        if (BrokerConnectionType.SHARED.equals(brokerConnectionType)) {
            ProductContractConnection contractConnection = brokerInstance.getContractConnection();

            // A shared instance without a connection gets one created here and stored on the
            // model, so edits in the view land on the instance; it defaults to PULL and to the
            // first key of the broker's connection type parameter map, in that map's iteration
            // order.
            if (contractConnection == null) {
                contractConnection = new ProductContractConnection();
                contractConnection.setLogicalConnectionType(broker.getConnectionTypeParameterKeys().keySet().iterator().next());
                contractConnection.setConnectionStyle(ConnectionStyle.PULL);
                brokerInstance.setContractConnection(contractConnection);
            }

            productContractConnectionView.setConnection(contractConnection);
            productContractConnectionSection.setVisible(true);
            productContractConnectionSection.setManaged(true);
        } else {
            productContractConnectionSection.setVisible(false);
            productContractConnectionSection.setManaged(false);
        }

        // Refreshes the product rows from the current contracts, which also updates the section's
        // expanded state through the binding.
        brokerProductsListView.getItems().setAll(brokerInstance.getProductContracts());
        singleBrokerFilesController.setBrokerInstance(null); // we reset to null so we can set the new broker
        singleBrokerFilesController.setBrokerInstance(brokerInstance);

    }

    @FXML
    private void addProduct() {

        // The session is captured now because the service call and the dialog finish later,
        // possibly after another session has been selected.
        final BrokerInstanceSession session = getSession();

        shell.execute(ServiceInvocation.create("Loading products ...", () -> productContractsService.getPCDsByStatus(
                Lists.newArrayList(ProductContractStatus.ACTIVE)).execute())
                .onSuccess(resultItems -> {

                    // Drops the definitions the instance already has a contract for, matching each
                    // contract's pcdId against the definition id; if every active definition is
                    // taken, the user only gets an information message.
                    resultItems.removeIf(pcd -> session.getModelObject().getProductContracts().stream()
                            .anyMatch(contract -> contract.getPcdId().equals(pcd.getId())));

                    if (resultItems.isEmpty()) {
                        shell.showInformation("Information", "No more products available for adding.");
                    } else {

                        DialogPane.Dialog<List<PCDSearchResultItem>> dialog = shell.showMultipleSelectionList
                                ("Select PCDs", resultItems, listView -> new ListCell<>() {

                                    @Override
                                    protected void updateItem(PCDSearchResultItem item, boolean empty) {
                                        super.updateItem(item, empty);

                                        // Cells are reused, so an empty or null cell must clear
                                        // the text left by an earlier item.
                                        if (item != null && !empty) {
                                            setText(item.getName());
                                        } else {
                                            setText("");
                                        }
                                    }

                                });

                        dialog.setOnClose(buttonType -> {
                            if (buttonType.equals(ButtonType.OK)) {
                                List<PCDSearchResultItem> selectedPCDs = dialog.getValue();

                                // The session is marked dirty once for the whole selection, and
                                // not at all when OK is pressed with nothing selected.
                                if (!selectedPCDs.isEmpty()) {
                                    session.markDirty("product added");
                                }

                                selectedPCDs.forEach(pcd -> {

                                    BrokerInstance brokerInstance = session.getModelObject();
                                    // Each new contract copies the instance's start and end dates
                                    // and gets a new PULL connection on the broker's first
                                    // connection type key, the same default as a new shared
                                    // connection.
                                    ProductContractConnection connection = new ProductContractConnection();

                                    connection.setConnectionStyle(ConnectionStyle.PULL);
                                    connection.setLogicalConnectionType(brokerInstance.getBroker().getConnectionTypeParameterKeys().keySet().iterator().next());

                                    BrokerProductContract contract = new BrokerProductContract();

                                    contract.setPcdId(pcd.getId());
                                    contract.setContractStartDate(brokerInstance.getContractStartDate());
                                    contract.setContractEndDate(brokerInstance.getContractEndDate());
                                    contract.setPcdName(pcd.getName());
                                    contract.setContractConnection(connection);

                                    brokerInstance.getProductContracts().add(contract);

                                    // The view is reloaded only if the captured session is still
                                    // the one shown; otherwise the contract is still added to that
                                    // session's model, but the screen of the instance now shown is
                                    // not overwritten. The reload runs once per selected
                                    // definition.
                                    if (getSession() == session) {
                                        BrokerInstanceDetailsController.this.loadData(brokerInstance);
                                    }

                                });

                            }
                        });

                    }

                }));
    }

    /**
     * One product row, tied to the session that is current when the row is built; for per-product
     * instances it embeds an expandable connection editor bound to the row contract's connection.
     */
    class BrokerProductContractItemView extends AdvancedItemView<BrokerProductContract, Status> {

        private ProductContractConnectionView connectionView;

        /**
         * The session's listener list only holds a weak wrapper around this listener; the field
         * keeps it reachable while the row exists, and once the row is discarded the listener can
         * be collected instead of being kept alive through the session.
         */
        private InvalidationListener clearConnectionDirtyFlagListener;

        public BrokerProductContractItemView() {

            setInnerAlignment(Pos.CENTER_LEFT);

            final BrokerInstanceSession session = getSession();
            BrokerConnectionType brokerConnectionType = session.getModelObject().getBrokerConnectionType();

            // Only CONNECTION_PER_PRODUCT rows get an editor; rows for shared or unknown types
            // show titles only, and connectionView stays null.
            if (BrokerConnectionType.CONNECTION_PER_PRODUCT.equals(brokerConnectionType)) {

                setInnerAlignment(Pos.TOP_LEFT);

                connectionView = productContractConnectionViewProvider.get();
                connectionView.setOnFileUpload(onFileUpload);

                // Same two-way dirty handling as the shared editor: edits mark the captured
                // session dirty, and a clean session resets this editor's flag.
                connectionView.dirtyProperty().addListener(it -> {
                    if (connectionView.isDirty()) {
                        session.markDirty("connection settings changed");
                    }
                });

                clearConnectionDirtyFlagListener = it -> {
                    if (!session.isDirty()) {
                        connectionView.setDirty(false);
                    }
                };
                session.dirtyProperty().addListener(new WeakInvalidationListener(clearConnectionDirtyFlagListener));

                // The editor is shown and laid out only while the row is expanded.
                connectionView.visibleProperty().bind(expandedProperty());
                connectionView.managedProperty().bind(expandedProperty());

                getGridPane().add(connectionView, 0, 0);

                // Lets the single column that holds the editor take the full row width.
                ColumnConstraints con = new ColumnConstraints();
                con.setHgrow(Priority.ALWAYS);
                con.setFillWidth(true);
                getGridPane().getColumnConstraints().add(con);

            }

            // Runs whenever the row is given a contract: the super title is "#" plus the
            // definition id, e.g. id 42 gives "#42", and the editor is pointed at the contract's
            // own connection object, so edits change the model directly.
            itemProperty().addListener(it -> {

                BrokerProductContract contract = getItem();

                setSuperTitle("#" + contract.getPcdId());
                setTitle(contract.getPcdName());

                if (connectionView != null) {
                    connectionView.setBrokerInstance(session.getModelObject());
                    connectionView.setConnection(contract.getContractConnection());
                }

            });

            MenuItem removeProductItem = new MenuItem("Remove Product");

            // Deferred with runLater so that the removal, and the loadData that refreshes the
            // rows, happen after the menu action has finished; the contract is found through the
            // list's equality check, then the view is rebuilt and the session marked dirty.
            removeProductItem.setOnAction(evt -> Platform.runLater(() -> {

                BrokerInstance brokerInstance = session.getModelObject();

                brokerInstance.getProductContracts().remove(getItem());

                BrokerInstanceDetailsController.this.loadData(brokerInstance);
                session.markDirty("product removed");

            }));

            getMenuItems().add(removeProductItem);
        }

    }

}
