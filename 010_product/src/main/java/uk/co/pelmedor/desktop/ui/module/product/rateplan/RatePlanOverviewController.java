/*
 * Shows and edits one rate plan taken from the current product session: the header name and id,
 * the description, a status button tied to the session, the pricing-strategy section, and either
 * the generic clone box or the electricity-regions clone box with its template controls. loadData
 * copies the plan into the controls and calls updateStrategyUI, which rebuilds the strategy
 * configuration input from the plan's pricing strategy mode. Each edit handler writes straight
 * into the session's model object and then marks the session dirty. The pricingStrategyMode
 * property mirrors the plan's mode, and invalidating it reruns updateStrategyUI. The clone actions
 * send the session's own rate plan object to a create service with a cleared id and the new name,
 * then put the id and name back.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.net.URL;
import java.util.Arrays;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.product.management.client.ElectricityProductsService;
import uk.co.pelmedor.crm.product.management.client.GasProductsService;
import uk.co.pelmedor.crm.product.management.client.RatePlansService;
import uk.co.pelmedor.crm.product.management.model.ElectricityRegionsRatePlans;
import uk.co.pelmedor.crm.product.management.model.PricingStrategyMode;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.crm.product.management.model.RegionsRatePlanDuplicationRequest;
import uk.co.pelmedor.crm.product.management.model.StrategyModeConfigurations;
import uk.co.pelmedor.crm.product.management.model.requests.UpliftRatePlanRequest;
import uk.co.pelmedor.desktop.crmshell.OnOffButton;
import uk.co.pelmedor.desktop.crmshell.SessionController;
import uk.co.pelmedor.desktop.crmshell.fields.DoubleNumberTextField;
import uk.co.pelmedor.desktop.crmshell.view.EntityOverviewHeader;
import uk.co.pelmedor.desktop.shell.controls.CrmLabel;
import uk.co.pelmedor.desktop.shell.controls.PagingListView;
import uk.co.pelmedor.desktop.shell.controls.PrettyScrollPane;
import uk.co.pelmedor.desktop.ui.module.product.ProductManagementModule;
import uk.co.pelmedor.desktop.ui.module.product.ProductSession;
import uk.co.pelmedor.desktop.ui.module.product.RatePlanSession;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity.ElectricityRatePlanSession;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.gas.GasRatePlanSession;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.electricity.ElectricityRegionsRatePlansSession;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.gas.GasRegionsRatePlansSession;
import uk.co.pelmedor.desktop.ui.module.product.views.ProductStatusButton;
import uk.co.pelmedor.icons.crm.CrmIcon;

/**
 * Controller for the view that displays an overview of the selected rate plan.
 *
 */
public class RatePlanOverviewController<T extends RatePlanLite> extends SessionController<T, ProductSession<T, ?>> {

    /**
     * Shown and laid out only while useAsTemplateOnOffButton is selected, through the bindings set
     * up in initialize.
     */
    @FXML
    private Button useTemplateButton;

    @FXML
    private VBox templateSection;

    /**
     * loadData shows this box for every rate plan type except ElectricityRegionsRatePlans.
     */
    @FXML
    private VBox cloningBoxForRatePlans;

    /**
     * loadData shows this box only for ElectricityRegionsRatePlans, together with templateSection.
     */
    @FXML
    private VBox cloningBoxForElectricityRegionsRatePlans;

    /**
     * Its selection mirrors the plan's template flag. When the user toggles it on an
     * ElectricityRegionsRatePlans, the initialize listener saves the new flag.
     */
    @FXML
    private OnOffButton useAsTemplateOnOffButton;

    @FXML
    private FontIcon ratePlanStrategyIcon;

    /**
     * Holds at most one configuration box, built by updateStrategyUI. It is visible and managed
     * only while it has a child.
     */
    @FXML
    private StackPane strategyConfigurationPane;

    @FXML
    private Label ratePlanStrategyTitleLabel;

    @FXML
    private Label ratePlanStrategyDescriptionLabel;

    @FXML
    private EntityOverviewHeader entityOverviewHeader;

    /**
     * Kept in sync with the session's status property through a bidirectional binding in
     * updateSession.
     */
    @FXML
    private ProductStatusButton statusButton;

    @FXML
    private CrmLabel ratePlanDescriptionLabel;

    @Inject
    private RatePlansService ratePlansService;

    @Inject
    private ElectricityProductsService electricityProductsService;

    @Inject
    private GasProductsService gasProductsService;

    @Inject
    private ProductManagementModule module;

    /**
     * Mirror of the current plan's pricing strategy mode. When it is invalidated, updateStrategyUI
     * runs again.
     */
    private final ObjectProperty<PricingStrategyMode> pricingStrategyMode = new SimpleObjectProperty<>(this, "pricingStrategyMode");

    public void initialize(URL location, ResourceBundle resources) {
        entityOverviewHeader.setOnEdit(this::onEditRatePlanName);

        // Both visible and managed follow the child list, so an empty pane (the NO_OP case) is
        // hidden and takes no layout space.
        strategyConfigurationPane.visibleProperty().bind(Bindings.isNotEmpty(strategyConfigurationPane.getChildren()));
        strategyConfigurationPane.managedProperty().bind(Bindings.isNotEmpty(strategyConfigurationPane.getChildren()));

        // Listen to changes in the pricing strategy mode.
        pricingStrategyMode.addListener((InvalidationListener) (it) -> {
            // updateStrategyUI reads the mode from the session's rate plan, not from this
            // property. The plan must therefore already hold the new mode when the property is
            // set, which is why onChangeStrategy sets the plan's mode first.
            updateStrategyUI();
        });

        // Template Switch Button
        useTemplateButton.visibleProperty().bind(useAsTemplateOnOffButton.selectedProperty());
        // Binding managed as well as visible means the hidden button leaves no gap in the layout.
        useTemplateButton.managedProperty().bind(useAsTemplateOnOffButton.selectedProperty());

        // Only ElectricityRegionsRatePlans react to the toggle. Comparing against the model's flag
        // means loadData's own setSelected call, which copies that same flag, never triggers a
        // save; only a real user change does.
        useAsTemplateOnOffButton.selectedProperty().addListener((ChangeListener<Boolean>) (obs, oldSelected, newSelected) -> {
            var session = getSession();
            var modelObject = session.getModelObject();

            if (modelObject instanceof ElectricityRegionsRatePlans electricityRegionsRatePlans) {

                if (newSelected != electricityRegionsRatePlans.isTemplate()) {

                    // Update the template flag on the rate plan instance if the user toggled the button explicitly
                    electricityRegionsRatePlans.setTemplate(useAsTemplateOnOffButton.isSelected());

                    // Sends the whole plan with its new flag to the server. On success,
                    // infoBus.updated receives the returned plan together with the local instance.
                    shell.execute(ServiceInvocation.create("Updating template flag ...", () -> electricityProductsService.updateElectricityRegionsRatePlans(electricityRegionsRatePlans).execute())
                            .onSuccess(updatedRatePlan -> {
                                infoBus.updated(updatedRatePlan, electricityRegionsRatePlans);
                            }));
                }
            }
        });
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void updateSession(ProductSession<T, ?> oldSession, ProductSession<T, ?> newSession) {
        // Let the base class switch sessions first, then move the status binding from the old
        // session to the new one.
        super.updateSession(oldSession, newSession);

        if (oldSession != null) {
            // Unbinding stops the button from keeping the previous session's status in step after
            // a switch.
            statusButton.statusProperty().unbindBidirectional(oldSession.statusProperty());
        }

        if (newSession != null) {
            // Bidirectional, so a status picked on the button is written to the session, and a
            // status changed in the session shows on the button.
            statusButton.statusProperty().bindBidirectional(newSession.statusProperty());
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void loadData(RatePlanLite ratePlan) {
        // A null plan leaves every control as it was.
        if (ratePlan != null) {
            entityOverviewHeader.setEntityName(ratePlan.getName());

            // Initialize the UI
            entityOverviewHeader.setEntityId(ratePlan.getId());
            ratePlanDescriptionLabel.setText(ratePlan.getDescription());

            // updateStrategyUI reads the session's model object, not this argument. The edit
            // handlers in this class pass that same object.
            updateStrategyUI();

            // Electricity regions plans get the regions clone box and the template section. Every
            // other plan type gets the generic clone box and has no template section.
            if (ratePlan instanceof ElectricityRegionsRatePlans) {
                cloningBoxForRatePlans.setVisible(false);
                cloningBoxForRatePlans.setManaged(false);

                cloningBoxForElectricityRegionsRatePlans.setVisible(true);
                cloningBoxForElectricityRegionsRatePlans.setManaged(true);

                templateSection.setVisible(true);
                templateSection.setManaged(true);

                // This fires the toggle listener in initialize, but the value equals isTemplate(),
                // so no update request is sent.
                useAsTemplateOnOffButton.setSelected(ratePlan.isTemplate());
            } else {
                cloningBoxForRatePlans.setVisible(true);
                cloningBoxForRatePlans.setManaged(true);

                cloningBoxForElectricityRegionsRatePlans.setVisible(false);
                cloningBoxForElectricityRegionsRatePlans.setManaged(false);

                templateSection.setVisible(false);
                templateSection.setManaged(false);
            }
        }
    }

    public PricingStrategyMode getPricingStrategyMode() {
        return pricingStrategyMode.get();
    }

    public ObjectProperty<PricingStrategyMode> pricingStrategyModeProperty() {
        return pricingStrategyMode;
    }

    /**
     * The property only invalidates when the reference changes. Setting the same enum constant
     * again does not notify listeners, which is what stops updateStrategyUI from re-entering
     * itself.
     */
    public void setPricingStrategyMode(PricingStrategyMode pricingStrategyMode) {
        this.pricingStrategyMode.set(pricingStrategyMode);
    }

    /**
     * Rebuilds the strategy title, description, icon and configuration input from the session
     * plan's current mode. Any previous input field is discarded each time.
     */
    private void updateStrategyUI() {
        var session = getSession();
        var ratePlan = session.getModelObject();
        // The plan must hold a non-null mode here, because getDescription and getConfiguration are
        // called on it below.
        var pricingStrategyMode = ratePlan.getPricingStrategyMode();

        ratePlanStrategyTitleLabel.setText(EnumUtil.formatEnumNameAsSpacedWords(pricingStrategyMode));
        ratePlanStrategyDescriptionLabel.setText(pricingStrategyMode.getDescription());
        ratePlanStrategyIcon.setIconCode(getIcon(pricingStrategyMode));

        // The mode came from the plan, so when the property already holds it this set causes no
        // notification and no recursion.
        setPricingStrategyMode(pricingStrategyMode);

        var configuration = pricingStrategyMode.getConfiguration();

        // Clearing first keeps at most one configuration box in the pane. For NO_OP the pane stays
        // empty and the bindings hide it.
        strategyConfigurationPane.getChildren().clear();

        if (!configuration.equals(StrategyModeConfigurations.NO_OP)) {

            // Defaults are a "p" unit on the right and four fraction digits. PERCENTAGE switches
            // to "%" with two digits, and KWH switches the unit to "KWH".
            var rightLabel = new Label("p");
            rightLabel.getStyleClass().add("unit-label");
            rightLabel.setMaxHeight(Double.MAX_VALUE);

            var inputField = new DoubleNumberTextField();
            inputField.setRight(rightLabel);
            inputField.setFractionDigits(4);
            // Each typed key copies the field's raw text into the plan as a String and marks the
            // session dirty. No parsing happens here, so the stored value is whatever text the
            // field holds.
            inputField.setOnKeyTyped(evt -> {
                ratePlan.setPricingStrategyConfigValue(inputField.getText());

                session.markDirty("user entered new strategy configuration value");
            });

            var label = new Label();
            label.getStyleClass().add("unit-text");

            var title = new Label(configuration.getLabel());
            title.getStyleClass().add("configuration-title");

            // Amount types keep the "p" unit and fill the trailing label, for example "p" followed
            // by "per kWh". PERCENTAGE and KWH change only the right-hand unit, leaving the label
            // empty.
            switch (configuration.getValueType()) {
                case AMOUNT_PER_DAY:
                    label.setText("per Day");
                    break;
                case AMOUNT_PER_KW:
                    label.setText("per kW");
                    break;
                case AMOUNT_PER_KWH:
                    label.setText("per kWh");
                    break;
                case AMOUNT_PER_THERM:
                    label.setText("per Therm");
                    break;
                case PERCENTAGE:
                    rightLabel.setText("%");
                    inputField.setFractionDigits(2);
                    break;
                case KWH:
                    rightLabel.setText("KWH");
                    break;
            }

            var hBox = new HBox(inputField, label);
            hBox.getStyleClass().add("hbox");
            hBox.setAlignment(Pos.CENTER_LEFT);

            var vBox = new VBox(title, hBox);
            vBox.getStyleClass().add("vbox");

            // Replaces the children with the single new box, which makes the pane visible through
            // the bindings.
            strategyConfigurationPane.getChildren().setAll(vBox);

            // Only a String value is loaded back. "12.5" becomes 12.5, blank text becomes 0.0, and
            // a null or non-String value leaves the field empty. Text that is not a number makes
            // Double.parseDouble throw NumberFormatException.
            var pricingStrategyConfigValue = ratePlan.getPricingStrategyConfigValue();

            if (pricingStrategyConfigValue != null) {
                if (pricingStrategyConfigValue instanceof String) {
                    if (StringUtils.isNotBlank((String) pricingStrategyConfigValue)) {
                        inputField.setValue(Double.parseDouble((String) pricingStrategyConfigValue));
                    } else {
                        inputField.setValue(0.0);
                    }
                }
            }
        }
    }

    /**
     * Opens a text dialog seeded with the current name. Only OK applies the change; any other
     * button leaves the plan untouched.
     */
    @FXML
    private void onEditRatePlanName() {
        var session = getSession();
        var ratePlan = session.getModelObject();

        var dialog = shell.showTextInput("Edit Name", ratePlan.getName(), true);

        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                ratePlan.setName(dialog.getValue().trim());

                // Reloading refreshes the header with the trimmed name and also rebuilds the
                // strategy pane.
                loadData(ratePlan);

                session.markDirty("rate plan name was edited");
            }
        });
    }

    /**
     * Same flow as the name edit, applied to the description label.
     */
    @FXML
    public void onEditRatePlanDescription() {
        var session = getSession();
        var ratePlan = session.getModelObject();

        var dialog = shell.showTextInput("Description", ratePlan.getDescription(), true);

        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                ratePlan.setDescription(dialog.getValue().trim());

                loadData(ratePlan);

                session.markDirty("rate plan description was edited");
            }
        });
    }

    /**
     * Lets the user pick a pricing strategy mode from a dialog. On OK it writes the mode into the
     * plan and triggers the strategy UI rebuild.
     */
    @FXML
    private void onChangeStrategy() {
        PagingListView<PricingStrategyMode> listView = new PagingListView<>();
        // One visible row per enum constant, so every mode shows at once.
        listView.setVisibleRowCount(PricingStrategyMode.values().length);
        // Each cell builds its icon and text layout once, in the initializer. updateItem only
        // swaps the texts and the icon, since cells are reused as the list scrolls.
        listView.setCellFactory(view -> new ListCell<>() {
            private final Label iconLabel = new Label();
            private final FontIcon icon = new FontIcon();
            private final Label titleLabel = new Label();
            private final Label descriptionLabel = new Label();

            {
                getStyleClass().add("pricing-strategy-cell");

                iconLabel.getStyleClass().add("icon-label");
                iconLabel.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

                titleLabel.getStyleClass().add("title-label");
                titleLabel.setMaxWidth(Double.MAX_VALUE);

                descriptionLabel.getStyleClass().add("description-label");
                descriptionLabel.setMaxWidth(Double.MAX_VALUE);

                var vBox = new VBox(titleLabel, descriptionLabel);
                vBox.getStyleClass().add("vbox");
                HBox.setHgrow(vBox, Priority.ALWAYS);

                var hBox = new HBox(iconLabel, vBox);
                hBox.getStyleClass().add("hbox");
                hBox.setAlignment(Pos.CENTER_LEFT);

                setGraphic(hBox);
                // GRAPHIC_ONLY hides the cell's own text, so only the custom layout is shown.
                setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            }

            @Override
            protected void updateItem(PricingStrategyMode mode, boolean empty) {
                super.updateItem(mode, empty);

                // A reused cell can become empty, so its labels and icon must be cleared in that
                // case.
                if (!empty && mode != null) {
                    titleLabel.setText(EnumUtil.formatEnumNameAsSpacedWords(mode));
                    descriptionLabel.setText(mode.getDescription());

                    icon.setIconCode(getIcon(mode));
                    iconLabel.setGraphic(icon);
                } else {
                    titleLabel.setText("");
                    descriptionLabel.setText("");
                    iconLabel.setGraphic(null);
                }
            }
        });
        listView.getItems().setAll(Arrays.asList(PricingStrategyMode.values()));

        var scrollPane = new PrettyScrollPane(listView);
        scrollPane.setFitToWidth(true);
        scrollPane.setShowShadow(false);

        DialogPane.Dialog<Object> dialog = shell.showNode(DialogPane.Type.INPUT, "Strategy Selection", scrollPane);
        // OK can only be pressed while a strategy is selected.
        dialog.validProperty().bind(listView.getSelectionModel().selectedItemProperty().isNotNull());
        dialog.onClose(button -> {
            // Only OK applies the choice. The config value is set to null, so updateStrategyUI
            // finds nothing to load and leaves the new mode's input field empty.
            if (button.equals(ButtonType.OK)) {
                var session = getSession();
                var ratePlan = session.getModelObject();
                var mode = listView.getSelectionModel().getSelectedItem();

                ratePlan.setPricingStrategyMode(mode);
                ratePlan.setPricingStrategyConfigValue(null);

                // Must come after setPricingStrategyMode on the plan, because the listener
                // rebuilds the UI from the plan's mode.
                setPricingStrategyMode(mode);

                session.markDirty("user selected a new rate plan strategy");
            }
        });
    }

    /**
     * Maps six known modes to their icons. Every other mode falls through to the manual icon.
     */
    private Ikon getIcon(PricingStrategyMode mode) {
        CrmIcon icon;

        switch (mode) {
            case MINIMAL -> icon = CrmIcon.PRICING_STRATEGY_MINIMAL;
            case OPTIMAL -> icon = CrmIcon.PRICING_STRATEGY_OPTIMAL;
            case THRESHOLD -> icon = CrmIcon.PRICING_STRATEGY_THRESHOLD;
            case BASELINE -> icon = CrmIcon.PRICING_STRATEGY_BASELINE;
            case AGILE -> icon = CrmIcon.PRICING_STRATEGY_AGILE;
            case PARTIAL_OVERRIDE -> icon = CrmIcon.PRICING_STRATEGY_OVERRIDE;
            default -> icon = CrmIcon.PRICING_STRATEGY_MANUAL;
        }

        return icon;
    }

    /**
     * Proposes "<current name> - Clone" as the default name. Creation happens in doCloneRatePlan
     * only when the user confirms with OK.
     */
    @FXML
    private void onCloneRatePlan() {
        var session = (RatePlanSession<?, ?>) getSession();
        var modelObject = session.getModelObject();

        var dialog = shell.showTextInput("Clone Rate Plan", "Enter a name for the new rate plan.", modelObject.getName() + " - Clone", false);

        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                // The name is passed on untrimmed. doCloneRatePlan ignores a blank name.
                var name = dialog.getValue();

                doCloneRatePlan(name);
            }
        });
    }

    /**
     * Clones an electricity regions plan on the server with percentage discounts taken from a
     * form, then shows the returned plan.
     */
    @FXML
    private void onCloneElectricityRegionsRatePlanWithPercentageDiscount() {
        var session = (RatePlanSession<?, ?>) getSession();
        var modelObject = session.getModelObject();

        var formView = shell.getInstance(DiscountedRatePlanFormView.class);

        shell.showFormView("Clone Rate Plan with Discounts", formView, json -> {

            String id = modelObject.getId();
            String name = formView.getName();
            // The form gives percentages, which are sent as fractions: 15 becomes 0.15 and 2.5
            // becomes 0.025.
            double discountedRateFactor = formView.getDiscountedRateFactor() / 100.0;
            double discountedStandingCharge = formView.getDiscountedStandingCharge() / 100.0;

            var request = new RegionsRatePlanDuplicationRequest(id, name, discountedRateFactor, discountedStandingCharge);

            shell.execute(ServiceInvocation.create("Cloning rate plan with discounts ...", () -> electricityProductsService.duplicateElectricityRegionRatePlans(request).execute())
                    .onSuccess(newRatePlan -> {
                        module.showProduct(newRatePlan);
                    }));
        });
    }

    /**
     * Dispatches on the session type to the matching cloneRatePlan overload. A blank name, or a
     * session of none of the four types, does nothing.
     */
    private void doCloneRatePlan(String name) {
        var session = (RatePlanSession<?, ?>) getSession();
        var modelObject = session.getModelObject();

        if (StringUtils.isNotBlank(name)) {
            if (session instanceof ElectricityRatePlanSession) {
                cloneRatePlan(name, (ElectricityRatePlanSession) session);

            } else if (session instanceof ElectricityRegionsRatePlansSession) {
                cloneRatePlan(name, (ElectricityRegionsRatePlansSession) session);

            } else if (session instanceof GasRatePlanSession) {
                cloneRatePlan(name, (GasRatePlanSession) session);

            } else if (session instanceof GasRegionsRatePlansSession) {
                cloneRatePlan(name, (GasRegionsRatePlansSession) session);
            }
        }
    }

    /**
     * Uses the session's own plan as the request body. It clears the id and sets the new name, for
     * example id null and "Standard - Clone", before sending, then restores both in onSuccess and
     * again in onFinally. While the call is in flight, the open plan carries the null id and the
     * new name.
     */
    private void cloneRatePlan(String name, ElectricityRatePlanSession session) {
        var originalRatePlan = session.getRatePlan();
        var originalId = originalRatePlan.getId();
        var originalName = originalRatePlan.getName();

        originalRatePlan.setId(null);
        originalRatePlan.setName(name);

        shell.execute(ServiceInvocation.create("Cloning electricity rate plan ...", () -> ratePlansService.createElectricityRatePlan(originalRatePlan).execute())
                .onSuccess(clonedRatePlan -> {
                    originalRatePlan.setId(originalId);
                    originalRatePlan.setName(originalName);

                    module.showProduct(clonedRatePlan);

                }).onFinally(() -> {
                    originalRatePlan.setId(originalId);
                    originalRatePlan.setName(originalName);
                }));
    }

    /**
     * Same clear, send and restore pattern as the electricity overload, sent to the electricity
     * regions create endpoint.
     */
    private void cloneRatePlan(String name, ElectricityRegionsRatePlansSession session) {
        var originalRatePlan = session.getRatePlan();
        var originalId = originalRatePlan.getId();
        var originalName = originalRatePlan.getName();

        originalRatePlan.setId(null);
        originalRatePlan.setName(name);

        shell.execute(ServiceInvocation.create("Cloning electricity regions rate plan ...", () -> electricityProductsService.createElectricityRegionsRatePlans(originalRatePlan).execute())
                .onSuccess(clonedRatePlan -> {
                    originalRatePlan.setId(originalId);
                    originalRatePlan.setName(originalName);

                    module.showProduct(clonedRatePlan);

                }).onFinally(() -> {
                    originalRatePlan.setId(originalId);
                    originalRatePlan.setName(originalName);
                }));
    }

    /**
     * Same clear, send and restore pattern, sent to the gas rate plan create endpoint.
     */
    private void cloneRatePlan(String name, GasRatePlanSession session) {
        var originalRatePlan = session.getRatePlan();
        var originalId = originalRatePlan.getId();
        var originalName = originalRatePlan.getName();

        originalRatePlan.setId(null);
        originalRatePlan.setName(name);

        shell.execute(ServiceInvocation.create("Cloning gas rate plan ...", () -> ratePlansService.createGasRatePlan(originalRatePlan).execute())
                .onSuccess(clonedRatePlan -> {
                    originalRatePlan.setId(originalId);
                    originalRatePlan.setName(originalName);

                    module.showProduct(clonedRatePlan);

                }).onFinally(() -> {
                    originalRatePlan.setId(originalId);
                    originalRatePlan.setName(originalName);
                }));
    }

    /**
     * Same clear, send and restore pattern, sent to the gas regions create endpoint.
     */
    private void cloneRatePlan(String name, GasRegionsRatePlansSession session) {
        var originalRatePlan = session.getRatePlan();
        var originalId = originalRatePlan.getId();
        var originalName = originalRatePlan.getName();

        originalRatePlan.setId(null);
        originalRatePlan.setName(name);

        shell.execute(ServiceInvocation.create("Cloning gas regions rate plan ...", () -> gasProductsService.createGasRegionsRatePlans(originalRatePlan).execute())
                .onSuccess(clonedRatePlan -> {
                    originalRatePlan.setId(originalId);
                    originalRatePlan.setName(originalName);

                    module.showProduct(clonedRatePlan);

                }).onFinally(() -> {
                    originalRatePlan.setId(originalId);
                    originalRatePlan.setName(originalName);
                }));
    }

    /**
     * Builds an uplift request from this plan's id and the form's name, MPAN and uplift, always
     * through the electricity service. Unlike the discount clone, the uplift is sent without
     * dividing by 100. The new plan opens through shell.open, and a failure shows its message in
     * an error dialog.
     */
    @FXML
    private void onCreateTemplateBasedRatePlan() {
        var session = (RatePlanSession<?, ?>) getSession();
        var modelObject = session.getModelObject();

        var formView = shell.getInstance(UpliftRatePlanRequestFormView.class);

        shell.showFormView("New Rate Plan", formView, json -> {


            String id = modelObject.getId();
            String name = formView.getName();
            String mpan = formView.getMpan();
            double uplift = formView.getUplift();

            var request = new UpliftRatePlanRequest(id, name, uplift, mpan);

            shell.execute(ServiceInvocation.create("Creating new rate plan based on template ...", () -> electricityProductsService.upliftElectricityRatePlan(request).execute())
                    .onSuccess(newRatePlan -> {
                        shell.open(newRatePlan);
                    })
                    .onFailure((title, message) -> shell.showError("Error", message)));
        });
    }
}
