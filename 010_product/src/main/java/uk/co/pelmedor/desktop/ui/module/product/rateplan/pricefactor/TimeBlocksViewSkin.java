/*
 * Draws the blocks of a TimeBlocksView as grid rows of start and end choosers, and flags
 * overlapping blocks. Any change to the block list rebuilds the whole grid and revalidates. Edits
 * in a chooser write the new time straight into its TimeBlock and revalidate without a rebuild.
 * Validation puts a message on a label, and the view's valid property is bound to that label being
 * hidden.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.InvalidationListener;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.GridPane;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.market.model.SettlementPeriodTimeBlocks;
import uk.co.pelmedor.crm.market.model.TimeBlock;
import uk.co.pelmedor.desktop.ui.module.product.views.TimeBlockChooser;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class TimeBlocksViewSkin extends SkinBase<TimeBlocksView> {

  private final GridPane gridPane = new GridPane();
  private final Label validationLabel = new Label();
  private final Button addBlockButton = new Button("ADD TIME BLOCK");

  public TimeBlocksViewSkin(TimeBlocksView view) {
    super(view);

    validationLabel.getStyleClass().add("validation-label");
    validationLabel.setMaxWidth(Double.MAX_VALUE);
    // Empty text hides the label and frees its space, which in turn makes the view valid.
    validationLabel.visibleProperty().bind(validationLabel.textProperty().isNotEmpty());
    validationLabel.managedProperty().bind(validationLabel.textProperty().isNotEmpty());
    view.validProperty().bind(validationLabel.visibleProperty().not());

    addBlockButton.getStyleClass().add("white-button");
    addBlockButton.setMaxWidth(Double.MAX_VALUE);
    // Adding to the list triggers the listener below, which rebuilds the grid with the new row.
    addBlockButton.setOnAction(evt -> getSkinnable().getBlocks().add(new TimeBlock()));

    getChildren().add(gridPane);
    gridPane.getStyleClass().add("grid");
    // Edits inside a TimeBlock do not fire this listener, which is why the chooser listeners call
    // validate themselves.
    view.blocksProperty().addListener((InvalidationListener) it -> {
      updateView();
      validate();
    });
    updateView();
    validate();
  }

  private void updateView() {
    // Every rebuild discards all rows and creates new choosers, so no row state survives a list
    // change.
    gridPane.getChildren().clear();

    int row;
    for (row = 0; row < getSkinnable().getBlocks().size(); row++) {
      TimeBlock block = getSkinnable().getBlocks().get(row);

      TimeBlockChooser fromBox = new TimeBlockChooser();
      fromBox.setMode(TimeBlockChooser.Mode.SHOW_START_TIME);
      fromBox.setMaxWidth(Double.MAX_VALUE);
      fromBox.setValue(block);
      // Added after setValue so the initial value does not write back; only the start time is
      // copied, into this row's block, which is the list element itself.
      fromBox.valueProperty().addListener((InvalidationListener) it -> {
        block.setStartTime(fromBox.getValue().getStartTime());
        validate();
      });

      TimeBlockChooser toBox = new TimeBlockChooser();
      toBox.setMode(TimeBlockChooser.Mode.SHOW_END_TIME);
      toBox.setMaxWidth(Double.MAX_VALUE);
      toBox.setValue(block);
      toBox.valueProperty().addListener((InvalidationListener) it -> {
        block.setEndTime(toBox.getValue().getEndTime());
        validate();
      });

      Label fromLabel = new Label("From");
      Label untilLabel = new Label("until");

      Button deleteButton = new Button();
      deleteButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
      deleteButton.getStyleClass().add("delete-button");
      deleteButton.setOnAction(evt -> getSkinnable().getBlocks().remove(block));
      FontIcon deleteIcon = new FontIcon(CrmIcon.TRASHCAN);
      deleteButton.setGraphic(deleteIcon);
      // The first row never gets a delete button, so the first block cannot be removed from this
      // view.
      deleteButton.setVisible(row > 0);
      deleteButton.setManaged(row > 0);

      GridPane.setFillWidth(fromBox, true);
      GridPane.setFillWidth(toBox, true);

      gridPane.add(fromLabel, 0, row);
      gridPane.add(fromBox, 1, row);
      gridPane.add(untilLabel, 2, row);
      gridPane.add(toBox, 3, row);
      gridPane.add(deleteButton, 4, row);
    }

    // After the loop, row equals the block count: with two blocks, rows 0 and 1 hold blocks, the
    // message sits in row 2 and the add button in row 3.
    gridPane.add(validationLabel, 0, row);
    GridPane.setColumnSpan(validationLabel, 5);

    gridPane.add(addBlockButton, 0, row + 1);
    GridPane.setColumnSpan(addBlockButton, 5);
    GridPane.setMargin(addBlockButton, new Insets(20, 0, 0, 0));
  }

  private void validate() {
    validationLabel.setText("");

    ObservableList<TimeBlock> blocks = getSkinnable().getBlocks();

    List<Set<TimeBlock>> listOfSets = new ArrayList<>();

    for (TimeBlock block : blocks) {
      // Expands each block into the set that SettlementPeriodTimeBlocks returns for it; two blocks
      // overlap when their sets share an element.
      listOfSets.add(new HashSet<>(SettlementPeriodTimeBlocks.getBlocksInBlock(block, true, false)));
    }

    int size = blocks.size();
    // Compares every ordered pair of distinct indices; an empty or single-block list has no pairs
    // and stays valid. Message numbers are 1-based, so index 0 reads as Block 1.
    for (int i = 0; i < size; i++) {
      for (int j = 0; j < size; j++) {
        if (i != j) {
          if (overlap(listOfSets.get(i), listOfSets.get(j))) {
            validationLabel.setText("Block " + (i + 1) + " and block " + (j + 1) + " are overlapping");
            break;
          }
        }
      }
    }
  }

  private boolean overlap(Set<TimeBlock> blocksA, Set<TimeBlock> blocksB) {
    // Intersects copies so the per-block sets built in validate stay intact; a match relies on
    // TimeBlock equality and hashing.
    Set<TimeBlock> tempA = new HashSet<>(blocksA);
    Set<TimeBlock> tempB = new HashSet<>(blocksB);

    tempA.retainAll(tempB);

    return !tempA.isEmpty();
  }
}
