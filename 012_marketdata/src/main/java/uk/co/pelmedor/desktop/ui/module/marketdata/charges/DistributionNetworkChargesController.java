/*
 * Shows a region's distribution network charges in a table that a filter view narrows by free
 * text, by the selected region and by year, tariff, status and profile class groups. initialize
 * wires the filter view to the charge list, builds the columns and gives each kind of value its
 * own cell class. The table reads the filter view's filtered items, so every change to the
 * charges, the region or the chosen filters passes through the filter view first. updateFilters
 * rebuilds all filter groups from the current region's charges and has to run again whenever the
 * charges or the region change, which the two listeners set up in initialize make sure of.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.charges;

import com.dlsc.gemsfx.FilterView;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.text.NumberFormat;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;
import uk.co.pelmedor.crm.product.management.model.DistributionChargeStatus;
import uk.co.pelmedor.crm.product.management.model.DistributionNetworkCharge;
import uk.co.pelmedor.desktop.crmshell.CrmColumnHeader;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.controls.ShellFilterView;
import uk.co.pelmedor.desktop.shell.controls.ShellTableView;
import uk.co.pelmedor.desktop.shell.panes.SectionPaneWithFilterView;
import uk.co.pelmedor.desktop.shell.util.UIUtil;

/**
 * Region state comes from regionProperty and getRegion of the base class, and charges arrive
 * through the public list property at the end of the class.
 */
@Singleton
public class DistributionNetworkChargesController extends RegionControllerBase {

    /**
     * Shared by every PriceTableCell and always prints exactly three decimals in the default
     * locale, so 1.5 shows as "1.500" and 0.12345 rounds to "0.123".
     */
    private static final NumberFormat FORMATTER = NumberFormat.getNumberInstance();

    static {
        FORMATTER.setMaximumFractionDigits(3);
        FORMATTER.setMinimumFractionDigits(3);
    }

    @FXML
    private SectionPaneWithFilterView<DistributionNetworkCharge> sectionPane;

    @FXML
    private ShellTableView<DistributionNetworkCharge> tableView;

    @Inject
    private CrmShell shell;

    /**
     * Starts as an empty observable list, so the binding and the streams in updateFilters work
     * before any charges are supplied.
     */
    private final ListProperty<DistributionNetworkCharge> distributionNetworkCharges = new SimpleListProperty<>(this, "distributionNetworkCharges", FXCollections.observableArrayList());

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        ShellFilterView<DistributionNetworkCharge> filterView = sectionPane.getFilterView();
        filterView.setShell(shell);
        filterView.setFilterViewId("distribution-network-charges");

        // A charge matches when its tariff name or its profile class contains the text, ignoring
        // case; "03" is searched as "3", so it also matches a profile class of "13", while a lone
        // "0" is searched as given.
        filterView.setTextFilterProvider(filterText -> {
            return charge -> {
                if (StringUtils.containsIgnoreCase(charge.getDnoTariffName(), filterText)) {
                    return true;
                }

                // a leading zero (e.g. "03") is ignored when matching the profile class
                return StringUtils.containsIgnoreCase(charge.getProfileClass(), (filterText.startsWith("0") && filterText.length() > 1) ? filterText.substring(1) : filterText);
            };
        });

        // The predicate captures the new region, and the groups are rebuilt because their year,
        // tariff, status and profile class choices come only from that region's charges.
        regionProperty().addListener((InvalidationListener) it -> {
            ElectricityDistributionRegion selectedRegion = getRegion();

            filterView.setAdditionalFilterPredicate(charge -> charge.getRegion().equals(selectedRegion));

            updateFilters();
        });

        // Rebuilds the groups whenever the charge list property is invalidated, which also drops
        // the user's chosen filters and reselects the defaults.
        distributionNetworkChargesProperty().addListener((Observable it) -> updateFilters());

        // Because of this binding, filterView.getItems() in updateFilters always returns the
        // current charges.
        filterView.itemsProperty().bind(distributionNetworkChargesProperty());
        // Installs the first region predicate; the listener above only replaces it when the region
        // changes later, and this one reads getRegion on each test instead of capturing it.
        filterView.setAdditionalFilterPredicate(charge -> charge.getRegion().equals(getRegion()));

        // The table gets a sorted wrapper over the filter view's filtered items, so it only ever
        // shows charges that pass every active filter.
        SortedList<DistributionNetworkCharge> sortedList = new SortedList<>(filterView.getFilteredItems());
        tableView.setItems(sortedList);

        TableColumn<DistributionNetworkCharge, DistributionNetworkCharge> tariffColumn = new TableColumn<>();
        // Passes the whole charge as the cell value so TariffCell can read the tariff name itself.
        tariffColumn.setCellValueFactory(features -> new SimpleObjectProperty<>(features.getValue()));
        tariffColumn.setCellFactory(column -> new TariffCell());
        tariffColumn.setGraphic(new CrmColumnHeader("Tariff Name"));
        tariffColumn.setPrefWidth(350d);

        TableColumn<DistributionNetworkCharge, String> pcColumn = new TableColumn<>();
        // PropertyValueFactory finds the getter by name through reflection, so "profileClass" must
        // match getProfileClass; a misspelt name leaves the column empty instead of failing to
        // compile.
        pcColumn.setCellValueFactory(new PropertyValueFactory<>("profileClass"));
        pcColumn.setCellFactory(column -> new ProfileClassCell());
        pcColumn.setGraphic(new CrmColumnHeader("PC"));
        pcColumn.setPrefWidth(45d);

        TableColumn<DistributionNetworkCharge, Double> redColumn = new TableColumn<>();
        redColumn.setCellValueFactory(new PropertyValueFactory<>("redBlackUnitChargePerKwh"));
        // The string becomes an extra style class on every cell of the column; the fixed,
        // capacity, exceeded capacity and reactive power columns all share "yellow".
        redColumn.setCellFactory(column -> new PriceTableCell("red"));
        redColumn.setGraphic(new CrmColumnHeader("Red\nTime Band\nCharge"));
        redColumn.setPrefWidth(70d);

        TableColumn<DistributionNetworkCharge, Double> amberColumn = new TableColumn<>();
        amberColumn.setCellValueFactory(new PropertyValueFactory<>("amberYellowUnitChargePerKwh"));
        amberColumn.setCellFactory(column -> new PriceTableCell("amber"));
        amberColumn.setGraphic(new CrmColumnHeader("Amber\nTime Band\nCharge"));
        amberColumn.setPrefWidth(70d);

        TableColumn<DistributionNetworkCharge, Double> greenColumn = new TableColumn<>();
        greenColumn.setCellValueFactory(new PropertyValueFactory<>("greenUnitChargePerKwh"));
        greenColumn.setCellFactory(column -> new PriceTableCell("green"));
        greenColumn.setGraphic(new CrmColumnHeader("Green\nTime Band\nCharge"));
        greenColumn.setPrefWidth(70d);

        TableColumn<DistributionNetworkCharge, Double> fixedChargePerMPANColumn = new TableColumn<>();
        fixedChargePerMPANColumn.setCellValueFactory(new PropertyValueFactory<>("fixedChargePerMpanPerDay"));
        fixedChargePerMPANColumn.setCellFactory(column -> new PriceTableCell("yellow"));
        fixedChargePerMPANColumn.setGraphic(new CrmColumnHeader("Fixed Charge\nper MPAN\nper day"));
        fixedChargePerMPANColumn.setPrefWidth(100d);

        TableColumn<DistributionNetworkCharge, Double> capacityChargeColumn = new TableColumn<>();
        capacityChargeColumn.setCellValueFactory(new PropertyValueFactory<>("capacityChargePerKvaPerDay"));
        capacityChargeColumn.setCellFactory(column -> new PriceTableCell("yellow"));
        capacityChargeColumn.setGraphic(new CrmColumnHeader("Capacity\nCharge\nper p/kVA/day"));
        capacityChargeColumn.setPrefWidth(100d);

        TableColumn<DistributionNetworkCharge, Double> exceededCapacityChargeColumn = new TableColumn<>();
        exceededCapacityChargeColumn.setCellValueFactory(new PropertyValueFactory<>("exceededCapacityChargePerKvaPerDay"));
        exceededCapacityChargeColumn.setCellFactory(column -> new PriceTableCell("yellow"));
        exceededCapacityChargeColumn.setGraphic(new CrmColumnHeader("Exceeded\nCapacity Charge\nper p/kVA/day"));
        exceededCapacityChargeColumn.setPrefWidth(100d);

        TableColumn<DistributionNetworkCharge, Double> reactivePowerCharge = new TableColumn<>();
        reactivePowerCharge.setCellValueFactory(new PropertyValueFactory<>("reactivePowerChargePerKvarh"));
        reactivePowerCharge.setCellFactory(column -> new PriceTableCell("yellow"));
        reactivePowerCharge.setGraphic(new CrmColumnHeader("Reactive\nPower Charge\nper p/kVArh"));
        reactivePowerCharge.setPrefWidth(100d);

        TableColumn<DistributionNetworkCharge, String> openLineLoss = new TableColumn<>();
        openLineLoss.setCellValueFactory(new PropertyValueFactory<>("openLineLossFactor"));
        openLineLoss.setCellFactory(column -> new LineLossCell());
        openLineLoss.setGraphic(new CrmColumnHeader("Open\nLine Loss\nFactor"));
        openLineLoss.setPrefWidth(70d);

        // This call sets the display order, so the line loss column sits second although it is
        // built last.
        tableView.getColumns().setAll(
                tariffColumn,
                openLineLoss,
                pcColumn,
                redColumn,
                amberColumn,
                greenColumn,
                fixedChargePerMPANColumn,
                capacityChargeColumn,
                exceededCapacityChargeColumn,
                reactivePowerCharge
        );

        // Builds the groups once at startup, since neither listener has fired yet.
        updateFilters();
    }

    /**
     * Clears and rebuilds the four filter groups from the distinct values found among the current
     * region's charges, then reselects the defaults, which are the current year filter and the
     * IN_USE status filter. Each run discards whatever filters the user had picked. With no
     * charges in the region every group is empty and nothing is selected.
     */
    private void updateFilters() {
        ShellFilterView<DistributionNetworkCharge> filterView = sectionPane.getFilterView();

        ObservableList<DistributionNetworkCharge> charges = filterView.getItems();

        // Both lists are cleared first so that filters built for the previous region or charge
        // list neither stay listed nor stay selected.
        filterView.getFilterGroups().clear();
        filterView.getFilters().clear();

        FilterView.FilterGroup<DistributionNetworkCharge> yearGroup = new FilterView.FilterGroup<>("Year");
        FilterView.FilterGroup<DistributionNetworkCharge> tariffGroup = new FilterView.FilterGroup<>("Tariff");
        FilterView.FilterGroup<DistributionNetworkCharge> statusGroup = new FilterView.FilterGroup<>("Status");
        FilterView.FilterGroup<DistributionNetworkCharge> pcGroup = new FilterView.FilterGroup<>("Profile Class");

        ElectricityDistributionRegion region = getRegion();

        // The filters selected by default; the filter view counts a selected filter only once its
        // group is one of the view's groups, so they are selected after the groups are set.
        List<FilterView.Filter<DistributionNetworkCharge>> selected = new ArrayList<>();

        // Each stream keeps only the region's charges and removes duplicates with distinct;
        // charges starting in 2023, 2023 and 2024 give [2023, 2024]. The final order comes from
        // the sorts below, not from the list order.
        List<Integer> years = charges.stream()
                .filter(c -> c.getRegion().equals(region))
                .map(charge -> charge.getStartDate().getYear())
                .distinct()
                .collect(Collectors.toList());

        List<String> tariffNames = charges.stream()
                .filter(c -> c.getRegion().equals(region))
                .map(charge -> charge.getDnoTariffName())
                .distinct()
                .collect(Collectors.toList());

        List<DistributionChargeStatus> statusList = charges.stream()
                .filter(c -> c.getRegion().equals(region))
                .map(charge -> charge.getDistributionChargeStatus())
                .distinct()
                .collect(Collectors.toList());

        List<String> profileClasses = charges.stream()
                .filter(c -> c.getRegion().equals(region))
                .map(charge -> charge.getProfileClass())
                .distinct()
                .collect(Collectors.toList());

        years.sort(Comparator.comparingInt(Integer::intValue));
        years.forEach(year -> {
            // Label shows a year span, e.g. start year 2023 gives "2023/2024"; matching uses only
            // the start date's year. The id, "year-2023", names the filter in the saved workspace,
            // where it must be a legal XML element name.
            FilterView.Filter<DistributionNetworkCharge> filter = new FilterView.Filter<>(year + "/" + (year + 1), "year-" + year) {
                @Override
                public boolean test(DistributionNetworkCharge charge) {
                    return year == charge.getStartDate().getYear();
                }
            };

            yearGroup.getFilters().add(filter);

            // Preselects the year filter that matches the current year of the system clock and
            // default zone; if no charge starts in that year, no year filter is preselected.
            if (year == ZonedDateTime.now().getYear()) {
                selected.add(filter);
            }
        });

        tariffNames.sort(String::compareTo);
        // Tariff filters use the exact name as both label and test, unlike the case-insensitive
        // text filter.
        tariffNames.forEach(tariff -> tariffGroup.getFilters().add(new FilterView.Filter<>(tariff) {

            @Override
            public boolean test(DistributionNetworkCharge charge) {
                return charge.getDnoTariffName().equals(tariff);
            }
        }));

        // Orders statuses by enum declaration order rather than alphabetically.
        statusList.sort(Comparator.comparingInt(Enum::ordinal));
        statusList.forEach(status -> {
            FilterView.Filter<DistributionNetworkCharge> filter = new FilterView.Filter<>(EnumUtil.formatEnumNameAsTitleCase(status)) {

                @Override
                public boolean test(DistributionNetworkCharge charge) {
                    return charge.getDistributionChargeStatus().equals(status);
                }
            };

            statusGroup.getFilters().add(filter);

            // IN_USE is the only status selected by default.
            if (status == DistributionChargeStatus.IN_USE) {
                selected.add(filter);
            }
        });

        profileClasses.sort(String::compareTo);
        // The label pads one-character classes to two digits, so "3" shows as "PC 03" and "12"
        // stays "PC 12", while the test compares the raw value; the string sort above places "12"
        // before "3".
        profileClasses.forEach(pc -> pcGroup.getFilters().add(new FilterView.Filter<>("PC " + (pc.length() < 2 ? "0" + pc : pc)) {

            @Override
            public boolean test(DistributionNetworkCharge charge) {
                return charge.getProfileClass().equals(pc);
            }
        }));

        // Groups are shown in this order: Year, Tariff, Status, Profile Class.
        filterView.getFilterGroups().setAll(yearGroup, tariffGroup, statusGroup, pcGroup);
        filterView.getFilters().addAll(selected);
    }

    /**
     * Shows the tariff name in a styled label inside a VBox that serves as the cell's only
     * graphic; the cell's own text is never set.
     */
    private class TariffCell extends TableCell<DistributionNetworkCharge, DistributionNetworkCharge> {

        private final Label tariffLabel = new Label();

        public TariffCell() {
            setStyle("-fx-alignment: center-left;");

            tariffLabel.getStyleClass().add("tariff-label");

            VBox box = new VBox(tariffLabel);
            box.setAlignment(Pos.CENTER_LEFT);
            box.getStyleClass().add("box");

            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            setGraphic(box);
        }

        @Override
        protected void updateItem(DistributionNetworkCharge charge, boolean empty) {
            super.updateItem(charge, empty);

            // Cells are reused for other rows as the table scrolls, so an empty or null update
            // must clear the label and drop the style class.
            if (!empty && charge != null) {
                UIUtil.addClassIfAbsent(this, "tariff-cell");
                tariffLabel.setText(charge.getDnoTariffName());
            }

            else {
                getStyleClass().remove("tariff-cell");
                tariffLabel.setText("");
            }
        }
    }

    /**
     * Shows the profile class centred and exactly as stored, so "3" appears here unpadded, unlike
     * the "PC 03" filter label.
     */
    private class ProfileClassCell extends TableCell<DistributionNetworkCharge, String> {

        public ProfileClassCell() {
            setAlignment(Pos.CENTER);
            setTextAlignment(TextAlignment.CENTER);
            setContentDisplay(ContentDisplay.CENTER);
            setStyle("-fx-alignment: center;");
        }

        @Override
        protected void updateItem(String pc, boolean empty) {
            super.updateItem(pc, empty);

            if (!empty && pc != null) {
                UIUtil.addClassIfAbsent(this, "profile-class-cell");
                setText(pc);
            }

            else {
                getStyleClass().remove("profile-class-cell");
                setText("");
            }
        }
    }

    /**
     * Shows the open line loss factor string right-aligned and exactly as stored.
     */
    private class LineLossCell extends TableCell<DistributionNetworkCharge, String> {

        public LineLossCell() {
            setAlignment(Pos.CENTER_RIGHT);
            setTextAlignment(TextAlignment.RIGHT);
            setContentDisplay(ContentDisplay.RIGHT);
            setStyle("-fx-alignment: center-right;");
        }

        @Override
        protected void updateItem(String llf, boolean empty) {
            super.updateItem(llf, empty);

            if (!empty && llf != null) {
                UIUtil.addClassIfAbsent(this, "line-loss-cell");
                setText(llf);
            }

            else {
                getStyleClass().remove("line-loss-cell");
                setText("");
            }
        }
    }

    /**
     * The constructor adds "price-cell" and the column's style class; updateItem keeps
     * "price-cell" but removes the column's class for empty, null or zero values and adds it back
     * otherwise.
     */
    private class PriceTableCell extends TableCell<DistributionNetworkCharge, Double> {

        private final String style;

        public PriceTableCell(String style) {
            this.style = style;

            getStyleClass().addAll("price-cell", style);

            setAlignment(Pos.CENTER_RIGHT);
            setTextAlignment(TextAlignment.RIGHT);
            setContentDisplay(ContentDisplay.RIGHT);
            setStyle("-fx-alignment: center-right;");
        }

        @Override
        protected void updateItem(Double price, boolean empty) {
            super.updateItem(price, empty);

            // Zero counts as no value, so 0.0 shows as a blank cell rather than "0.000".
            if (!empty && price != null && price != 0) {
                UIUtil.addClassIfAbsent(this, style);
                setText(FORMATTER.format(price));
            }

            else {
                getStyleClass().remove(style);
                setText("");
            }
        }
    }

    /**
     * The filter view's items are bound to this property in initialize, so replacing or changing
     * the list refreshes both the filter groups and the table.
     */
    public final ListProperty<DistributionNetworkCharge> distributionNetworkChargesProperty() {
        return distributionNetworkCharges;
    }

    public final ObservableList<DistributionNetworkCharge> getDistributionNetworkCharges() {
        return distributionNetworkCharges.get();
    }
}
