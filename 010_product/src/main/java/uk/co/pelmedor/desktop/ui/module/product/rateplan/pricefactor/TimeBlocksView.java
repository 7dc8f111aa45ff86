/*
 * Provides a control holding an editable list of time blocks plus a valid flag, with its look and
 * editing supplied by TimeBlocksViewSkin.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

import uk.co.pelmedor.crm.market.model.TimeBlock;

public class TimeBlocksView extends Control {

  public TimeBlocksView() {
    getStyleClass().add("time-blocks-view");
    // Field initializers declared below still run before this body, so the skin can already bind
    // to valid and blocks here.
    setSkin(createDefaultSkin());
  }

  @Override
  protected Skin<?> createDefaultSkin() {
    return new TimeBlocksViewSkin(this);
  }

  /**
   * The default skin binds this to the absence of an overlap message, so calling setValid while
   * that skin is installed throws, as for any bound JavaFX property.
   */
  private final BooleanProperty valid = new SimpleBooleanProperty(this, "valid", false);

  public boolean isValid() {
    return valid.get();
  }

  public BooleanProperty validProperty() {
    return valid;
  }

  public void setValid(boolean valid) {
    this.valid.set(valid);
  }

  private final ListProperty<TimeBlock> blocks = new SimpleListProperty<>(this,
      "blocks", FXCollections.observableArrayList());

  public ObservableList<TimeBlock> getBlocks() {
    return blocks.get();
  }

  public ListProperty<TimeBlock> blocksProperty() {
    return blocks;
  }

  public void setBlocks(ObservableList<TimeBlock> blocks) {
    this.blocks.set(blocks);
  }
}
