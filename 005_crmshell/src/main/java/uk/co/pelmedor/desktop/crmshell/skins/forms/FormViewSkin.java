package uk.co.pelmedor.desktop.crmshell.skins.forms;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.SkinBase;

import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.Wizard;
import uk.co.pelmedor.desktop.crmshell.WizardStep;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

public class FormViewSkin extends SkinBase<FormView> {
    // the page views, one per wizard step
    private List<PageView> pageViews;

    public FormViewSkin(FormView formView) {
        // The wizard is added once here and reused; buildView only replaces its steps, so
        // rebuilding never stacks a second wizard.
        super(formView);

        // Install the main wizard
        Wizard wizard = formView.getWizard();
        getChildren().add(wizard);
        formView.formProperty().addListener(it -> buildView());
        formView.fieldLabelPositionProperty().addListener(it -> buildView());

        // Show the view
        buildView();
    }

    private void buildView() {
        // Clear the wizard
        FormView formView = getSkinnable();
        // Steps are cleared before rebuilding, otherwise a form or label-position change would
        // append a second set of pages after the old ones.
        formView.getWizard().getSteps().clear();

        // Rebuild the wizard steps
        pageViews = new ArrayList<>();
        Form form = formView.getForm();
        if (form != null) {
            form.getPages().forEach(page -> {
                // Build the step
                WizardStep wizardStep = new WizardStep();

                // Add the page to the step
                PageView pageView = new PageView(getSkinnable().getShell(), formView, form, page, wizardStep.getValidator());
                page.getTitle().ifPresent(wizardStep::setName);
                wizardStep.setContent(pageView);

                // Add the cancel button
                if (form.isCancellable()) {
                    Button cancelButton = new Button("CANCEL");
                    cancelButton.setCancelButton(true);
                    cancelButton.getStyleClass().add("next-button");
                    cancelButton.setOnAction(evt -> cancel());
                    wizardStep.getButtons().add(cancelButton);
                }

                // Submit the form from the last page
                if (form.getPages().indexOf(page) == form.getPages().size() - 1) {
                    // The wizard has one submit handler, so it is set only while handling the last
                    // page; a form with no pages leaves any previous handler in place.
                    formView.getWizard().setOnSubmit(this::submit);
                }

                // Update the valid state
                wizardStep.validProperty().bind(pageView.validProperty());

                // Add the step to the wizard
                formView.getWizard().getSteps().add(wizardStep);
                pageViews.add(pageView);
            });
        }
    }

    private void cancel() {
        if (getSkinnable().getOnCancel() != null) {
            getSkinnable().getOnCancel().run();
        } else {
            // Without a handler, cancelling only logs; the view stays as it is.
            LoggingDomain.FORM.error("no onCancel handler set.");
        }
    }

    private void submit() {
        // Collect the results
        JsonObject result = new JsonObject();
        // Every page writes into the same object under its own page id, so two pages sharing an id
        // leave only the later one's result.
        pageViews.forEach(pageView -> pageView.saveResult(result));

        // Pass the result to the callback
        if (getSkinnable().getOnSubmit() != null) {
            getSkinnable().getOnSubmit().accept(result);
        } else {
            LoggingDomain.FORM.error("no onSubmit handler set.");
        }
    }
}
