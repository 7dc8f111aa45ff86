/*
 * Builds a one-page form that asks for a new rate plan name, an uplift in pence per kWh and an
 * MPAN, and binds each input to a JavaFX property on this view, so callers read what was entered
 * through the getters. The constructor installs the form and hides field help text. All three
 * fields are required. The uplift field also runs its own check that rejects values outside 0 to
 * 3.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan;

import jakarta.inject.Inject;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.model.form.DecimalField;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.MprnField;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;

public class UpliftRatePlanRequestFormView extends FormView {

  @Inject
  public UpliftRatePlanRequestFormView(CrmShell shell) {
    super(shell);
    // The property fields below are set up by their initialisers before the constructor body runs,
    // so createForm can bind to them even though they are declared later in the class.
    setForm(createForm());
    setShowHelpTextForFields(false);
  }

  /**
   * The name field takes focus first. The uplift field shows two decimal places and binds through
   * uplift.asObject(), because the decimal field works with an object property rather than a
   * primitive double property.
   */
  private Form createForm() {
    return Form.create()
               .withPages(
                 Page.create()
                     .withSections(
                         Section.create()
                                .withFields(
                                  TextField.create()
                                           .withId("name")
                                           .withRequired(true)
                                           .withRequestingFocus(true)
                                           .withLabel("New rate plan name")
                                           .withValueProperty(nameProperty()),
                                  DecimalField.create()
                                              .withId("uplift")
                                              .withLabel("Uplift")
                                              .withRequired(true)
                                              .withFractionDigits(2)
                                              .withUnit(DecimalField.Unit.PENCE_PER_KWH)
                                              .withValueProperty(uplift.asObject())
                                              .withCheck(ctx -> {
                                                // Both bounds are inclusive and are read back from
                                                // the bound property, so 0.0 and 3.0 pass while 3.01
                                                // or -0.5 add an error to the check context.
                                                if (getUplift() < 0.0 || getUplift() > 3.0) {
                                                  ctx.error("Uplift must be between 0 and 3 p/kWh.");
                                                }

                                              }),
                                  MprnField.create()
                                           .withId("mprn")
                                           .withLabel("MPAN")
                                           .withRequired(true)
                                           .withValueProperty(mpanProperty()))))
               ;
  }

  /**
   * Starts as null until the user types a name or setName is called.
   */
  private final StringProperty name = new SimpleStringProperty(this, "name");

  public String getName() {
    return name.get();
  }

  public StringProperty nameProperty() {
    return name;
  }

  public void setName(String name) {
    this.name.set(name);
  }
  
  /**
   * Defaults to 0, so an untouched uplift field already passes the range check.
   */
  private final DoubleProperty uplift = new SimpleDoubleProperty(this, "uplift", 0);

  public double getUplift() {
    return uplift.get();
  }

  public DoubleProperty upliftProperty() {
    return uplift;
  }

  public void setUplift(double uplift) {
    this.uplift.set(uplift);
  }
  
  /**
   * Bound to the MprnField that is labelled MPAN, and starts as null.
   */
  private final StringProperty mpan = new SimpleStringProperty(this, "mpan");

  public String getMpan() {
    return mpan.get();
  }

  public StringProperty mpanProperty() {
    return mpan;
  }

  public void setMpan(String mpan) {
    this.mpan.set(mpan);
  }
}
