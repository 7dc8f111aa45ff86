/*
 * Draws ContractBrowser as two grids stacked in one StackPane, one listing the top categories and
 * one listing the subcategories of a chosen category, with showSubcategories picking which is
 * visible and in front. Each grid clears and recreates all its rows whenever the data or selection
 * it watches changes, padding to at least five rows. Clicks write back into the browser's
 * properties: a row background selects or clears the selection, a top row's arrow copies that
 * category's subcategories into the browser and switches views, and the back arrow switches back
 * and clears the subcategory selection.
 */
package uk.co.pelmedor.desktop.ui.module.contract;

import java.text.NumberFormat;
import java.util.List;

import javafx.beans.Observable;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

public class ContractBrowserSkin extends SkinBase<ContractBrowser> {
    /**
     * Field initializers run after super(browser) returns, so getSkinnable() inside these views'
     * constructors already yields the browser.
     */
    private final TopCategoryView topCategoryView = new TopCategoryView();
    private final SubcategoryView subcategoryView = new SubcategoryView();

    public ContractBrowserSkin(ContractBrowser browser) {
        super(browser);

        // visibility based on subcategories
        topCategoryView.visibleProperty().bind(browser.showSubcategoriesProperty().not());
        // The two bindings are negations of each other, so exactly one grid is visible at any
        // time.
        subcategoryView.visibleProperty().bind(browser.showSubcategoriesProperty());

        // layout children
        StackPane stackPane = new StackPane(topCategoryView, subcategoryView);

        // Only this listener feeds the subcategory grid its rows, and it is not built here, so it
        // stays empty until that list or the selected subcategory changes.
        browser.getSubcategories().addListener((Observable it) -> subcategoryView.updateView(browser.getSubcategories()));

        browser.showSubcategoriesProperty().addListener(it -> updateOrder());
        // Called once so the starting value of showSubcategories also sets the order; the listener
        // above only covers later changes.
        updateOrder();

        getChildren().add(stackPane);
    }

    /**
     * Moves the visible grid to the end of the StackPane's child list so it paints over the hidden
     * one.
     */
    private void updateOrder() {
        if (getSkinnable().isShowSubcategories()) {
            subcategoryView.toFront();
        }
        else {
            topCategoryView.toFront();
        }
    }

    //
    // Top Category View
    //

    class TopCategoryView extends GridPane {
        /**
         * Rebuilds on a new top-category selection and on edits to the category list it holds now;
         * the direct call draws the rows before any event.
         */
        public TopCategoryView() {
            getStyleClass().add("category-view");

            // update view
            getSkinnable().selectedTopCategoryProperty().addListener(it -> updateView());
            getSkinnable().getTopCategories().addListener((Observable it) -> updateView());
            updateView();
        }

        /**
         * Rows run to max(5, category count); the extra rows use a blank TopCategory (null title,
         * count 0) flagged as placeholder. Example: two categories give five rows, and rows 2 to 4
         * show no count, label or arrow and get no background click handler.
         */
        private void updateView() {
            getChildren().clear();

            ContractBrowser browser = getSkinnable();
            for (int row = 0; row < Math.max(5, browser.getTopCategories().size()); row++) {
                boolean placeholder = false;
                final ContractBrowser.TopCategory topCategory;
                if (row < browser.getTopCategories().size()) {
                    topCategory = browser.getTopCategories().get(row);
                }
                else {
                    placeholder = true;
                    topCategory = new ContractBrowser.TopCategory();
                }

                Region background = new Region();
                Region statusRegion = new Region();
                Label titleLabel = new Label(topCategory.getTitle());
                Label subtitleLabel = new Label(topCategory.getSubtitle());
                // Uses the default locale's integer format, so thousands grouping follows that
                // locale; padding rows format 0 and hide it further down.
                Label countLabel = new Label(NumberFormat.getIntegerInstance().format(topCategory.getCount()));
                Label contractsLabel = new Label("CONTRACTS");
                FontIcon arrowIcon = new FontIcon(MaterialDesign.MDI_CHEVRON_RIGHT);
                StackPane iconWrapper = new StackPane(arrowIcon);
                iconWrapper.getStyleClass().add("icon-wrapper");

                statusRegion.getStyleClass().add("status-region");

                // first
                if (row == 0) {
                    // Row 0 carries the category's style classes on its status region, and its
                    // arrow is hidden and unmanaged, so it takes no space and this row can never
                    // open the subcategory grid.
                    titleLabel.getStyleClass().add("first");
                    statusRegion.getStyleClass().addAll(topCategory.getStyleClass());
                    arrowIcon.setVisible(false);
                    arrowIcon.setManaged(false);
                    iconWrapper.getStyleClass().add("empty");
                }
                // no subcategories
                else if (topCategory.getSubcategories().isEmpty()) {
                    // Hidden but still managed, so the empty cell keeps its width and the columns
                    // line up with rows that show an arrow.
                    arrowIcon.setVisible(false);
                    iconWrapper.getStyleClass().add("empty");
                }
                // has children
                else {
                    // Order matters: setting the top category clears the browser's subcategory
                    // selection, the list copy then rebuilds the subcategory grid, and only then
                    // does the view switch bring that grid forward.
                    iconWrapper.setOnMouseClicked(event -> {
                        browser.setSelectedTopCategory(topCategory);
                        browser.getSubcategories().setAll(topCategory.getSubcategories());
                        browser.setShowSubcategories(true);
                    });
                }

                if (!placeholder) {
                    // Copied into an effectively final local so the lambda can capture the row
                    // number.
                    int rowIndex = row;
                    // Clicking row 0 or the row already selected clears the selection, and any
                    // other row selects its category; the selection listener then rebuilds this
                    // grid.
                    background.setOnMouseClicked(event -> {
                        // set selected, toggling if already selected
                        if (rowIndex == 0 || getSkinnable().getSelectedTopCategory() == topCategory) {
                            getSkinnable().setSelectedTopCategory(null);
                        }
                        else {
                            getSkinnable().setSelectedTopCategory(topCategory);
                        }
                    });
                }

                titleLabel.getStyleClass().add("category-title-label");
                titleLabel.getStyleClass().addAll(topCategory.getStyleClass());
                subtitleLabel.getStyleClass().add("category-subtitle-label");
                subtitleLabel.getStyleClass().addAll(topCategory.getStyleClass());
                countLabel.getStyleClass().add("count-label");
                contractsLabel.getStyleClass().add("contracts-label");

                // hide empty subtitles
                subtitleLabel.visibleProperty().bind(subtitleLabel.textProperty().isNotEmpty());
                // Bindings.isNotEmpty counts a null string as empty, so a missing subtitle hides
                // the label and takes it out of layout, leaving the title alone.
                subtitleLabel.managedProperty().bind(subtitleLabel.textProperty().isNotEmpty());

                // title
                VBox titleBox = new VBox(titleLabel, subtitleLabel);
                titleBox.getStyleClass().add("title-box");
                // The text boxes let clicks pass through to the row background beneath them, which
                // holds the selection handler.
                titleBox.setMouseTransparent(true);

                // contracts
                VBox contractsBox = new VBox(countLabel, contractsLabel);
                contractsBox.getStyleClass().add("contracts-box");
                contractsBox.setMouseTransparent(true);

                background.setMouseTransparent(false);
                background.getStyleClass().add("row-background");

                // select row
                if (row == 0 || getSkinnable().getSelectedTopCategory() == topCategory) {
                    // Row 0 is always styled as selected, whatever the browser's selection is.
                    background.getStyleClass().add("selected");
                }

                // The background spans columns 0 to 3 and is added first, so the status region,
                // text boxes and arrow added after it paint over it in the same row.
                GridPane.setColumnSpan(background, 4);

                add(background, 0, row);
                add(statusRegion, 0, row);
                add(titleBox, 1, row);
                add(contractsBox, 2, row);
                add(iconWrapper, 3, row);
                GridPane.setFillWidth(background, true);
                GridPane.setFillWidth(statusRegion, true);
                GridPane.setFillWidth(titleBox, true);
                GridPane.setFillWidth(contractsBox, true);
                GridPane.setFillHeight(background, true);
                GridPane.setFillHeight(statusRegion, true);
                GridPane.setFillHeight(titleBox, true);
                GridPane.setFillHeight(contractsBox, true);
                GridPane.setHgrow(background, Priority.ALWAYS);
                GridPane.setHgrow(statusRegion, Priority.NEVER);
                GridPane.setHgrow(titleBox, Priority.ALWAYS);
                GridPane.setHgrow(contractsBox, Priority.ALWAYS);
                GridPane.setHgrow(iconWrapper, Priority.NEVER);
                GridPane.setVgrow(background, Priority.ALWAYS);
                GridPane.setVgrow(statusRegion, Priority.ALWAYS);
                GridPane.setVgrow(titleBox, Priority.ALWAYS);
                GridPane.setVgrow(contractsBox, Priority.ALWAYS);
                GridPane.setVgrow(iconWrapper, Priority.ALWAYS);

                // dim unselected categories
                if (row > 0 && getSkinnable().getSelectedTopCategory() != null
                        && topCategory != getSkinnable().getSelectedTopCategory()) {
                    // While a category is selected, every row except row 0 and the selected one is
                    // styled disabled; with no selection no row is.
                    background.getStyleClass().add("disabled");
                    titleLabel.getStyleClass().add("disabled");
                    subtitleLabel.getStyleClass().add("disabled");
                }

                // Count, label and arrow show only on rows backed by a real category.
                countLabel.setVisible(row < browser.getTopCategories().size());

                contractsLabel.setVisible(row < browser.getTopCategories().size());

                iconWrapper.setVisible(row < browser.getTopCategories().size());
            }
        }
    }

    //
    // Subcategory View
    //

    class SubcategoryView extends GridPane {
        /**
         * Rebuilds only on a new selected subcategory; changes to the subcategory list reach
         * updateView through the skin's listener, which passes the list in.
         */
        public SubcategoryView() {
            getStyleClass().addAll("category-view", "subcategory-view");

            // update view
            getSkinnable().selectedSubcategoryProperty().addListener(it -> updateView(getSkinnable().getSubcategories()));
        }

        /**
         * Puts the back arrow in column 0 of row 0, then draws at least five rows in columns 1 to
         * 4, padding with blank Subcategory objects; unlike the top grid, padding rows are not
         * flagged, so their backgrounds also get the click handler.
         */
        private void updateView(List<ContractBrowser.Subcategory> subcategories) {
            getChildren().clear();

            {
                FontIcon arrowIcon = new FontIcon(MaterialDesign.MDI_CHEVRON_LEFT);
                StackPane iconWrapper = new StackPane(arrowIcon);
                iconWrapper.getStyleClass().add("back-icon-wrapper");
                // The view switch comes first; clearing the subcategory then rebuilds this grid
                // and, through the browser's listener, the chart items.
                iconWrapper.setOnMouseClicked(event -> {
                    getSkinnable().setShowSubcategories(false);
                    getSkinnable().setSelectedSubcategory(null);
                });
                add(iconWrapper, 0, 0);

                GridPane.setHgrow(iconWrapper, Priority.NEVER);
            }

            for (int row = 0; row < Math.max(5, subcategories.size()); row++) {
                final ContractBrowser.Subcategory subcategory;
                if (row < subcategories.size()) {
                    subcategory = subcategories.get(row);
                }
                else {
                    subcategory = new ContractBrowser.Subcategory();
                }

                Region background = new Region();
                Region statusRegion = new Region();
                Label titleLabel = new Label(subcategory.getTitle());
                Label subtitleLabel = new Label(subcategory.getSubtitle());
                Label countLabel = new Label(NumberFormat.getIntegerInstance().format(subcategory.getCount()));
                Label contractsLabel = new Label("CONTRACTS");
                Label viewLabel = new Label("VIEW");

                statusRegion.getStyleClass().add("status-region");

                // first
                if (row == 0) {
                    titleLabel.getStyleClass().add("first");
                    statusRegion.getStyleClass().addAll(subcategory.getStyleClass());
                    // Row 0 shows no VIEW prompt; it only gets VIEWING if it is itself the
                    // selected subcategory.
                    viewLabel.setText("");
                }

                int rowIndex = row;
                // The same toggle as the top grid: row 0 or the already selected row clears the
                // selection, and any other row selects it.
                background.setOnMouseClicked(event -> {
                    // set selected, toggling if already selected
                    if (rowIndex == 0 || getSkinnable().getSelectedSubcategory() == subcategory) {
                        getSkinnable().setSelectedSubcategory(null);
                    }
                    else {
                        getSkinnable().setSelectedSubcategory(subcategory);
                    }
                });

                titleLabel.getStyleClass().add("category-title-label");
                titleLabel.getStyleClass().addAll(subcategory.getStyleClass());
                subtitleLabel.getStyleClass().add("category-subtitle-label");
                subtitleLabel.getStyleClass().addAll(subcategory.getStyleClass());
                countLabel.getStyleClass().add("count-label");
                contractsLabel.getStyleClass().add("contracts-label");
                viewLabel.getStyleClass().add("view-label");
                // Lifts the label's size limit so it can stretch to fill its grid cell rather than
                // stay the size of its text.
                viewLabel.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);

                // hide empty subtitles
                subtitleLabel.visibleProperty().bind(subtitleLabel.textProperty().isNotEmpty());
                subtitleLabel.managedProperty().bind(subtitleLabel.textProperty().isNotEmpty());

                // title
                VBox titleBox = new VBox(titleLabel, subtitleLabel);
                titleBox.getStyleClass().add("title-box");
                titleBox.setMouseTransparent(true);

                // contracts
                VBox contractsBox = new VBox(countLabel, contractsLabel);
                contractsBox.getStyleClass().add("contracts-box");
                contractsBox.setMouseTransparent(true);

                background.getStyleClass().add("row-background");

                // select row
                if (row == 0 || getSkinnable().getSelectedSubcategory() == subcategory) {
                    background.getStyleClass().add("selected");
                }

                // Spans columns 1 to 4, beside the back arrow in column 0, and the later row nodes
                // paint over it.
                GridPane.setColumnSpan(background, 4);

                add(background, 1, row);
                add(statusRegion, 1, row);
                add(titleBox, 2, row);
                add(contractsBox, 3, row);
                add(viewLabel, 4, row);
                GridPane.setFillWidth(background, true);
                GridPane.setFillWidth(statusRegion, true);
                GridPane.setFillWidth(titleBox, true);
                GridPane.setFillWidth(contractsBox, true);
                GridPane.setFillHeight(background, true);
                GridPane.setFillHeight(statusRegion, true);
                GridPane.setFillHeight(titleBox, true);
                GridPane.setFillHeight(contractsBox, true);
                GridPane.setHgrow(background, Priority.ALWAYS);
                GridPane.setHgrow(statusRegion, Priority.NEVER);
                GridPane.setHgrow(titleBox, Priority.ALWAYS);
                GridPane.setHgrow(contractsBox, Priority.ALWAYS);
                GridPane.setHgrow(viewLabel, Priority.NEVER);
                GridPane.setVgrow(background, Priority.ALWAYS);
                GridPane.setVgrow(statusRegion, Priority.ALWAYS);
                GridPane.setVgrow(titleBox, Priority.ALWAYS);
                GridPane.setVgrow(contractsBox, Priority.ALWAYS);
                GridPane.setVgrow(viewLabel, Priority.ALWAYS);

                // dim unselected categories
                if (row > 0 && getSkinnable().getSelectedSubcategory() != null
                        && subcategory != getSkinnable().getSelectedSubcategory()) {
                    // While a subcategory is selected, rows other than row 0 and the selected one
                    // are dimmed; the branch below labels the selected row VIEWING, and the rest
                    // keep the text set above.
                    background.getStyleClass().add("disabled");
                    titleLabel.getStyleClass().add("disabled");
                    subtitleLabel.getStyleClass().add("disabled");
                }
                else if (getSkinnable().getSelectedSubcategory() == subcategory) {
                    viewLabel.setText("VIEWING");
                }

                // Padding rows hide their count, label and view prompt but keep their place in the
                // grid.
                countLabel.setVisible(row < subcategories.size());

                contractsLabel.setVisible(row < subcategories.size());

                viewLabel.setVisible(row < subcategories.size());
            }
        }
    }
}
