/*
 * Displays a tree of BusinessFlow nodes inside a scroll pane and lets the user scale it to the
 * window, its width, its height, a custom factor, or not at all. Callers set only the public root
 * property, which reaches the inner TreeNodeView through a binding. One DoubleBinding drives both
 * scale axes and is recomputed when the viewport, the tree's bounds, the slider or the fit type
 * changes.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view;

import com.dlsc.gemsfx.treeview.TreeNode;
import com.dlsc.gemsfx.treeview.TreeNodeView;
import com.dlsc.gemsfx.treeview.link.CurvedLineLink;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Slider;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.desktop.crmshell.util.EnumStringConverter;
import uk.co.pelmedor.desktop.ui.module.customer.view.treeview.BusinessFlow;
import uk.co.pelmedor.desktop.ui.module.customer.view.treeview.BusinessFlowCell;

public class DflowTreeView extends VBox {

    /**
     * Read by the scale binding; CUSTOM multiplies the fit-to-window scale by the slider value and
     * NONE keeps scale 1.
     */
    private enum FitType {
        FIT_TO_WINDOW,
        FIT_TO_WIDTH,
        FIT_TO_HEIGHT,
        CUSTOM,
        NONE
    }

    private final TreeNodeView<BusinessFlow> treeView;
    private final CheckBox draggableCheckBox;
    private final Slider scaleSlider;

    public DflowTreeView() {
        getStyleClass().add("dflow-tree-view");

        this.treeView = new TreeNodeView<>();
        this.draggableCheckBox = new CheckBox("Draggable");
        // Range 0.1 to 3.0, starting at 1.0; used as a factor on top of fit-to-window, so 2.0
        // doubles the fitted size.
        this.scaleSlider = new Slider(0.1, 3.0, 1.0);

        // The root field is initialised before this constructor body runs, even though it is
        // declared further down, so rootProperty() is not null here.
        treeView.rootProperty().bind(rootProperty());
        treeView.setLayoutType(TreeNodeView.LayoutType.COMPACT);
        treeView.setLinkStrategy(new CurvedLineLink());
        treeView.setCellFactory(BusinessFlowCell::new);
        treeView.setMouseTransparent(true);
        treeView.setNodeLineGap(3);

        // bindBidirectional first copies the tree's value, true, into the check box, so the box
        // starts checked and the tip label visible; while checked, the tree receives no mouse
        // events.
        draggableCheckBox.selectedProperty().bindBidirectional(treeView.mouseTransparentProperty());

        // A Group's layout bounds include the tree's scale transform, so the scroll pane sizes its
        // content to the scaled tree.
        VBox treeViewWrapper = new VBox(new Group(treeView));
        treeViewWrapper.getStyleClass().add("tree-view-wrapper");

        ScrollPane scrollPane = new ScrollPane(treeViewWrapper);
        scrollPane.setFitToWidth(true);
        scrollPane.setFitToHeight(true);

        StackPane centerWrapper = new StackPane(scrollPane);
        VBox.setVgrow(centerWrapper, Priority.ALWAYS);
        centerWrapper.getStyleClass().add("center-wrapper");

        HBox draggingBox = createDraggableBox();

        ComboBox<FitType> fitToTypeComboBox = createFitType();

        scaleSlider.valueProperty().addListener((o, ov, nv) -> scrollPane.setHvalue(0.5));
        // Binding managed to visible means the hidden slider takes no space in the bottom bar.
        scaleSlider.managedProperty().bind(scaleSlider.visibleProperty());
        scaleSlider.visibleProperty().bind(fitToTypeComboBox.valueProperty().isEqualTo(FitType.CUSTOM));

        DoubleBinding scaleBinding = createScaleBinding(scrollPane, fitToTypeComboBox);

        treeView.scaleXProperty().bind(scaleBinding);
        treeView.scaleYProperty().bind(scaleBinding);

        HBox bottomWrapper = new HBox(draggingBox, scaleSlider, fitToTypeComboBox);
        bottomWrapper.getStyleClass().add("bottom-wrapper");

        getChildren().addAll(centerWrapper, bottomWrapper);
    }

    private HBox createDraggableBox() {
        Label tipLabel = new Label("Dragging is enabled, but node expand / collapse is not.");
        tipLabel.setMaxWidth(Double.MAX_VALUE);
        tipLabel.visibleProperty().bind(draggableCheckBox.selectedProperty());
        tipLabel.getStyleClass().add("tip-label");
        HBox.setHgrow(tipLabel, Priority.ALWAYS);

        HBox hbox = new HBox(draggableCheckBox, tipLabel);
        hbox.getStyleClass().add("inner-box");
        HBox.setHgrow(hbox, Priority.ALWAYS);

        return hbox;
    }

    /**
     * Computes how far the tree must shrink or grow to fit the viewport less a 15-pixel margin,
     * clamped to at least 1 pixel.
     */
    private DoubleBinding createScaleBinding(ScrollPane scrollPane, ComboBox<FitType> fitToTypeComboBox) {
        return Bindings.createDoubleBinding(() -> {
            Bounds spViewportBounds = scrollPane.getViewportBounds();

            double spWidth = Math.max(spViewportBounds.getWidth() - 15, 1);
            double spHeight = Math.max(spViewportBounds.getHeight() - 15, 1);

            // Width and height are the unscaled layout size, and boundsInLocal ignores the node's
            // own scale, so applying the result does not feed back into this binding.
            double treeWidth = treeView.getWidth();
            double treeHeight = treeView.getHeight();

            // Viewport 615×415 and tree 1200×400 give 600 and 400, so scaleX 0.5 and scaleY 1.0:
            // window and width give 0.5, height 1.0, custom with slider 2.0 gives 1.0.
            double scaleX = spWidth / treeWidth;
            double scaleY = spHeight / treeHeight;

            return switch (fitToTypeComboBox.getValue()) {
                case FIT_TO_WINDOW -> Math.min(scaleX, scaleY);
                case FIT_TO_WIDTH -> scaleX;
                case FIT_TO_HEIGHT -> scaleY;
                case CUSTOM -> Math.min(scaleX, scaleY) * scaleSlider.getValue();
                case NONE -> 1.0;
            };
        }, scrollPane.viewportBoundsProperty(),
                treeView.boundsInLocalProperty(),
                scaleSlider.valueProperty(),
                fitToTypeComboBox.valueProperty());
    }

    private ComboBox<FitType> createFitType() {
        ComboBox<FitType> fitToTypeComboBox = new ComboBox<>();
        fitToTypeComboBox.setConverter(new EnumStringConverter<>());
        fitToTypeComboBox.getItems().addAll(FitType.values());
        fitToTypeComboBox.setValue(FitType.FIT_TO_WINDOW);
        fitToTypeComboBox.valueProperty().addListener((o, ov, nv) -> {
            // Resetting to 1.0 makes custom mode start at exactly the fit-to-window scale.
            if (nv == FitType.CUSTOM) {
                scaleSlider.setValue(1.0);
            }
        });

        return fitToTypeComboBox;
    }

    /**
     * Changes here reach the tree view through the binding made in the constructor.
     */
    private final ObjectProperty<TreeNode<BusinessFlow>> root = new SimpleObjectProperty<>(this, "root");

    public TreeNode<BusinessFlow> getRoot() {
        return root.get();
    }

    public ObjectProperty<TreeNode<BusinessFlow>> rootProperty() {
        return root;
    }

    public void setRoot(TreeNode<BusinessFlow> root) {
        this.root.set(root);
    }
}
