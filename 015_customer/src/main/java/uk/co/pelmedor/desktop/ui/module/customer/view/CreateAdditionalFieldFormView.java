/*
 * Builds a single-page, cancellable form with two required text fields, bound to this view's name
 * and value properties, so callers preset or read the entered pair through those properties. The
 * constructor installs the form, puts field labels on the left and hides help text.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view;

import com.google.common.collect.Lists;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Side;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;

@Singleton
public class CreateAdditionalFieldFormView extends FormView {

  @Inject
  public CreateAdditionalFieldFormView(CrmShell shell) {
    super(shell);

    // The name and value fields are declared below but are already initialised here, since Java
    // runs field initialisers right after super(shell), so the form binds to real properties
    // rather than null.
    setForm(createForm());
    setFieldLabelPosition(Side.LEFT);
    setShowHelpTextForFields(false);
  }

  private final StringProperty name = new SimpleStringProperty(this, "name");

  public String getName() {
    return nameProperty().get();
  }

  public StringProperty nameProperty() {
    return name;
  }

  public void setName(String name) {
    nameProperty().set(name);
  }

  private final StringProperty value = new SimpleStringProperty(this, "value");

  public String getValue() {
    return value.get();
  }

  public StringProperty valueProperty() {
    return value;
  }

  public void setValue(String value) {
    this.value.set(value);
  }

  /**
   * Each call builds a new form instance, bound to the same two properties of this view.
   */
  public Form createForm() {
    List<Page> pages = new ArrayList<>();
    pages.add(createPage());
    return Form.create().withId("create.field.form").withCancellable(true).withPages(pages);
  }

  private Page createPage() {
    return Page.create().withId("default.page").withTitle("Name & Value").withLabelWidth(120.0).withSections(createSection());
  }

  private Section createSection() {
    // The explicit type witness lets both TextField builders share one list of Field<?, ?>; only
    // the name field requests focus, so typing starts there.
    return Section.create().withId("default.section").withFields(Lists.<Field<?, ?>>newArrayList(
        TextField.create()
            .withId("field.name")
            .withLabel("Field Name")
            .withRequired(true)
            .withRequestingFocus(true)
            .withValueProperty(name),
        TextField.create()
            .withId("field.value")
            .withLabel("Field Value")
            .withRequired(true)
            .withValueProperty(value)
    ));
  }
}
