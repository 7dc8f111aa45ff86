/*
 * Form for entering the name, value type and value of a typed additional field, with validation
 * through one Validator. The name field and the type combo box are bound to properties. Setting
 * fieldType, either from the combo box or from init, asks the editor factory for a new editor tied
 * to the shared fieldValue property, swaps in a fresh value check and shows the editor. Callers
 * validate through getValidator and read the results from the getters.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.gemsfx.util.SimpleStringConverter;

import jakarta.inject.Inject;

import java.util.Objects;
import java.util.regex.Pattern;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import net.synedra.validatorfx.Check;
import net.synedra.validatorfx.Validator;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.desktop.crmshell.model.TypedAdditionalField;
import uk.co.pelmedor.desktop.shell.controls.FormDecorationFactory;
import uk.co.pelmedor.desktop.shell.util.UIUtil;

public class TypedAdditionalFieldInputView extends VBox {

  private final Validator validator = new Validator();

  private final StringProperty fieldName = new SimpleStringProperty(this, "fieldName");
  /**
   * Shared by every editor that is created. After a type change the new editor parses the old
   * text, so switching from a text value "abc" to an integer stores "0".
   */
  private final StringProperty fieldValue = new SimpleStringProperty(this, "fieldValue");
  private final ObjectProperty<TypedAdditionalField.Type> fieldType;
  private final ComboBox<TypedAdditionalField.Type> fieldTypeComboBox;

  @Inject public TypedAdditionalFieldInputView(TypedAdditionalFieldEditorFactory editorFactory) {
    GridPane gridPane = new GridPane();
    gridPane.getStyleClass().add("form-view");

    ColumnConstraints column1 = new ColumnConstraints();
    // Labels take 35% of the width and inputs 65%.
    column1.setPercentWidth(35);
    ColumnConstraints column2 = new ColumnConstraints();
    column2.setPercentWidth(65);
    gridPane.getColumnConstraints().addAll(column1, column2);

    TextField fieldNameTextField = new TextField();
    fieldNameTextField.getStyleClass().add("field-value");
    fieldNameTextField.setMaxWidth(Double.MAX_VALUE);
    fieldNameTextField.textProperty().bindBidirectional(fieldName);
    UIUtil.requestFocus(fieldNameTextField);

    validator.createCheck()
        .dependsOn("fieldName", fieldName)
        .immediateClear()
        .decorates(fieldNameTextField)
        .decoratingWith(new FormDecorationFactory())
        .withMethod(ctx -> {
          String name = ctx.get("fieldName");
          if (StringUtils.isBlank(name)) {
            ctx.error("Field Name is required");
          } else if (!Pattern.matches("^[a-zA-Z0-9\\s]*$", name)) {
            ctx.error("Field Name contains invalid characters");
          }
        });

    fieldTypeComboBox = new ComboBox<>();
    fieldTypeComboBox.getStyleClass().add("field-value");
    fieldTypeComboBox.setMaxWidth(Double.MAX_VALUE);
    fieldTypeComboBox.getItems().addAll(TypedAdditionalField.Type.values());
    fieldTypeComboBox.setConverter(new SimpleStringConverter<>(TypedAdditionalField.Type::getDisplayName, null));

    Label fieldNameLabel = new Label("Field Name");
    fieldNameLabel.getStyleClass().add("field-label");

    Label fieldTypeLabel = new Label("Field Value Type");
    fieldTypeLabel.getStyleClass().add("field-label");

    Label fieldValueLabel = new Label("");
    fieldValueLabel.getStyleClass().add("field-label");
    // Binding managed to visible makes the hidden label take no layout space.
    fieldValueLabel.managedProperty().bind(fieldValueLabel.visibleProperty());

    StackPane fieldEditorPane = new StackPane();
    fieldEditorPane.managedProperty().bind(fieldEditorPane.visibleProperty());
    fieldEditorPane.getStyleClass().add("field-editor-pane");
    fieldEditorPane.setAlignment(Pos.CENTER_LEFT);

    gridPane.add(fieldNameLabel, 0, 0);
    gridPane.add(fieldNameTextField, 1, 0);
    gridPane.add(fieldTypeLabel, 0, 1);
    gridPane.add(fieldTypeComboBox, 1, 1);
    gridPane.add(fieldValueLabel, 0, 2);
    gridPane.add(fieldEditorPane, 1, 2);

    GridPane.setFillWidth(fieldNameTextField, true);
    GridPane.setFillWidth(fieldTypeComboBox, true);
    GridPane.setFillWidth(fieldEditorPane, true);

    // replaces the value editor and its validation check whenever the type changes
    fieldType = new SimpleObjectProperty<>(this, "fieldType") {
      // Holds the check for the current editor so it can be removed when the type changes;
      // otherwise a stale check would keep decorating an editor that is no longer shown.
      private Check editorCheck;

      @Override
      public void set(TypedAdditionalField.Type type) {
        // The combo box's bidirectional binding writes through setValue, which calls this set, so
        // user changes also rebuild the editor.
        super.set(type);

        // The factory may overwrite fieldValue while it builds the editor.
        Node editor = editorFactory.create(type, fieldValue);
        editor.getStyleClass().add("field-value");

        if (editorCheck != null) {
          validator.remove(editorCheck);
        }

        editorCheck = new Check()
            .dependsOn("fieldValue", fieldValue)
            .decorates(editor)
            .decoratingWith(new FormDecorationFactory())
            .withMethod(ctx -> {
              // Only null counts as missing; an empty string passes.
              if (ctx.get("fieldValue") == null) {
                ctx.error("Field Value is required");
              }
            });
        validator.add(editorCheck);

        fieldValueLabel.setText(type.getDisplayName());
        fieldEditorPane.getChildren().setAll(editor);
      }
    };

    validator.createCheck()
        .dependsOn("fieldType", fieldType)
        .immediateClear()
        .decorates(fieldTypeComboBox)
        .decoratingWith(new FormDecorationFactory())
        .withMethod(ctx -> {
          if (ctx.get("fieldType") == null) {
            ctx.error("Field Type is required");
          }
        });

    // fieldType starts null, so the combo box starts with no selection and the type check fails
    // until a type is chosen.
    fieldTypeComboBox.valueProperty().bindBidirectional(fieldType);

    fieldValueLabel.visibleProperty().bind(fieldType.isNotNull());
    // The value row stays hidden until a type is set.
    fieldEditorPane.visibleProperty().bind(fieldType.isNotNull());

    getStyleClass().add("typed-additional-field-input-view");
    getChildren().addAll(gridPane);
  }

  public final Validator getValidator() {
    return validator;
  }

  public final String getFieldName() {
    return fieldName.get();
  }

  public final TypedAdditionalField.Type getFieldType() {
    return fieldType.get();
  }

  public final String getFieldValue() {
    return fieldValue.get();
  }

  /**
   * The key, type and value must all be non-null. The value is set before the type so the new
   * editor parses the stored value and not leftover text. The combo box is then disabled so the
   * type cannot change and reformat that value.
   */
  public void init(TypedAdditionalField additionalField) {
    Objects.requireNonNull(additionalField);
    Objects.requireNonNull(additionalField.getKey());
    Objects.requireNonNull(additionalField.getType());
    Objects.requireNonNull(additionalField.getValue());

    fieldName.set(additionalField.getKey());
    fieldValue.set(additionalField.getValue());
    fieldType.set(additionalField.getType());
    fieldTypeComboBox.setDisable(true);
  }
}
