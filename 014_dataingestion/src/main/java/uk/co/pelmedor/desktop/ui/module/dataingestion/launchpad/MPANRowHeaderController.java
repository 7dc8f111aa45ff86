/*
 * Drives the header shown beside an MPAN row. Once the FXML fields are injected, initialize binds
 * the labels, icon, progress bar and content box to the row property and to the row's loading, max
 * consumption and max cost values. FXML handlers forward open, reload and remove to the row or to
 * the onOpenMpan callback.
 */
package uk.co.pelmedor.desktop.ui.module.dataingestion.launchpad;

import jakarta.inject.Inject;

import java.net.URL;
import java.text.NumberFormat;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.HBox;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.crmshell.CrmShell;

public class MPANRowHeaderController implements Initializable {
    @FXML
    private HBox mpanContentBox;
    @FXML
    private ProgressBar progressBar;
    @FXML
    private FontIcon openMpanIcon;
    @FXML
    private Label minMaxConsumptionLabel;
    @FXML
    private Label minMaxCostLabel;
    @FXML
    private Label mpanLabel;

    @Inject
    private CrmShell shell;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // The open icon shows only when both a row and an open callback are set.
        openMpanIcon.visibleProperty().bind(
                rowProperty().isNotNull()
                        .and(onOpenMpanProperty().isNotNull())
        );
        // Shows --- while no row is set.
        mpanLabel.textProperty().bind(Bindings.createStringBinding(
                () -> (getRow() != null) ? getRow().getName() : "---",
                rowProperty()
        ));

        // A negative progress makes the bar indeterminate; binding managed as well as visible
        // frees its space when not loading.
        progressBar.setProgress(-1.0);
        progressBar.visibleProperty().bind(loadingProperty());
        progressBar.managedProperty().bind(loadingProperty());

        NumberFormat numberInstance = NumberFormat.getNumberInstance();
        // With the default locale, a maximum of 1234.567 shows as max kwh: 1,234.57 in an English
        // locale.
        numberInstance.setMaximumFractionDigits(2);
        minMaxConsumptionLabel.textProperty().bind(Bindings.createStringBinding(() -> {
                    double max = maxConsumption.get();
                    return "max kwh: " + numberInstance.format(max);
                },
                maxConsumption));
        minMaxCostLabel.textProperty().bind(Bindings.createStringBinding(() -> {
                    double max = maxCost.get();
                    return "max cost: " + numberInstance.format(max);
                },
                maxCost));

        // subscribe calls back at once with the current row and again on every change; binding
        // again replaces the earlier binding, since a property holds one binding at a time.
        rowProperty().subscribe(row -> {
            if (row != null) {
                loadingProperty().bind(row.loadingProperty());
                maxConsumption.bind(row.maxConsumptionProperty());
                maxCost.bind(row.maxCostProperty());
            }
        });

        // With no row the content box is hidden and takes no layout space.
        mpanContentBox.visibleProperty().bind(rowProperty().isNotNull());
        mpanContentBox.managedProperty().bind(rowProperty().isNotNull());
    }

    private final ObjectProperty<DateIngestionLaunchPadController.MpanRow> row = new SimpleObjectProperty<>(this, "row");

    public final DateIngestionLaunchPadController.MpanRow getRow() {
        return row.get();
    }

    public final ObjectProperty<DateIngestionLaunchPadController.MpanRow> rowProperty() {
        return row;
    }

    /**
     * Mirrors the row's value through a binding once a row is set; it stays zero until then.
     */
    private final DoubleProperty maxConsumption = new SimpleDoubleProperty(this, "maxConsumption", 0);

    public DoubleProperty maxConsumptionProperty() {
        return maxConsumption;
    }

    private final DoubleProperty maxCost = new SimpleDoubleProperty(this, "maxCost", 0);

    public DoubleProperty maxCostProperty() {
        return maxCost;
    }

    /**
     * Callback that receives the MPAN name when the open action fires; while it is null the icon
     * stays hidden.
     */
    private final ObjectProperty<Consumer<String>> onOpenMpan = new SimpleObjectProperty<>(this, "onOpenMpan");

    public Consumer<String> getOnOpenMpan() {
        return onOpenMpan.get();
    }

    public ObjectProperty<Consumer<String>> onOpenMpanProperty() {
        return onOpenMpan;
    }

    public void setOnOpenMpan(Consumer<String> onOpenMpan) {
        this.onOpenMpan.set(onOpenMpan);
    }

    /**
     * Needs both a row and a callback; it hands the callback the row's name.
     */
    @FXML
    public void onOpenMpan() {
        getOnOpenMpan().accept(getRow().getName());
    }

    private final BooleanProperty loading = new SimpleBooleanProperty(this, "loading");

    public boolean isLoading() {
        return loading.get();
    }

    public BooleanProperty loadingProperty() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading.set(loading);
    }

    /**
     * Delegates to the row; like onRemove, it needs a row to be set.
     */
    @FXML
    private void onReload() {
        getRow().reload();
    }

    @FXML
    private void onRemove() {
        getRow().remove();
    }
}
