/*
 * Circular progress indicator used as a busy spinner: start sets progress to -1, the indeterminate
 * value, and stop resets it to 0.
 */
package uk.co.pelmedor.desktop.shell.controls;

import com.dlsc.gemsfx.CircleProgressIndicator;

public class BusyIndicator extends CircleProgressIndicator {
  public BusyIndicator() {
    getStyleClass().add("busy-indicator");
  }

  public void stop() {
    setProgress(0);
  }

  public void start() {
    setProgress(-1.0);
  }
}
