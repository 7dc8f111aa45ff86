package uk.co.pelmedor.desktop.crmshell.forms.validators;

/**
 * Outcome of a {@link Validator}: whether the content passed, and the validator's error message.
 */
public record ValidationResult(boolean result, String errorMessage) {
}
