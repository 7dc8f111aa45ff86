/*
 * Shows a combo box of product contract definitions (tariffs) for one TariffField. The list is
 * loaded through the shell from the product contracts service, filtered by the field's product
 * type. The combo value is bound both ways to selectedTariff, and each dropdown row draws its
 * tariff with its own TariffView. setField must run before the deferred load and before
 * setSectionView, since both read the field. setSectionView adds a required-selection check when
 * the field is required.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import com.dlsc.gemsfx.util.SimpleStringConverter;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ListCell;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.crm.product.management.client.ProductContractsService;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.model.form.TariffField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SectionView;
import uk.co.pelmedor.desktop.crmshell.view.tariff.TariffController;
import uk.co.pelmedor.desktop.crmshell.view.tariff.TariffView;

public class TariffSelectionView extends VBox {

    @Inject
    private CrmShell shell;

    @Inject
    private ProductContractsService productContractsService;

    private final ComboBox<ProductContractDefinition> comboBox;
    private TariffField field;

    private final ObjectProperty<ProductContractDefinition> selectedTariff = new SimpleObjectProperty<>(this, "ProductContractDefinition");

    @Inject
    public TariffSelectionView() {
        getStyleClass().add("tariff-selection-view");

        comboBox = new ComboBox<>();
        comboBox.setVisibleRowCount(3);
        comboBox.setMaxWidth(Double.MAX_VALUE);
        comboBox.setCellFactory(view -> new TariffListCell());
        // The bidirectional binding keeps the combo value and selectedTariff in sync whichever
        // side is set.
        comboBox.valueProperty().bindBidirectional(selectedTariffProperty());
        // The tariff name is used as the text of the closed combo box.
        comboBox.setConverter(new SimpleStringConverter<>(item -> item.getName()));

        setFillWidth(true);
        getChildren().setAll(comboBox);

        // Loading is deferred because the injected shell and service, and the field from setField,
        // are not yet assigned while the constructor runs.
        Platform.runLater(this::updateBox);
    }

    public final ObjectProperty<ProductContractDefinition> selectedTariffProperty() {
        return selectedTariff;
    }

    public ProductContractDefinition getSelectedTariff() {
        return selectedTariff.get();
    }

    public void setField(TariffField field) {
        this.field = field;
        comboBox.setUserData(FieldDescription.of(field, "Lorem Ipsum"));
    }

    public void setSectionView(SectionView sectionView) {
        // Nothing is registered without a section view or for optional fields. The check clears at
        // once when the value changes and marks the combo box with an error while no tariff is
        // chosen.
        if (sectionView != null && field.isRequired()) {
            final var validator = sectionView.getValidator();
            final var check = validator.createCheck();
            check.dependsOn(field.getId(), comboBox.valueProperty())
                    .immediateClear()
                    .decorates(comboBox)
                    .withMethod(ctx -> {
                        var contract = ctx.get(field.getId());
                        if (contract == null) {
                            ctx.error("Missing tariff selection");
                        }
                    });
        }
    }

    /**
     * The service call runs inside the shell's invocation with a progress message, and only the
     * success path replaces the combo items.
     */
    private void updateBox() {
        shell.execute(ServiceInvocation.create("Loading tariffs ...",
                () -> productContractsService.getProductContractsByProductType(field.getProductType()).execute())
            .onSuccess(contracts -> comboBox.getItems().setAll(contracts)));
    }

    /**
     * Each cell gets its own TariffView, created in the initializer block. That block runs before
     * the constructor body, so the view already exists when it is set as the graphic.
     */
    class TariffListCell extends ListCell<ProductContractDefinition> {

        TariffListCell() {
            setGraphic(tariffView.getView());
            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            // Empty cells hide the view instead of resetting the presenter, so a reused cell never
            // shows a stale tariff.
            tariffView.getView().visibleProperty().bind(itemProperty().isNotNull());
        }

        private final TariffView tariffView;

        {
            tariffView = shell.getInstance(TariffView.class);
        }

        @Override
        protected void updateItem(ProductContractDefinition item, boolean empty) {
            super.updateItem(item, empty);
            if (!empty && item != null) {
                ((TariffController) tariffView.getPresenter()).setTariff(item);
            }
        }
    }
}
