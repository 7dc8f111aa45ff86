/*
 * Builds integer validators that accept a value only when it lies in an inclusive range, with
 * factory methods for two bounds, one bound or a single value.
 */
package uk.co.pelmedor.desktop.crmshell.forms.validators;

public class IntegerRangeValidator extends CustomValidator<Integer> {

  private IntegerRangeValidator(int min, int max, String errorMessage) {
    // Both bounds are inclusive, e.g. between(1, 5, ...) accepts 1 and 5 but rejects 0 and 6.
    super(input -> input >= min && input <= max, errorMessage);
  }

  public static IntegerRangeValidator between(int min, int max, String errorMessage) {
    // Equal bounds pass this check and give the same test as exactly.
    if (min > max) {
      throw new IllegalArgumentException("Minimum must not be larger than maximum.");
    }

    return new IntegerRangeValidator(min, max, errorMessage);
  }

  public static IntegerRangeValidator atLeast(int min, String errorMessage) {
    return new IntegerRangeValidator(min, Integer.MAX_VALUE, errorMessage);
  }

  public static IntegerRangeValidator upTo(int max, String errorMessage) {
    return new IntegerRangeValidator(Integer.MIN_VALUE, max, errorMessage);
  }

  public static IntegerRangeValidator exactly(int value, String errorMessage) {
    return new IntegerRangeValidator(value, value, errorMessage);
  }

}
