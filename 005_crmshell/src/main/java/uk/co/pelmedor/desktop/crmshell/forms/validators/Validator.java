/*
 * Contract for checking one value and reporting the outcome as a ValidationResult.
 */
package uk.co.pelmedor.desktop.crmshell.forms.validators;

public interface Validator<T> {

  ValidationResult validate(T content);

}
