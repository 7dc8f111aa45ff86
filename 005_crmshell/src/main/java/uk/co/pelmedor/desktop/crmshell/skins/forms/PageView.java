package uk.co.pelmedor.desktop.crmshell.skins.forms;

import com.google.gson.JsonObject;
import com.sandec.mdfx.MarkdownView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import net.synedra.validatorfx.Validator;

import org.controlsfx.control.ToggleSwitch;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.model.form.Flag;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;

/**
 * One wizard page: sections on the left and an optional help pane on the right that follows the
 * focused field.
 */
public class PageView extends HBox {
    private final FormView formView;
    private final Page page;
    private final RightPane rightPane;

    private final InvalidationListener focusOwnerListener = it -> updateFocusOwner();
    /**
     * The scene holds only a weak reference, so a discarded page can still be garbage collected;
     * the strong reference is kept in the field above.
     */
    private final WeakInvalidationListener weakFocusOwnerListener = new WeakInvalidationListener(focusOwnerListener);

    // The sections in the page
    private final List<SectionView> sectionViews;

    public PageView(CrmShell shell, FormView formView, Form form, Page page, Validator validator) {
        this.formView = Objects.requireNonNull(formView);
        this.page = Objects.requireNonNull(page);

        getStyleClass().add("page-view");
        VBox leftPane = new VBox();
        rightPane = new RightPane();

        // We only show the right pane if helpText should be shown
        rightPane.managedProperty().bind(formView.showHelpTextForFieldsProperty());
        // Managed is bound along with visible, so a hidden help pane takes no width.
        rightPane.visibleProperty().bind(formView.showHelpTextForFieldsProperty());

        // The left pane has a min width 0, so we can grow/shrink as needed
        leftPane.setMinWidth(0);

        // The right pane has a pref/min/max width determined by the form
        rightPane.prefWidthProperty().bind(formView.helpTextPrefWidthProperty());
        rightPane.setMinWidth(Region.USE_PREF_SIZE);
        rightPane.setMaxWidth(Region.USE_PREF_SIZE);

        // Both panes should add the CSS class
        leftPane.getStyleClass().add("left-side");
        rightPane.getStyleClass().add("right-side");

        // The left pane always grows, the right pane never does, it always matches its width
        HBox.setHgrow(leftPane, Priority.ALWAYS);
        HBox.setHgrow(rightPane, Priority.NEVER);

        // Initialize the panes
        // The children are set only once; the right pane is always present and its bound
        // visibility decides whether it is shown.
        getChildren().setAll(leftPane, rightPane);

        // Add the page sections
        sectionViews = new ArrayList<>();

        // Set the label width for the page
        setLabelsWidth(page.getLabelWidth());

        // Build the sections
        page.getSections().forEach(section -> {
            SectionView sectionView = new SectionView(shell, this, section, validator);
            sectionViews.add(sectionView);
            leftPane.getChildren().add(sectionView);
        });

        // Valid state
        BooleanBinding allSectionsValid = new BooleanBinding() {
            {
                // Each section's valid property is a dependency, so the page re-evaluates when any
                // section changes.
                sectionViews.forEach(view -> bind(view.validProperty()));
            }

            @Override
            public boolean computeValue() {
                // A page with no sections counts as valid.
                return sectionViews.stream().noneMatch(SectionView::isInvalid);
            }
        };
        valid.bind(allSectionsValid);

        // Build the flags
        form.getFlags().forEach(rightPane::addFlag);

        // Watch field selection
        sceneProperty().addListener((observable, oldScene, newScene) -> {
            if (oldScene != null) {
                oldScene.focusOwnerProperty().removeListener(weakFocusOwnerListener);
            }

            if (newScene != null) {
                newScene.focusOwnerProperty().addListener(weakFocusOwnerListener);
            }
        });

        // Update the description scheduled for later, as the scene may not be set yet
        Platform.runLater(this::updateFocusOwner);
    }

    public final FormView getFormView() {
        return formView;
    }

    public final Page getPage() {
        return page;
    }

    void saveResult(JsonObject formObject) {
        JsonObject pageObject = new JsonObject();
        // The page object is added before it is filled; the sections then write into the same
        // instance, keyed by section id.
        formObject.add(page.getId(), pageObject);
        sectionViews.forEach(view -> view.saveResult(pageObject));
    }

    // valid ==========================================================================================================
    private final ReadOnlyBooleanWrapper valid = new ReadOnlyBooleanWrapper(this, "valid");

    /**
     * Whether the page is valid or not
     *
     * @return true if the page is valid
     */
    public boolean isValid() {
        return valid.get();
    }

    /**
     * Monitor the validity change
     *
     * @return an observable
     */
    public ReadOnlyBooleanProperty validProperty() {
        return valid.getReadOnlyProperty();
    }

    // labelsWidth ====================================================================================================
    private final DoubleProperty labelsWidth =
            new SimpleDoubleProperty(this, "labelsWidth", -1);

    public final DoubleProperty labelsWidthProperty() {
        return labelsWidth;
    }

    public final double getLabelsWidth() {
        return labelsWidthProperty().get();
    }

    public final void setLabelsWidth(double labelsWidth) {
        labelsWidthProperty().set(labelsWidth);
    }

    /**
     * Update the help text to match the field in focus. We traverse up the scene graph,
     * until we find a node that has a field description attached to its user data.
     */
    private void updateFocusOwner() {
        Scene scene = getScene();
        if (scene != null) {
            Node focusOwner = scene.getFocusOwner();
            if (focusOwner != null) {
                // Walk up from the focus owner to the node carrying the field description
                focusOwner = findNodeWithFieldDescription(focusOwner);
                if (focusOwner != null) {
                    // The helper only returns nodes whose user data is a FieldDescription, so this
                    // cast holds.
                    FieldDescription fieldDescription = (FieldDescription) focusOwner.getUserData();
                    rightPane.updateFocusedField(focusOwner, fieldDescription);
                }
            }
        }
    }

    /**
     * search for a node with a field description
     *
     * @param node the node to start from
     * @return the node if found, otherwise null
     */
    private Node findNodeWithFieldDescription(Node node) {
        Node result = null;

        if (node != null) {
            Object userData = node.getUserData();
            if (userData instanceof FieldDescription) {
                result = node;
            }

            // Search on parent, if not found
            if (result == null) {
                // Recurses up the parents until the scene root, whose parent is null and ends the
                // search with null.
                result = findNodeWithFieldDescription(node.getParent());
            }
        }
        return result;
    }

    /**
     * The right hand pane which displays the description of the focused field
     */
    static class RightPane extends VBox {
        // the flags box for the page
        private final HBox flagsBox = new HBox();
        private final MarkdownView descriptionLabel = new MarkdownView();
        private final Region arrow = new Region();
        private Field field;
        private Node focusOwner;
        private final Timeline timeline = new Timeline();

        public RightPane() {
            setFillWidth(true);
            arrow.getStyleClass().add("description-arrow");
            // The description is left out of VBox layout; layoutChildren places it by hand from
            // the animated position.
            descriptionLabel.setManaged(false);
            descriptionLabel.getStyleClass().add("description-label");

            flagsBox.setAlignment(Pos.TOP_RIGHT);

            // Flags box at the top
            flagsBox.getStyleClass().add("flags-box");
            getChildren().addAll(flagsBox, descriptionLabel, arrow);

            // Layout when layout properties changes
            descriptionPosition.addListener(it -> requestLayout());
            arrowPosition.addListener(it -> requestLayout());
        }

        /**
         * Add a flag to the page
         *
         * @param flag the flag
         */
        public void addFlag(Flag flag) {
            ToggleSwitch toggleSwitch = new ToggleSwitch(flag.getLabel());
            toggleSwitch.setId(flag.getId());

            flagsBox.getChildren().add(toggleSwitch);
        }

        private final DoubleProperty descriptionPosition = new SimpleDoubleProperty();
        private final DoubleProperty arrowPosition = new SimpleDoubleProperty();

        /**
         * Update the right pane to describe the field attached to the control
         *
         * @param ownerNode        the control in focus
         * @param fieldDescription the description of the field
         */
        public void updateFocusedField(Node ownerNode, FieldDescription fieldDescription) {
            updateFocusedField(fieldDescription.getField(), ownerNode, fieldDescription.getText());
        }

        private void updateFocusedField(Field field, Node focusOwner, String description) {
            // Stop any existing animation
            timeline.stop();

            // Clear any existing key-frames
            timeline.getKeyFrames().clear();

            // If we have no description, simply collapse the label
            if (description == null) {
                // Only the opacity fades; field and focusOwner keep their old values, so the label
                // stays laid out but transparent.
                KeyValue keyValue1 = new KeyValue(descriptionLabel.opacityProperty(), 0);
                KeyValue keyValue2 = new KeyValue(arrow.opacityProperty(), 0);
                KeyFrame frame = new KeyFrame(Duration.millis(300),
                        keyValue1, keyValue2);
                timeline.getKeyFrames().setAll(frame);
                timeline.play();
                return;
            }

            // Set the markdown string
            descriptionLabel.setMdString(description);

            // Record the details
            this.field = field;
            this.focusOwner = focusOwner;

            // Description
            descriptionLabel.setOpacity(1);
            arrow.setOpacity(1);
            KeyValue keyValue2 = new KeyValue(descriptionPosition,
                    computeY(true),
                    Interpolator.EASE_BOTH);
            KeyValue keyValue3 = new KeyValue(arrowPosition,
                    computeY(false),
                    Interpolator.EASE_BOTH);

            // Add the key-frames
            KeyFrame frame = new KeyFrame(Duration.millis(300), keyValue2, keyValue3);
            timeline.getKeyFrames().setAll(frame);
            timeline.play();
        }

        @Override
        protected void layoutChildren() {
            super.layoutChildren();

            Insets insets = getInsets();
            // Nothing is shown until a field with a description has been focused at least once.
            if (field != null && focusOwner != null) {
                descriptionLabel.setVisible(true);
                arrow.setVisible(true);

                final double arrowWidth = arrow.prefWidth(-1);
                final double descriptionWidth = getWidth() - insets.getLeft() - insets.getRight() - arrowWidth;

                // Position the description
                descriptionLabel.setTranslateY(0);
                descriptionLabel.resizeRelocate(insets.getLeft() + arrowWidth,
                        descriptionPosition.get(),
                        descriptionWidth,
                        descriptionLabel.prefHeight(descriptionWidth));

                // Position the arrow
                arrow.resizeRelocate(insets.getLeft(),
                        arrowPosition.get() + ((Region) focusOwner).getHeight() / 2,
                        arrowWidth,
                        arrow.prefHeight(-1));
            } else {
                // We don't have any description, don't render it
                descriptionLabel.setVisible(false);
                arrow.setVisible(false);
            }
        }

        /**
         * Gives the field's top relative to this pane. In the lower half, the label moves up by
         * its height minus the field height so it ends at the field's bottom. For example: y 400,
         * height 600, label 120, field 30 gives 310.
         */
        private double computeY(boolean label) {
            if (field != null && focusOwner != null) {
                double y = focusOwner.localToScene(focusOwner.getLayoutBounds()).getMinY() -
                        localToScene(getLayoutBounds()).getMinY();
                if (label && y > getHeight() / 2.0) {
                    y -= descriptionLabel.prefHeight(getWidth() - getInsets().getLeft() - getInsets().getRight())
                            - ((Region) focusOwner).getHeight();
                }
                return y;
            }
            return 0;
        }
    }
}
