/*
 * Turns a predicate into a validator: validate hands the predicate's verdict on the content to the
 * inherited createResult, and the error message goes to the superclass constructor.
 */
package uk.co.pelmedor.desktop.crmshell.forms.validators;

import java.util.function.Predicate;

/**
 * Validator whose rule is given as a predicate.
 */
public class CustomValidator<T> extends RootValidator<T> {

  private final Predicate<T> predicate;

  protected CustomValidator(Predicate<T> predicate, String errorMessage) {
    super(errorMessage);
    this.predicate = predicate;
  }

  @Override
  public ValidationResult validate(T content) {
    return createResult(predicate.test(content));
  }

}
