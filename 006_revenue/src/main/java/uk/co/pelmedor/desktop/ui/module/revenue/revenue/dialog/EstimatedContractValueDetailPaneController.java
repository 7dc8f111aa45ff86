/*
 * Shows one EstimatedContractValue as a set of detail labels plus a numbered list of its
 * introspection check results. The value property is created lazily, and its overridden set method
 * writes the new value straight into the FXML-injected labels and the issues container. Because of
 * that, setValue and valueProperty().set need the FXML fields injected first, or the label calls
 * throw NullPointerException. A null value resets every label to a placeholder and empties the
 * list.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.revenue.dialog;

import jakarta.inject.Singleton;

import java.net.URL;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.ObjectUtils;

import uk.co.pelmedor.crm.revenue.management.model.EstimatedContractValue;
import uk.co.pelmedor.crm.revenue.management.model.IntrospectionCheckResult;
import uk.co.pelmedor.desktop.ui.module.revenue.RevenueManagementModule;

/**
 * Controller for pane that shows details for a given
 * {@link EstimatedContractValueDetailPaneController#getValue()}
 */
@Singleton
public class EstimatedContractValueDetailPaneController implements Initializable {

    /**
     * These labels and the container are filled only from the value property's set override, never
     * from initialize.
     */
    @FXML
    private Label contractId;

    @FXML
    private Label customerName;

    @FXML
    private Label contractAmount;

    @FXML
    private Label typeOfContract;

    @FXML
    private Label lastUpdate;

    @FXML
    private Label issuesCount;

    @FXML
    private VBox issuesContainer;

    /**
     * Value we are displaying information for
     */
    private ObjectProperty<EstimatedContractValue> value;

    /**
     * Until the first set call, the labels keep whatever text the FXML gives them.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // NO-OP at this point
    }

    /**
     * Get value that is shown
     *
     * @return value
     */
    public final ObjectProperty<EstimatedContractValue> valueProperty() {
        // The property is built on first access only; getValue does not call this and returns null
        // while it is absent.
        if (value == null) {
            value = new SimpleObjectProperty<>(this, "value") {
                @Override
                public void set(EstimatedContractValue value) {
                    // Storing the value first means listeners and getValue already see the new
                    // value while the labels are being rewritten.
                    super.set(value);
                    // A null value resets the text fields to "unknown", the count to "0", and
                    // removes all issue rows.
                    if (value == null) {
                        // Cleanup
                        contractAmount.setText("unknown");
                        contractId.setText("unknown");
                        customerName.setText("unknown");
                        typeOfContract.setText("unknown");
                        lastUpdate.setText("unknown");
                        issuesCount.setText("0");
                        // Clear results
                        issuesContainer.getChildren().clear();

                    } else {
                        // Show details from value
                        contractAmount.setText(RevenueManagementModule.AMOUNT_FORMATTER.format(value.getAmount()));
                        contractId.setText(value.getServiceContractId());
                        customerName.setText(value.getCustomerName());
                        typeOfContract.setText(value.getProductTypeId());
                        // Simple "last update" rendering
                        final ZonedDateTime updateDate = ObjectUtils.firstNonNull(value.getLastModifiedDate(), value.getCreatedDate());
                        lastUpdate.setText(Optional.ofNullable(updateDate).map(RevenueManagementModule.DATE_FORMATTER::format).orElse(""));
                        // Count checks that needs attention
                        List<IntrospectionCheckResultItemView> items = new ArrayList<>();
                        // A null results list is treated as zero issues and produces an empty row
                        // list.
                        if (value.getIntrospectionCheckResults() != null) {
                            issuesCount.setText(String.valueOf(value.getIntrospectionCheckResults().size()));
                            // Show items
                            for (int i = 0; i < value.getIntrospectionCheckResults().size(); i++) {
                                IntrospectionCheckResult result = value.getIntrospectionCheckResults().get(i);
                                // Rows are numbered from 1, so a list of three results shows 1, 2
                                // and 3.
                                items.add(new IntrospectionCheckResultItemView(i + 1, result));
                            }
                        } else {
                            issuesCount.setText("0");
                        }
                        // setAll replaces the previous rows, so switching between values does not
                        // pile up old issues.
                        issuesContainer.getChildren().setAll(items);
                    }
                }
            };
        }
        return value;
    }

    /**
     * Get value
     *
     * @return value
     */
    public EstimatedContractValue getValue() {
        // Reads without forcing the property into existence.
        return value == null ? null : value.get();
    }

    /**
     * Set value
     *
     * @param value value to set
     */
    public void setValue(EstimatedContractValue value) {
        // Goes through the overridden set so the labels refresh along with the stored value.
        this.valueProperty().set(value);
    }
}
