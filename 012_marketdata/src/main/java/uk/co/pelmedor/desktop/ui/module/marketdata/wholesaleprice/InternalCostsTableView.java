/*
 * Decorated table of internal cost rows with five columns of 20% width each, which together fill
 * the table. Three columns show plain values in centred cells; the two trend columns share one
 * cell factory that shows a rounded value with a direction arrow and a matching style class.
 * Column headers are built by createHeaderNode, which stacks the title above its unit and
 * highlights quoted words in the title.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.wholesaleprice;

import com.dlsc.gemsfx.gridtable.GridTableCell;
import com.dlsc.gemsfx.gridtable.GridTableColumn;
import com.dlsc.gemsfx.gridtable.GridTableView;

import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.crmshell.gridtable.DecoratedGridTableView;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.InternalCosts;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.TrendData;
import uk.co.pelmedor.desktop.ui.module.marketdata.util.NumberUtil;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class InternalCostsTableView extends DecoratedGridTableView<InternalCosts> {

    /**
     * One factory shared by both trend columns; each call builds a new cell with the styling set
     * in its initializer.
     */
    private final Callback<GridTableView<InternalCosts>, GridTableCell<InternalCosts, TrendData<Double>>> trendCellFactory = (tableView) -> new GridTableCell<>() {
        {
            getStyleClass().add("trend-cell");
            // RIGHT places the arrow graphic to the right of the number, 15 pixels apart.
            setContentDisplay(ContentDisplay.RIGHT);
            setGraphicTextGap(15);
            setAlignment(Pos.CENTER);
        }

        @Override
        protected void updateItem(TrendData<Double> data, boolean empty) {
            // Trend style classes of a previous item are removed before the current one is added.
            // Empty or null items keep the old text and graphic.
            super.updateItem(data, empty);
            getStyleClass().removeAll("up", "down", "stable");
            if (data != null) {
                // NumberUtil.roundToStr formats the number shown; the arrow then depends on the
                // trend.
                setText(NumberUtil.roundToStr(data.getData()));
                // A null trend makes this enum switch throw a NullPointerException, so trend data
                // must always carry a trend.
                switch (data.getTrend()) {
                    case UP -> {
                        setGraphic(FontIcon.of(CrmIcon.ARROW_UP));
                        getStyleClass().add("up");
                    }
                    case DOWN -> {
                        setGraphic(FontIcon.of(CrmIcon.ARROW_DOWN));
                        getStyleClass().add("down");
                    }
                    case STABLE -> {
                        setGraphic(FontIcon.of(CrmIcon.ARROW_AVERAGE));
                        getStyleClass().add("stable");
                    }
                }
            }
        }
    };

    public InternalCostsTableView() {
        getStyleClass().add("internal-costs-view");
        setTitle("Internal Costs");

        GridTableView<InternalCosts> gridTableView = new GridTableView<>();
        gridTableView.getStyleClass().add("dark-header");

        GridTableColumn<InternalCosts, String> periodColumn = new GridTableColumn<>("Period");
        periodColumn.setCellValueFactory(InternalCosts::getPeriod);
        periodColumn.setCellFactory((tableView) -> new GridTableCell<>() {
            {
                setAlignment(Pos.CENTER);
            }
        });
        // All five columns take 20%, so together they span the full width.
        periodColumn.setPercentWidth(20);

        // The quoted word is shown highlighted in the header, between the plain words around it.
        GridTableColumn<InternalCosts, Double> energySoldColumn = new GridTableColumn<>(createHeaderNode("Energy \"We\" Sold", "kWh"));
        energySoldColumn.setCellValueFactory(InternalCosts::getEnergySold);
        energySoldColumn.setPercentWidth(20);
        energySoldColumn.setCellFactory((tableView) -> new GridTableCell<>() {
            {
                setAlignment(Pos.CENTER);
            }
        });

        GridTableColumn<InternalCosts, TrendData<Double>> nordPoolColumn = new GridTableColumn<>(createHeaderNode("Nord Pool", "kWh"));
        nordPoolColumn.setCellValueFactory(InternalCosts::getNordPool);
        nordPoolColumn.setCellFactory(trendCellFactory);
        nordPoolColumn.setPercentWidth(20);

        GridTableColumn<InternalCosts, TrendData<Double>> epexSpotColumn = new GridTableColumn<>(createHeaderNode("Epex Spot", "kWh"));
        epexSpotColumn.setCellValueFactory(InternalCosts::getEpexSpot);
        epexSpotColumn.setCellFactory(trendCellFactory);
        epexSpotColumn.setPercentWidth(20);

        GridTableColumn<InternalCosts, Double> earnedSpotColumn = new GridTableColumn<>(createHeaderNode("\"We\" Earned", "£"));
        earnedSpotColumn.setCellValueFactory(InternalCosts::getEarned);
        earnedSpotColumn.setCellFactory((tableView) -> new GridTableCell<>() {
            {
                setAlignment(Pos.CENTER);
            }
        });
        earnedSpotColumn.setPercentWidth(20);

        gridTableView.getColumns().addAll(
                periodColumn,
                energySoldColumn,
                nordPoolColumn,
                epexSpotColumn,
                earnedSpotColumn
        );

        // The table is installed only after all columns are added.
        setTableView(gridTableView);
    }

    /**
     * Words of the title wrapped in double quotes are shown in a highlighted label.
     */
    private VBox createHeaderNode(String title, String unit) {
        VBox box = new VBox(5);
        box.setAlignment(Pos.CENTER);
        box.getStyleClass().addAll("header-box");

        // A title without quotes becomes a single label.
        if (!title.contains("\"")) {
            Label titleLabel = new Label(title);
            titleLabel.getStyleClass().add("header-title");
            box.getChildren().add(titleLabel);
        } else {
            HBox titleBox = new HBox(5);
            titleBox.getStyleClass().add("title-box");
            titleBox.setAlignment(Pos.CENTER);
            // Splitting on single spaces turns "Energy \"We\" Sold" into three labels, and only
            // the middle one, without its quotes, gets the highlight class.
            String[] split = title.split(" ");
            for (String s : split) {
                Label label = new Label();
                String text = s;
                if (text.contains("\"")) {
                    text = text.replaceAll("\"", "");
                    label.getStyleClass().add("greyish-green-label");
                } else {
                    label.getStyleClass().add("header-title");
                }
                label.setText(text);
                titleBox.getChildren().add(label);
            }
            box.getChildren().add(titleBox);
        }

        // A null or empty unit adds no second line to the header.
        if (unit != null && !unit.isEmpty()) {
            Label unitLabel = new Label(unit);
            unitLabel.getStyleClass().add("header-unit");
            box.getChildren().add(unitLabel);
        }
        return box;
    }
}
