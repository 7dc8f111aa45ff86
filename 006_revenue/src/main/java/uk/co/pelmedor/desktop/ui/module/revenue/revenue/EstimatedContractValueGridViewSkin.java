/*
 * Shows the control's items as a paged mosaic of tiles on a grid of 6 rows by 14 columns. Items
 * pass through a filter bound to the control's predicate, are sorted by status and then by amount,
 * largest first, and are packed first-fit until one does not fit. lastIndex marks where the next
 * page starts, the button advances pages or wraps back, and any change to the filtered list
 * restarts at page one. layoutChildren sizes square cells from the skin's width.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.revenue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import javafx.collections.ListChangeListener;
import javafx.collections.transformation.FilteredList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Region;
import javafx.scene.text.TextFlow;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.revenue.management.model.EstimatedContractValue;
import uk.co.pelmedor.desktop.ui.module.revenue.RevenueManagementModule;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class EstimatedContractValueGridViewSkin extends SkinBase<EstimatedContractValueGridView> {

    /**
     * Live view of the control's items. The binding re-filters it whenever the control's predicate
     * changes.
     */
    private final FilteredList<EstimatedContractValue> filteredItems;

    /**
     * Uses the natural ordering of the status returned by EstimatedContractValueStatus.valueOf for
     * each item.
     */
    public static final Comparator<EstimatedContractValue> STATUS_ASC = Comparator.comparing(EstimatedContractValueStatus::valueOf);

    /**
     * Used as the tie-breaker within one status, so larger contracts are placed first and take the
     * top-left cells.
     */
    public static final Comparator<EstimatedContractValue> VALUE_DESC = Comparator.comparing(EstimatedContractValue::getAmount).reversed();

    /**
     * Grid width in cells. layoutChildren also divides the content width by it to get the cell
     * size.
     */
    private static final int MAX_COLUMNS = 14;

    /**
     * Grid height in cells; tiles that would need a seventh row go to the next page.
     */
    private static final int MAX_ROWS = 6;

    /**
     * Floor for the cell side, so on a narrow skin the grid runs wider than the content instead of
     * shrinking. Example: width 700 gives 50, which is raised to 85.
     */
    private static final double MIN_CELL_SIZE = 85;

    /**
     * Index in the sorted list of the first item on the next page; it equals the item count once
     * the last page is shown.
     */
    private int lastIndex = 0;

    /**
     * Occupancy map indexed [row][column]. A tile spanning several cells is stored in each of
     * them, and null marks a free cell.
     */
    private final Tile[][] grid = new Tile[MAX_ROWS][MAX_COLUMNS];

    private final Button seeMoreButton = new Button("SEE MORE");

    public EstimatedContractValueGridViewSkin(EstimatedContractValueGridView control) {
        super(control);

        control.getStyleClass().add("estimated-contract-value-grid-view");

        filteredItems = new FilteredList<>(control.getItems());
        filteredItems.predicateProperty().bind(control.predicateProperty());

        // Ties managed to visible so that a hidden button takes no part in size computations.
        seeMoreButton.managedProperty().bind(seeMoreButton.visibleProperty());
        seeMoreButton.getStyleClass().add("see-more-button");

        seeMoreButton.setOnAction(evt -> {
            // lastIndex is the first index not shown in the previous page, so once every item
            // has been shown the next press returns to the first page.
            if (lastIndex == filteredItems.size()) {
                goTop();
            } else {
                goNext();
            }
        });

        // Any add, remove or predicate change restarts at the first page, because lastIndex refers
        // to positions in the old list.
        filteredItems.addListener((ListChangeListener<EstimatedContractValue>) obs -> goTop());

        // Builds the first page straight away so that tiles show before any list change.
        goTop();
    }

    /**
     * Resets paging and the button text, which goNext changes to BACK TO TOP on the last page.
     */
    private void goTop() {
        lastIndex = 0;
        seeMoreButton.setText("SEE MORE");
        goNext();
    }
    /**
     * Rebuilds one page from scratch, placing tiles from lastIndex on. The list is sorted again on
     * each call, which gives the same order, and so the same page breaks, while the list stays
     * unchanged.
     */
    private void goNext() {

        // Each page starts from an empty grid, so tiles from the previous page never block
        // placement.
        Arrays.stream(grid).forEach(row -> Arrays.fill(row, null));

        // Sorts a copy so the control's own list keeps its order.
        final List<EstimatedContractValue> values = new ArrayList<>(filteredItems);
        values.sort(STATUS_ASC.thenComparing(VALUE_DESC));

        int i = lastIndex;

        final List<Node> nodes = new ArrayList<>();

        // fill the grid with tiles until the next one no longer fits
        while (i < values.size()) {
            final Tile tile = new Tile(values.get(i));
            // The first tile that cannot be placed ends the page, even if a smaller later tile
            // would fit, so sort order holds across pages. Example: a 2x2 tile with only single
            // cells left stops the page there.
            if (!allocate(tile, grid)) {
                break;
            }
            i++;
            nodes.add(tile);
        }

        // lastIndex is the first tile that did not fit, or the item count if they all fit, so
        // the next page resumes there.
        lastIndex = i;

        // Shown whenever this page holds fewer than all the items, which includes the last page of
        // a multi-page list. It stays hidden when one page holds everything or the list is empty.
        seeMoreButton.setVisible(nodes.size() < values.size());

        if (lastIndex == values.size()) {
            seeMoreButton.setText("BACK TO TOP");
        }

        // Added after the tiles, so the button is drawn above them.
        nodes.add(seeMoreButton);

        getChildren().setAll(nodes);
    }

    /**
     * First-fit: it tries each cell as the top-left corner, row by row and left to right, and
     * stops at the first one where the whole tile fits.
     */
    private static boolean allocate(final Tile tile, final Tile[][] grid) {

        for (int row = 0; row < grid.length; row++) {
            for (int column = 0; column < grid[row].length; column++) {
                if (canBePlaced(row, column, tile, grid)) {
                    return true;
                }
            }
        }

        return false;
    }

    // occupies the cells of the tile in the grid if all of them are free
    private static boolean canBePlaced(final int initialX, final int initialY, final Tile tile, final Tile[][] grid) {

        // Checks every covered cell before writing any, so a failed attempt leaves the grid
        // unchanged. initialX is the row and initialY the column, matching grid[row][column].
        boolean fits = true;

        for (int i = 0; i < tile.rows; i++) {
            for (int j = 0; j < tile.columns; j++) {
                if (!isValidPos(initialX + i, initialY + j, grid)) {
                    fits = false;
                    break;
                }
            }
            if (!fits) {
                break;
            }
        }

        if (fits) {
            for (int i = 0; i < tile.rows; i++) {
                for (int j = 0; j < tile.columns; j++) {
                    grid[initialX + i][initialY + j] = tile;
                }
            }
        }

        return fits;
    }

    /**
     * Positions outside the grid count as taken, which stops a tile from running past the right or
     * bottom edge.
     */
    private static boolean isValidPos(final int row, final int column, final Tile[][] grid) {

        if ((row < 0) || (row >= grid.length)) {
            return false;
        }

        if ((column < 0) || (column >= grid[row].length)) {
            return false;
        }

        return grid[row][column] == null;
    }

    @Override
    protected void layoutChildren(double contentX, double contentY, double contentWidth, double contentHeight) {

        // Each tile is drawn 2 pixels smaller in width and height, which leaves a gap to its right
        // and below it.
        double gap = 2;

        // Cells are square: the width is split across 14 columns and snapped, but never below
        // MIN_CELL_SIZE. Example: width 1400 gives 100, so a 2x2 tile is laid out at 198 by 198.
        double cellSize = Math.max(snapSizeX(contentWidth / (double) MAX_COLUMNS), MIN_CELL_SIZE);

        // A multi-cell tile appears in several grid cells, so it is laid out only where the scan
        // first meets it, at its top-left cell.
        final List<Tile> alreadyLaidOut = new ArrayList<>();

        double maxY = 0.0;

        for (int row = 0; row < grid.length; row++) {
            for (int column = 0; column < grid[row].length; column++) {

                final Tile tile = grid[row][column];
                if (tile == null) {
                    continue;
                }
                if (!alreadyLaidOut.contains(tile)) {
                    final double x = contentX + (cellSize * column);
                    final double y = contentY + (cellSize * row);
                    final double w = cellSize * tile.columns;
                    final double h = cellSize * tile.rows;

                    tile.resizeRelocate(x, y, w - gap, h - gap);

                    // Tracks the bottom edge of the lowest tile, so the button is placed below the
                    // grid.
                    if (maxY < (y + h)) {
                        maxY = y + h;
                    }

                    alreadyLaidOut.add(tile);
                }
            }
        }

        if (seeMoreButton.isVisible()) {
            final double buttonSpacing = 45;
            final double buttonW = seeMoreButton.prefWidth(-1);
            // Centred within the content width, 45 pixels below the lowest tile, at its preferred
            // size.
            seeMoreButton.resizeRelocate(contentWidth / 2 - buttonW / 2, maxY + buttonSpacing, buttonW, seeMoreButton.prefHeight(-1));
        }
    }

    /**
     * Visual block for one item. It is an inner class so it can read the skinnable's onExpand. Its
     * size comes from the amount: 500000 or more is 2x2 and shows the name, 10000 or more is 1x2,
     * and anything less is 1x1. Example: 25000 gives a medium 1x2 tile.
     */
    private final class Tile extends Region {

        private final int rows;
        private final int columns;

        private final Label idLabel;
        private final Label nameLabel;

        private final TextFlow amountLabel;
        private final TextFlow issuesLabel;

        private final FontIcon expandIcon;

        Tile(final EstimatedContractValue value) {
            idLabel = new Label("#" + value.getServiceContractId());
            idLabel.getStyleClass().add("id");

            nameLabel = new Label(value.getCustomerName());
            nameLabel.getStyleClass().add("name");

            final Label amountSymbol = new Label("£ ");
            amountSymbol.getStyleClass().add("amount-symbol");

            final Label amountValue = new Label(RevenueManagementModule.AMOUNT_FORMATTER.format(value.getAmount()));
            amountValue.getStyleClass().add("amount");

            amountLabel = new TextFlow(amountSymbol, amountValue);

            // A null list of check results counts as zero issues.
            final Label issuesNumber = new Label(Optional.ofNullable(value.getIntrospectionCheckResults()).map(List::size).orElse(0).toString());
            issuesNumber.getStyleClass().add("issues");

            final Label issuesText = new Label(" Issues");
            issuesText.getStyleClass().add("issues-label");

            issuesLabel = new TextFlow(issuesNumber, issuesText);

            expandIcon = new FontIcon(CrmIcon.ARROW_UPPER_RIGHT);
            expandIcon.getStyleClass().add("expand-icon");
            // A single primary click on the icon expands. Consuming the event keeps the tile's own
            // click handler from also receiving it.
            expandIcon.setOnMouseClicked(evt -> {
                if (evt.getButton() == MouseButton.PRIMARY) {
                    // onExpand is read at click time, so setting it later still takes effect; if
                    // it is null the click does nothing.
                    Optional.ofNullable(getSkinnable().getOnExpand()).ifPresent(c -> c.accept(value));
                    evt.consume();
                }
            });

            setOnMouseClicked(evt -> {
                if (evt.getButton() == MouseButton.PRIMARY) {
                    // The tile body needs a double primary click, unlike the icon.
                    if (evt.getClickCount() == 2) {
                        Optional.ofNullable(getSkinnable().getOnExpand()).ifPresent(c -> c.accept(value));
                        evt.consume();
                    }
                }
            });

            final EstimatedContractValueStatus status = EstimatedContractValueStatus.valueOf(value);
            getStyleClass().add("tile");
            // The status style class lets the stylesheet style tiles by status.
            getStyleClass().add(EnumUtil.convertToStyleClassName(status));

            if (value.getAmount() >= 500000.0) {
                rows = 2;
                columns = 2;

                getStyleClass().add("large");

                getChildren().addAll(idLabel, nameLabel, amountLabel, issuesLabel, expandIcon);
            } else if (value.getAmount() >= 10000.0) {
                rows = 1;
                columns = 2;

                getStyleClass().add("medium");

                // The name label is not a child of medium or small tiles, so only large tiles
                // display the customer name.
                getChildren().addAll(idLabel, amountLabel, issuesLabel, expandIcon);
            } else {
                rows = 1;
                columns = 1;

                getStyleClass().add("small");

                getChildren().addAll(idLabel, amountLabel, issuesLabel, expandIcon);
            }
        }

        /**
         * Places the id and name at the top-left and the expand icon at the bottom-right, and
         * stacks the amount just above the issues line at the bottom-left. Every node is set to
         * its preferred size inside the insets.
         */
        @Override
        protected void layoutChildren() {

            final double x = snappedLeftInset();
            final double y = snappedTopInset();
            final double w = snapSizeX(getWidth()) - x - snappedRightInset();
            final double h = snapSizeY(getHeight()) - y - snappedBottomInset();

            final double idW = idLabel.prefWidth(-1);
            final double idH = idLabel.prefHeight(-1);
            idLabel.resizeRelocate(x, y, idW, idH);

            final double nameW = nameLabel.prefWidth(-1);
            final double nameH = nameLabel.prefHeight(-1);
            nameLabel.resizeRelocate(x, y + idH, nameW, nameH);

            final double iconW = expandIcon.prefWidth(-1);
            final double iconH = expandIcon.prefHeight(-1);
            expandIcon.resizeRelocate(x + w - iconW, y + h - iconH, iconW, iconH);

            final double issuesW = issuesLabel.prefWidth(-1);
            final double issuesH = issuesLabel.prefHeight(-1);
            issuesLabel.resizeRelocate(x, y + h - issuesH, issuesW, issuesH);

            final double amountW = amountLabel.prefWidth(-1);
            final double amountH = amountLabel.prefHeight(-1);
            amountLabel.resizeRelocate(x, y + h - issuesH - amountH, amountW, amountH);
        }
    }
}
