/*
 * List cell view for one tariff assignment of a service contract, showing its product, id, and
 * creation, start and end dates in a four-column grid. Its menu offers to open the product through
 * the base class's open-item handler or to edit the date range in a picker dialog. A confirmed
 * edit writes the new dates into the assignment and sends it to the contract operations service.
 * The returned history record is then passed to the consumer held in historyConsumer. The injected
 * shell and service are used only by editDates, which runs from a menu action after construction.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.contracts;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.gemsfx.daterange.DateRange;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.contract.management.model.ProductContractAssignmentStatus;
import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.crm.contract.management.model.ServiceContractProductContractAssignmentDetailed;
import uk.co.pelmedor.crm.contract.management.model.ServiceContractProductContractHistoryDetailed;
import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.crm.user.management.service.client.ContractOperationsServices;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.InfoBus;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class TariffHistoryListItemView extends AdvancedItemView<ServiceContractProductContractAssignmentDetailed, ProductContractAssignmentStatus> {

    private final DateTimeFormatter formatter = DateTimeFormatters.Date.SHORT_FORMATTER;

    /**
     * These fields are injected, so they are still null inside the constructor; only the menu
     * action path uses them.
     */
    @Inject
    private CrmShell shell;

    @Inject
    private ContractOperationsServices contractOperationsServices;

    @Inject
    private InfoBus infoBus;

    /**
     * Set by the owner to receive the updated history after a successful date edit. editDates
     * calls it without a null check, so it must be set before an edit can complete.
     */
    private final ObjectProperty<Consumer<ServiceContractProductContractHistoryDetailed>> historyConsumer = new SimpleObjectProperty<>();

    public TariffHistoryListItemView() {
        getStyleClass().add("tariff-history-list-item-view");
        setInnerAlignment(Pos.CENTER_LEFT);
        setStatusLabelStrategy(StatusLabelStrategy.ALWAYS_HIDE);
        setIcon(CrmIcon.ELECTRICITY);

        GridPane gridPane = getGridPane();

        // Four columns of 100, 150, 100 and 100 pixels, for created on, rate plan, start date and
        // end date; min and max are equal for each.
        ColumnConstraints col1 = new ColumnConstraints();
        ColumnConstraints col2 = new ColumnConstraints();
        ColumnConstraints col3 = new ColumnConstraints();
        ColumnConstraints col4 = new ColumnConstraints();

        col1.setMinWidth(100);
        col2.setPrefWidth(100);
        col1.setMaxWidth(100);

        col2.setMinWidth(150);
        col2.setPrefWidth(150);
        col2.setMaxWidth(150);

        col3.setMinWidth(100);
        col3.setPrefWidth(100);
        col3.setMaxWidth(100);

        col4.setMinWidth(100);
        col4.setPrefWidth(100);
        col4.setMaxWidth(100);

        gridPane.getColumnConstraints().setAll(col1, col2, col3, col4);

        Label createdOnLabel = createFieldTitleLabel("CREATED ON");
        Label ratePlanLabel = createFieldTitleLabel("RATE PLAN");
        Label startDateLabel = createFieldTitleLabel("START DATE");
        // The content display is set to RIGHT for the two date headings, which places any graphic
        // after their text.
        startDateLabel.setContentDisplay(ContentDisplay.RIGHT);
        Label endDateLabel = createFieldTitleLabel("END DATE");
        endDateLabel.setContentDisplay(ContentDisplay.RIGHT);


        Label createdOnValueLabel = createFieldValueLabel();
        Label ratePlanValueLabel = createFieldValueLabel();
        Label startDateValueLabel = createFieldValueLabel();
        Label endDateValueLabel = createFieldValueLabel();

        gridPane.add(createColumnBox(createdOnLabel, createdOnValueLabel), 0, 0);
        gridPane.add(createColumnBox(ratePlanLabel, ratePlanValueLabel), 1, 0);
        gridPane.add(createColumnBox(startDateLabel, startDateValueLabel), 2, 0);
        gridPane.add(createColumnBox(endDateLabel, endDateValueLabel), 3, 0);


        // Called on every item change; a null item leaves the previous text in place.
        itemProperty().addListener(it -> {
            ServiceContractProductContractAssignmentDetailed value = getItem();

            if (value != null) {

                setStatus(value.getStatus());

                ProductContractDefinition productContractDefinition = value.getProductContractDefinition();

                // The title is reset first, so an item without a definition or product shows an
                // empty title rather than the previous item's name.
                setTitle("");
                if (productContractDefinition != null) {
                    Product product = productContractDefinition.getProduct();

                    if (product != null) {
                        setTitle(product.getName());
                        ratePlanValueLabel.setText(product.getName());
                    }
                }

                // Created, start and end dates must be non-null, because the formatter throws on
                // null.
                setSuperTitle("#" + value.getId());
                createdOnValueLabel.setText(formatter.format(value.getCreatedDate()));
                startDateValueLabel.setText(formatter.format(value.getStartDate()));
                endDateValueLabel.setText(formatter.format(value.getEndDate()));
            }

        });

        // Delegates to the base class's open-item consumer, which must be set before this menu
        // item is chosen.
        MenuItem openProductItem = new MenuItem("Open product");
        openProductItem.setGraphic(new FontIcon(CrmIcon.ELECTRICITY));
        openProductItem.setOnAction(event -> {
            getOnOpenItem().accept(getItem());
        });

        getMenuItems().addAll(openProductItem);

        MenuItem editDatesItem = new MenuItem("Edit date range");
        editDatesItem.setGraphic(new FontIcon(CrmIcon.EDIT));
        editDatesItem.setOnAction(event -> {
            editDates(getItem());
        });

        getMenuItems().addAll(editDatesItem);

    }

    /**
     * Opens a date range picker seeded with the assignment's current start and end, each cut down
     * to its calendar day with toLocalDate; both dates must be non-null.
     */
    private void editDates(ServiceContractProductContractAssignmentDetailed assignment) {
        DateRange range = new DateRange(assignment.getStartDate().toLocalDate(), assignment.getEndDate().toLocalDate());

        DialogPane.Dialog<DateRange> dialog = shell.showDateRangePicker("Tariff Start and End Date", "Set the tariff's start and end date.", range);

        // Acts only on the OK button with a non-null range; any other button leaves the assignment
        // untouched.
        dialog.onClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                DateRange value = dialog.getValue();
                if (value != null) {
                    // The new start is mapped through LondonTime.startOfDay and the new end
                    // through LondonTime.endOfDay. Both are written into the assignment object
                    // itself, which is then sent to the service.
                    assignment.setStartDate(TimeUtils.LondonTime.startOfDay(value.getStartDate()));
                    assignment.setEndDate(TimeUtils.LondonTime.endOfDay(value.getEndDate()));

                    // The blocking execute() runs inside the supplier given to ServiceInvocation,
                    // which shell.execute runs; onSuccess forwards the returned history record to
                    // the history consumer.
                    shell.execute(ServiceInvocation.create("Updating start and end date on tariff assignment ...", () -> {
                        return contractOperationsServices.updateProductContractAssignment(assignment).execute();
                    })
                            .onSuccess(history -> {
                                getHistoryConsumer().accept(history);
                            })
                    );
                }
            }
        });
    }

    public Consumer<ServiceContractProductContractHistoryDetailed> getHistoryConsumer() {
        return historyConsumer.get();
    }

    /**
     * Exposed as a property so that owners can bind to or observe the consumer.
     */
    public ObjectProperty<Consumer<ServiceContractProductContractHistoryDetailed>> historyConsumerProperty() {
        return historyConsumer;
    }

    public void setHistoryConsumer(Consumer<ServiceContractProductContractHistoryDetailed> historyConsumer) {
        this.historyConsumer.set(historyConsumer);
    }
}
