/*
 * A two-column grid form. Each addField call puts a label in column 0 and the given node in column
 * 1 of the next free row. The second column grows to take up spare width.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

public class SimpleFormView extends GridPane {

  /**
   * Index of the next empty row, starting at 0 and advanced after each field.
   */
  private int row;

  public SimpleFormView() {
    getStyleClass().addAll("form-view", "simple-form-view");
    ColumnConstraints col1 = new ColumnConstraints();
    ColumnConstraints col2 = new ColumnConstraints();
    col2.setFillWidth(true);
    col2.setHgrow(Priority.ALWAYS);
    getColumnConstraints().setAll(col1, col2);
  }

  public void addField(String fieldName, Node node) {
    Label label = new Label(fieldName);
    if (node instanceof Region region) {
      // Lifting the maximum width lets resizable controls fill the growing second column instead
      // of keeping their preferred width.
      region.setMaxWidth(Double.MAX_VALUE);
    }
    label.getStyleClass().add("field-label");
    add(label, 0, row);
    add(node, 1, row);
    row++;
  }

}
