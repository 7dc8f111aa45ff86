/*
 * Builds a JavaFX address editor with three tab-selected panels: a postcode or address search, a
 * manual entry form and a meter lookup by MPRN. All three read and write one SummarizedAddress
 * held in the address property. Setting that property pushes the address into every field through
 * updateView while the updatingView flag is raised. Any later edit fires the shared auto-commit
 * listener, and commit writes all fields back into the same address object in place and then
 * refreshes both map views. The meter panel chains two remote calls, meter data and then an
 * address search, and nested LineBox instances edit the PAON and SAON parts.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import com.dlsc.retrofitfx.ServiceInvocation;
import com.sandec.mdfx.MarkdownView;

import jakarta.inject.Inject;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import net.synedra.validatorfx.Check;
import net.synedra.validatorfx.Validator;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.address.hub.service.client.AddressHubServices;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.hub.service.client.MeterDataHubServices;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.fields.MprnTextField;
import uk.co.pelmedor.desktop.crmshell.skins.PostalCodeLookupView;
import uk.co.pelmedor.desktop.shell.controls.FormDecorationFactory;
import uk.co.pelmedor.desktop.shell.controls.RegexTextField;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.shell.util.MarkdownUtil;
import uk.co.pelmedor.desktop.shell.util.UIUtil;
import uk.co.pelmedor.icons.crm.CrmIcon;
import uk.gov.govtalk.people.bs7666.AONrangeStructure;
import uk.gov.govtalk.people.bs7666.AONstructure;
import uk.gov.govtalk.people.bs7666.BSaddressStructure;
import uk.gov.govtalk.people.bs7666.CoordinateStructure;

/**
 * Stacks the tab header above the three panels; the mode bindings make exactly one panel visible
 * and managed at a time.
 */
public class AddressEditor extends VBox {

    private final CrmShell shell;

    /**
     * True when the address shown by the lookup map view has a BS address structure whose post
     * code is reported as set. It drives the visibility of both map views. It is recomputed only
     * when the address property itself changes, not when fields inside the same object are edited.
     */
    private final BooleanBinding addressExists;

    /**
     * Raised by the address listener while updateView copies the model into the fields, so that
     * commit ignores the text-change events those setText calls fire.
     */
    private boolean updatingView;

    private LineBox secondaryLineBox;

    private LineBox primaryLineBox;

    private TextField townField;

    private TextField postTownField;

    private TextField postcodeField;

    private Check postcodeCheck;

    private TextField countyField;

    private TextField localityField;

    private RegexTextField uprnField;

    private RegexTextField udprnField;

    private RegexTextField northingField;

    private RegexTextField eastingField;

    private PostalCodeLookupView postalCodeLookupView;

    private MprnTextField mprnField;

    private CoordinatesSummaryPane coordinatesPane;

    /**
     * Map views in the meter and lookup panels, both bound to the address property. Because
     * in-place edits never change that property, commit calls their updateView directly.
     */
    private AddressWithMapView mpanAddressWithMapView;

    private AddressWithMapView lookupAddressWithMapView;

    /**
     * Coordinates remembered when GIS editing is switched on and written back into the fields when
     * it is switched off, which is what the Reset button does.
     */
    private int lastNorthing;

    private int lastEasting;

    /**
     * UPRN and UDPRN remembered on the same pattern for the UPRN section; null means the field is
     * restored as empty.
     */
    private Long lastUPRN;

    private Integer lastUDPRN;

    /**
     * One listener instance shared by the editor's own fields and by both line boxes, so a change
     * in any of them writes the whole form back through commit.
     */
    private final InvalidationListener autoCommitListener = it -> commit();

    /**
     * Field injection happens after the constructor has run, so these services are used only from
     * the meter lookup action and never during construction.
     */
    @Inject
    protected MeterDataHubServices meterDataHUBServices;

    @Inject
    protected AddressHubServices addressHubServices;

    /**
     * Starts in LOOKUP; the isEqualTo bindings in the create methods and on the scroll pane turn
     * this value into panel visibility.
     */
    private final ObjectProperty<Mode> mode = new SimpleObjectProperty<>(this, "mode", Mode.LOOKUP);

    private final BooleanProperty useGIS = new SimpleBooleanProperty(this, "useGIS", false);

    private final BooleanProperty useUPRN = new SimpleBooleanProperty(this, "useUPRN", false);

    /**
     * Controls whether the secondary line is part of the address. Commit writes the SAON only
     * while this is true, and loading an address sets it from the SAON content.
     */
    private final BooleanProperty useSecondary = new SimpleBooleanProperty(this, "useSecondary", false);

    /**
     * Holds the validator that owns postcodeCheck; the change listener in the constructor moves
     * the check across whenever the validator is replaced.
     */
    private final ObjectProperty<Validator> validator = new SimpleObjectProperty<>(this, "validator");

    /**
     * Starts with an empty SummarizedAddress rather than null, so commit has a target from the
     * start.
     */
    private final ObjectProperty<SummarizedAddress> address = new SimpleObjectProperty<>(this, "address", new SummarizedAddress());

    /**
     * Builds the header and the three panels, links mode, tabs and focus, and wires the address
     * and flag listeners. It then turns on auto-commit and installs a fresh Validator last, once
     * every field and the postcode check exist.
     */
    @Inject
    public AddressEditor(CrmShell shell) {
        this.shell = Objects.requireNonNull(shell);

        getStyleClass().add("address-editor");

        // Bindings are evaluated lazily, so reading lookupAddressWithMapView here works even
        // though that view is only assigned in createLookupUI. Its address is bound to this
        // property, so it reflects the same object.
        addressExists = Bindings.createBooleanBinding(() -> {
            SummarizedAddress adr = lookupAddressWithMapView.getAddress();
            if (adr != null) {
                BSaddressStructure bsAddressStructure = adr.getBsAddressStructure();
                if (bsAddressStructure != null) {
                    return bsAddressStructure.isSetPostCode();
                }
            }
            return false;
        }, addressProperty());

        // Pass the focus on to the view of the current mode
        focusedProperty().addListener(it -> {
            if (isFocused()) {
                transferFocusToModeViews();
            }
        });
        // A mode change also redirects focus; the cast selects the InvalidationListener overload
        // of addListener.
        modeProperty().addListener((InvalidationListener) it -> transferFocusToModeViews());

        ToggleButton lookupTabButton = new ToggleButton("Address Lookup");
        lookupTabButton.setMaxWidth(Double.MAX_VALUE);
        lookupTabButton.setMinHeight(Region.USE_PREF_SIZE);

        ToggleButton manualTabButton = new ToggleButton("Manual Entry");
        manualTabButton.setMaxWidth(Double.MAX_VALUE);
        manualTabButton.setMinHeight(Region.USE_PREF_SIZE);
        // Switching to manual entry while no address is held creates an empty one, because commit
        // does nothing on a null address and the user's edits would not be stored.
        manualTabButton.selectedProperty().addListener((InvalidationListener) it -> {
            if (manualTabButton.isSelected() && getAddress() == null) {
                address.set(new SummarizedAddress());
            }
        });

        ToggleButton mpanTabButton = new ToggleButton("MPAN Lookup");
        mpanTabButton.setMaxWidth(Double.MAX_VALUE);
        mpanTabButton.setMinHeight(Region.USE_PREF_SIZE);

        // A preferred width of 0, combined with unlimited max width and ALWAYS grow, makes the
        // three tabs split the header width evenly whatever their label lengths.
        lookupTabButton.setPrefWidth(0);
        manualTabButton.setPrefWidth(0);
        mpanTabButton.setPrefWidth(0);

        ToggleGroup toggleGroup = new ToggleGroup();
        toggleGroup.getToggles().setAll(
                lookupTabButton, manualTabButton, mpanTabButton);
        // Update modeProperty if the user selected a tab
        toggleGroup.selectedToggleProperty().addListener((ChangeListener<Toggle>) (obs, oldSelection, newSelection) -> {
            // Reselecting the old toggle keeps one tab selected at all times, so clicking the
            // active tab cannot leave the header with none.
            if (newSelection == null) {
                // Ignore null selection
                toggleGroup.selectToggle(oldSelection);
            } else {
                if (newSelection == lookupTabButton) {
                    setMode(Mode.LOOKUP);
                } else if (newSelection == manualTabButton) {
                    setMode(Mode.MANUAL);
                } else {
                    setMode(Mode.MPRN);
                }
            }
        });
        // Update tab selection if modeProperty has changed
        modeProperty().addListener((InvalidationListener) it -> {
            // Mirrors mode into the toggle group. Selecting the toggle that is already selected
            // raises no change, and setting the mode that is already set raises none either, so
            // this listener and the toggle listener do not loop.
            if (getMode().equals(Mode.LOOKUP)) {
                toggleGroup.selectToggle(lookupTabButton);
            } else if (getMode().equals(Mode.MANUAL)) {
                toggleGroup.selectToggle(manualTabButton);
            } else {
                toggleGroup.selectToggle(mpanTabButton);
            }
        });

        HBox header = new HBox(lookupTabButton, manualTabButton, mpanTabButton);
        header.getStyleClass().add("header");
        header.setFillHeight(true);
        HBox.setHgrow(lookupTabButton, Priority.ALWAYS);
        HBox.setHgrow(manualTabButton, Priority.ALWAYS);
        HBox.setHgrow(mpanTabButton, Priority.ALWAYS);

        getChildren().add(header);

        // Keeps postcodeCheck registered with exactly one validator by removing it from the old
        // one and adding it to the new one; a null validator is rejected with a
        // NullPointerException. The listener first fires at the setValidator call at the end of
        // the constructor, after createManualUI has created postcodeCheck.
        validator.addListener((ChangeListener<? super Validator>) (obs, oldV, newV) -> {
            newV = Objects.requireNonNull(newV); // do not allow null validators
            if (oldV != null) {
                oldV.remove(postcodeCheck);
            }
            newV.add(postcodeCheck);
        });

        // Order matters here. createManualUI must run before initializeAutoCommit and
        // setValidator, which use the fields and the check it creates, and createMpanUI assigns
        // coordinatesPane, which updateView uses later.
        Node lookupUI = createLookupUI();
        Node manualUI = createManualUI();
        Node mpanUI = createMpanUI();

        // Only the manual form scrolls; fitting width and height lets its grid stretch with the
        // editor.
        ScrollPane scrollPane = new ScrollPane(manualUI);
        scrollPane.setFitToWidth(true);
        scrollPane.setFitToHeight(true);
        scrollPane.visibleProperty().bind(mode.isEqualTo(Mode.MANUAL));
        scrollPane.managedProperty().bind(mode.isEqualTo(Mode.MANUAL));

        // Children run header, lookup, manual, meter; the visibility bindings leave only one panel
        // laid out at a time.
        getChildren().addAll(lookupUI, scrollPane, mpanUI);

        // Select the "Address Lookup" tab by default
        toggleGroup.selectToggle(lookupTabButton);

        // Every new address is pushed into all fields with updatingView raised, so the resulting
        // text events do not run commit and overwrite the incoming address with half-updated field
        // values. The finally block lowers the flag even if updateView throws.
        addressProperty().addListener((InvalidationListener) it -> {
            SummarizedAddress address = getAddress();
            try {
                updatingView = true;
                updateView(address);
            } finally {
                updatingView = false;
            }
        });

        // Switching GIS editing on records the current coordinates, and switching it off writes
        // them back into the fields, whose setText calls then auto-commit. Example: with Y 180000
        // recorded and the northing edited to 5, Reset puts 180000 back into the field and into
        // the address. When the address is null, the previously recorded values, initially 0, are
        // kept.
        useGISProperty().addListener((InvalidationListener) it -> {
            if (isUseGIS()) {
                SummarizedAddress address = getAddress();
                if (address != null) {
                    CoordinateStructure coordinateStructure = address.getCoordinateStructure();
                    lastNorthing = coordinateStructure != null ? coordinateStructure.getY() : 0;
                    lastEasting = coordinateStructure != null ? coordinateStructure.getX() : 0;
                }
            } else {
                northingField.setText(Integer.toString(lastNorthing));
                eastingField.setText(Integer.toString(lastEasting));
            }
        });
        // Same edit and reset pattern for UPRN and UDPRN; each value is restored as its text, or
        // as an empty field when it was recorded as null.
        useUPRNProperty().addListener((InvalidationListener) it -> {
            if (isUseUPRN()) {
                SummarizedAddress address = getAddress();
                if (address != null) {
                    BSaddressStructure bsAddressStructure = address.getBsAddressStructure();
                    lastUPRN = bsAddressStructure != null ? bsAddressStructure.getUniquePropertyReferenceNumber() : null;
                    // A blank UDPRN is remembered as null; otherwise its text is parsed as an
                    // Integer.
                    lastUDPRN = StringUtils.isNotBlank(address.getUdprn()) ? Integer.valueOf(address.getUdprn()) : null;
                }
            } else {
                if (lastUPRN != null) {
                    uprnField.setText(Long.toString(lastUPRN));
                } else {
                    uprnField.setText("");
                }
                if (lastUDPRN != null) {
                    udprnField.setText(Integer.toString(lastUDPRN));
                } else {
                    udprnField.setText("");
                }
            }
        });

        initializeAutoCommit();

        setValidator(new Validator());
    }

    /**
     * Copies the address into every field and is called only from the address listener, with
     * updatingView set. When the nested BS address or coordinate structure is missing, an empty
     * one is created and attached to the address itself, so showing an address can change that
     * object.
     */
    private void updateView(SummarizedAddress address) {
        if (address != null) {

            BSaddressStructure bsAddressStructure = address.getBsAddressStructure();
            if (bsAddressStructure == null) {
                bsAddressStructure = new BSaddressStructure();
                address.setBsAddressStructure(bsAddressStructure);
            }
            udprnField.setText(address.getUdprn());

            townField.setText(bsAddressStructure.getTown());
            postcodeField.setText(bsAddressStructure.getPostCode());
            postTownField.setText(bsAddressStructure.getPostTown());
            countyField.setText(bsAddressStructure.getAdministrativeArea());
            localityField.setText(bsAddressStructure.getLocality());

            // The UPRN field is cleared when the address has no UPRN.
            if (bsAddressStructure.getUniquePropertyReferenceNumber() != null) {
                try {
                    uprnField.setText(bsAddressStructure.getUniquePropertyReferenceNumber() != null
                            ? Long.toString(bsAddressStructure.getUniquePropertyReferenceNumber())
                            : "");
                } catch (NumberFormatException ex) {
                    // just in case the data is not correct?
                    LoggingDomain.VIEW.error("error when parsing UPRN field", ex);
                    uprnField.setText("");
                }
            } else {
                uprnField.setText("");
            }

            CoordinateStructure coordinateStructure = address.getCoordinateStructure();
            if (coordinateStructure == null) {
                coordinateStructure = new CoordinateStructure();
                address.setCoordinateStructure(coordinateStructure);
            }
            // Coordinates are shown as plain integers, Y in the northing field and X in the
            // easting field.
            northingField.setText(Integer.toString(coordinateStructure.getY()));
            eastingField.setText(Integer.toString(coordinateStructure.getX()));

            // Feeds the address back to the lookup view. Its selection listener then sets the same
            // object on the address property, which raises no event because the reference is
            // unchanged, so this does not recurse.
            postalCodeLookupView.setSelectedAddress(getAddress());

            // The line boxes load last; the secondary one may switch useSecondary. The
            // coordinatesPane updated here is the meter panel's pane.
            primaryLineBox.updateView(address);
            secondaryLineBox.updateView(address);
            coordinatesPane.updateView(address);

        } else {
            // A null address blanks only the plain text fields; the line boxes and the coordinates
            // pane keep whatever they showed before.
            townField.setText("");
            postcodeField.setText("");
            postTownField.setText("");
            countyField.setText("");
            localityField.setText("");
            uprnField.setText("");
            udprnField.setText("");
            eastingField.setText("");
            northingField.setText("");
        }
    }

    /**
     * Wires each plain form field to commit; the line box inputs are wired separately by
     * LineBox.initializeAutoCommit.
     */
    private void initializeAutoCommit() {
        townField.textProperty().addListener(autoCommitListener);
        postTownField.textProperty().addListener(autoCommitListener);
        postcodeField.textProperty().addListener(autoCommitListener);
        countyField.textProperty().addListener(autoCommitListener);
        localityField.textProperty().addListener(autoCommitListener);
        uprnField.textProperty().addListener(autoCommitListener);
        udprnField.textProperty().addListener(autoCommitListener);
        northingField.textProperty().addListener(autoCommitListener);
        eastingField.textProperty().addListener(autoCommitListener);
    }

    /**
     * Focus is requested in a later Runnable on the FX thread, after the current change has been
     * processed and the new panel made visible. Manual mode targets the primary line box.
     */
    private void transferFocusToModeViews() {
        Platform.runLater(() -> {
            if (getMode().equals(Mode.LOOKUP)) {
                postalCodeLookupView.requestFocus();
            } else if (getMode().equals(Mode.MPRN)) {
                mprnField.requestFocus();
            } else {
                primaryLineBox.requestFocus();
            }
        });
    }

    /**
     * Builds the meter panel: an MPRN field with a lookup button on its right, a tip, and then the
     * map and coordinates, which appear once an address with a post code is held.
     */
    private Node createMpanUI() {
        Button button = new Button("METER LOOKUP");
        button.setMaxHeight(Double.MAX_VALUE);
        // Not focus traversable, so pressing Tab in the MPRN field does not stop on the button.
        button.setFocusTraversable(false);

        mprnField = new MprnTextField();
        mprnField.getStyleClass().addAll("omni-box", "mprn-field");
        mprnField.setRight(button);

        button.setOnAction(event -> {
            // Input the field reports as invalid never reaches the service; the user sees an error
            // dialog instead.
            if (mprnField.isValid()) {
                findAddressByMPRN(mprnField.getText());
            } else {
                shell.showError("Error", "Invalid MPRN number (requires 13 digits).");
            }
        });

        mpanAddressWithMapView = shell.getInstance(AddressWithMapView.class);
        mpanAddressWithMapView.addressProperty().bind(addressProperty());
        mpanAddressWithMapView.visibleProperty().bind(addressExists);
        mpanAddressWithMapView.managedProperty().bind(addressExists);
        mpanAddressWithMapView.setMaxWidth(Double.MAX_VALUE);

        TipBox tipBox = new TipBox();
        tipBox.getMarkdownView().setMdString("Enter the meter's MPAN to search for it's address.");

        Separator separator = new Separator(Orientation.HORIZONTAL);

        mpanAddressWithMapView.visibleProperty().bind(addressExists);
        mpanAddressWithMapView.managedProperty().bind(addressExists);

        // Assigned to the field so that updateView can refresh these coordinate labels; the lookup
        // panel creates its own local pane.
        coordinatesPane = new CoordinatesSummaryPane();

        VBox lookupBox = new VBox(mprnField, tipBox, separator, mpanAddressWithMapView, coordinatesPane);
        lookupBox.getStyleClass().add("lookup-box");
        lookupBox.setFillWidth(true);
        lookupBox.visibleProperty().bind(mode.isEqualTo(Mode.MPRN));
        lookupBox.managedProperty().bind(mode.isEqualTo(Mode.MPRN));
        // Ensure the focus is transferred to the text field when it becomes visible
        lookupBox.visibleProperty().addListener((InvalidationListener) it -> {
            if (lookupBox.isVisible()) {
                mprnField.requestFocus();
            }
        });

        return lookupBox;
    }

    /**
     * Runs two service calls in sequence through shell.execute: first the meter by MPRN, then an
     * address search with text built from the meter's postcode and address lines. Only the first
     * returned address is stored with setAddress, which then updates every view. A null meter
     * gives a warning, while meter data without address text or an empty search result gives an
     * error.
     */
    private void findAddressByMPRN(String mprn) {
        shell.execute(
                ServiceInvocation.create("Looking for meter's address...", () ->
                        meterDataHUBServices.getElectricityMeterByMPRN(mprn).execute()
                ).onSuccess(meter -> {
                    if (meter != null) {
                        String fakeAddressSummaryLine = createSearchString(meter);
                        // createSearchString leaves a trailing separator, so removing every
                        // comma-space pair tests whether any part was added. For a meter whose
                        // parts are all blank the string is empty and no search is made.
                        if (StringUtils.isNotBlank(fakeAddressSummaryLine.replace(", ", ""))) {
                            shell.execute(
                                    ServiceInvocation.create("Loading address...", () ->
                                            addressHubServices.lookup(fakeAddressSummaryLine).execute()
                                    ).onSuccess(summarizedAddresses -> {
                                        if (summarizedAddresses != null && !summarizedAddresses.isEmpty()) {
                                            setAddress(summarizedAddresses.getFirst());
                                        } else {
                                            shell.showError("Meter Address Lookup", "Found the meter information but no matching address.");
                                        }
                                    })
                            );
                        } else {
                            shell.showError("Meter Address Lookup", "The meter data does not include any address information, which is needed to find the meter's address.");
                        }
                    } else {
                        shell.showWarning("Meter Lookup", "No meter found for given MPAN " + MarkdownUtil.code(mprn));
                    }
                }));
    }

    private String createSearchString(ElectricityMeter meter) {
        BiConsumer<StringBuilder, String> add = (sb, line) -> {
            if (StringUtils.isNotBlank(line)) {
                sb.append(line);
                sb.append(", ");
            }
        };

        StringBuilder sb = new StringBuilder();
        add.accept(sb, meter.getPostcode());
        add.accept(sb, meter.getAddressline1());
        add.accept(sb, meter.getAddressline2());
        add.accept(sb, meter.getAddressline3());
        add.accept(sb, meter.getAddressline4());
        add.accept(sb, meter.getAddressline5());

        return sb.toString();
    }

    /**
     * Builds the lookup panel around the PostalCodeLookupView obtained from the shell; choosing a
     * result there replaces the editor's address.
     */
    private Node createLookupUI() {
        postalCodeLookupView = shell.getInstance(PostalCodeLookupView.class);
        postalCodeLookupView.selectedAddressProperty().addListener((InvalidationListener) it -> {
            SummarizedAddress selectedAddress = postalCodeLookupView.getSelectedAddress();
            // A null selection is ignored, so the current address stays.
            if (selectedAddress != null) {
                address.set(selectedAddress);
            }
        });

        lookupAddressWithMapView = shell.getInstance(AddressWithMapView.class);
        lookupAddressWithMapView.addressProperty().bind(addressProperty());
        lookupAddressWithMapView.visibleProperty().bind(addressExists);
        lookupAddressWithMapView.managedProperty().bind(addressExists);
        lookupAddressWithMapView.setMaxWidth(Double.MAX_VALUE);

        TipBox tipBox = new TipBox();
        // The tip shows only while nothing is selected in the lookup view.
        tipBox.visibleProperty().bind(postalCodeLookupView.selectedAddressProperty().isNull());
        tipBox.managedProperty().bind(postalCodeLookupView.selectedAddressProperty().isNull());
        tipBox.getMarkdownView().setMdString("Enter the postcode or the full address above. The more precise you are, the better the search results are. ");

        Separator separator = new Separator(Orientation.HORIZONTAL);

        lookupAddressWithMapView.visibleProperty().bind(addressExists);
        lookupAddressWithMapView.managedProperty().bind(addressExists);

        CoordinatesSummaryPane coordinatesPane = new CoordinatesSummaryPane();

        VBox lookupBox = new VBox(postalCodeLookupView, tipBox, separator, lookupAddressWithMapView, coordinatesPane);
        lookupBox.getStyleClass().add("lookup-box");
        lookupBox.setFillWidth(true);
        lookupBox.visibleProperty().bind(mode.isEqualTo(Mode.LOOKUP));
        lookupBox.managedProperty().bind(mode.isEqualTo(Mode.LOOKUP));
        // Ensure the focus is transferred to the text field when it becomes visible
        lookupBox.visibleProperty().addListener((InvalidationListener) it -> {
            if (lookupBox.isVisible()) {
                postalCodeLookupView.requestFocus();
            }
        });

        return lookupBox;
    }

    /**
     * Writes every form field back into the current address object in place. It runs on each edit
     * through the auto-commit listener and may also be called directly. It does nothing while
     * updatingView is set or when no address is held. The address property keeps the same
     * reference, so no property listener fires, which is why both map views are refreshed at the
     * end.
     */
    public void commit() {
        if (updatingView) {
            return;
        }

        SummarizedAddress address = getAddress();
        if (address == null) {
            return;
        }

        address.setUdprn(udprnField.getText());

        BSaddressStructure bSaddressStructure = address.getBsAddressStructure();
        if (bSaddressStructure == null) {
            bSaddressStructure = new BSaddressStructure();
            address.setBsAddressStructure(bSaddressStructure);
        }

        bSaddressStructure.setPAON(primaryLineBox.getPrimaryAonStructure());
        bSaddressStructure.setStreetDescription(primaryLineBox.getStreetDescription());

        // The SAON is written only while the secondary line is enabled; otherwise it is removed
        // from the address.
        if (isUseSecondary()) {
            bSaddressStructure.setSAON(secondaryLineBox.getSecondaryAonStructure());
        } else {
            bSaddressStructure.setSAON(null);
        }

        bSaddressStructure.setTown(townField.getText());
        bSaddressStructure.setLocality(localityField.getText());
        bSaddressStructure.setPostCode(postcodeField.getText());
        bSaddressStructure.setPostTown(postTownField.getText());
        bSaddressStructure.setAdministrativeArea(countyField.getText());

        // A blank UPRN becomes null, while a blank easting or northing becomes 0 below.
        bSaddressStructure.setUniquePropertyReferenceNumber(StringUtils.isNotBlank(uprnField.getText()) ? Long.parseLong(uprnField.getText()) : null);

        CoordinateStructure coordinateStructure = address.getCoordinateStructure();
        if (coordinateStructure == null) {
            coordinateStructure = new CoordinateStructure();
            address.setCoordinateStructure(coordinateStructure);
        }
        // Easting goes to X and northing to Y, matching updateView.
        coordinateStructure.setX(StringUtils.isNotBlank(eastingField.getText()) ? Integer.parseInt(eastingField.getText()) : 0);
        coordinateStructure.setY(StringUtils.isNotBlank(northingField.getText()) ? Integer.parseInt(northingField.getText()) : 0);

        mpanAddressWithMapView.updateView();
        lookupAddressWithMapView.updateView();
    }

    public Mode getMode() {
        return mode.get();
    }

    public ObjectProperty<Mode> modeProperty() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode.set(mode);
    }

    public boolean isUseGIS() {
        return useGIS.get();
    }

    public BooleanProperty useGISProperty() {
        return useGIS;
    }

    public void setUseGIS(boolean useGIS) {
        this.useGIS.set(useGIS);
    }

    public boolean isUseUPRN() {
        return useUPRN.get();
    }

    public BooleanProperty useUPRNProperty() {
        return useUPRN;
    }

    public void setUseUPRN(boolean useUPRN) {
        this.useUPRN.set(useUPRN);
    }

    public boolean isUseSecondary() {
        return useSecondary.get();
    }

    public BooleanProperty useSecondaryProperty() {
        return useSecondary;
    }

    public void setUseSecondary(boolean useSecondary) {
        this.useSecondary.set(useSecondary);
    }

    public ObjectProperty<Validator> validatorProperty() {
        return validator;
    }

    public final Validator getValidator() {
        return validatorProperty().get();
    }

    public final void setValidator(Validator validator) {
        validatorProperty().set(validator);
    }

    /**
     * Builds the manual form as a two-column grid, with labels in column 0, editors in column 1
     * and separators spanning both. The secondary line, UPRN and GIS sections stay disabled until
     * their buttons switch the matching flag on.
     */
    private Node createManualUI() {
        Label secondaryLabel1 = new Label("Secondary");
        secondaryLabel1.disableProperty().bind(useSecondaryProperty().not());
        secondaryLabel1.getStyleClass().add("field-label");
        Label secondaryLabel2 = new Label("First Line");
        secondaryLabel2.getStyleClass().add("field-label-small");
        secondaryLabel2.disableProperty().bind(useSecondaryProperty().not());

        Button useSecondaryButton = new Button();
        useSecondaryButton.getStyleClass().add("use-feature-button");
        // The button text follows the flag: Enable while it is off, Disable while it is on.
        useSecondaryButton.textProperty().bind(Bindings.createStringBinding(() -> isUseSecondary() ? "Disable" : "Enable", useSecondaryProperty()));
        useSecondaryButton.setOnAction(event -> setUseSecondary(!isUseSecondary()));
        VBox.setMargin(useSecondaryButton, new Insets(15, 0, 0, 5));
        VBox secondaryLabelBox = new VBox(secondaryLabel1, secondaryLabel2, useSecondaryButton);
        secondaryLabelBox.getStyleClass().add("label-box");

        // false makes this the secondary line box, which has no description button and starts in
        // text-first order.
        secondaryLineBox = new LineBox(false);
        secondaryLineBox.disableProperty().bind(useSecondaryProperty().not());

        Label primaryLabel1 = new Label("Primary");
        primaryLabel1.getStyleClass().add("field-label");
        Label primaryLabel2 = new Label("Second Line");
        primaryLabel2.getStyleClass().add("field-label-small");
        VBox primaryLabelBox = new VBox(primaryLabel1, primaryLabel2);
        primaryLabelBox.getStyleClass().add("label-box");

        primaryLineBox = new LineBox(true);
        Label townLabel = new Label("Town");
        townLabel.getStyleClass().add("field-label");
        townField = new TextField();
        townField.setPromptText("Enter Town");

        Label localityLabel = new Label("Locality");
        localityLabel.getStyleClass().add("field-label");
        localityField = new TextField();
        localityField.setPromptText("Enter Locality");
        Label countyLabel = new Label("County");
        countyLabel.getStyleClass().add("field-label");
        countyField = new TextField();
        countyField.setPromptText("Enter County / Administrative Area");

        Label postcodeLabel = new Label("Postcode");
        postcodeLabel.getStyleClass().add("field-label");
        postcodeField = new TextField();
        postcodeField.setPromptText("Enter Post Code");
        // The check re-runs when the postcode text changes and reports errors only in MANUAL mode,
        // so any value passes in the other modes. A blank value gives Missing postcode, and any
        // character other than letters, digits or whitespace fails the pattern, so AB1 2CD passes
        // and AB1-2CD fails.
        postcodeCheck = new Check()
                .decorates(postcodeField)
                .dependsOn("postcode", postcodeField.textProperty())
                .decoratingWith(new FormDecorationFactory())
                .withMethod(ctx -> {
                    String value = ctx.get("postcode");
                    if (getMode().equals(Mode.MANUAL)) {
                        if (StringUtils.isBlank(value)) {
                            ctx.error("Missing postcode");
                        } else if (!Pattern.matches("^[a-zA-Z0-9\\s]*$", value)) {
                            ctx.error("Postcode must be alpha numeric only.");
                        }
                    }
                });

        Label postTownLabel = new Label("Post Town");
        postTownLabel.getStyleClass().add("field-label");
        postTownField = new TextField();
        postTownField.setPromptText("Enter Post Town");

        Label uprnLabel = new Label("UPRN");
        uprnLabel.getStyleClass().add("field-label");
        uprnField = new RegexTextField();
        // The same digit pattern is set on the UPRN, UDPRN, northing and easting fields.
        uprnField.setRegex("\\b\\d+\\b");
        uprnField.setPromptText("Enter UPRN");
        FontIcon uprnIcon = new FontIcon(CrmIcon.INFO_FILLED);
        Tooltip.install(uprnIcon, new Tooltip("Unique property reference number"));
        uprnField.setRight(uprnIcon);

        Label udprnLabel = new Label("UDPRN");
        udprnLabel.getStyleClass().add("field-label");
        udprnField = new RegexTextField();
        udprnField.setRegex("\\b\\d+\\b");
        udprnField.setPromptText("Enter UDPRN");
        FontIcon udprnIcon = new FontIcon(CrmIcon.INFO_FILLED);
        Tooltip.install(udprnIcon, new Tooltip("Unique street reference number"));
        udprnField.setRight(udprnIcon);

        Label uprnSectionLabel = new Label("UPRN &\nUDPRN");
        uprnSectionLabel.setMinHeight(Region.USE_PREF_SIZE);
        uprnSectionLabel.disableProperty().bind(useUPRNProperty().not());
        uprnSectionLabel.getStyleClass().add("field-label");

        Button useUPRNButton = new Button();
        useUPRNButton.getStyleClass().add("use-feature-button");
        // Edit switches the section on and records the current values; Reset switches it off and
        // restores them through the useUPRN listener.
        useUPRNButton.textProperty().bind(Bindings.createStringBinding(() -> isUseUPRN() ? "Reset" : "Edit", useUPRNProperty()));
        useUPRNButton.setOnAction(event -> setUseUPRN(!isUseUPRN()));
        VBox.setMargin(useUPRNButton, new Insets(15, 0, 0, 5));
        VBox uprnLabelBox = new VBox(uprnSectionLabel, useUPRNButton);
        uprnLabelBox.getStyleClass().add("label-box");

        GridPane uprnPane = new GridPane();
        uprnPane.add(uprnLabel, 0, 0);
        uprnPane.add(uprnField, 1, 0);
        uprnPane.add(udprnLabel, 0, 1);
        uprnPane.add(udprnField, 1, 1);
        uprnPane.disableProperty().bind(useUPRNProperty().not());

        Label northingLabel = new Label("Northing");
        northingLabel.getStyleClass().add("field-label");
        northingField = new RegexTextField();
        northingField.setRegex("\\b\\d+\\b");
        northingField.setPromptText("Enter Northing");

        Label eastingLabel = new Label("Easting");
        eastingLabel.getStyleClass().add("field-label");
        eastingField = new RegexTextField();
        eastingField.setRegex("\\b\\d+\\b");
        eastingField.setPromptText("Enter Easting");

        Label gisSectionLabel = new Label("GIS");
        gisSectionLabel.disableProperty().bind(useGISProperty().not());
        gisSectionLabel.getStyleClass().add("field-label");

        Button useGisButton = new Button();
        useGisButton.getStyleClass().add("use-feature-button");
        useGisButton.textProperty().bind(Bindings.createStringBinding(() -> isUseGIS() ? "Reset" : "Edit", useGISProperty()));
        useGisButton.setOnAction(event -> setUseGIS(!isUseGIS()));
        VBox.setMargin(useGisButton, new Insets(15, 0, 0, 5));
        VBox gisLabelBox = new VBox(gisSectionLabel, useGisButton);
        gisLabelBox.getStyleClass().add("label-box");

        GridPane gisPane = new GridPane();
        gisPane.add(northingLabel, 0, 0);
        gisPane.add(northingField, 1, 0);
        gisPane.add(eastingLabel, 0, 1);
        gisPane.add(eastingField, 1, 1);
        gisPane.disableProperty().bind(useGISProperty().not());

        Separator separator1 = new Separator(Orientation.HORIZONTAL);
        Separator separator2 = new Separator(Orientation.HORIZONTAL);
        Separator separator3 = new Separator(Orientation.HORIZONTAL);
        Separator separator4 = new Separator(Orientation.HORIZONTAL);

        GridPane gridPane = new GridPane();
        // The same two constraints are shared by the UPRN, GIS and main grids so their columns
        // line up: 200 pixels for labels and the rest for editors.
        ColumnConstraints col1 = new ColumnConstraints();
        col1.setPrefWidth(200);
        ColumnConstraints col2 = new ColumnConstraints();
        col2.setHgrow(Priority.ALWAYS);
        col2.setFillWidth(true);

        uprnPane.getColumnConstraints().setAll(col1, col2);
        uprnPane.getStyleClass().addAll("grid-pane", "form-view");
        gisPane.getColumnConstraints().setAll(col1, col2);
        gisPane.getStyleClass().addAll("grid-pane", "form-view");

        gridPane.getColumnConstraints().setAll(col1, col2);
        gridPane.getStyleClass().addAll("grid-pane", "form-view");

        gridPane.add(secondaryLabelBox, 0, 0);
        gridPane.add(secondaryLineBox, 1, 0);

        gridPane.add(separator1, 0, 1);

        gridPane.add(primaryLabelBox, 0, 2);
        gridPane.add(primaryLineBox, 1, 2);

        gridPane.add(separator2, 0, 3);

        gridPane.add(townLabel, 0, 4);
        gridPane.add(townField, 1, 4);

        gridPane.add(localityLabel, 0, 5);
        gridPane.add(localityField, 1, 5);
        gridPane.add(countyLabel, 0, 6);
        gridPane.add(countyField, 1, 6);

        gridPane.add(postcodeLabel, 0, 7);
        gridPane.add(postcodeField, 1, 7);

        gridPane.add(postTownLabel, 0, 8);
        gridPane.add(postTownField, 1, 8);

        gridPane.add(separator3, 0, 9);

        gridPane.add(uprnLabelBox, 0, 10);
        gridPane.add(uprnPane, 1, 10);

        gridPane.add(separator4, 0, 11);

        gridPane.add(gisLabelBox, 0, 12);
        gridPane.add(gisPane, 1, 12);

        // Each separator spans both columns and grows, so each rule crosses the whole form.
        GridPane.setHgrow(separator1, Priority.ALWAYS);
        GridPane.setColumnSpan(separator1, 2);

        GridPane.setHgrow(separator2, Priority.ALWAYS);
        GridPane.setColumnSpan(separator2, 2);

        GridPane.setHgrow(separator3, Priority.ALWAYS);
        GridPane.setColumnSpan(separator3, 2);

        GridPane.setHgrow(separator4, Priority.ALWAYS);
        GridPane.setColumnSpan(separator4, 2);

        gridPane.getStyleClass().add("manual-entry-grid-pane");

        return gridPane;
    }


    public final ObjectProperty<SummarizedAddress> addressProperty() {
        return address;
    }

    public final SummarizedAddress getAddress() {
        return address.get();
    }

    public final void setAddress(SummarizedAddress address) {
        this.address.set(address);
    }

    /**
     * Each value selects one panel: LOOKUP the search, MANUAL the form, MPRN the meter lookup.
     */
    public enum Mode {
        LOOKUP, MANUAL, MPRN;
    }

    /**
     * A four-column summary of northing, easting, latitude and longitude, each column 25 percent
     * wide, with titles above values. It is an inner class because it reads the editor's address
     * property.
     */
    class CoordinatesSummaryPane extends VBox {
        private final Label northingValueLabel;
        private final Label eastingValueLabel;
        private final Label latitudeValueLabel;
        private final Label longitudeValueLabel;

        public CoordinatesSummaryPane() {
            getStyleClass().add("coordinates-summary-pane");

            Label northingLabel = new Label("Northing");
            Label eastingLabel = new Label("Easting");
            Label latitudeLabel = new Label("Latitude");
            Label longitudeLabel = new Label("Longitude");
            northingLabel.getStyleClass().add("field-title");
            eastingLabel.getStyleClass().add("field-title");
            latitudeLabel.getStyleClass().add("field-title");
            longitudeLabel.getStyleClass().add("field-title");

            northingValueLabel = new Label("---");
            eastingValueLabel = new Label("---");
            latitudeValueLabel = new Label("---");
            longitudeValueLabel = new Label("---");
            northingValueLabel.getStyleClass().add("field-value");
            eastingValueLabel.getStyleClass().add("field-value");
            latitudeValueLabel.getStyleClass().add("field-value");
            longitudeValueLabel.getStyleClass().add("field-value");

            GridPane gridPane = new GridPane();
            gridPane.getStyleClass().add("grid-pane");

            for (int i = 0; i < 4; i++) {
                ColumnConstraints columnConstraints = new ColumnConstraints();
                columnConstraints.setPercentWidth(25);
                columnConstraints.setFillWidth(true);
                columnConstraints.setHgrow(Priority.ALWAYS);
                gridPane.getColumnConstraints().add(columnConstraints);
            }

            gridPane.add(northingLabel, 0, 0);
            gridPane.add(eastingLabel, 1, 0);
            gridPane.add(latitudeLabel, 2, 0);
            gridPane.add(longitudeLabel, 3, 0);

            gridPane.add(northingValueLabel, 0, 1);
            gridPane.add(eastingValueLabel, 1, 1);
            gridPane.add(latitudeValueLabel, 2, 1);
            gridPane.add(longitudeValueLabel, 3, 1);

            // Shown only while the editor holds an address with a coordinate structure. Because
            // the binding depends only on the address property, in-place changes to the same
            // object do not re-evaluate it.
            BooleanBinding showGsi = Bindings.createBooleanBinding(
                    () -> AddressEditor.this.getAddress() != null && AddressEditor.this.getAddress().getCoordinateStructure() != null,
                    AddressEditor.this.addressProperty());

            visibleProperty().bind(showGsi);
            managedProperty().bind(showGsi);

            Label gsiTitleLabel = new Label("GIS");
            gsiTitleLabel.getStyleClass().add("gis-title-label");
            gsiTitleLabel.visibleProperty().bind(showGsi);
            gsiTitleLabel.managedProperty().bind(showGsi);

            getChildren().setAll(gsiTitleLabel, gridPane);
        }

        /**
         * Blanks northing and easting first, so a missing address or coordinate structure leaves
         * them empty rather than stale; Y goes to northing and X to easting.
         */
        public void updateView(SummarizedAddress address) {
            northingValueLabel.setText("");
            eastingValueLabel.setText("");
            if (address != null) {
                CoordinateStructure coordinateStructure = address.getCoordinateStructure();
                if (coordinateStructure != null) {
                    northingValueLabel.setText(Integer.toString(coordinateStructure.getY()));
                    eastingValueLabel.setText(Integer.toString(coordinateStructure.getX()));
                }
            }
        }
    }

    /**
     * Edits one line part of the address. It offers a number type (single, range or none), number
     * fields with an optional letter suffix, and a shared text field that holds the street on the
     * primary line or the description on the secondary line. The primary line can also enable a
     * description, which moves the street into its own field. The invert icon flips the order of
     * numbers and text.
     */
    private class LineBox extends VBox {

        private final boolean primary;
        /**
         * Description text kept while the description is disabled, so that switching it back on
         * restores it.
         */
        private String oldDescription;

        public enum Type {
            SINGLE_NUMBER, RANGE_NUMBER, NO_NUMBER
        }

        private final RadioButton singleNumberButton = new RadioButton("Single Number");
        private final RadioButton rangeNumberButton = new RadioButton("Range Num.");
        private final RadioButton noNumberButton = new RadioButton("No Num.");
        private final ToggleGroup toggleGroup = new ToggleGroup();
        private final TextField streetOrDescriptionField = new TextField();
        private final TextField streetField = new TextField();
        private final RegexTextField rangeStartField = new RegexTextField();
        private final RegexTextField rangeEndField = new RegexTextField();
        private final FontIcon invertIcon = new FontIcon(CrmIcon.DOUBLE_ARROW);
        private final Label dashLabel = new Label("-");
        private final AonTipBox tipBox;
        private final ToggleButton descriptionButton = new ToggleButton("Disable Description");
        private final BooleanProperty descriptionEnabled = new SimpleBooleanProperty(this, "descriptionEnabled", false);
        private final BooleanProperty invertedOrder = new SimpleBooleanProperty(this, "invertedOrder", false);
        /**
         * Starts as SINGLE_NUMBER and is kept in step with the radio buttons by the two listeners
         * in the constructor.
         */
        private final ObjectProperty<Type> type = new SimpleObjectProperty<>(this, "type", Type.SINGLE_NUMBER);

        public LineBox(boolean primary) {
            this.primary = primary;

            // The primary line starts number first and the secondary line text first, matching the
            // tip examples.
            setInvertedOrder(primary);

            getStyleClass().add("line-box");

            UIUtil.delegateFocus(this, rangeStartField);

            // Accepts digits followed by letters, such as 24C or 12, and also an empty string.
            String zeroOrMoreDigitsFollowedByZeroOrMoreCharacters = "^\\d*(?:(?:[a-zA-Z]*))?$";
            rangeStartField.setRegex(zeroOrMoreDigitsFollowedByZeroOrMoreCharacters);
            rangeEndField.setRegex(zeroOrMoreDigitsFollowedByZeroOrMoreCharacters);

            tipBox = new AonTipBox(primary, typeProperty(), invertedOrderProperty(), descriptionEnabledProperty());

            toggleGroup.getToggles().setAll(
                    singleNumberButton, rangeNumberButton, noNumberButton);

            // Update "type" property if the user selected a type
            toggleGroup.selectedToggleProperty().addListener((InvalidationListener) it -> {
                if (toggleGroup.getSelectedToggle() == singleNumberButton) {
                    setType(Type.SINGLE_NUMBER);
                } else if (toggleGroup.getSelectedToggle() == rangeNumberButton) {
                    setType(Type.RANGE_NUMBER);
                } else if (toggleGroup.getSelectedToggle() == noNumberButton) {
                    setType(Type.NO_NUMBER);
                }
            });
            // Update selected toggle if "type" property has changed
            typeProperty().addListener((InvalidationListener) it -> {
                // Selecting the button that is already selected raises no event, so this listener
                // and the toggle listener do not loop.
                updateToggleGroup();
                updateView();
            });
            // Selects the radio button for the initial type, since the listener only reacts to
            // later changes.
            updateToggleGroup();

            HBox.setHgrow(singleNumberButton, Priority.ALWAYS);
            HBox.setHgrow(rangeNumberButton, Priority.ALWAYS);
            HBox.setHgrow(noNumberButton, Priority.ALWAYS);

            HBox.setHgrow(streetOrDescriptionField, Priority.ALWAYS);
            if (primary) {
                // On the primary line the shared field holds the description while it is enabled
                // and the street otherwise, and the prompt follows that.
                streetOrDescriptionField.promptTextProperty().bind(Bindings.createStringBinding(() -> isDescriptionEnabled() ?
                        "Description" : "Street", descriptionEnabledProperty()));
            } else {
                streetOrDescriptionField.setPromptText("Type");
            }

            streetField.setMaxWidth(Double.MAX_VALUE);
            streetField.setPromptText("Street");
            // The separate street field appears only on the primary line while the description is
            // enabled.
            streetField.visibleProperty().bind(Bindings.createBooleanBinding(() -> primary && isDescriptionEnabled(), descriptionEnabledProperty()));
            streetField.managedProperty().bind(streetField.visibleProperty());

            // A single number gets a 160 pixel field, while a range uses two 75 pixel fields
            // because the end field copies the start field's width.
            rangeStartField.minWidthProperty().bind(Bindings.createDoubleBinding(
                    () -> getType().equals(Type.SINGLE_NUMBER) ? 160.0 : 75.0, typeProperty()));
            rangeStartField.prefWidthProperty().bind(rangeStartField.minWidthProperty());
            rangeStartField.promptTextProperty().bind(Bindings.createStringBinding(() -> getType().equals(Type.SINGLE_NUMBER) ?
                    "Number / Letter" : "From", typeProperty()));
            rangeStartField.visibleProperty().bind(typeProperty().isNotEqualTo(Type.NO_NUMBER));
            rangeStartField.managedProperty().bind(rangeStartField.visibleProperty());

            rangeEndField.prefWidthProperty().bind(rangeStartField.prefWidthProperty());
            rangeEndField.minWidthProperty().bind(rangeStartField.prefWidthProperty());
            rangeEndField.setPromptText("To");
            rangeEndField.visibleProperty().bind(typeProperty().isEqualTo(Type.RANGE_NUMBER));
            rangeEndField.managedProperty().bind(rangeEndField.visibleProperty());
            dashLabel.visibleProperty().bind(typeProperty().isEqualTo(Type.RANGE_NUMBER));
            dashLabel.managedProperty().bind(typeProperty().isEqualTo(Type.RANGE_NUMBER));

            singleNumberButton.getStyleClass().add("field-label");
            rangeNumberButton.getStyleClass().add("field-label");
            noNumberButton.getStyleClass().add("field-label");
            invertIcon.getStyleClass().add("invert-icon");
            invertIcon.visibleProperty().bind(typeProperty().isNotEqualTo(Type.NO_NUMBER));
            invertIcon.managedProperty().bind(invertIcon.visibleProperty());
            // Clicking the icon flips the order, and the invertedOrder listener below rebuilds the
            // fields row.
            invertIcon.setOnMouseClicked(event -> setInvertedOrder(!isInvertedOrder()));

            invertedOrderProperty().addListener((InvalidationListener) it -> updateView());
            descriptionEnabledProperty().addListener((InvalidationListener) it -> updateView());

            updateView();

            descriptionButton.textProperty().bind(Bindings.createStringBinding(() -> isDescriptionEnabled() ?
                    "Disable Description" :
                    "Enable Description", descriptionEnabledProperty()));
            // The button and the flag are bound both ways, so clicking the button flips
            // descriptionEnabled and the listener below swaps the texts.
            descriptionButton.selectedProperty().bindBidirectional(descriptionEnabledProperty());
            descriptionButton.getStyleClass().addAll("description-button", "icon-plus-green-round");
            // Swaps texts when the description flag changes. Enabling moves the street from the
            // shared field into streetField and puts the remembered description back. Disabling
            // remembers the description and moves the street back. Example: with Station Road in
            // the shared field, enabling gives streetField Station Road and the shared field the
            // old description, or no text if none was stored.
            descriptionEnabledProperty().addListener((InvalidationListener) it -> {
                descriptionButton.getStyleClass().removeAll("icon-minus-green-round", "icon-plus-green-round");
                if (isDescriptionEnabled()) {
                    descriptionButton.getStyleClass().add("icon-minus-green-round");
                    String oldText = streetOrDescriptionField.getText();
                    streetOrDescriptionField.setText(oldDescription);
                    streetField.setText(oldText);
                } else {
                    descriptionButton.getStyleClass().add("icon-plus-green-round");
                    oldDescription = streetOrDescriptionField.getText();
                    streetOrDescriptionField.setText(streetField.getText());
                }
            });

            // Wires this box's inputs to the editor's commit; the editor's own fields are wired
            // separately.
            initializeAutoCommit();
        }

        /**
         * Loads this box from the PAON or SAON of the address, creating an empty BS address
         * structure on the address if needed. For the secondary box it also sets the editor's
         * useSecondary flag from whether the SAON has any content.
         */
        public void updateView(SummarizedAddress address) {
            // Load existing values into the line box
            BSaddressStructure bsAddressStructure = address.getBsAddressStructure();
            if (bsAddressStructure == null) {
                bsAddressStructure = new BSaddressStructure();
                address.setBsAddressStructure(bsAddressStructure);
            }
            AONstructure aonStructure;
            if (primary) {
                aonStructure = bsAddressStructure.getPAON();
            } else {
                aonStructure = bsAddressStructure.getSAON();
            }
            loadAonStructure(bsAddressStructure, aonStructure);

            if (!primary) {
                if (aonStructure != null) {
                    // Example: a SAON with no description and a start range holding only suffix A
                    // still enables the secondary line through usesRange.
                    AddressEditor.this.setUseSecondary(StringUtils.isNotBlank(aonStructure.getDescription())
                            || usesRange(aonStructure.getStartRange())
                            || usesRange(aonStructure.getEndRange()));
                } else {
                    AddressEditor.this.setUseSecondary(false);
                }
            }
        }

        private void initializeAutoCommit() {
            toggleGroup.selectedToggleProperty().addListener(autoCommitListener);
            streetOrDescriptionField.textProperty().addListener(autoCommitListener);
            streetField.textProperty().addListener(autoCommitListener);
            rangeStartField.textProperty().addListener(autoCommitListener);
            rangeEndField.textProperty().addListener(autoCommitListener);
            descriptionButton.selectedProperty().addListener(autoCommitListener);
        }

        /**
         * A null range is unused; otherwise a range without a suffix counts as used only when its
         * number is above 0.
         */
        private boolean usesRange(AONrangeStructure range) {
            if (range != null) {
                if (StringUtils.isNotBlank(range.getSuffix())) // a suffix alone counts as a used range
                {
                    return true;
                }
                return range.getNumber() > 0; // not sure if 0 should -> false
            }
            return false;
        }

        public boolean isDescriptionEnabled() {
            return descriptionEnabled.get();
        }

        public BooleanProperty descriptionEnabledProperty() {
            return descriptionEnabled;
        }

        public void setDescriptionEnabled(boolean descriptionEnabled) {
            this.descriptionEnabled.set(descriptionEnabled);
        }

        /**
         * Number fields are cleared first and filled only for numbers above 0; the type becomes
         * RANGE_NUMBER only when an end number above 0 exists, and NO_NUMBER is never restored
         * from data.
         */
        private void loadAonStructure(BSaddressStructure addressStructure, AONstructure aonStructure) {
            Type type = Type.SINGLE_NUMBER;
            rangeStartField.setText("");
            rangeEndField.setText("");
            if (aonStructure != null) {
                AONrangeStructure startRange = aonStructure.getStartRange();
                if (startRange != null && startRange.getNumber() > 0) {
                    // Number and suffix are joined into one text, so number 24 with suffix C shows
                    // as 24C.
                    rangeStartField.setText(startRange.getNumber() + (StringUtils.isBlank(startRange.getSuffix()) ? "" : startRange.getSuffix()));
                }
                AONrangeStructure endRange = aonStructure.getEndRange();
                if (endRange != null && endRange.getNumber() > 0) {
                    type = Type.RANGE_NUMBER;
                    rangeEndField.setText(endRange.getNumber() + (StringUtils.isBlank(endRange.getSuffix()) ? "" : endRange.getSuffix()));
                }

                // Description field
                String description = aonStructure.getDescription();
                if (primary) {
                    // setDescriptionEnabled fires the swap listener first; the setText calls after
                    // it then overwrite both fields with the loaded description and street, and
                    // oldDescription is set to match.
                    if (StringUtils.isNotBlank(description)) {
                        setDescriptionEnabled(true);
                        streetOrDescriptionField.setText(description);
                        streetField.setText(addressStructure.getStreetDescription());
                        oldDescription = description;
                    } else {
                        setDescriptionEnabled(false);
                        streetOrDescriptionField.setText(addressStructure.getStreetDescription());
                    }
                } else {
                    // The secondary line keeps its description in the shared field and has no
                    // street.
                    streetOrDescriptionField.setText(description);
                }
            } else if (primary) {
                setDescriptionEnabled(false);
                streetOrDescriptionField.setText(addressStructure.getStreetDescription());
            } else {
                streetOrDescriptionField.setText("");
            }
            setType(type);
        }

        private AONstructure getPrimaryAonStructure() {
            return getAonStructure(true);
        }

        private AONstructure getSecondaryAonStructure() {
            return getAonStructure(false);
        }

        /**
         * Builds a new structure from the current inputs rather than editing the stored one. The
         * secondary line always writes its description, and the primary line does so only while
         * the description is enabled, since otherwise the shared field holds the street. NO_NUMBER
         * sets no ranges.
         */
        private AONstructure getAonStructure(boolean primary) {
            AONstructure structure = new AONstructure();
            if (!primary || isDescriptionEnabled()) {
                structure.setDescription(streetOrDescriptionField.getText());
            }

            switch (getType()) {
                case SINGLE_NUMBER -> {
                    structure.setStartRange(createRangeStructure(rangeStartField));
                }
                case RANGE_NUMBER -> {
                    structure.setStartRange(createRangeStructure(rangeStartField));
                    structure.setEndRange(createRangeStructure(rangeEndField));
                }
            }

            return structure;
        }

        /**
         * With the description enabled the street sits in streetField; otherwise the shared field
         * holds it.
         */
        public String getStreetDescription() {
            if (isDescriptionEnabled()) {
                return streetField.getText();
            }
            return streetOrDescriptionField.getText();
        }

        /**
         * Strips letters and parses the rest: 24C gives 24, and a letters-only text such as C
         * gives null.
         */
        private Integer retrieveNumberPart(String text) {
            text = text.replaceAll("[a-zA-Z]", "");
            return StringUtils.isNotBlank(text) ? Integer.parseInt(text) : null;
        }

        /**
         * Strips digits to get the suffix: 24C gives C, and 24 gives an empty string rather than
         * null.
         */
        private String retrieveTextPart(String text) {
            return text.replaceAll("[0-9]", "");
        }

        /**
         * Returns an empty range for blank text. Otherwise it sets the number when digits are
         * present and always sets the suffix, so 12A gives number 12 and suffix A.
         */
        private AONrangeStructure createRangeStructure(TextField textField) {
            AONrangeStructure rangeStructure = new AONrangeStructure();

            if (StringUtils.isNotBlank(textField.getText())) {
                Integer numberPart = retrieveNumberPart(textField.getText());
                if (numberPart != null) {
                    rangeStructure.setNumber(numberPart);
                }
                rangeStructure.setSuffix(retrieveTextPart(textField.getText()));
            }
            return rangeStructure;
        }

        /**
         * Rebuilds both rows from scratch on each call, moving the same controls into new HBoxes.
         * Inverted order puts the number fields before the text field. Only the primary line shows
         * the description button, plus streetField while the description is on.
         */
        private void updateView() {
            HBox radioBox = new HBox(singleNumberButton, rangeNumberButton, noNumberButton);
            radioBox.getStyleClass().add("radio-box");

            HBox fieldsBox = new HBox();
            if (isInvertedOrder()) {
                fieldsBox.getChildren().setAll(rangeStartField, dashLabel, rangeEndField, invertIcon, streetOrDescriptionField);
            } else {
                fieldsBox.getChildren().setAll(streetOrDescriptionField, invertIcon, rangeStartField, dashLabel, rangeEndField);
            }
            fieldsBox.getStyleClass().add("fields-box");

            if (primary) {
                if (isDescriptionEnabled()) {
                    getChildren().setAll(radioBox, fieldsBox, streetField, descriptionButton, tipBox);
                } else {
                    getChildren().setAll(radioBox, fieldsBox, descriptionButton, tipBox);
                }
            } else {
                getChildren().setAll(radioBox, fieldsBox, tipBox);
            }
        }

        private void updateToggleGroup() {
            switch (getType()) {
                case SINGLE_NUMBER -> toggleGroup.selectToggle(singleNumberButton);
                case RANGE_NUMBER -> toggleGroup.selectToggle(rangeNumberButton);
                case NO_NUMBER -> toggleGroup.selectToggle(noNumberButton);
            }
        }

        public boolean isInvertedOrder() {
            return invertedOrder.get();
        }

        public BooleanProperty invertedOrderProperty() {
            return invertedOrder;
        }

        public void setInvertedOrder(boolean invertedOrder) {
            this.invertedOrder.set(invertedOrder);
        }

        public Type getType() {
            return type.get();
        }

        public ObjectProperty<Type> typeProperty() {
            return type;
        }

        public void setType(Type type) {
            this.type.set(type);
        }
    }

    /**
     * An info icon beside a Markdown view that grows to fill the width; callers and subclasses set
     * the text.
     */
    private static class TipBox extends HBox {
        protected final MarkdownView markdownView;

        public TipBox() {
            markdownView = new MarkdownView();

            getStyleClass().add("tip-box");
            setFillHeight(true);
            HBox.setHgrow(markdownView, Priority.ALWAYS);

            FontIcon fontIcon = new FontIcon(CrmIcon.INFO);
            getChildren().setAll(fontIcon, markdownView);
        }

        public MarkdownView getMarkdownView() {
            return markdownView;
        }
    }

    /**
     * A tip whose Markdown example is bound to the line's type, order and description flag, so it
     * changes as the user switches any of them.
     */
    private class AonTipBox extends TipBox {

        public AonTipBox(boolean primary, ObjectProperty<LineBox.Type> type, BooleanProperty inverted, BooleanProperty descriptionEnabled) {
            super();

            // Example trace: primary line, SINGLE_NUMBER, description off and inverted give the 19
            // Station Road example. The description flag only affects the primary single-number
            // case, and NO_NUMBER ignores the order. The empty string is returned only when no
            // case returns a value.
            markdownView.mdStringProperty().bind(Bindings.createStringBinding(() -> {
                switch (type.get()) {
                    case SINGLE_NUMBER -> {
                        if (primary) {
                            if (descriptionEnabled.get()) {
                                if (inverted.get()) {
                                    return "**Example:** Mansion House - Station Road, Mansion 24C Main Street";
                                } else {
                                    return "**Example:** Mansion - Station Road 19, Mansion - Main Street 24C";
                                }
                            } else {
                                if (inverted.get()) {
                                    return "**Example:** 19 Station Road, 24C Main Street";
                                } else {
                                    return "**Example:** Station Road 19, Main Street 24C";
                                }
                            }
                        } else {
                            if (inverted.get()) {
                                return "**Example:** 23 Flat, 12A Cottage, 11 Building Name, 2F Manor House";
                            } else {
                                return "**Example:** Flat 23, Cottage 12A, Building Name 11, Manor House 2F";
                            }
                        }
                    }
                    case RANGE_NUMBER -> {
                        if (primary) {
                            if (inverted.get()) {
                                return "**Example:** 19 - 21 Station Road, 24C - 24D Main Street";
                            } else {
                                return "**Example:** Station Road 19 - 21, Main Street 24C - 24D";
                            }
                        } else {
                            if (inverted.get()) {
                                return "**Example:** 23 - 27 Flat, 12A - 12C Cottage, 11 - 11B Building Name, 2F - 2G Manor House";
                            } else {
                                return "**Example:** Flat 23 - 27, Cottage 12A - 12C, Building Name 11 - 11B, Manor House 2F - 2G";
                            }
                        }
                    }
                    case NO_NUMBER -> {
                        if (primary) {
                            return "**Example:** Station Road, Main Street";
                        } else {
                            return "**Example:** Flat, Cottage, Building Name, Manor House, ..";
                        }
                    }
                }
                return "";
            }, type, inverted, descriptionEnabled));
        }
    }
}
