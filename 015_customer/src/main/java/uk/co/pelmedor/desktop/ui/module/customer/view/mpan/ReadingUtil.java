/*
 * Checks a proposed traditional meter reading and returns any problems as newline-separated text.
 * A future date is rejected. Then, for each register of the meter that the new reading covers, the
 * new value must not fall below the matching predecessor value or rise above the matching
 * successor value. getAbsoluteReading turns every value into one comparable long first.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.common.MeterRegister;
import uk.co.pelmedor.crm.user.management.service.model.RegisterReading;
import uk.co.pelmedor.crm.user.management.service.model.TraditionalMeterReading;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

public class ReadingUtil {

  /**
   * Returns an empty string when nothing fails, so callers can treat empty as valid. Registers
   * missing from the new reading are skipped, and a null predecessor or successor skips that side.
   * The meter, date and new reading must be non-null.
   */
  public static String validate(
      ElectricityMeter meter,
      LocalDate date,
      TraditionalMeterReading newReading,
      TraditionalMeterReading predecessorReading,
      TraditionalMeterReading successorReading) {
    LoggingDomain.VIEW.debug("validating new meter reading values");
    List<String> messages = new ArrayList<>();
    // Compared with today's date in the system default time zone, so a reading dated today passes.
    if (date.isAfter(LocalDate.now())) {
      messages.add("Reading date can not be in the future.");
    }
    for (MeterRegister register : meter.getMeterRegisters()) {
      // If several register readings share the register id, findAny picks one of them without a
      // defined order.
      Optional<RegisterReading> optionalReading =
          newReading.getRegisterReadings().stream()
              .filter(registerReading -> registerReading.getRegisterId().equals(register.getRegisterId()))
              .findAny();
      if (optionalReading.isPresent()) {
        RegisterReading newRegisterReading = optionalReading.get();
        long absoluteReading = getAbsoluteReading(register, newRegisterReading);

        // check predecessor readings
        if (predecessorReading != null) {
          Optional<RegisterReading> optionalPredecessorReading =
              predecessorReading.getRegisterReadings().stream()
                  .filter(
                      registerReading ->
                          registerReading.getRegisterId().equals(register.getRegisterId()))
                  .findAny();
          if (optionalPredecessorReading.isPresent()) {
            RegisterReading predecessorRegisterReading = optionalPredecessorReading.get();
            long absoluteReadingPredecessor = getAbsoluteReading(register, predecessorRegisterReading);
            // Equal values pass; only a strict drop is reported.
            if (absoluteReading < absoluteReadingPredecessor) {
              messages.add(
                  "Value of register "
                      + register.getRegisterId()
                      + " is lower than the value of the previous reading ("
                      + absoluteReading
                      + " < "
                      + absoluteReadingPredecessor
                      + ").");
            }
          }
        }

        // check successor readings
        if (successorReading != null) {
          Optional<RegisterReading> optionalSuccessorReading =
              successorReading.getRegisterReadings().stream()
                  .filter(
                      registerReading ->
                          registerReading.getRegisterId().equals(register.getRegisterId()))
                  .findAny();
          if (optionalSuccessorReading.isPresent()) {
            RegisterReading successorRegisterReading = optionalSuccessorReading.get();
            long absoluteReadingSuccessor = getAbsoluteReading(register, successorRegisterReading);
            // Equal values pass here as well, so the same value on both sides never produces a
            // message.
            if (absoluteReading > absoluteReadingSuccessor) {
              messages.add(
                  "Value of register "
                      + register.getRegisterId()
                      + " is higher than the value of the next reading ("
                      + absoluteReading
                      + " > "
                      + absoluteReadingSuccessor
                      + ").");
            }
          }
        }
      }
    }
    return String.join("\n", messages);
  }

  /**
   * Adds multiplier × 10^digits to the raw value. With 5 digits, value 1234 and multiplier "2",
   * the result is 1234 + 2 × 100000 = 201234.
   */
  public static long getAbsoluteReading(MeterRegister register, RegisterReading registerReading) {
    double value = registerReading.getRegisterReading();
    String registerMultiplier = registerReading.getRegisterMultiplier();
    // A missing multiplier counts as zero, so the raw value is used. Text that is not a number
    // makes parseDouble throw NumberFormatException.
    if (registerMultiplier == null)
      registerMultiplier = "0";
    double multiplier = Double.parseDouble(registerMultiplier);
    LoggingDomain.VIEW.debug("multiplier: " + multiplier);
    double absoluteValue = value + multiplier * Math.pow(10, register.getNumberOfRegisterDigits());
    LoggingDomain.VIEW.debug("absolute value: " + absoluteValue);
    // The cast drops any fractional part, so 201234.7 becomes 201234.
    return (long) absoluteValue;
  }
}
