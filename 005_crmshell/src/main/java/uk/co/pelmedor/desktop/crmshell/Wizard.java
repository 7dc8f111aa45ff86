/*
 * Keeps a step list and one current index, and redraws the header, content and footer from scratch
 * whenever either of them changes or a step's name or content changes. The index is -1 while there
 * are no steps and moves to 0 once steps are added. BACK and NEXT only set the index, and the
 * index listener does the rest. Each redraw creates new buttons, and NEXT's disabled state is
 * bound to the current step's valid flag and its validator's error state.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import uk.co.pelmedor.desktop.shell.controls.PrettyScrollPane;

/**
 * Shows its steps one at a time with their names along the top, BACK and NEXT buttons, and SUBMIT
 * on the last step. The user can go on only while the current step is valid and its validator,
 * run when NEXT or SUBMIT is pressed, reports no errors.
 */
public class Wizard extends BorderPane {

    private final ObservableList<WizardStep> steps = FXCollections.observableArrayList();
    /**
     * -1 means no step is shown; update then empties the content and adds no footer buttons.
     */
    private final IntegerProperty currentStepIndex = new SimpleIntegerProperty(this, "currentStepIndex", -1);
    private final PrettyScrollPane scrollPane = new PrettyScrollPane();
    private final HBox header = new HBox();
    private final HBox footer = new HBox();
    /**
     * One shared listener instance, so it can be removed from a step before being added again.
     */
    private final InvalidationListener updateListener = it -> update();
    private Runnable onSubmit;

    public Wizard() {
        getStyleClass().add("wizard");
        header.getStyleClass().add("wizard-header");
        footer.getStyleClass().add("wizard-footer");
        footer.setAlignment(Pos.CENTER_RIGHT);
        scrollPane.setFitToWidth(true);

        setTop(header);
        setCenter(scrollPane);
        setBottom(footer);

        // Shows the first step once there is one and keeps the index inside the list.
        steps.addListener((InvalidationListener) it -> {
            steps.forEach(step -> {
                // Removing before adding keeps each step at a single listener even though the
                // whole list is walked on every change.
                step.nameProperty().removeListener(updateListener);
                step.nameProperty().addListener(updateListener);
                step.contentProperty().removeListener(updateListener);
                step.contentProperty().addListener(updateListener);
            });
            // Example: with three steps and index 2, removing two steps leaves index 2 out of
            // range, so the index falls back to 0.
            if (getCurrentStepIndex() >= steps.size() || getCurrentStepIndex() < 0) {
                currentStepIndex.set(steps.isEmpty() ? -1 : 0);
            }
            update();
        });
        // Setting the index from show, BACK or NEXT triggers a redraw; setting the same index
        // again does not.
        currentStepIndex.addListener(updateListener);
    }

    public final ObservableList<WizardStep> getSteps() {
        return steps;
    }

    public final WizardStep addStep(String name) {
        return addStep(name, null);
    }

    public final WizardStep addStep(String name, Node content) {
        WizardStep step = new WizardStep(name, content);
        steps.add(step);
        return step;
    }

    public final void show(WizardStep step) {
        int index = steps.indexOf(step);
        // A step that is not in the list is ignored.
        if (index >= 0) {
            currentStepIndex.set(index);
        }
    }

    public final IntegerProperty currentStepIndexProperty() {
        return currentStepIndex;
    }

    public final int getCurrentStepIndex() {
        return currentStepIndex.get();
    }

    public final BooleanProperty showShadowProperty() {
        return scrollPane.showShadowProperty();
    }

    public final void setOnSubmit(Runnable onSubmit) {
        this.onSubmit = onSubmit;
    }

    private void update() {
        header.getChildren().clear();
        footer.getChildren().clear();

        int index = getCurrentStepIndex();
        // Every step gets a name label; only the current one is styled as current-step.
        for (int i = 0; i < steps.size(); i++) {
            Label nameLabel = new Label(steps.get(i).nameProperty().get());
            nameLabel.getStyleClass().add(i == index ? "current-step" : "step");
            header.getChildren().add(nameLabel);
        }

        if (index < 0) {
            scrollPane.setContent(null);
            return;
        }

        WizardStep step = steps.get(index);
        scrollPane.setContent(step.contentProperty().get());

        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);
        // The step's own buttons sit on the left, and the spacer pushes BACK and NEXT to the
        // right.
        footer.getChildren().addAll(step.getButtons());
        footer.getChildren().add(spacer);

        if (index > 0) {
            Button backButton = new Button("BACK");
            backButton.getStyleClass().add("back-button");
            // Uses the index of this redraw; every index change redraws and makes new buttons, so
            // the captured value stays current.
            backButton.setOnAction(evt -> currentStepIndex.set(index - 1));
            footer.getChildren().add(backButton);
        }

        boolean last = index == steps.size() - 1;
        Button nextButton = new Button(last ? "SUBMIT" : "NEXT");
        nextButton.getStyleClass().add("next-button");
        nextButton.setDefaultButton(true);
        // Re-evaluated whenever the valid flag or the validator's error state changes.
        nextButton.disableProperty().bind(Bindings.createBooleanBinding(
                () -> !step.validProperty().get() || step.getValidator().containsErrors(),
                step.validProperty(), step.getValidator().containsErrorsProperty()));
        nextButton.setOnAction(evt -> {
            // A failed validation keeps the user on this step.
            if (!step.getValidator().validate()) {
                return;
            }
            if (!last) {
                currentStepIndex.set(index + 1);
            } else if (onSubmit != null) {
                onSubmit.run();
            }
        });
        footer.getChildren().add(nextButton);
    }
}
