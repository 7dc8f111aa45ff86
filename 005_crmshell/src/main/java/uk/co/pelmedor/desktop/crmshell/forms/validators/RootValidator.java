/*
 * Base for validators: keeps one error message and attaches it to each ValidationResult built from
 * a pass or fail flag.
 */
package uk.co.pelmedor.desktop.crmshell.forms.validators;

abstract class RootValidator<T> implements Validator<T> {

  private final String errorMessage;

  RootValidator(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  ValidationResult createResult(boolean result) {
    return new ValidationResult(result, errorMessage);
  }

}
