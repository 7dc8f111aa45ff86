/*
 * Creates the view for a year-month field: a read-only label when the field is masked, otherwise
 * an editable picker kept in step with the field.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import javafx.scene.Node;
import javafx.scene.control.Label;

import uk.co.pelmedor.desktop.crmshell.model.form.YearMonthField;
import uk.co.pelmedor.desktop.crmshell.skins.FormEngineYearMonthPicker;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class YearMonthFieldFactory extends SingleFieldFactory<YearMonthField> {
  /**
   * Renders a two-digit month and a two-digit year, so a value in month 3 of a year ending in 24
   * shows as "03 / 24".
   */
  private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("MM / yy");

  @Override
  public FieldView createFieldView(FieldViewFactory factory, YearMonthField field) {
    Node node;
    // Masked fields show text only, and the label is not bound, so it reflects the value at
    // creation time.
    if (field.isMasked()) {
      YearMonth value = field.getValue();
      if (value != null) {
        node = new Label(DATE_TIME_FORMATTER.format(value));
      } else {
        node = new Label("-- / --");
      }
      node.getStyleClass().add("field-value-label");
    } else {
      FormEngineYearMonthPicker picker = new FormEngineYearMonthPicker();
      // The bidirectional binding pushes picker edits into the field and pushes field changes back
      // to the picker.
      picker.valueProperty().bindBidirectional(field.valueProperty());
      picker.disableProperty().bind(field.disabledProperty());
      node = picker;
    }
    return FieldView.create().withLabel(createLabel(field)).withNode(node);
  }
}
