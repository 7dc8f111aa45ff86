/*
 * Maps a number of days late to an age-of-debt band and turns each band into the display strings
 * for its start, end, subtitle and list title. Passing null to any of the switch-based methods
 * throws NullPointerException.
 */
package uk.co.pelmedor.desktop.crmshell.util;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.debt.management.model.AgeOfDebt;

@Singleton
public class AgeOfDebtUtil {

  /**
   * Scans the bands in declaration order, skips ALL, and returns the first band whose inclusive
   * start-to-end range contains daysLate. Returns null when no band matches.
   */
  public AgeOfDebt getAge(int daysLate) {
    for (AgeOfDebt age : AgeOfDebt.values()) {
      if (age != AgeOfDebt.ALL &&
          age.getStart() <= daysLate && age.getEnd() >= daysLate) {
        return age;
      }
    }

    return null;
  }

  public String getStart(AgeOfDebt age) {
    return switch (age) {
      case ALL -> "All";
      case VERY_OLD -> "365";
      case OLD -> "151";
      case MIDDLE -> "91";
      case YOUNG -> "50";
      case VERY_YOUNG -> "49";
      default -> throw new IllegalArgumentException("unsupported enum value");
    };
  }

  public String getEnd(AgeOfDebt age) {
    return switch (age) {
      // The open-ended bands and ALL have no end value, so callers get null here.
      case VERY_OLD, VERY_YOUNG, ALL -> null;
      case OLD -> "365";
      case MIDDLE -> "150";
      case YOUNG -> "90";
      default -> throw new IllegalArgumentException("unsupported enum value");
    };
  }

  public String getSubtitle(AgeOfDebt age) {
    return switch (age) {
      case ALL -> "All";
      case VERY_OLD -> "DAYS AND OVER";
      case OLD, MIDDLE, YOUNG -> "DAYS";
      case VERY_YOUNG -> "DAYS AND UNDER";
      default -> throw new IllegalArgumentException("unsupported enum value");
    };
  }

  public String getListTitle(AgeOfDebt age) {
    return switch (age) {
      case ALL -> "All";
      case VERY_OLD -> getStart(age) + " days and over";
      // Built from getStart and getEnd, so OLD gives "151 to 365 days" and MIDDLE gives "91 to 150
      // days".
      case OLD, MIDDLE, YOUNG -> getStart(age) + " to " + getEnd(age) + " days";
      case VERY_YOUNG -> getStart(age) + " days and under";
      default -> throw new IllegalArgumentException("unsupported enum value");
    };
  }
}
