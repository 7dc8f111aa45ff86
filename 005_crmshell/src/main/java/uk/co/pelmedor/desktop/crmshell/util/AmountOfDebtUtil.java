/*
 * Turns each amount-of-debt band into the display strings for its start, end, subtitle and list
 * title. A null band makes the switches throw NullPointerException.
 */
package uk.co.pelmedor.desktop.crmshell.util;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.debt.management.model.AmountOfDebt;

@Singleton
public class AmountOfDebtUtil {

  public String getStart(AmountOfDebt amount) {
    return switch (amount) {
      case ALL -> "All";
      case VERY_HIGH -> "£500";
      case HIGH -> "£251";
      case MIDDLE -> "£101";
      case LOW -> "£51";
      case VERY_LOW -> "£50";
      default -> throw new IllegalArgumentException("unsupported enum value");
    };
  }

  public String getEnd(AmountOfDebt amount) {
    return switch (amount) {
      case HIGH -> "£500";
      case MIDDLE -> "£250";
      case LOW -> "£100";
      // These bands have no upper bound to show, so null is returned.
      case VERY_HIGH, VERY_LOW, ALL -> null;
      default -> throw new IllegalArgumentException("unsupported enum value");
    };
  }

  public String getSubtitle(AmountOfDebt amount) {
    return switch (amount) {
      case ALL -> "";
      case VERY_HIGH -> "AND OVER DEBT OWED";
      case HIGH, MIDDLE, LOW -> "DEBT OWED";
      case VERY_LOW -> "AND UNDER DEBT OWED";
      default -> throw new IllegalArgumentException("unsupported enum value");
    };
  }

  public String getListTitle(AmountOfDebt amount) {
    return switch (amount) {
      case ALL -> "All";
      case VERY_HIGH -> getStart(amount) + " and over";
      // Combines getStart and getEnd, so HIGH reads "£251 to £500". By the branches beside it,
      // VERY_HIGH reads "£500 and over".
      case HIGH, MIDDLE, LOW -> getStart(amount) + " to " + getEnd(amount);
      case VERY_LOW -> getStart(amount) + " and under";
      default -> throw new IllegalArgumentException("unsupported enum value");
    };
  }
}
