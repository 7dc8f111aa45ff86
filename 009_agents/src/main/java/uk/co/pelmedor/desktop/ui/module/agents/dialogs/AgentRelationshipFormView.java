/*
 * Builds a one-page form where the user picks a relationship type and a relationship status from
 * two dropdowns. Each dropdown is bound to an observable property of this view, so callers read or
 * preset the choice through the getters, setters and property accessors. The constructor builds
 * the form first and then sets the label position, help text and width. The status dropdown draws
 * both its list entries and its closed button with a custom cell, which shows the converted name
 * beside a three-star rating for that status.
 */
package uk.co.pelmedor.desktop.ui.module.agents.dialogs;

import jakarta.inject.Inject;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import uk.co.pelmedor.crm.contract.management.model.RelationshipStatus;
import uk.co.pelmedor.crm.contract.management.model.RelationshipType;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.StarRatingView;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.SingleChoiceField;
import uk.co.pelmedor.desktop.crmshell.util.EnumStringConverter;

public class AgentRelationshipFormView extends FormView {

  @Inject
  private EnumStringConverter<RelationshipStatus> enumStringConverter;

  /**
   * Defaults handed to the dropdowns as their value properties, so a new form starts on GENERAL
   * and WEAK.
   */
  private final ObjectProperty<RelationshipType> relationshipType = new SimpleObjectProperty<>(RelationshipType.GENERAL);
  private final ObjectProperty<RelationshipStatus> relationshipStatus = new SimpleObjectProperty<>(RelationshipStatus.WEAK);

  @Inject
  public AgentRelationshipFormView(CrmShell shell) {
    super(shell);
    // Field initializers have already run at this point, so the property accessors that createForm
    // passes to the fields return live properties rather than null.
    setForm(createForm());
    setFieldLabelPosition(Side.LEFT);
    setShowHelpTextForFields(true);
    setPrefWidth(850D);
  }

  /**
   * Only the Type field requests focus, so it is the one focused when the form opens. The Status
   * field uses RelationshipStatusListCell both as its button cell and through its cell factory.
   * That way the closed dropdown shows the same name and stars as the open list.
   */
  private Form createForm() {
    return Form
        .create()
        .withPages(
            Page.create().withId("default").withTitle("Relationship").withLabelWidth(200D).withSections(
                Section.create().withId("default").withTitle("").withFields(
                    ((SingleChoiceField) SingleChoiceField.<RelationshipType>create()
                        .withLabel("Type")
                        .withHelpText("Select the **type** of the relationship to this agent. Is it a \"general\", a \"team aware\", or a \"deep\" relationship?")
                        .withType(SingleChoiceField.Type.DROPDOWN).withConverter(new EnumStringConverter<>())
                        .withOptions(RelationshipType.values())
                        .withRequestingFocus(true)).withValueProperty(relationshipTypeProperty()),
                    ((SingleChoiceField) ((SingleChoiceField) SingleChoiceField.<RelationshipStatus>create()
                        .withLabel("Status")
                        .withHelpText("Select the status of this relationship. Is it a \"weak\", a \"strong\", or a \"preferred\" relationship?")
                        .withType(SingleChoiceField.Type.DROPDOWN).withConverter(new EnumStringConverter<>())
                        .withOptions(RelationshipStatus.values())
                        .withButtonCell(new RelationshipStatusListCell()))
                        .withCellFactory(view -> new RelationshipStatusListCell()))
                        .withValueProperty(relationshipStatusProperty())))
    );
  }

  public RelationshipType getRelationshipType() {
    return this.relationshipType.get();
  }

  public ObjectProperty<RelationshipType> relationshipTypeProperty() {
    return this.relationshipType;
  }

  public void setRelationshipType(final RelationshipType relationshipType) {
    this.relationshipType.set(relationshipType);
  }

  public RelationshipStatus getRelationshipStatus() {
    return this.relationshipStatus.get();
  }

  public ObjectProperty<RelationshipStatus> relationshipStatusProperty() {
    return this.relationshipStatus;
  }

  public void setRelationshipStatus(final RelationshipStatus relationshipStatus) {
    this.relationshipStatus.set(relationshipStatus);
  }

  /**
   * Non-static inner class, so that updateItem can reach the enclosing view's injected converter.
   */
  class RelationshipStatusListCell extends ListCell<RelationshipStatus> {

    private final Label nameLabel = new Label();
    private final StarRatingView starRatingView = new StarRatingView();

    public RelationshipStatusListCell() {
      getStyleClass().add("relationship-status-list-cell");

      nameLabel.setMaxWidth(Double.MAX_VALUE);
      HBox.setHgrow(nameLabel, Priority.ALWAYS);

      // Three stars, so that each of the three ratings set in updateItem fills a distinct share of
      // the row.
      starRatingView.setNumberOfStars(3);

      HBox hBox = new HBox(nameLabel, starRatingView);
      hBox.setAlignment(Pos.CENTER_LEFT);
      hBox.getStyleClass().add("box");

      setGraphic(hBox);
      // GRAPHIC_ONLY hides the cell's own text, so the HBox label is the only place the name
      // appears.
      setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    }

    @Override
    protected void updateItem(final RelationshipStatus relationshipStatus, final boolean empty) {
      super.updateItem(relationshipStatus, empty);
      // Only a non-empty cell with a status gets its label and stars set.
      if (!empty && relationshipStatus != null) {
        nameLabel.setText(enumStringConverter.toString(relationshipStatus));

        // Maps each status to a filled-star count out of three, for example STRONG gives 2 of 3.
        // Any other constant leaves the rating unchanged.
        switch (relationshipStatus) {
          case WEAK -> starRatingView.setRating(1);
          case STRONG -> starRatingView.setRating(2);
          case PREFERRED -> starRatingView.setRating(3);
          default -> {
          }
        }
      }
    }

  }

}
