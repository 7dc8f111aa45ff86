package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

/**
 * A specialised {@link ControllerBase} that represents an editor (i.e. has a {@link #dirty} property).
 */
public abstract class EditorController extends ControllerBase {
  private final BooleanProperty dirty = new SimpleBooleanProperty(this, "dirty");

  /**
   * marks the editor dirty with a reason
   *
   * @param reason the reason for it being marked dirty (can be null)
   */
  public final void markDirty(String reason) {
    // Marking is skipped until this editor and any parent controller report ready, so values set
    // while the view is still being populated never make it dirty.
    if (this.isReady() && (this.getParentController() == null || this.getParentController().isReady())) {
      if (reason != null) {
        LoggingDomain.VIEW.debug("marking editor dirty, reason = {}, class = {}", reason,
                 this.getClass().getSimpleName());
      } else {
        LoggingDomain.VIEW.debug("marking editor dirty, class = {}", this.getClass().getSimpleName());
      }
      this.setDirty(true);
    }
  }

  public final void markDirty() {
    this.markDirty(null);
  }

  /**
   * Does nothing and leaves the dirty flag unchanged; use markClean(String) to actually clear it.
   */
  public final void markClean() {
  }

  /**
   * marks the editor clean with a reason
   */
  public final void markClean(String reason) {
    // Already clean: returns early so no log line is written and no change is fired.
    if (!this.isDirty()) return;
    if (reason != null) {
      LoggingDomain.VIEW.debug("marking editor clean, reason = {}, class = {}", reason,
               this.getClass().getSimpleName());
    } else {
      LoggingDomain.VIEW.debug("marking editor clean, class = {}", this.getClass().getSimpleName());
    }
    this.setDirty(false);
  }

  /**
   * Gets the value of the dirty property.
   *
   * @return the value of the dirty property.
   */
  public final boolean isDirty() {
    return dirty.get();
  }

  /**
   * The dirty property, a property that indicates if the entity being edited has had changes made to it.
   *
   * @return the dirty property, a property to indicate if the entity being edit has had changes made.
   */
  public final BooleanProperty dirtyProperty() {
    return dirty;
  }

  /**
   * Bypasses the readiness check and logging done by markDirty and markClean.
   */
  public final void setDirty(boolean dirty) {
    this.dirty.set(dirty);
  }

}
