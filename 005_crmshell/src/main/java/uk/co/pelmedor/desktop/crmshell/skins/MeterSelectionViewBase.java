/*
 * A JavaFX control for picking meters, either from the UDPRN of an address or from an MPRN the
 * user types. Setting the address starts a UDPRN search through the injected hub services, run by
 * the injected shell. The MPRN field and its LOOKUP button start a single-meter search instead,
 * using a supplier the subclass provides. Results fill the meters list shown by the list view, and
 * the list view's placeholder shows the busy, error and retry states. The shell and services are
 * injected fields, so injection must be done before an address is set or a search starts.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.util.List;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Skin;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.meter.data.common.RegistrableMeasurementPoint;
import uk.co.pelmedor.crm.meter.data.common.UtilitySearchResults;
import uk.co.pelmedor.crm.meter.data.hub.service.client.MeterDataHubServices;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.fields.MprnTextField;
import uk.co.pelmedor.desktop.shell.controls.BusyIndicator;
import uk.co.pelmedor.desktop.shell.controls.PrettyListView;

/**
 * Subclasses fix the meter type T and supply two things: how to take T items out of a UDPRN search
 * result, and how to load one T by MPRN.
 */
public abstract class MeterSelectionViewBase<T extends RegistrableMeasurementPoint> extends Control {

    @Inject
    protected MeterDataHubServices meterDataHUBServices;

    @Inject
    protected CrmShell shell;

    private final MprnTextField mprnTextField;
    protected final PrettyListView<T> listView;
    private final VBox vBox = new VBox();

    /**
     * Defaults to true, so a null address shows an error; when it is false, that message is
     * skipped.
     */
    private final BooleanProperty showAddressMissingErrorMessage = new SimpleBooleanProperty(this, "showAddressMissingErrorMessage", true);

    /**
     * Backs the list view; its changes also drive the busy indicators and the pre-selection of the
     * first row.
     */
    private final ObservableList<T> meters = FXCollections.observableArrayList();
    /**
     * A separate list that the selection listener below rewrites in full, so callers observe a
     * stable list of their own.
     */
    private final ObservableList<T> selectedMeters = FXCollections.observableArrayList();

    private final ObjectProperty<SummarizedAddress> address = new SimpleObjectProperty<>(this, "address");

    /**
     * Builds the whole layout into vBox here; the skin only adds that finished box to the scene.
     */
    protected MeterSelectionViewBase() {
        getStyleClass().add("meter-selection-view");

        setPrefHeight(500);

        // mprn input
        mprnTextField = new MprnTextField();
        // An unbounded max height lets the HBox's fill-height stretch the field and the button to
        // the same height.
        mprnTextField.setMaxHeight(Double.MAX_VALUE);
        // One handler is shared by Enter in the field and by the button, so both run the same MPRN
        // search on the field's current text.
        EventHandler<ActionEvent> performSearchViaMPRN = event -> updateMeterListBasedOnMPRN(mprnTextField.getText());
        mprnTextField.setOnAction(performSearchViaMPRN);
        Button mprnButton = new Button("LOOKUP");
        mprnButton.setMaxHeight(Double.MAX_VALUE);
        mprnButton.getStyleClass().add("mprn-lookup-button");
        mprnButton.setOnAction(performSearchViaMPRN);
        Label mpanLabel = new Label("Lookup via MPRN:");
        mpanLabel.getStyleClass().add("mprn-label");
        HBox mpanBox = new HBox(mpanLabel, mprnTextField, mprnButton);
        mpanBox.setFillHeight(true);
        mpanBox.setAlignment(Pos.CENTER_RIGHT);
        mpanBox.getStyleClass().add("mprn-search-box");
        vBox.getChildren().add(mpanBox);

        // udprn lookup
        listView = new PrettyListView<>();
        listView.setItems(meters);
        listView.setPlaceholder(createBusyIndicator());
        listView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        // Copies the whole multi-selection on every change of the selected items, so
        // getSelectedMeters always mirrors the list view's selection.
        listView.getSelectionModel().getSelectedItems().addListener((InvalidationListener) observable -> selectedMeters.setAll(listView.getSelectionModel().getSelectedItems()));

        // Reruns the UDPRN search whenever the address is invalidated, including when it is set to
        // null; getAddress() revalidates the property, so setting the same instance again does not
        // start a new search.
        address.addListener (observable -> updateMeterListBasedOnUDPRN(getAddress()));

        // hide error message if manual error message has been disabled
        showAddressMissingErrorMessage.addListener((InvalidationListener) observable -> {
            // Turning the flag off replaces the current placeholder with an empty label, which
            // removes any message that is showing.
            if (!isShowAddressMissingErrorMessage()) {
                showError("");
            }
        });

        // pre-select first meter
        meters.addListener((InvalidationListener) observable -> {
            // When meters becomes non-empty, selecting row 0 is deferred with runLater so that it
            // happens after the current list change has been handled.
            if (!getMeters().isEmpty()) {
                Platform.runLater(() -> listView.getSelectionModel().select(0));
            }
        });

        vBox.getChildren().add(listView);
        vBox.setFillWidth(true);
        VBox.setVgrow(listView, Priority.ALWAYS);
    }

    /**
     * The indicator spins while meters is empty and stops once it holds items; each call makes a
     * fresh indicator with its own listener on meters.
     */
    private BusyIndicator createBusyIndicator() {
        BusyIndicator busyIndicator = new BusyIndicator();

        meters.addListener((InvalidationListener) observable -> {
            if (meters.isEmpty()) {
                busyIndicator.start();
            } else {
                busyIndicator.stop();
            }
        });

        return busyIndicator;
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new MySkin(this);
    }

    public boolean isShowAddressMissingErrorMessage() {
        return showAddressMissingErrorMessage.get();
    }

    public BooleanProperty showAddressMissingErrorMessageProperty() {
        return showAddressMissingErrorMessage;
    }

    public void setShowAddressMissingErrorMessage(boolean showAddressMissingErrorMessage) {
        this.showAddressMissingErrorMessage.set(showAddressMissingErrorMessage);
    }

    public PrettyListView<T> getListView() {
        return listView;
    }

    /**
     * Clears the meters first, so a new search never shows results from an older one. A null
     * address ends with the optional error; any other address goes to the service call. The retry
     * buttons come back through here.
     */
    protected void updateMeterInfo(SummarizedAddress address, ServiceInvocation.ServiceSupplier<UtilitySearchResults> serviceSupplier) {
        meters.clear();
        if (address == null) {
            if (isShowAddressMissingErrorMessage()) {
                showError("Unable to lookup meters. Address missing.");
            }
        } else {
            loadMetersViaUDPRN(address, serviceSupplier);
        }
    }

    private void loadMetersViaUDPRN(SummarizedAddress address, ServiceInvocation.ServiceSupplier<UtilitySearchResults> serviceSupplier) {
        // Shows a busy placeholder until the call returns.
        listView.setPlaceholder(createBusyIndicator());

        shell.execute(ServiceInvocation.create("Loading meter data via UDPRN ...", serviceSupplier)
                .onSuccess(result -> {
                    // Removes the busy placeholder before showing results or an error.
                    listView.setPlaceholder(null);

                    List<T> resultMeters = getMeters(result);
                    // An empty result leaves meters empty, because updateMeterInfo already cleared
                    // it, and shows a hint to use the MPRN search.
                    if (resultMeters.isEmpty()) {
                        showError("No meters found for given UDPRN. Use **manual** MPRN lookup instead.");
                    } else {
                        getMeters().setAll(resultMeters);
                    }
                })
                .onFailure((name, message) -> {
                    getMeters().clear();
                    Label label = new Label("Meter lookup failed!");
                    label.getStyleClass().add("placeholder-label");
                    Button retryButton = new Button("Try Again");
                    // The retry captures the same address and supplier and goes through
                    // updateMeterInfo again, so meters are cleared once more before the new call.
                    retryButton.setOnAction( event -> updateMeterInfo(address, serviceSupplier));
                    VBox vBox = new VBox(20, label, retryButton);
                    vBox.setFillWidth(true);
                    vBox.setAlignment(Pos.CENTER);
                    listView.setPlaceholder(vBox);
                })
        );
    }

    protected abstract List<T> getMeters(UtilitySearchResults result);

    /**
     * Shows the message as a centred, wrapping label in the list view's placeholder slot; an empty
     * string gives a blank placeholder.
     */
    protected void showError(String error) {
        Label label = new Label(error);
        label.setWrapText(true);
        label.setAlignment(Pos.CENTER);
        label.setTextAlignment(TextAlignment.CENTER);
        // The max width follows the list width divided by 0.8, so a 400-wide list gives a 500-wide
        // label.
        label.maxWidthProperty().bind(listView.widthProperty().divide(0.8));
        label.getStyleClass().add("placeholder-label");
        listView.setPlaceholder(label);
    }

    public ObservableList<T> getMeters() {
        return meters;
    }

    /**
     * A non-null address with a blank UDPRN cannot be searched, so focus moves to the MPRN field
     * and the user is told to use it. A null address shows an error only while the flag is on.
     */
    protected void updateMeterListBasedOnUDPRN(SummarizedAddress address) {
        meters.clear();

        if (address != null) {
            if (StringUtils.isBlank(address.getUdprn())) {
                mprnTextField.requestFocus();
                showError("UDPRN information is missing. Unable to lookup meters.\nSearch via MPRN instead.");
            } else {
                // The lambda delays the HTTP call until the shell runs the invocation.
                updateMeterInfo(address, () -> meterDataHUBServices.lookupViaUDPRN(address.getUdprn()).execute());
            }
        } else if (isShowAddressMissingErrorMessage()) {
            showError("Unable to lookup meters. Address missing.");
        }
    }

    protected void updateMeterListBasedOnMPRN(String text) {
        if (StringUtils.isNotBlank(text)) {
            // Keeps only the digits, so "12 345-678" becomes "12345678". The cleaned value is
            // written back into the field and used for the search.
            String mpan = text.replaceAll("[^0-9]", "");
            mprnTextField.setText(mpan);

            meters.clear();
            listView.setPlaceholder(createBusyIndicator());
            ServiceInvocation.ServiceSupplier<T> loadMeterByMPANSupplier = getLoadMeterByMPRNServiceSupplier(mpan);

            shell.execute(ServiceInvocation.create("Loading meter via MPRN ...", loadMeterByMPANSupplier)
                    .onSuccess(meter -> {
                        listView.setPlaceholder(null);
                        // A null meter, or one whose MPRN is blank, counts as not found, and the
                        // placeholder names the MPRN that was searched.
                        if (meter == null || StringUtils.isBlank(meter.getMprn())) {
                            Label label = new Label("No meter found for MPRN\n" + mpan);
                            label.setWrapText(true);
                            label.setAlignment(Pos.CENTER);
                            label.setTextAlignment(TextAlignment.CENTER);
                            label.getStyleClass().add("placeholder-label");
                            listView.setPlaceholder(label);
                        } else {
                            // A single result replaces the list, and the listener in the
                            // constructor then pre-selects it.
                            getMeters().setAll(meter);
                        }
                    })
                    .onFailure((name, message) -> {
                        getMeters().clear();
                        Label label = new Label("Meter lookup failed!");
                        label.getStyleClass().add("placeholder-label");
                        Button retryButton = new Button("Try Again");
                        // The retry reuses the cleaned digits, so the field text and the searched
                        // value stay the same.
                        retryButton.setOnAction( event -> updateMeterListBasedOnMPRN(mpan));
                        VBox vBox = new VBox(20, label, retryButton);
                        vBox.setFillWidth(true);
                        vBox.setAlignment(Pos.CENTER);
                        listView.setPlaceholder(vBox);
                    })
            );
        } else {
            // With blank input, the current meters are left in place and only the placeholder
            // changes.
            showError("Unable to lookup meter. MPRN missing.");
        }
    }

    protected abstract ServiceInvocation.ServiceSupplier<T> getLoadMeterByMPRNServiceSupplier(String mpan);

    public ObservableList<T> getSelectedMeters() {
        return selectedMeters;
    }

    public final ObjectProperty<SummarizedAddress> addressProperty() {
        return address;
    }

    public final void setAddress(SummarizedAddress address) {
        this.address.set(address);
    }

    public final SummarizedAddress getAddress() {
        return address.get();
    }

    /**
     * Adds the prebuilt vBox and no other nodes.
     */
    private class MySkin extends SkinBase<MeterSelectionViewBase> {

        public MySkin(MeterSelectionViewBase control) {
            super(control);
            getChildren().add(vBox);
        }
    }
}
