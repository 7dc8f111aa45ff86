/*
 * Shows electricity and gas usage side by side, each as a bar chart of monthly charged and used
 * amounts inside a loading pane that the control supplies. The skin puts the two panes in an HBox
 * and listens to the control's two consumption lists. When a list changes, the matching inner item
 * reads the control again through getSkinnable and rebuilds its chart series. Each item also keeps
 * an expanded flag that a primary double-click toggles; when the flag flips, the item switches
 * between an icon-and-name title over the chart and the icon alone, and resizes itself to match.
 */
package uk.co.pelmedor.desktop.ui.module.customer.skin;

import com.dlsc.gemsfx.util.SimpleStringConverter;

import java.util.List;

import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.user.management.service.model.ElectricityConsumption;
import uk.co.pelmedor.crm.user.management.service.model.GasConsumption;
import uk.co.pelmedor.desktop.crmshell.view.charts.MultiAxisBarChart;
import uk.co.pelmedor.desktop.crmshell.view.charts.MultiAxisChart;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.ui.module.customer.model.ServiceType;
import uk.co.pelmedor.desktop.ui.module.customer.view.billing.ServiceUsageView;

public class ServiceUsageViewSkin extends SkinBase<ServiceUsageView> {

    private final HBox container = new HBox();
    /**
     * Both items are inner instances that reach the control through the enclosing skin, whose
     * getSkinnable is already set because field initializers run after super(control).
     */
    private final ServiceUsageItem electricityUsageView = new ServiceUsageItem(ServiceType.ELECTRICITY);
    private final ServiceUsageItem gasUsageView = new ServiceUsageItem(ServiceType.GAS);

    public ServiceUsageViewSkin(ServiceUsageView control) {
        super(control);

        container.getStyleClass().add("container");
        container.setFillHeight(true);

        LoadingPane electricityLoadingPane = control.getElectricityLoadingPane();
        LoadingPane gasLoadingPane = control.getGasLoadingPane();

        // The loading panes come from the control; the skin only sets their content to its items.
        electricityLoadingPane.setContent(electricityUsageView);
        gasLoadingPane.setContent(gasUsageView);

        container.getChildren().setAll(electricityLoadingPane, gasLoadingPane);

        // Each list change rebuilds only the matching item's chart; both charts are also filled
        // once at construction from the data already present.
        control.getElectricityConsumptions().addListener((Observable observable) -> {
            electricityUsageView.updateData();
        });
        control.getGasConsumptions().addListener((Observable observable) -> {
            gasUsageView.updateData();
        });
        electricityUsageView.updateData();
        gasUsageView.updateData();


        getChildren().add(container);
    }

    private class ServiceUsageItem extends VBox {

        private final MultiAxisBarChart<String, Number> barChart;
        private final Node icon;
        private final Label name;
        /**
         * Starts true, so the constructor's first updateView builds the full title-and-chart
         * layout.
         */
        private final BooleanProperty expanded = new SimpleBooleanProperty(this, "expanded", true);

        /**
         * Style class put on the shared icon while the item is collapsed and removed again on
         * expand.
         */
        public static final String ICON_ONLY = "icon-only";
        private final ServiceType type;

        ServiceUsageItem(ServiceType type) {
            this.type = type;
            // Lets the item take spare width in the container; updateView later sets this to
            // ALWAYS or NEVER to follow the expanded state.
            HBox.setHgrow(this, Priority.ALWAYS);

            // Adds the lower-cased service name as a style class, so each service can be styled on
            // its own.
            getStyleClass().add(type.getName().toLowerCase());

            setMaxWidth(Double.MAX_VALUE);
            setMaxHeight(Double.MAX_VALUE);

            CategoryAxis xAxis = new CategoryAxis();

            NumberAxis y1Axis = new NumberAxis();
            y1Axis.setLabel("Volume Consumed KwH");
            // Tick labels drop any fraction through intValue and put C after the number, so 12.7
            // gives 12C, while zero shows C alone.
            y1Axis.setTickLabelFormatter(new SimpleStringConverter<>(n -> {
                return n.intValue() == 0 ? "C" : n.intValue() + "C";
            }));
            NumberAxis y2Axis = new NumberAxis();
            // Second-axis labels put £ before the whole number, so 40 gives £40, and zero shows £
            // alone.
            y2Axis.setTickLabelFormatter(new SimpleStringConverter<>(n -> {
                return n.intValue() == 0 ? "£" : "£" + n.intValue();
            }));
            barChart = new MultiAxisBarChart<>(xAxis, y1Axis, y2Axis);
            barChart.setMaxWidth(Double.MAX_VALUE);

            // One icon node is made per item and reused: updateView moves it between the title row
            // and the item itself, which works because adding a JavaFX node to a new parent
            // removes it from the old one.
            icon = getIconForService(type);

            name = new Label();
            name.setText(type.getName());


            getStyleClass().add("service-usage-item");

            // double click toggles between the full view and the icon only
            setOnMouseClicked((MouseEvent evt) -> {
                // Only a click count of exactly 2 toggles, so a third quick click does not flip
                // the state back.
                if (evt.getButton() == MouseButton.PRIMARY && evt.getClickCount() == 2) {
                    expanded.set(!expanded.get());
                }
            });

            expanded.addListener((observable) -> {
                updateView();
            });

            updateView();
        }

        /**
         * The switch expression lists both constants with no default, so a new ServiceType
         * constant stops this from compiling until it gets an icon.
         */
        private Node getIconForService(ServiceType type) {
            return switch (type) {
                case ELECTRICITY -> {
                    yield new FontIcon("crm-icon-electricity");
                }
                case GAS -> new FontIcon("crm-icon-gas");
            };
        }

        /**
         * Builds two fresh series from the control's list for this item's type and puts them into
         * the chart. A null list leaves both series empty, and points keep the list's order, with
         * the year-month as the category.
         */
        private void updateData() {

            MultiAxisChart.Series<String, Number> chargedSeries = new MultiAxisChart.Series<>();
            chargedSeries.setName("Amount paid");

            MultiAxisChart.Series<String, Number> usedSeries = new MultiAxisChart.Series<>();
            usedSeries.setName("Amount used");


            if (type.equals(ServiceType.ELECTRICITY)) {

                List<ElectricityConsumption> consumption = getSkinnable().getElectricityConsumptions();

                if (consumption != null) {
                    consumption.forEach(c -> {
                        // The third argument picks the axis: charged amounts go on the second Y
                        // axis. Amounts are strings, so a non-numeric value throws
                        // NumberFormatException and aborts the update.
                        chargedSeries.getData().add(new MultiAxisChart.Data<>(c.getYearMonth(), Double.parseDouble(c.getAmountCharged()), 1));
                    });
                    consumption.forEach(c -> {
                        // Used amounts are plotted against the first Y axis.
                        usedSeries.getData().add(new MultiAxisChart.Data<>(c.getYearMonth(), Double.parseDouble(c.getAmountUsed()), 0));
                    });
                }
            }

            if (type.equals(ServiceType.GAS)) {

                List<GasConsumption> consumption = getSkinnable().getGasConsumptions();

                if (consumption != null) {
                    consumption.forEach(c -> {
                        chargedSeries.getData().add(new MultiAxisChart.Data<>(c.getYearMonth(), Double.parseDouble(c.getAmountCharged()), 1));
                    });
                    consumption.forEach(c -> {
                        usedSeries.getData().add(new MultiAxisChart.Data<>(c.getYearMonth(), Double.parseDouble(c.getAmountUsed()), 0));
                    });
                }
            }
            // setAll replaces the earlier series, so repeated updates do not pile up; charged
            // comes first, used second.
            barChart.getData().setAll(chargedSeries, usedSeries);
        }

        /**
         * Rebuilds the children from the expanded flag. When expanded, it builds a new title row
         * each time and lets the item grow; when collapsed, it shows only the icon and stops
         * growth so the other item takes the space.
         */
        private void updateView() {
            if (expanded.get()) {
                HBox title = new HBox();
                title.getChildren().addAll(icon, name);
                title.getStyleClass().add("title");

                getChildren().setAll(title, barChart);

                icon.getStyleClass().remove(ICON_ONLY);

                // Preferred width is the wider of title and chart at the current width; with a 120
                // title and a 400 chart it becomes 400.
                setPrefWidth(Math.max(title.prefWidth(getWidth()), barChart.prefWidth(getWidth())));
                HBox.setHgrow(this, Priority.ALWAYS);
            } else {
                getChildren().setAll(icon);

                icon.getStyleClass().add(ICON_ONLY);

                // Collapsed width shrinks to the icon's preferred width.
                setPrefWidth(icon.prefWidth(getWidth()));
                HBox.setHgrow(this, Priority.NEVER);
            }
        }

    }
}
