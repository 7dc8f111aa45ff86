/*
 * Builds a one-page form that asks for a new rate plan name and two percentage discounts, a rate
 * factor and a standing charge, each bound to a JavaFX property of this view. Each discount field
 * has a check that reads both properties through the getters. The value must lie from 0 to 100,
 * and at least one of the two discounts must be above zero.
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
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;

public class DiscountedRatePlanFormView extends FormView {

  /**
   * Marked for constructor injection, so the injector supplies the shell.
   */
  @Inject
  public DiscountedRatePlanFormView(CrmShell shell) {
    super(shell);
    // Field initialisers run before the constructor body, so the properties declared below already
    // exist when the form binds to them.
    setForm(createForm());
    setShowHelpTextForFields(false);
  }

  private Form createForm() {
    // Each decimal field binds through asObject(), a Double object property kept in step with the
    // primitive DoubleProperty.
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
                            .withValueProperty(nameProperty())
                        ,
                        DecimalField.create()
                            .withId("discounted.rate.factor")
                            .withLabel("Discounted rate factor")
                            .withRequired(true)
                            .withUnit(DecimalField.Unit.PERCENTAGE)
                            .withValueProperty(discountedRateFactor.asObject())
                            .withFractionDigits(2)
                            .withCheck(ctx -> {
                                // Zero passes this range check, and so does 100; only a value
                                // below 0 or above 100 gives an error.
                                if (getDiscountedRateFactor() < 0) {
                                  ctx.error("Discount must be larger than zero.");
                                } else if (getDiscountedRateFactor() > 100.0d) {
                                  ctx.error("Discount must be less than or equal to 100.");
                                }
                                // Cross-field rule: a rate factor of 0 with a standing charge of 0
                                // fails, while 10 with 0 passes. The other field's check repeats
                                // the same rule, so the error appears on both fields.
                                if (getDiscountedRateFactor() == 0d
                                    && getDiscountedStandingCharge() == 0d) {
                                  ctx.error("One of the two discounts should be greater than zero.");
                                }
                            })
                        ,
                        DecimalField.create()
                            .withId("discounted.standing.charge")
                            .withLabel("Discounted standing charge")
                            .withRequired(true)
                            .withUnit(DecimalField.Unit.PERCENTAGE)
                            .withValueProperty(discountedStandingCharge.asObject())
                            .withFractionDigits(2)
                            .withCheck(ctx -> {
                                // Uses the same 0 to 100 range as the rate factor, with both ends
                                // allowed.
                                if (getDiscountedStandingCharge() < 0) {
                                  ctx.error("Discount must be larger than zero.");
                                } else if (getDiscountedStandingCharge() > 100.0d) {
                                  ctx.error("Discount must be less than or equal to 100.");
                                }
                                // Reads the rate factor's current property value, so editing
                                // either field changes the result of both checks.
                                if (getDiscountedRateFactor() == 0d
                                    && getDiscountedStandingCharge() == 0d) {
                                  ctx.error("One of the two discounts should be greater than zero.");
                                }
                            })
                    )
            )
        );
  }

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
   * Both discounts start at 0, so a fresh form fails the both-zero rule until one discount is
   * raised.
   */
  private final DoubleProperty discountedRateFactor = new SimpleDoubleProperty(this, "discountedRateFactor", 0d);

  public double getDiscountedRateFactor() {
    return discountedRateFactor.get();
  }

  public DoubleProperty discountedRateFactorProperty() {
    return discountedRateFactor;
  }

  public void setDiscountedRateFactor(double discountedRateFactor) {
    this.discountedRateFactor.set(discountedRateFactor);
  }


  private final DoubleProperty discountedStandingCharge = new SimpleDoubleProperty(this, "discountedStandingCharge", 0d);

  public double getDiscountedStandingCharge() {
    return discountedStandingCharge.get();
  }

  public DoubleProperty discountedStandingChargeProperty() {
    return discountedStandingCharge;
  }

  public void setDiscountedStandingCharge(double discountedStandingCharge) {
    this.discountedStandingCharge.set(discountedStandingCharge);
  }
}
