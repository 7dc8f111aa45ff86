/*
 * Shows a tabbed browser of product categories, where each entry of the summaries map becomes a
 * tab holding a tile pane of cards, one per product type, built by the inner
 * ProductTypeSummaryView. Setting the summaries property runs buildView: when the previous value
 * was null it creates the tabs, and otherwise it only refills tabs whose titles already exist. The
 * shell must be set before a non-null summaries value arrives, because buildView reads the shell
 * configuration to restore the last selected tab, and a selection listener writes it back. Card
 * clicks go to the onShowProductType and onCreateProduct callbacks, which are called without a
 * null check and so must be set before the user clicks.
 */
package uk.co.pelmedor.desktop.ui.module.product.browse;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;

import org.kordamp.ikonli.fontawesome.FontAwesome;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.product.management.model.ProductBrowserSummaries;
import uk.co.pelmedor.crm.product.management.model.ProductCategorySummary;
import uk.co.pelmedor.crm.product.management.model.ProductTypeSummary;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.util.ProductIconUtil;
import uk.co.pelmedor.desktop.ui.module.product.util.MultiProductStatus;

/**
 * A StackPane wrapping a single TabPane; the inner card class reads this instance's icon helper
 * and callbacks.
 */
@Singleton
public class ProductCategoriesView extends StackPane {

    /**
     * Holds one tab per category title; tabs are added only on an initial load and are never
     * removed here.
     */
    private final TabPane tabPane;

    /**
     * Turns a product type id into the icon graphic shown on each card.
     */
    private final ProductIconUtil productIconUtil = new ProductIconUtil();

    /**
     * Observed in the constructor so that, once a shell is present, tab selection changes are
     * saved in its configuration.
     */
    private final ObjectProperty<CrmShell> shell = new SimpleObjectProperty<>(this, "shell");

    /**
     * True only while buildView runs, so that selection changes caused by adding or selecting tabs
     * are not saved as the user's choice.
     */
    private boolean buildingView;

    /**
     * Each change triggers buildView through the listener registered in the constructor.
     */
    private final ObjectProperty<ProductBrowserSummaries> summaries =
            new SimpleObjectProperty<>(this, "summaries");

    /**
     * Called with the card's type summary and the status of the clicked row; the total row passes
     * null as the status.
     */
    private BiConsumer<ProductTypeSummary, MultiProductStatus> onShowProductType;
    /**
     * Called with the card's type summary when its create button is clicked.
     */
    private Consumer<ProductTypeSummary> onCreateProduct;

    @Inject
    public ProductCategoriesView() {
        getStyleClass().add("product-categories-view");

        tabPane = new TabPane();

        // remember the selected tab in the shell configuration, but not while the tabs are being (re)built
        shellProperty().addListener((InvalidationListener) it -> {
            // Each non-null shell set here gets its own selection listener, which writes to that
            // captured shell instance.
            CrmShell shell = getShell();
            if (shell != null) {
                tabPane.getSelectionModel().selectedItemProperty().addListener((InvalidationListener) it2 -> {
                    // Saves the selected tab's text under the same key that buildView reads back.
                    if (!buildingView) {
                        shell.getConfiguration().setProperty(
                                "modules.product-management-module.selected-browser-tab",
                                tabPane.getSelectionModel().getSelectedItem().getText());
                    }
                });
            }
        });

        getChildren().add(tabPane);

        // A null old value marks an initial load. For example, going from null to A creates A's
        // tabs, while going from A to B only replaces the content of tabs whose titles appear in
        // B, so categories new in B get no tab. Setting null runs buildView with null, which
        // changes nothing.
        summaries.addListener((observable, oldSummaries, newSummaries) -> {

            buildView(getSummaries(), oldSummaries == null);

        });

        // Negative infinity is Region.USE_PREF_SIZE, so the minimum height follows the preferred
        // height.
        this.setMinHeight(Double.NEGATIVE_INFINITY);

    }

    public CrmShell getShell() {

        return shell.get();
    }

    public ObjectProperty<CrmShell> shellProperty() {

        return shell;
    }

    public void setShell(CrmShell shell) {

        this.shell.set(shell);
    }

    /**
     * Creates or refreshes the tabs for each category and then reselects the saved tab. The
     * finally block clears buildingView even if a tab build throws, so later user selections are
     * still saved.
     */
    private void buildView(ProductBrowserSummaries summaries, boolean initialLoad) {

        if (summaries != null) {
            buildingView = true;

            try {

                Map<String, ProductCategorySummary> productCategorySummaries = summaries.getProductCategorySummaries();

                // Tabs are created in the map's key iteration order, and each key is both the tab
                // text and the lookup key.
                for (String title : productCategorySummaries.keySet()) {

                    createTab(title, productCategorySummaries, initialLoad);

                }

                // Requires a non-null shell; the value is the tab title last saved by the
                // selection listener.
                String lastTabUsed = getShell().getConfiguration().getString(
                        "modules.product-management-module.selected-browser-tab", "");

                // If no tab text equals the saved title, the TabPane keeps its current selection.
                tabPane.getTabs().forEach(tab -> {
                    if (Objects.equals(lastTabUsed, tab.getText())) {
                        tabPane.getSelectionModel().select(tab);
                    }
                });

            } finally {
                buildingView = false;
            }
        }
    }

    /**
     * On an initial load this appends a new non-closable tab; otherwise it looks up the existing
     * tab with the same text and swaps in fresh content, skipping titles with no matching tab.
     */
    private void createTab(String title, Map<String, ProductCategorySummary> productCategorySummaries,
                           boolean initialLoad) {
        if (initialLoad) {
            Tab tab = new Tab(title);
            tab.setClosable(false);

            tab.setContent(createCategoryView(productCategorySummaries.get(title)));

            tabPane.getTabs().add(tab);
        }
        else {
            Optional<Tab> first = tabPane.getTabs().stream().filter(
                    t -> t.getText().equals(title)).findFirst();

            if (first.isPresent()) {
                Tab tab = first.get();
                tab.setContent(createCategoryView(productCategorySummaries.get(title)));
            }
        }
    }

    /**
     * Builds one card per product type summary, in list order; the category summary is passed
     * along so every card can show the category name beside its total.
     */
    private Node createCategoryView(ProductCategorySummary categorySummary) {

        TilePane tilePane = new TilePane();
        tilePane.setAlignment(Pos.TOP_LEFT);

        tilePane.getStyleClass().add("tile-pane");

        for (ProductTypeSummary typeSummary : categorySummary.getProductTypeSummaries()) {
            ProductTypeSummaryView summaryView = new ProductTypeSummaryView(categorySummary, typeSummary);

            tilePane.getChildren().add(summaryView);
        }

        return tilePane;
    }

    public ProductBrowserSummaries getSummaries() {

        return summaries.get();
    }

    public ObjectProperty<ProductBrowserSummaries> summariesProperty() {

        return summaries;
    }

    public void setSummaries(ProductBrowserSummaries summaries) {

        this.summaries.set(summaries);
    }

    public BiConsumer<ProductTypeSummary, MultiProductStatus> getOnShowProductType() {

        return onShowProductType;
    }

    public void setOnShowProductType(BiConsumer<ProductTypeSummary, MultiProductStatus> onShowProductType) {

        this.onShowProductType = onShowProductType;
    }

    public Consumer<ProductTypeSummary> getOnCreateProduct() {

        return onCreateProduct;
    }

    public void setOnCreateProduct(Consumer<ProductTypeSummary> onCreateProduct) {

        this.onCreateProduct = onCreateProduct;
    }

    /**
     * A card laid out on a 3-column, 9-row grid: row 0 is the total header, rows 2, 4 and 6 are
     * the active, pending and expired rows, rows 1, 3, 5 and 7 are separators, and row 8 holds the
     * create button.
     */
    public class ProductTypeSummaryView extends GridPane {

        private final ProductTypeSummary typeSummary;

        private final Label productTypeLabel;
        private final Label productTypeIcon;
        private final Label countLabel;
        private final Label countSuffixLabel;

        private final Label activeCountLabel;
        private final Label pendingCountLabel;
        private final Label expiredCountLabel;

        private final Button createButton;

        public ProductTypeSummaryView(ProductCategorySummary categorySummary, ProductTypeSummary typeSummary) {

            // Fails at construction rather than on a later click if the summary is missing.
            this.typeSummary = Objects.requireNonNull(typeSummary, "type summary can not be null");

            getStyleClass().add("product-type-summary-view");

            setupColumnConstraints();
            setupRowConstraints();

            productTypeIcon = new Label();
            productTypeIcon.getStyleClass().add("product-type-icon");
            productTypeIcon.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            productTypeIcon.setMouseTransparent(true);
            // The icon is chosen by the product type id, not by its name.
            productTypeIcon.setGraphic(productIconUtil.getIcon(typeSummary.getProductType().getId()));

            productTypeLabel = new Label(typeSummary.getProductType().getName());
            productTypeLabel.getStyleClass().add("product-type-label");
            productTypeLabel.setMouseTransparent(true);

            countLabel = new Label(Integer.toString(typeSummary.getTotalCount()));
            countLabel.getStyleClass().add("total-count-label");
            countLabel.setMouseTransparent(true);

            // The text beside the total count is the category name, not a fixed word.
            countSuffixLabel = new Label(categorySummary.getProductCategory().getName());
            countSuffixLabel.getStyleClass().add("suffix-label");
            countSuffixLabel.setMouseTransparent(true);

            activeCountLabel = new Label(Integer.toString(typeSummary.getActiveProductsSummary().getCount()));
            pendingCountLabel = new Label(Integer.toString(typeSummary.getPendingProductsSummary().getCount()));
            expiredCountLabel = new Label(Integer.toString(typeSummary.getExpiredProductsSummary().getCount()));

            activeCountLabel.getStyleClass().add("count-label");
            pendingCountLabel.getStyleClass().add("count-label");
            expiredCountLabel.getStyleClass().add("count-label");

            // The button's handler passes the constructor's summary, the same one stored in the
            // typeSummary field.
            createButton = new Button("CREATE NEW +");
            createButton.setOnMouseClicked(evt -> createProduct(typeSummary));

            Node header = createHeaderBox();

            Node activeNode = createCountBox(activeCountLabel, "Active");
            Node pendingNode = createCountBox(pendingCountLabel, "Pending Approval");
            Node expiredNode = createCountBox(expiredCountLabel, "Expired");

            // The three status dots differ only by style class, which is how the stylesheet
            // colours them.
            Circle activeCircle = new Circle();
            GridPane.setHalignment(activeCircle, HPos.CENTER);
            activeCircle.setRadius(4);
            activeCircle.getStyleClass().addAll("status", "status-active");

            Circle pendingCircle = new Circle();
            GridPane.setHalignment(pendingCircle, HPos.CENTER);
            pendingCircle.setRadius(4);
            pendingCircle.getStyleClass().addAll("status", "status-pending");

            Circle expiredCircle = new Circle();
            GridPane.setHalignment(expiredCircle, HPos.CENTER);
            expiredCircle.setRadius(4);
            expiredCircle.getStyleClass().addAll("status", "status-expired");

            // Each dot is wrapped in a mouse-transparent pane so that clicks fall through to the
            // row background beneath it.
            StackPane activeCirclePane = new StackPane(activeCircle);
            StackPane pendingCirclePane = new StackPane(pendingCircle);
            StackPane expiredCirclePane = new StackPane(expiredCircle);

            activeCirclePane.setMouseTransparent(true);
            pendingCirclePane.setMouseTransparent(true);
            expiredCirclePane.setMouseTransparent(true);

            activeCirclePane.getStyleClass().add("status-pane");
            pendingCirclePane.getStyleClass().add("status-pane");
            expiredCirclePane.getStyleClass().add("status-pane");

            // Only the header arrow gets the extra header-arrow class.
            Label totalRight = createArrowLabel();
            Label activeRight = createArrowLabel();
            Label pendingRight = createArrowLabel();
            Label expiredRight = createArrowLabel();

            totalRight.getStyleClass().add("header-arrow");

            Separator separator1 = new Separator(Orientation.HORIZONTAL);
            Separator separator2 = new Separator(Orientation.HORIZONTAL);
            Separator separator3 = new Separator(Orientation.HORIZONTAL);
            Separator separator4 = new Separator(Orientation.HORIZONTAL);

            // Each separator spans all three columns so that it draws a full-width rule between
            // rows.
            GridPane.setColumnSpan(separator1, 3);
            GridPane.setColumnSpan(separator2, 3);
            GridPane.setColumnSpan(separator3, 3);
            GridPane.setColumnSpan(separator4, 3);

            // The clickable areas are full-width backgrounds, while the labels, icon and dots
            // above them ignore the mouse.
            StackPane totalBackground = new StackPane();
            totalBackground.getStyleClass().add("total-background");
            GridPane.setColumnSpan(totalBackground, 3);
            totalBackground.setOnMouseClicked(evt -> showProductType(typeSummary, null));

            StackPane activeBackground = new StackPane();
            activeBackground.getStyleClass().add("row-background");
            GridPane.setColumnSpan(activeBackground, 3);
            activeBackground.setOnMouseClicked(evt -> showProductType(typeSummary, MultiProductStatus.ACTIVE));

            StackPane pendingBackground = new StackPane();
            pendingBackground.getStyleClass().add("row-background");
            GridPane.setColumnSpan(pendingBackground, 3);
            pendingBackground.setOnMouseClicked(evt -> showProductType(typeSummary,
                    MultiProductStatus.PENDING_APPROVAL));

            StackPane expiredBackground = new StackPane();
            expiredBackground.getStyleClass().add("row-background");
            GridPane.setColumnSpan(expiredBackground, 3);
            expiredBackground.setOnMouseClicked(evt -> showProductType(typeSummary, MultiProductStatus.EXPIRED));

            // Within each row the background is added first, so the later children are drawn above
            // it, and because those children are mouse-transparent, clicks anywhere in the row
            // reach the background's handler.
            add(totalBackground, 0, 0);
            add(productTypeIcon, 0, 0);
            add(header, 1, 0);
            add(totalRight, 2, 0);

            add(separator1, 0, 1);

            add(activeBackground, 0, 2);
            add(activeCirclePane, 0, 2);
            add(activeNode, 1, 2);
            add(activeRight, 2, 2);

            add(separator2, 0, 3);

            add(pendingBackground, 0, 4);
            add(pendingCirclePane, 0, 4);
            add(pendingNode, 1, 4);
            add(pendingRight, 2, 4);

            add(separator3, 0, 5);

            add(expiredBackground, 0, 6);
            add(expiredCirclePane, 0, 6);
            add(expiredNode, 1, 6);
            add(expiredRight, 2, 6);

            add(separator4, 0, 7);

            // Spans all three columns and, with an unbounded max width, stretches to the card
            // width inside a 5-pixel margin.
            GridPane.setColumnSpan(createButton, 3);
            GridPane.setFillWidth(createButton, true);
            GridPane.setMargin(createButton, new Insets(5));
            createButton.setMaxWidth(Double.MAX_VALUE);
            add(createButton, 0, 8);

        }

        private Label createArrowLabel() {
            Label label = new Label();
            label.setGraphic(new FontIcon(FontAwesome.CHEVRON_RIGHT));
            label.getStyleClass().add("arrow");
            label.setMouseTransparent(true);
            return label;
        }

        /**
         * Uses the countLabel and countSuffixLabel fields, so it must run after the constructor
         * assigns them, as it does.
         */
        private Node createHeaderBox() {

            HBox countBox = new HBox(countLabel, countSuffixLabel);
            countBox.getStyleClass().add("header-count-box");

            VBox headerBox = new VBox(productTypeLabel, countBox);
            headerBox.getStyleClass().add("header");
            headerBox.setMouseTransparent(true);

            return headerBox;
        }

        /**
         * Puts the given count label above a fixed caption; the box ignores the mouse so that the
         * row background receives clicks.
         */
        private Node createCountBox(Label countLabel, String suffix) {

            Label suffixLabel = new Label(suffix);
            suffixLabel.getStyleClass().add("suffix-label");

            VBox box = new VBox(countLabel, suffixLabel);
            box.getStyleClass().add("count-box");
            box.setMouseTransparent(true);

            return box;
        }

        /**
         * Throws a NullPointerException if no create callback has been set.
         */
        private void createProduct(ProductTypeSummary summary) {
            onCreateProduct.accept(summary);
        }

        /**
         * Throws a NullPointerException if no show callback has been set.
         */
        private void showProductType(ProductTypeSummary summary, MultiProductStatus status) {
            onShowProductType.accept(summary, status);
        }

        /**
         * Nine constraints cover row indices 0 to 8; a preferred height of -1 is
         * Region.USE_COMPUTED_SIZE, so each row sizes to its content.
         */
        private void setupRowConstraints() {
            for (int i = 0; i < 9; i++) {
                RowConstraints rowConstraints = new RowConstraints();
                rowConstraints.setPrefHeight(-1);

                getRowConstraints().add(rowConstraints);
            }
        }

        /**
         * Only the middle column grows, so extra card width goes to the header and count text,
         * while the icon and arrow columns stay at their computed size, since a min width of -1 is
         * USE_COMPUTED_SIZE.
         */
        private void setupColumnConstraints() {
            // three column layout
            ColumnConstraints col1 = new ColumnConstraints();
            ColumnConstraints col2 = new ColumnConstraints();
            ColumnConstraints col3 = new ColumnConstraints();

            col2.setHgrow(Priority.ALWAYS);

            col1.setFillWidth(true);
            col2.setFillWidth(true);
            col3.setFillWidth(true);

            col1.setMinWidth(-1D);
            col2.setMinWidth(-1D);
            col3.setMinWidth(-1D);

            getColumnConstraints().setAll(col1, col2, col3);
        }

    }

}
