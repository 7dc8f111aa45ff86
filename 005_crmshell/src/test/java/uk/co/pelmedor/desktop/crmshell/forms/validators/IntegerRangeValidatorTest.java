package uk.co.pelmedor.desktop.crmshell.forms.validators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IntegerRangeValidatorTest {

    @Test
    void betweenAcceptsBothBoundsAndRejectsValuesOutside() {
        IntegerRangeValidator validator = IntegerRangeValidator.between(1, 12, "Month must be 1 to 12");

        assertTrue(validator.validate(1).result());
        assertTrue(validator.validate(12).result());
        assertFalse(validator.validate(0).result());
        assertFalse(validator.validate(13).result());
        assertEquals("Month must be 1 to 12", validator.validate(13).errorMessage());
    }

    @Test
    void openEndedRangesAcceptEverythingOnTheirOpenSide() {
        assertTrue(IntegerRangeValidator.atLeast(0, "negative").validate(Integer.MAX_VALUE).result());
        assertFalse(IntegerRangeValidator.atLeast(0, "negative").validate(-1).result());
        assertTrue(IntegerRangeValidator.upTo(10, "too big").validate(Integer.MIN_VALUE).result());
        assertFalse(IntegerRangeValidator.upTo(10, "too big").validate(11).result());
    }

    @Test
    void exactlyAcceptsOnlyTheOneValue() {
        IntegerRangeValidator validator = IntegerRangeValidator.exactly(5, "must be 5");

        assertTrue(validator.validate(5).result());
        assertFalse(validator.validate(4).result());
    }

    @Test
    void invertedRangeIsRejectedWhenBuilt() {
        assertThrows(IllegalArgumentException.class, () -> IntegerRangeValidator.between(5, 1, "never"));
    }
}
