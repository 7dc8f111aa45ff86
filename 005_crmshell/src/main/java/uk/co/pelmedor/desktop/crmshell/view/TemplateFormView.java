/*
 * Loads a form template from the template service by its ID and shows it as a FormView inside this
 * pane. A busy indicator is shown while the request runs, and a failure shows either an inline
 * retry message or a shell error dialog. Width, shadow, help text and label position are kept as
 * properties here and bound onto each newly created FormView, so later changes still reach the
 * shown form. A boolean flag stays set after any finished attempt, whether it succeeded or not,
 * and blocks further fetches until a template ID change or a retry clears it.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.crm.template.service.client.TemplateServices;
import uk.co.pelmedor.crm.templates.model.schema.Template;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.model.form.FormTemplateProcessor;
import uk.co.pelmedor.desktop.shell.controls.BusyIndicator;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.shell.util.MarkdownUtil;

public class TemplateFormView extends StackPane {

    @Inject
    private CrmShell shell;

    @Inject
    private FormTemplateProcessor templateProcessor;

    @Inject
    private Provider<FormView> formViewProvider;

    @Inject
    private TemplateServices templateService;

    /**
     * Set after each finished request, whether it succeeded or failed; while it is true,
     * loadTemplate skips the service call, so every reload path clears it first.
     */
    private boolean initialized;

    public TemplateFormView() {
        // Field initializers run before this constructor body, so the property already exists
        // here. Clearing the flag first is what lets loadTemplate fetch again for the new ID.
        templateIdProperty().addListener(evt -> {
            initialized = false;
            loadTemplate();
        });

        // Replaces the default handler: the result is logged as pretty-printed JSON and then
        // passed to submitFormResult, as the default handler would also do.
        setOnSubmit(result -> {
            GsonBuilder builder = new GsonBuilder();
            builder.setPrettyPrinting();
            Gson gson = builder.create();
            String json = gson.toJson(result);
            LoggingDomain.SERVICE.debug(json);
            submitFormResult(result);
        });

        // The ID is still null at this point, so this call only puts up the busy indicator and
        // sends no request.
        loadTemplate();
    }

    /**
     * Does not chain to the no-arg constructor, so no ID listener or logging submit handler is set
     * up. Setting the ID here starts no load; loading begins only when loadTemplate is called.
     */
    public TemplateFormView(String name, TemplateServices.TemplateId templateId) {
        setTemplateName(Objects.requireNonNull(name, "template name can not be null"));
        setTemplateId(Objects.requireNonNull(templateId, "template ID can not be null"));
    }

    /**
     * Defines whether the wizard of the loaded form shows a shadow.
     */
    private final BooleanProperty showShadow = new SimpleBooleanProperty(this, "showShadow", true);

    public final BooleanProperty showShadowProperty() {
        return this.showShadow;
    }

    public final boolean isShowShadow() {
        return this.showShadowProperty().get();
    }

    public final void setShowShadow(final boolean showShadow) {
        this.showShadowProperty().set(showShadow);
    }

    /**
     * Name of the template that shall be loaded.
     */
    private final StringProperty templateName = new SimpleStringProperty(this, "templateName");

    public final String getTemplateName() {
        return this.templateNameProperty().get();
    }

    public final StringProperty templateNameProperty() {
        return this.templateName;
    }

    public final void setTemplateName(final String templateName) {
        this.templateNameProperty().set(templateName);
    }

    /**
     * ID of the template that shall be loaded.
     */
    private final ObjectProperty<TemplateServices.TemplateId> templateId = new SimpleObjectProperty<>(this, "templateId");

    public final ObjectProperty<TemplateServices.TemplateId> templateIdProperty() {
        return this.templateId;
    }

    public final TemplateServices.TemplateId getTemplateId() {
        return this.templateIdProperty().get();
    }

    public final void setTemplateId(final TemplateServices.TemplateId templateId) {
        this.templateIdProperty().set(templateId);
    }

    // form preferred width

    private final DoubleProperty formPrefWidth = new SimpleDoubleProperty(this, "formPrefWidth", 800);

    public double getFormPrefWidth() {
        return formPrefWidth.get();
    }

    public DoubleProperty formPrefWidthProperty() {
        return formPrefWidth;
    }

    public void setFormPrefWidth(double formPrefWidth) {
        this.formPrefWidth.set(formPrefWidth);
    }

    public CrmShell getShell() {
        return shell;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Field label position

    private final ObjectProperty<Side> fieldLabelPosition = new SimpleObjectProperty<>(this, "fieldLabelPosition",
            Side.TOP);

    public final ObjectProperty<Side> fieldLabelPositionProperty() {
        return fieldLabelPosition;
    }

    /**
     * Only TOP and LEFT pass, so Side.RIGHT, for example, throws. The check runs only in this
     * setter, not when the property is set directly.
     */
    public final void setFieldLabelPosition(Side value) {
        if (value != Side.TOP && value != Side.LEFT) {
            throw new IllegalArgumentException("invalid label position " + value
                    + ", the form view only supports field label positions TOP and LEFT");
        }
        this.fieldLabelPositionProperty().set(value);
    }

    public final Side getFieldLabelPosition() {
        return fieldLabelPosition.get();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Show help text

    /**
     * Property that specifies if the help text should be visible or not.
     */
    private final BooleanProperty showHelpTextForFields =
            new SimpleBooleanProperty(this, "showHelpTextForFields", false);

    public final boolean getShowHelpTextForFields() {
        return showHelpTextForFields.get();
    }

    public final BooleanProperty showHelpTextForFieldsProperty() {
        return showHelpTextForFields;
    }

    public final void setShowHelpTextForFields(boolean on) {
        showHelpTextForFields.set(on);
    }

    // -----------------------------------------------------------------------------------------------------------------

    public void loadTemplate() {
        loadTemplate(null);
    }

    /**
     * The onSuccess callback may be null. When given, it receives the new FormView and the raw
     * Template after the view has been placed in this pane.
     */
    public void loadTemplate(BiConsumer<FormView, Template> onSuccess) {
        BusyIndicator indicator = new BusyIndicator();
        indicator.start();
        // The indicator replaces all children before the check below, so it appears even when no
        // request is made.
        getChildren().setAll(indicator);

        // A request starts only when nothing has been loaded yet and an ID is set.
        if (!initialized && getTemplateId() != null) {
            ServiceInvocation.create(getTemplateName(), () -> templateService.getTemplate(getTemplateId()).execute())
                    .onSuccess(template -> {
                        // Each success builds a fresh FormView from the provider. Its properties
                        // are bound rather than copied, so later changes to this pane's width,
                        // shadow, help text and label settings still reach it.
                        FormView formView = formViewProvider.get();
                        formView.prefWidthProperty().bind(formPrefWidthProperty());
                        formView.getWizard().showShadowProperty().bind(showShadowProperty());
                        formView.showHelpTextForFieldsProperty().bind(showHelpTextForFields);
                        formView.fieldLabelPositionProperty().bind(fieldLabelPosition);
                        formView.setForm(templateProcessor.processTemplate(template));
                        // The submit handler is copied at this moment, not bound, so a later
                        // setOnSubmit only affects forms loaded after that call.
                        formView.setOnSubmit(getOnSubmit());
                        getChildren().setAll(formView);

                        if (onSuccess != null) {
                            onSuccess.accept(formView, template);
                        }
                    })
                    .onFailure((title, message) -> {
                        // While this pane is in a scene, the failure is shown inline with a retry
                        // button. Otherwise a shell error dialog shows the message as a Markdown
                        // code block.
                        if (getScene() != null) {
                            showFailure();
                        } else {
                            shell.showError("Form Failure: " + title, "Failure:\n\n" + MarkdownUtil.codeBlock(message));
                        }
                    })
                    .onException((title, exception) -> {
                        // Same choice as for failures: a retry pane inline when in a scene,
                        // otherwise a shell dialog with the exception text.
                        if (getScene() != null) {
                            showFailure();
                        } else {
                            shell.showError("Form Exception: " + title, "Exception: " + exception);
                        }
                    })
                    .onFinally(() -> {
                        // Runs after success and failure alike, so a failed load also counts as
                        // initialized until the retry button or an ID change clears the flag.
                        initialized = true;
                        indicator.stop();
                    })
                    .execute();
        }
    }

    private void showFailure() {
        Label message = new Label("An error occurred when trying to load the form from the server.");
        Button retryButton = new Button("Try again!");
        // Clears the flag so that the repeated loadTemplate really sends a new request.
        retryButton.setOnAction(evt -> {
            initialized = false;
            loadTemplate();
        });

        VBox vBox = new VBox(20, message, retryButton);
        vBox.setAlignment(Pos.CENTER);
        getChildren().setAll(vBox);
    }

    // ---- on submit event handler
    // ---------------------------------------------------------------------------------------------

    private final ObjectProperty<Consumer<JsonObject>> onSubmit =
            new SimpleObjectProperty<>(this, "onSubmit", (Consumer<JsonObject>) json -> {
                // Default handler, used until setOnSubmit replaces it; it passes the result
                // straight to submitFormResult.
                submitFormResult(json);
            });

    public Consumer<JsonObject> getOnSubmit() {
        return onSubmit.get();
    }

    public ObjectProperty<Consumer<JsonObject>> onSubmitProperty() {
        return onSubmit;
    }

    public void setOnSubmit(Consumer<JsonObject> onSubmit) {
        this.onSubmit.set(onSubmit);
    }

    /**
     * Subclasses can override this to handle the submitted JSON. It receives the results passed on
     * by the default handler and by the handler set in the no-arg constructor.
     */
    protected void submitFormResult(JsonObject result) {
        shell.showError("Form Error", "Submission of form has not been implemented, yet!");
    }
}
