/*
 * Holds the total and completed counts behind one region's progress display.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.regions;

public class ProgressValue {

  public ProgressValue() {
  }

  public int total;

  public int complete;
}
