/*
 * Builds the UI for one form section: a GroupView of its fields, wrapped in a collapsible
 * TitledPane or a CrmTitledPane. Validity comes from the step's validator and feeds PageView's
 * page-level check. saveResult writes the group's JSON into the page object under the section id.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms;

import com.google.gson.JsonObject;

import java.util.Objects;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import net.synedra.validatorfx.Validator;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.CrmTitledPane;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;

public class SectionView extends StackPane {
    private final Validator validator;
    private final GroupView groupView;
    private final Section section;
    private final FieldViewFactory fieldViewFactory;

    public SectionView(CrmShell shell, PageView pageView, Section section, Validator validator) {
        this.section = Objects.requireNonNull(section);
        this.validator = Objects.requireNonNull(validator);
        // The validator comes from the wizard step and PageView passes it to every section on the
        // page, so all sections of a page report the same value: valid only while the validator
        // holds no errors.
        valid.bind(validator.containsErrorsProperty().not());
        fieldViewFactory = shell.getInstance(FieldViewFactory.class);
        // The factory must be initialised before the GroupView is built, because GroupView's
        // constructor calls getFieldViewFactory().createView for each field and reads getSection()
        // for the column count.
        fieldViewFactory.init(pageView, this, validator);
        getStyleClass().add("section");

        // The group view holding the section fields
        groupView = new GroupView(
                pageView,
                this,
                section.getFields());

        // Collapsible
        if (section.isCollapsible()) {
            TitledPane titledPane = new TitledPane();
            // Collapsible sections start closed and fall back to the title "More Options" when the
            // section has none.
            titledPane.setExpanded(false);
            titledPane.setContent(new VBox(groupView));
            section.getTitle().ifPresentOrElse(titledPane::setText, () -> titledPane.setText("More Options"));
            getChildren().add(titledPane);
        } else {
            CrmTitledPane titledPane = new CrmTitledPane();
            VBox container = new VBox(groupView);
            container.getStyleClass().add("section-container");
            titledPane.setContent(container);
            section.getTitle().ifPresent(titledPane::setTitle);
            section.getSubtitle().ifPresent(titledPane::setSubtitle);
            getChildren().add(titledPane);
        }
    }

    // valid ==========================================================================================================
    private final ReadOnlyBooleanWrapper valid = new ReadOnlyBooleanWrapper(this, "valid", true);

    public boolean isValid() {
        return valid.get();
    }

    /**
     * PageView's valid binding uses this to require that no section is invalid.
     */
    public boolean isInvalid() {
        return !isValid();
    }

    public ReadOnlyBooleanProperty validProperty() {
        return valid.getReadOnlyProperty();
    }

    public Validator getValidator() {
        return validator;
    }

    void saveResult(JsonObject pageObject) {
        // GroupView.toJson yields an array with one element per field, so the page object maps
        // each section id to that array.
        pageObject.add(section.getId(), groupView.toJson());
    }

    public FieldViewFactory getFieldViewFactory() {
        return fieldViewFactory;
    }

    public Section getSection() {
        return section;
    }
}
