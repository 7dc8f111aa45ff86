/*
 * Validates one free-text field and reports the outcome as a ValidationResult value instead of
 * throwing, so callers check isError and show errorMsg. Instances come only from ofJ0012, and
 * validate applies its rules in a fixed order: blank input first, then length, then the pipe
 * character, so only the first failing rule is reported.
 */
package uk.co.pelmedor.desktop.crmshell.util;

import org.apache.commons.lang3.StringUtils;

public class DFlowFieldValidator {
    private final String fieldName;
    private final int maxLength;
    private final boolean required;

    private DFlowFieldValidator(final String fieldName, final int maxLength, final boolean required) {
        this.fieldName = fieldName;
        this.maxLength = maxLength;
        this.required = required;
    }

    public ValidationResult validate(final String text) {
        if (StringUtils.isBlank(text)) {
            return required
                    ? ValidationResult.error("Missing " + fieldName)
                    : ValidationResult.ok();
        }
        // A maxLength of zero or less turns the length check off. With ofJ0012's 200, a
        // 201-character value fails here before the pipe check runs.
        if (maxLength > 0 && text.length() > maxLength) {
            return ValidationResult.error("Max length of " + fieldName + " exceeded, max length of " + maxLength);
        }

        if (text.contains("|")) {
            return ValidationResult.error("Invalid characters in description. Not allowed to contain | ");
        }

        return ValidationResult.ok();
    }

    public static DFlowFieldValidator ofJ0012(final String fieldName) {
        return new DFlowFieldValidator(fieldName, 200, true);
    }

    public record ValidationResult(boolean isValid, String errorMsg) {
        public static final ValidationResult VALIDATION_RESULT_OK = new ValidationResult(true, null);

        public boolean isError() {
            return !isValid;
        }

        private static ValidationResult ok() {
            return VALIDATION_RESULT_OK;
        }

        private static ValidationResult error(final String errorMsg) {
            return new ValidationResult(false, errorMsg);
        }
    }
}
