/*
 * Lays out a header for an entity: an optional icon on the left, then a column with a super title,
 * a row of title plus an extra name and value, and a row of subtitle plus a badge. The text of
 * each label, the icon and the subtitle graphic are bound to the pane's public properties, so
 * callers change the header only by setting those properties. When their string is null, most
 * labels hide and give up their space, but the subtitle label keeps its space. The error flag
 * toggles an error style class on the badge label. A logo node, when set, is appended after the
 * text column and replaced when the property changes.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;

public class EntityTitlePane extends HBox {

  private final ObjectProperty<FontIcon> icon = new SimpleObjectProperty<>(this, "icon");
  private final StringProperty superTitle = new SimpleStringProperty(this, "superTitle");
  private final StringProperty title = new SimpleStringProperty(this, "title");
  private final StringProperty subTitle = new SimpleStringProperty(this, "subTitle");
  private final ObjectProperty<Node> subTitleGraphic = new SimpleObjectProperty<>(this, "subTitleGraphic");
  private final StringProperty extraName = new SimpleStringProperty(this, "extraName");
  private final StringProperty extraValue = new SimpleStringProperty(this, "extraValue");
  private final StringProperty badge = new SimpleStringProperty(this, "badge");

  private final BooleanProperty error = new SimpleBooleanProperty(this, "error");
  private final ObjectProperty<Node> logo = new SimpleObjectProperty<>(this, "logo");

  public EntityTitlePane() {
    this.getStyleClass().add("entity-title-pane");
    // Stops the pane from stretching taller than its preferred height when a parent offers more
    // room.
    setMaxHeight(Region.USE_PREF_SIZE);

    Label iconLabel = new Label();
    iconLabel.graphicProperty().bind(this.iconProperty());
    iconLabel.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

    Label superTitleLabel = new Label();
    Label titleLabel = new Label();
    Label subTitleLabel = new Label();
    subTitleLabel.setContentDisplay(ContentDisplay.RIGHT);
    Label extraNameLabel = new Label();
    Label extraValueLabel = new Label();
    Label badgeLabel = new Label();
    // With the Hgrow settings below, the title and subtitle labels absorb the spare width and push
    // the extra name, extra value and badge to the right end of their rows.
    titleLabel.setMaxWidth(Double.MAX_VALUE);
    subTitleLabel.setMaxWidth(Double.MAX_VALUE);

    // The managed flag follows visibility, and visibility follows whether an icon is set, so with
    // no icon the label takes no space at all.
    iconLabel.managedProperty().bind(iconLabel.visibleProperty());
    iconLabel.visibleProperty().bind(this.iconProperty().isNotNull());

    bindVisibility(superTitleLabel, this.superTitleProperty(), false);
    // Passing true binds only visibility, so a null subtitle leaves a hidden label that still
    // takes part in layout; the other labels leave the layout when null. An empty string counts as
    // set, so it keeps a label shown.
    bindVisibility(subTitleLabel, this.subTitleProperty(), true);
    bindVisibility(extraNameLabel, this.extraNameProperty(), false);
    bindVisibility(extraValueLabel, this.extraValueProperty(), false);
    bindVisibility(badgeLabel, this.badgeProperty(), false);

    iconLabel.getStyleClass().add("icon-label");
    superTitleLabel.getStyleClass().add("super-title-label");
    titleLabel.getStyleClass().add("title-label");
    subTitleLabel.getStyleClass().add("sub-title-label");
    extraNameLabel.getStyleClass().add("extra-name-label");
    extraValueLabel.getStyleClass().add("extra-value-label");
    badgeLabel.getStyleClass().add("badge-label");

    superTitleLabel.textProperty().bind(this.superTitleProperty());
    titleLabel.textProperty().bind(this.titleProperty());
    subTitleLabel.textProperty().bind(this.subTitleProperty());
    subTitleLabel.graphicProperty().bind(this.subTitleGraphicProperty());
    extraNameLabel.textProperty().bind(this.extraNameProperty());
    extraValueLabel.textProperty().bind(this.extraValueProperty());
    badgeLabel.textProperty().bind(this.badgeProperty());
    HBox.setHgrow(titleLabel, Priority.ALWAYS);
    HBox.setHgrow(subTitleLabel, Priority.ALWAYS);

    // The title row and the subtitle row are separate HBoxes, so each row's growing label only
    // competes with the labels in its own row.
    HBox middleBox = new HBox(titleLabel, extraNameLabel, extraValueLabel);
    HBox bottomBox = new HBox(subTitleLabel, badgeLabel);

    middleBox.getStyleClass().add("middle-box");
    bottomBox.getStyleClass().add("bottom-box");

    VBox vBox = new VBox(
        superTitleLabel,
        middleBox,
        bottomBox);
    vBox.getStyleClass().add("vertical-box");
    HBox.setHgrow(vBox, Priority.ALWAYS);

    // setAll replaces any children with the icon label and the text column, in that order; a logo
    // added later goes after them.
    this.getChildren().setAll(
        iconLabel,
        vBox);

    // Reading isError inside this invalidation listener validates the property again; without that
    // read the listener would not fire on later changes. Setting true adds the error style class
    // to the badge, and setting false removes it.
    error.addListener(observable -> {
      if (isError())
        badgeLabel.getStyleClass().add("error");
      else
        badgeLabel.getStyleClass().remove("error");
      });
    // The old logo is removed before the new one is added, so the old node does not stay beside
    // the new one; setting null only removes the old logo.
    logo.addListener((observable, oldLogo, newLogo) -> {
      if (oldLogo != null) {
        this.getChildren().remove(oldLogo);
      }
      if (newLogo != null) {
        this.getChildren().add(newLogo);
      }
      });
  }

  /**
   * Binds the node's visibility to the property being non-null, and does the same for its managed
   * flag unless managedAlso is true.
   */
  private void bindVisibility(Node node, StringProperty property, boolean managedAlso) {
    node.visibleProperty().bind(property.isNotNull());
    if (!managedAlso)
      node.managedProperty().bind(property.isNotNull());
  }

  public FontIcon getIcon() {
    return icon.get();
  }

  public ObjectProperty<FontIcon> iconProperty() {
    return icon;
  }

  public void setIcon(FontIcon icon) {
    this.icon.set(icon);
  }

  public String getSuperTitle() {
    return superTitle.get();
  }

  public StringProperty superTitleProperty() {
    return superTitle;
  }

  public void setSuperTitle(String superTitle) {
    this.superTitle.set(superTitle);
  }

  public String getTitle() {
    return title.get();
  }

  public StringProperty titleProperty() {
    return title;
  }

  public void setTitle(String title) {
    this.title.set(title);
  }

  public String getSubTitle() {
    return subTitle.get();
  }

  public StringProperty subTitleProperty() {
    return subTitle;
  }

  public void setSubTitle(String subTitle) {
    this.subTitle.set(subTitle);
  }

  public String getExtraName() {
    return extraName.get();
  }

  public StringProperty extraNameProperty() {
    return extraName;
  }

  public void setExtraName(String extraName) {
    this.extraName.set(extraName);
  }

  public String getExtraValue() {
    return extraValue.get();
  }

  public StringProperty extraValueProperty() {
    return extraValue;
  }

  public void setExtraValue(String extraValue) {
    this.extraValue.set(extraValue);
  }

  public String getBadge() {
    return badge.get();
  }

  public StringProperty badgeProperty() {
    return badge;
  }

  public void setBadge(String badge) {
    this.badge.set(badge);
  }

  public boolean isError() {
    return error.get();
  }

  public BooleanProperty errorProperty() {
    return error;
  }

  public void setError(boolean error) {
    this.error.set(error);
  }

  public Node getLogo() {
    return logo.get();
  }

  public ObjectProperty<Node> logoProperty() {
    return logo;
  }

  public void setLogo(Node logo) {
    this.logo.set(logo);
  }

  public Node getSubTitleGraphic() {
    return subTitleGraphic.get();
  }

  public ObjectProperty<Node> subTitleGraphicProperty() {
    return subTitleGraphic;
  }

  public void setSubTitleGraphic(Node subTitleGraphic) {
    this.subTitleGraphic.set(subTitleGraphic);
  }

}
