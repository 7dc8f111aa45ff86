/*
 * Builds the header of a contract tab: previous and next arrows around a summary of the current
 * contract, plus a quick-action box with a copy menu and buttons mirrored from `menuItems`. The
 * `contract` and `contracts` properties are the shared state. The arrows, the summary's dropdown
 * arrow and the selection dialog all read or set them. Clicking the summary opens a filterable
 * selection dialog, and closing it with a value replaces `contract`. Any change to `menuItems`
 * rebuilds the quick-action box from scratch.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import com.dlsc.gemsfx.DialogPane;

import jakarta.inject.Inject;

import java.util.function.Consumer;
import java.util.function.Predicate;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ListCell;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.util.Callback;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.crm.contract.management.model.EnergySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.util.UIUtil;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class ContractTabbedView extends TabbedView {

    /**
     * Extra actions shown as plain buttons after the copy menu; any change to this list, or
     * replacing it, rebuilds the quick-action box.
     */
    private final ListProperty<MenuItem> menuItems = new SimpleListProperty<>(FXCollections.observableArrayList());

    @Inject
    public ContractTabbedView(CrmShell shell) {
        super(shell);

        getStyleClass().add("contract-tabbed-view");

        SectionPaneWithSegmentedButton headerView = getHeaderView();
        // The header's top area gets the contract strip, and the header's own menu button is
        // hidden in favour of the quick-action box.
        headerView.setTop(createHeaderTop());
        headerView.setShowMenuButton(false);
    }

    private Node createHeaderTop() {
        HBox menuButtonContainer = new HBox();
        menuButtonContainer.getStyleClass().add("menu-button-container");
        // The box is visible only while it has children, and managed follows visible so a hidden
        // box takes no layout space.
        menuButtonContainer.visibleProperty().bind(
                Bindings.createBooleanBinding(
                        () -> !menuButtonContainer.getChildren().isEmpty(),
                        menuButtonContainer.getChildren()
                )
        );
        menuButtonContainer.managedProperty().bind(menuButtonContainer.visibleProperty());

        // Passes `false` for the same flag that `ServiceContractListCell` sets to true for cells
        // inside the dialog's list.
        SimpleServiceContractView contractView = new SimpleServiceContractView(false);
        contractView.setOnMouseClicked(this::onContractSelection);
        contractView.contractProperty().bind(contractProperty());
        // The dropdown arrow appears only when there is more than one contract, since with one
        // contract a click just shows an information message.
        contractView.showDropdownArrowProperty().bind(contractsProperty().sizeProperty().greaterThan(1));
        contractView.setMaxHeight(Double.MAX_VALUE);
        HBox.setHgrow(contractView, Priority.ALWAYS);

        Button previousContractButton = createContractNavigationButton();
        previousContractButton.getStyleClass().add("previous");
        previousContractButton.setGraphic(new FontIcon(MaterialDesign.MDI_CHEVRON_LEFT));
        previousContractButton.setTooltip(new Tooltip("Show previous contract"));
        previousContractButton.setOnAction(evt -> showPreviousContract());
        // Disabled when the list is empty or the current contract is the same instance as the
        // first one; with [A, B, C] and A selected, only "previous" is disabled.
        previousContractButton.disableProperty().bind(Bindings.createBooleanBinding(
                () -> {
                    if (getContracts().isEmpty()) {
                        return true;
                    }
                    return getContracts().getFirst() == getContract();
                }, contractsProperty(), contractProperty()
        ));

        Button nextContractButton = createContractNavigationButton();
        nextContractButton.getStyleClass().add("next");
        nextContractButton.setGraphic(new FontIcon(MaterialDesign.MDI_CHEVRON_RIGHT));
        nextContractButton.setTooltip(new Tooltip("Show next contract"));
        nextContractButton.setOnAction(evt -> showNextContract());
        nextContractButton.disableProperty().bind(Bindings.createBooleanBinding(
                () -> {
                    if (getContracts().isEmpty()) {
                        return true;
                    }
                    return getContracts().getLast() == getContract();
                }, contractsProperty(), contractProperty()
        ));

        HBox contractBox = new HBox(
                previousContractButton,
                contractView,
                nextContractButton
        );
        HBox.setHgrow(contractBox, Priority.ALWAYS);
        contractBox.getStyleClass().add("contract-box");

        HBox topBox = new HBox(contractBox, menuButtonContainer);
        topBox.getStyleClass().add("top-box");

        // An invalidation listener fires both for edits to the list and for replacing the whole
        // list, so either rebuilds the buttons.
        menuItemsProperty().addListener((InvalidationListener) observable -> {
            updateButtonBox(menuButtonContainer);
        });

        // Builds the box once up front, because the listener only reacts to later changes.
        updateButtonBox(menuButtonContainer);

        return topBox;
    }

    private Button createContractNavigationButton() {
        Button button = new Button();
        button.getStyleClass().add("contract-navigation-button");
        button.setMaxHeight(Double.MAX_VALUE);
        // Both arrows are hidden and take no space unless there are at least two contracts.
        button.visibleProperty().bind(contractsProperty().sizeProperty().greaterThan(1));
        button.managedProperty().bind(contractsProperty().sizeProperty().greaterThan(1));
        return button;
    }

    private void showPreviousContract() {
        // `indexOf` gives -1 when the current contract is not in the list, and then nothing
        // happens here.
        int index = getContracts().indexOf(getContract());
        if (index > 0) {
            setContract(getContracts().get(index - 1));
        }
    }

    private void showNextContract() {
        // If the current contract is missing from the list, -1 passes the check and the first
        // contract is selected; with an empty list, -1 < -1 fails and nothing happens.
        int index = getContracts().indexOf(getContract());
        if (index < getContracts().size() - 1) {
            setContract(getContracts().get(index + 1));
        }
    }

    private void onContractSelection(MouseEvent evt) {
        // Only a single, unmoved primary-button click opens the selection; double clicks, other
        // buttons and drags are ignored.
        if (evt.getClickCount() != 1) {
            return;
        }

        if (evt.getButton() != MouseButton.PRIMARY) {
            return;
        }

        if (!evt.isStillSincePress()) {
            return;
        }

        // With exactly one contract there is nothing to choose, so an information message is shown
        // instead of the dialog.
        if (getContracts().size() == 1) {
            getShell().showInformation("Contracts", "No further contracts available.");
            return;
        }

        doContractSelection();
    }

    private void doContractSelection() {
        // Lists all contracts with cells in list-view mode and filters them through the predicate
        // built from the typed text.
        DialogPane.Dialog<ServiceContract> dialog = getShell()
                .showSelectionListWithFilter("Contracts",
                        getContracts(),
                        listView -> new ServiceContractListCell(true),
                        createPredicateCallback(),
                        "contract-selection-filter"
                );

        dialog.setPrefWidth(850);
        dialog.setPrefHeight(850);
        dialog.setResizable(true);

        dialog.onClose(createOnCloseHandler(dialog));
    }

    @NotNull
    private Consumer<ButtonType> createOnCloseHandler(DialogPane.Dialog<ServiceContract> dialog) {
        // Runs whichever button closed the dialog, but only a non-null dialog value replaces the
        // current contract; otherwise the current contract is kept.
        return buttonType -> {
            ServiceContract selectedContract = dialog.getValue();
            if (selectedContract != null) {
                setContract(selectedContract);
            }
        };
    }

    @NotNull
    private Callback<String, Predicate<ServiceContract>> createPredicateCallback() {
        // Blank text matches everything. Otherwise the text is matched case-insensitively against
        // the product contract definition name, and for energy supply contracts also the flat
        // supply address and the MPRN. For example, "mai" matches a contract named "Mains Gas".
        return text -> serviceContract -> {
            if (StringUtils.isBlank(text)) {
                return true;
            }

            if (StringUtils.containsIgnoreCase(serviceContract.getProductContractDefinition().getName(), text)) {
                return true;
            }

            if (serviceContract instanceof EnergySupplyContract<?> energySupplyContract) {
                if (StringUtils.containsIgnoreCase(energySupplyContract.getSupplyAddress().getFlatAddress(), text)) {
                    return true;
                }
                if (StringUtils.containsIgnoreCase(energySupplyContract.getMeasuringPoint().getMprn(), text)) {
                    return true;
                }
            }

            return false;
        };
    }

    public ObservableList<MenuItem> getMenuItems() {
        return menuItems.get();
    }

    public ListProperty<MenuItem> menuItemsProperty() {
        return menuItems;
    }

    /**
     * Rebuilds the box from scratch: it clears it, adds the copy menu first, then adds one button
     * per menu item in list order.
     */
    private void updateButtonBox(HBox quickActionBox) {
        quickActionBox.getChildren().clear();

        MenuButton copyButton = new MenuButton();
        copyButton.setGraphic(new FontIcon(CrmIcon.COPY));
        copyButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        copyButton.setMaxHeight(Double.MAX_VALUE);
        copyButton.setTooltip(new Tooltip("Copy contract ID, contract name, or product ID to the clipboard"));

        MenuItem copyContractIdItem = new MenuItem("Copy contract ID");
        copyContractIdItem.setOnAction(evt -> {
            // Each copy action reads the current contract when clicked, not when the menu was
            // built, so the menu stays correct after the contract changes.
            UIUtil.copyToClipboard(this, getContract().getId());
        });

        MenuItem copyContractNameItem = new MenuItem("Copy contract name");
        copyContractNameItem.setOnAction(evt -> {
            UIUtil.copyToClipboard(this, getContract().getProductContractDefinition().getName());
        });

        MenuItem copyProductId = new MenuItem("Copy product ID");
        copyProductId.setOnAction(evt -> {
            UIUtil.copyToClipboard(this, getContract().getProductContractDefinition().getProduct().getProductId());
        });

        copyButton.getItems().setAll(
                copyContractIdItem,
                copyContractNameItem,
                copyProductId
        );

        quickActionBox.getChildren().add(copyButton);

        getMenuItems().forEach(item -> {
            Button button = new Button(item.getText());
            // `NEGATIVE_INFINITY` is JavaFX's `USE_PREF_SIZE`, so the button never shrinks below
            // its preferred width and its label is not cut off.
            button.setMinWidth(Double.NEGATIVE_INFINITY);
            button.setMaxHeight(Double.MAX_VALUE);
            // The handler is copied when the box is built; a later change to an item's `onAction`
            // takes effect only after the list changes again.
            button.setOnAction(item.getOnAction());
            quickActionBox.getChildren().add(button);
        });
    }

    // Contract
    private final ObjectProperty<ServiceContract> contract = new SimpleObjectProperty<>(this, "contract");

    public final ServiceContract getContract() {
        return contract.get();
    }

    public final ObjectProperty<ServiceContract> contractProperty() {
        return contract;
    }

    public final void setContract(ServiceContract contract) {
        this.contract.set(contract);
    }

    // Contracts
    private final ListProperty<ServiceContract> contracts = new SimpleListProperty<>(FXCollections.observableArrayList());

    public ObservableList<ServiceContract> getContracts() {
        return contracts.get();
    }

    public ListProperty<ServiceContract> contractsProperty() {
        return contracts;
    }

    /**
     * Replacing the list keeps the size and disable bindings working, because they observe the
     * property; the current contract is not changed.
     */
    public void setContracts(ObservableList<ServiceContract> contracts) {
        this.contracts.set(contracts);
    }

    /**
     * List cell that shows a `SimpleServiceContractView` bound to the cell's item. The view is
     * hidden for empty cells, whose item is null.
     */
    public static class ServiceContractListCell extends ListCell<ServiceContract> {

        public ServiceContractListCell(boolean cellIsUsedInsideListView) {
            SimpleServiceContractView view = new SimpleServiceContractView(cellIsUsedInsideListView);
            view.contractProperty().bind(itemProperty());
            view.visibleProperty().bind(itemProperty().isNotNull());

            // Zero minimum and preferred widths keep the cell from asking for more width than the
            // list view gives it.
            setMinWidth(0);
            setPrefWidth(0);
            setGraphic(view);
            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        }

    }

}
