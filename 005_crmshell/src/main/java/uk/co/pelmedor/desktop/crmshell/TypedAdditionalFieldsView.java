/*
 * Shows a section of typed additional fields as rows, each row showing a key, a value and a type,
 * with edit, copy and delete buttons. load replaces every row from a list. The footer's Add Field
 * button and each row's copy button open an input dialog through the shell and append a new row
 * when OK is pressed. Changes leave the view only through three optional consumer callbacks
 * (added, edited, deleted), each called after the rows have been updated. The shell must be set,
 * either by injection or by the second constructor, before any button is pressed, because every
 * dialog is built through it.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.gemsfx.DialogPane;

import jakarta.inject.Inject;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.crmshell.model.TypedAdditionalField;
import uk.co.pelmedor.desktop.shell.Shell;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class TypedAdditionalFieldsView extends SectionPane {

    /**
     * Turned on for a row while its checkbox is ticked, so stylesheets can style selected rows
     * differently.
     */
    private static final PseudoClass SELECTED = PseudoClass.getPseudoClass("selected");

    /**
     * Read only inside button handlers at click time, never in the constructor, because field
     * injection happens after construction.
     */
    @Inject
    private Shell shell;

    /**
     * A null consumer means nobody is notified; the private fire methods below check for that.
     */
    private final ObjectProperty<Consumer<TypedAdditionalField>> onFieldAdded = new SimpleObjectProperty<>(this, "onFieldAdded");

    private final ObjectProperty<Consumer<TypedAdditionalField>> onFieldEdited = new SimpleObjectProperty<>(this, "onFieldEdited");

    private final ObjectProperty<Consumer<TypedAdditionalField>> onFieldDeleted = new SimpleObjectProperty<>(this, "onFieldDeleted");

    public TypedAdditionalFieldsView() {
        getStyleClass().add("typed-additional-fields-view");
        setTitle("Typed Additional Fields");
        setSubtitle("A list of arbitrary fields and their values.");
        setPlaceholder("No fields found.");

        Button addFieldButton = new Button("Add Field");
        addFieldButton.getStyleClass().add("white-button");
        addFieldButton.setOnAction(evt -> {
            // The dialog takes its validator from this input view, so the view's rules decide
            // whether the input can be confirmed.
            TypedAdditionalFieldInputView inputView = shell.getInstance(TypedAdditionalFieldInputView.class);

            DialogPane.Dialog<ButtonType> dialog = new DialogPane.Dialog<>(shell.getDialogPane(), DialogPane.Type.INPUT);
            dialog.setContent(inputView);
            dialog.setValidator(inputView.getValidator());

            dialog.setTitle("Add Field");

            dialog.setOnButtonPressed(buttonType -> {
                if (buttonType.equals(ButtonType.OK)) {
                    String fieldName = inputView.getFieldName();
                    TypedAdditionalField.Type type = inputView.getFieldType();

                    // A blank name or a missing type makes OK add nothing and fire no callback.
                    // For example, the name "   " trims to "" and is dropped. The value is not
                    // checked and may be anything the input view returns.
                    if (fieldName != null && !fieldName.trim().isEmpty() && type != null) {
                        TypedAdditionalField newField = new TypedAdditionalField(fieldName,
                                type,
                                inputView.getFieldValue());
                        // The new row goes at the end of the list, and listeners are told only
                        // after the row exists.
                        getNodes().add(new TypedAdditionalFieldRow(newField));
                        fieldAdded(newField);
                    }
                }
            });
            dialog.show();
        });
        addFieldButton.setMaxWidth(Double.MAX_VALUE);

        setFooter(addFieldButton);
        setExpanded(true);
    }

    /**
     * For callers that build the view without injection. this() builds the UI first, which works
     * because the handlers read the shell field only when clicked.
     */
    public TypedAdditionalFieldsView(Shell shell) {
        this();
        this.shell = shell;
    }

    public final void setOnFieldAdded(Consumer<TypedAdditionalField> onFieldAdded) {
        this.onFieldAdded.set(onFieldAdded);
    }

    private void fieldAdded(TypedAdditionalField field) {
        // Optional.ofNullable turns a missing callback into a no-op instead of a
        // NullPointerException.
        Optional.ofNullable(onFieldAdded.get()).ifPresent(c -> c.accept(field));
    }

    public final void setOnFieldEdited(Consumer<TypedAdditionalField> onFieldEdited) {
        this.onFieldEdited.set(onFieldEdited);
    }

    private void fieldEdited(TypedAdditionalField field) {
        Optional.ofNullable(onFieldEdited.get()).ifPresent(c -> c.accept(field));
    }

    public final void setOnFieldDeleted(Consumer<TypedAdditionalField> onFieldDeleted) {
        this.onFieldDeleted.set(onFieldDeleted);
    }

    private void fieldDeleted(TypedAdditionalField field) {
        Optional.ofNullable(onFieldDeleted.get()).ifPresent(c -> c.accept(field));
    }

    /**
     * A null list clears all rows. Otherwise setAll swaps in one row per field, in list order, as
     * a single change. No added callback fires here, so loading is not reported as user edits.
     */
    public void load(List<TypedAdditionalField> additionalFields) {
        if (additionalFields != null) {
            getNodes().setAll(additionalFields.stream()
                    .map(field -> new TypedAdditionalFieldRow(field))
                    .collect(Collectors.toList()));
        } else {
            getNodes().clear();
        }
    }

    /**
     * One row per field. fieldProperty holds the row's current field object, and the labels and
     * icon are bound to it, so replacing the object after an edit refreshes the whole row.
     */
    private final class TypedAdditionalFieldRow extends HBox {

        private final ObjectProperty<TypedAdditionalField> fieldProperty = new SimpleObjectProperty<>();

        private final HBox selectionBox;
        private final VBox nameColumn;
        private final VBox valueColumn;
        private final VBox typeColumn;
        private final HBox actionsBox;

        private TypedAdditionalFieldRow(TypedAdditionalField field) {
            fieldProperty.set(field);

            getStyleClass().add("row");

            ColumnConstraints col1 = new ColumnConstraints();
            ColumnConstraints col2 = new ColumnConstraints();
            ColumnConstraints col3 = new ColumnConstraints();
            ColumnConstraints col4 = new ColumnConstraints();
            ColumnConstraints col5 = new ColumnConstraints();

            col1.setPercentWidth(5);
            col2.setPercentWidth(30);
            col3.setPercentWidth(30);
            col4.setPercentWidth(25);
            col5.setPercentWidth(10);

            CheckBox checkBox = new CheckBox();
            // The checkbox only toggles the SELECTED pseudo-class on the row. Its state is not
            // kept anywhere else in this class.
            checkBox
                    .selectedProperty()
                    .addListener((obs, oldV, newV) -> {
                        pseudoClassStateChanged(SELECTED, newV);
                    });

            selectionBox = new HBox(checkBox);
            selectionBox.getStyleClass().add("selection-box");

            nameColumn = createFieldNameColumn();
            valueColumn = createFieldValueColumn();
            typeColumn = createFieldTypeColumn();

            Button deleteButton = new Button();
            deleteButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            deleteButton.setGraphic(new FontIcon(CrmIcon.TRASHCAN));
            deleteButton.setOnAction(evt -> {
                // The delete handler reads the current field from fieldProperty, so after an edit
                // the prompt and the delete callback both use the edited field.
                TypedAdditionalField currentField = fieldProperty.get();
                shell.showConfirmation("Delete Field", "Are you sure you want to delete the field **" + currentField.getKey() + "**?")
                        .onClose(buttonType -> {
                            // Both YES and OK count as confirmation. Any other button, or closing
                            // the prompt, leaves the row and the callbacks untouched.
                            if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
                                // Inside this lambda, getNodes() is the enclosing view's row list
                                // and this is the row itself, so only this row is removed.
                                getNodes().remove(this);
                                fieldDeleted(currentField);
                            }
                        });
            });

            Button copyButton = new Button();
            copyButton.setGraphic(new FontIcon(CrmIcon.COPY));
            copyButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            copyButton.setTooltip(new Tooltip("Copy current row and create a new row."));
            // Copy starts the dialog pre-filled from the current field. On OK it appends a new,
            // separate row and reports it as added, leaving this row unchanged.
            copyButton.setOnAction(evt -> {
                TypedAdditionalFieldInputView inputView = shell.getInstance(TypedAdditionalFieldInputView.class);
                inputView.init(fieldProperty.get());

                DialogPane.Dialog<ButtonType> dialog = new DialogPane.Dialog<>(shell.getDialogPane(), DialogPane.Type.INPUT);
                dialog.setContent(inputView);
                dialog.setTitle("Copy Field");
                dialog.setValidator(inputView.getValidator());

                dialog.setOnButtonPressed(buttonType -> {
                    if (buttonType.equals(ButtonType.OK)) {
                        String fieldName = inputView.getFieldName();
                        TypedAdditionalField.Type type = inputView.getFieldType();

                        if (fieldName != null && !fieldName.trim().isEmpty() && type != null) {
                            TypedAdditionalField newField = new TypedAdditionalField(fieldName,
                                    type,
                                    inputView.getFieldValue());
                            getNodes().add(new TypedAdditionalFieldRow(newField));
                            fieldAdded(newField);
                        }
                    }
                });

                dialog.show();
            });

            Button editButton = new Button();
            editButton.setGraphic(new FontIcon(CrmIcon.EDIT));
            editButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            editButton.setOnAction(evt -> {
                TypedAdditionalFieldInputView inputView = shell.getInstance(TypedAdditionalFieldInputView.class);
                // The dialog is pre-filled with the row's current field, so editing an
                // already-edited row starts from the latest values.
                inputView.init(fieldProperty.get());

                DialogPane.Dialog<ButtonType> dialog = new DialogPane.Dialog<>(shell.getDialogPane(), DialogPane.Type.INPUT);
                dialog.setContent(inputView);
                dialog.setTitle("Edit Field");
                dialog.setValidator(inputView.getValidator());

                dialog.setOnButtonPressed(buttonType -> {
                    if (buttonType.equals(ButtonType.OK)) {
                        String fieldName = inputView.getFieldName();
                        TypedAdditionalField.Type type = inputView.getFieldType();
                        // A new field object is stored rather than the old one being changed. The
                        // property's value then changes, which re-evaluates the label and icon
                        // bindings that depend on fieldProperty.
                        fieldProperty.set(new TypedAdditionalField(fieldName,
                                type,
                                inputView.getFieldValue()));
                        fieldEdited(fieldProperty.get());
                    }
                });
                dialog.show();
            });

            actionsBox = new HBox(editButton, copyButton, deleteButton);
            actionsBox.getStyleClass().add("actions-box");

            getChildren().addAll(selectionBox, nameColumn, valueColumn, typeColumn, actionsBox);
        }

        private VBox createFieldNameColumn() {
            VBox column = new VBox();
            column.getStyleClass().add("field-box");

            Label titleLabel = new Label();
            titleLabel.getStyleClass().add("field-title");
            titleLabel.setText("FIELD");
            column.getChildren().add(titleLabel);

            Label valueLabel = new Label();
            valueLabel.getStyleClass().add("field-value");
            // Recomputed each time fieldProperty changes. It assumes the field is never null,
            // which the constructor sets up before this column is built.
            valueLabel.textProperty().bind(Bindings.createStringBinding(() -> {
                return fieldProperty.get().getKey();
            }, fieldProperty));
            column.getChildren().add(valueLabel);

            return column;
        }

        private VBox createFieldValueColumn() {
            VBox column = new VBox();
            column.getStyleClass().add("field-box");

            Label titleLabel = new Label();
            titleLabel.getStyleClass().add("field-title");
            titleLabel.setText("VALUE");
            column.getChildren().add(titleLabel);

            Label valueLabel = new Label();
            valueLabel.getStyleClass().add("field-value");
            valueLabel.textProperty().bind(Bindings.createStringBinding(() -> {
                return fieldProperty.get().getValue();
            }, fieldProperty));
            column.getChildren().add(valueLabel);

            return column;
        }

        private VBox createFieldTypeColumn() {
            VBox column = new VBox();
            column.getStyleClass().add("field-box");

            Label titleLabel = new Label();
            titleLabel.getStyleClass().add("field-title");
            titleLabel.setText("FIELD TYPE");
            column.getChildren().add(titleLabel);

            Label valueLabel = new Label();
            valueLabel.getStyleClass().add("field-value");
            valueLabel.textProperty().bind(Bindings.createStringBinding(() -> {
                return fieldProperty.get().getType().getDisplayName();
            }, fieldProperty));

            // Starts with the icon of the field the row was built with. The binding below then
            // follows the type after each edit.
            FontIcon icon = new FontIcon(fieldProperty.get().getType().getIcon());
            icon.iconCodeProperty().bind(Bindings.createObjectBinding(
                    () -> fieldProperty.get().getType().getIcon(),
                    fieldProperty
            ));

            HBox iconBox = new HBox();
            iconBox.getStyleClass().add("type-box");
            iconBox.getChildren().add(icon);
            iconBox.getChildren().add(valueLabel);

            column.getChildren().add(iconBox);

            return column;
        }

        /**
         * Replaces HBox's own layout with fixed positions: the selection box on the left, three
         * equal field columns, and the actions box on the right.
         */
        @Override
        protected void layoutChildren() {
            // One pixel less than the row's width is handed out to the children.
            double contentWidth = getWidth() - 1;

            // The row's height is the tallest preferred height among the five parts, and every
            // part is stretched to that height.
            double contentHeight = Math.max(Math.max(selectionBox.prefHeight(-1), actionsBox.prefHeight(-1)),
                    Math.max(nameColumn.prefHeight(-1), Math.max(valueColumn.prefHeight(-1), typeColumn.prefHeight(-1))));

            double selectionBoxWidth = selectionBox.prefWidth(-1);
            double actionsBoxWidth = actionsBox.prefWidth(-1);
            // the three field columns share the space left between the selection and the actions box
            double columnsWidth = snapSizeX((contentWidth - selectionBoxWidth - actionsBoxWidth) / 3);

            selectionBox.resizeRelocate(0, 0, selectionBoxWidth, contentHeight);
            // The columns are placed next to each other with no gap. With the example above, name
            // starts at x 40, value at 287, type at 534 and actions at 781.
            nameColumn.resizeRelocate(selectionBoxWidth, 0, columnsWidth, contentHeight);
            valueColumn.resizeRelocate(selectionBoxWidth + columnsWidth, 0, columnsWidth, contentHeight);
            typeColumn.resizeRelocate(selectionBoxWidth + columnsWidth + columnsWidth, 0, columnsWidth, contentHeight);
            actionsBox.resizeRelocate(selectionBoxWidth + columnsWidth + columnsWidth + columnsWidth, 0, actionsBoxWidth, contentHeight);
        }
    }
}
