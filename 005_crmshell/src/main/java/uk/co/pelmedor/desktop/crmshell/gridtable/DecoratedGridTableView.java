/*
 * Wraps a GridTableView in a BorderPane and surrounds it with a header, paging buttons and
 * granularity controls. initUI builds the whole layout once. The top holds an optional title, a
 * GranularitySettingsView kept in two-way sync with this class's granularity and date properties,
 * a separator and a box for caller-supplied controls. The left and right hold Prev and Next
 * buttons, and the center follows the tableView property. Items are bound into whichever table is
 * current, and one toggle per granularity is kept in a map and relisted whenever the supported
 * granularities change.
 */
package uk.co.pelmedor.desktop.crmshell.gridtable;

import com.dlsc.gemsfx.daterange.DateRange;
import com.dlsc.gemsfx.gridtable.GridTableView;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javafx.beans.DefaultProperty;
import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.desktop.crmshell.CrmToggleButton;
import uk.co.pelmedor.desktop.crmshell.Granularity;
import uk.co.pelmedor.desktop.crmshell.GranularitySettingsView;

@SuppressWarnings("unused")
@DefaultProperty("tableView")
public class DecoratedGridTableView<S> extends BorderPane {

  /**
   * One toggle per Granularity, created once in initUI and reused on every rebuild, so each keeps
   * a single selection listener.
   */
  private final Map<Granularity, ToggleButton> buttonMap = new HashMap<>();
  /**
   * Assigned in initUI, so getCustomBox returns it from construction onward.
   */
  private HBox customBox;

  /**
   * Bound into the current table's items, so replacing this list changes what the table shows.
   */
  private final ListProperty<S> items = new SimpleListProperty<>(this, "items", FXCollections.observableArrayList());
  /**
   * Filled by updateGranularityButtons; whether it is empty also helps decide whether the settings
   * view is shown.
   */
  private final ListProperty<ToggleButton> buttons = new SimpleListProperty<>(this, "buttons", FXCollections.observableArrayList());
  /**
   * Starts with every Granularity, so all toggles are listed until a caller narrows it.
   */
  private final ListProperty<Granularity> supportedGranularities = new SimpleListProperty<>(this, "granularities", FXCollections.observableArrayList(Granularity.values()));
  private final SimpleStringProperty title = new SimpleStringProperty(this, "title");
  private final ObjectProperty<Granularity> selectedGranularity = new SimpleObjectProperty<>(this, "selectedGranularity");
  private final ObjectProperty<Runnable> onPrevious = new SimpleObjectProperty<>(this, "onPrevious");
  private final ObjectProperty<Runnable> onNext = new SimpleObjectProperty<>(this, "onNext");
  /**
   * Bound to the disable state of the Prev button; the next flag does the same for Next.
   */
  private final BooleanProperty disablePrevious = new SimpleBooleanProperty();
  private final BooleanProperty disableNext = new SimpleBooleanProperty();
  /**
   * Defaults are today, the current month and a one-day range from today to today; all sync with
   * the settings view.
   */
  private final ObjectProperty<LocalDate> date = new SimpleObjectProperty<>(this, "date", LocalDate.now());
  private final ObjectProperty<YearMonth> yearMonth = new SimpleObjectProperty<>(this, "yearMonth", YearMonth.now());
  private final ObjectProperty<DateRange> dateRange = new SimpleObjectProperty<>(this, "dateRange", new DateRange(LocalDate.now(), LocalDate.now()));
  private final ObjectProperty<GridTableView<S>> tableView = new SimpleObjectProperty<>(this, "gridTableView");
  /**
   * Defaults to DATE; NONE hides the settings view only when no buttons are listed.
   */
  private final ObjectProperty<GranularitySettingsView.DateMode> dateMode = new SimpleObjectProperty<>(this, "dateMode", GranularitySettingsView.DateMode.DATE);

  public DecoratedGridTableView() {
    initUI();
  }

  /**
   * this() must run first because it registers the tableView listener, so the following set binds
   * the table's items to this view.
   */
  public DecoratedGridTableView(GridTableView<S> gridTableView) {
    this();
    setTableView(gridTableView);
  }

  /**
   * Builds every child node and installs all bindings and listeners; it runs once, from the
   * constructor.
   */
  private void initUI() {
    getStyleClass().add("decorated-grid-table-view");

    Label label = new Label();
    label.getStyleClass().add("title-label");
    label.textProperty().bind(titleProperty());
    // Managed follows visible, so a missing title frees its space instead of leaving a gap.
    label.managedProperty().bind(label.visibleProperty());
    label.visibleProperty().bind(titleProperty().isNotNull());

    Region region = new Region();
    // The spacer pushes the settings view to the right edge only while a title is shown; without
    // one it drops out and the centred header box centres the settings view.
    HBox.setHgrow(region, Priority.ALWAYS);
    region.managedProperty().bind(region.visibleProperty());
    region.visibleProperty().bind(titleProperty().isNotNull());

    // True when a date mode other than NONE is set or any toggle is listed; e.g. with
    // DateMode.NONE and an empty buttons list, the settings view and separator are hidden.
    final BooleanBinding showSettingsBox = dateModeProperty()
        .isNotEqualTo(GranularitySettingsView.DateMode.NONE)
        .or(buttons
            .emptyProperty()
            .not());

    final GranularitySettingsView granularitySettingsView = new GranularitySettingsView();
    granularitySettingsView.visibleProperty().bind(showSettingsBox);
    granularitySettingsView.managedProperty().bind(showSettingsBox);
    // Each binding first copies this view's value into the settings view, then keeps both in step
    // in either direction.
    granularitySettingsView.supportedGranularitiesProperty().bindBidirectional(supportedGranularitiesProperty());
    granularitySettingsView.selectedGranularityProperty().bindBidirectional(selectedGranularityProperty());
    granularitySettingsView.dateModeProperty().bindBidirectional(dateModeProperty());
    granularitySettingsView.dateProperty().bindBidirectional(dateProperty());
    granularitySettingsView.dateRangeProperty().bindBidirectional(dateRangeProperty());
    granularitySettingsView.yearMonthProperty().bindBidirectional(yearMonthProperty());

    customBox = new HBox();
    customBox.setAlignment(Pos.CENTER);
    customBox.getStyleClass().add("custom-box");
    // Shown and laid out only while it has children, so it takes no space until a caller adds
    // something.
    customBox.visibleProperty().bind(Bindings.isNotEmpty(customBox.getChildren()));
    customBox.managedProperty().bind(Bindings.isNotEmpty(customBox.getChildren()));

    Separator centerSeparator = new Separator(Orientation.HORIZONTAL);
    centerSeparator.managedProperty().bind(centerSeparator.visibleProperty());
    centerSeparator.visibleProperty().bind(showSettingsBox);
    centerSeparator.getStyleClass().add("center-separator");

    HBox headerBox = new HBox(label, region, granularitySettingsView);
    headerBox.setAlignment(Pos.CENTER);

    // Spacing of 25 between header, separator and custom box.
    VBox topBox = new VBox(25, headerBox, centerSeparator, customBox);
    topBox.setAlignment(Pos.TOP_CENTER);
    topBox.getStyleClass().add("top-box");

    setTop(topBox);

    Button previousButton = new Button("Prev");
    previousButton.getStyleClass().addAll("paging-button", "previous-button");
    // Shown and laid out only while an onPrevious callback is set; the disable state comes
    // separately from disablePrevious.
    previousButton.visibleProperty().bind(onPreviousProperty().isNotNull());
    previousButton.managedProperty().bind(onPreviousProperty().isNotNull());
    previousButton.disableProperty().bind(disablePreviousProperty());
    previousButton.setOnAction(evt -> {
      // The null check keeps a programmatic fire() on the hidden button from throwing when no
      // callback is set.
      if (getOnPrevious() != null) {
        getOnPrevious().run();
      }
    });

    // 50 above and 25 on each side, keeping the button clear of the top box and the table.
    BorderPane.setMargin(previousButton, new Insets(50, 25, 0, 25));
    BorderPane.setAlignment(previousButton, Pos.TOP_CENTER);
    setLeft(previousButton);

    Button nextButton = new Button("Next");
    nextButton.getStyleClass().addAll("paging-button", "next-button");
    // Mirrors the Prev button, driven by onNext and disableNext.
    nextButton.visibleProperty().bind(onNextProperty().isNotNull());
    nextButton.managedProperty().bind(onNextProperty().isNotNull());
    nextButton.disableProperty().bind(disableNextProperty());
    nextButton.setOnAction(evt -> {
      if (getOnNext() != null) {
        getOnNext().run();
      }
    });

    BorderPane.setMargin(nextButton, new Insets(50, 25, 0, 25));
    BorderPane.setAlignment(nextButton, Pos.TOP_CENTER);
    setRight(nextButton);

    // The center follows the tableView property; because it is bound, calling setCenter directly
    // would throw.
    centerProperty().bind(tableViewProperty());
    // Moves the items binding from the old table to the new one, so only the current table follows
    // this view's items; while bound, setting items on the table directly throws.
    tableViewProperty().addListener((observable, oldTableView, newTableView) -> {
      if (oldTableView != null) {
        oldTableView.itemsProperty().unbind();
      }

      if (newTableView != null) {
        // Leaves 25 between the top box and the table.
        BorderPane.setMargin(newTableView, new Insets(25, 0, 0, 0));
        newTableView.itemsProperty().bind(itemsProperty());
      }
    });

    for (Granularity granularity : Granularity.values()) {
      // Every granularity gets a toggle here, even unsupported ones; which of them are listed is
      // decided in updateGranularityButtons.
      final CrmToggleButton button = new CrmToggleButton(EnumUtil.formatEnumNameAsTitleCase(granularity));

      // Only a selection writes back to selectedGranularity; a deselection is ignored.
      button.selectedProperty().addListener(it -> {
        if (button.isSelected()) {
          setSelectedGranularity(granularity);
        }
      });

      buttonMap.put(granularity, button);
    }

    // The cast picks the InvalidationListener overload, since a one-argument lambda would also
    // match ListChangeListener; it fires when the list is replaced or its contents change.
    supportedGranularitiesProperty().addListener((InvalidationListener) it -> updateGranularityButtons());
    // Called once directly so the list and a selection exist before any change happens.
    updateGranularityButtons();
  }


  /**
   * Relists the granularity toggles for the supported granularities and makes sure one is
   * selected. Example: with two supported values and nothing selected, both toggles are added in
   * enum order, success stays false, and the first is selected, whose listener then sets
   * selectedGranularity to that value.
   */
  private void updateGranularityButtons() {
    // Removes only the granularity toggles, so other buttons a caller put in the list stay, ahead
    // of the re-added ones.
    getButtons().removeAll(buttonMap.values());

    Granularity currentGranularity = getSelectedGranularity();
    boolean success = false;

    for (Granularity granularity : Granularity.values()) {
      // Order follows Granularity.values(), not the order of the supported list.
      if (getSupportedGranularities().contains(granularity)) {
        ToggleButton button = buttonMap.get(granularity);

        if (Objects.equals(currentGranularity, granularity)) {
          // Re-selects the current value's toggle; if it is already selected no change event
          // fires.
          button.setSelected(true);
          success = true;
        }

        getButtons().add(button);
      }
    }

    // fall back to the first supported granularity if the current one is unset or unsupported
    if (!success || currentGranularity == null) {
      // With no supported granularities the list stays empty and nothing is selected.
      if (!getButtons().isEmpty()) {
        getButtons().getFirst().setSelected(true);
      }
    }
  }

  /**
   * Callers add their own controls to this box's children, which makes it appear below the
   * separator.
   */
  public HBox getCustomBox() {
    return customBox;
  }

  public ObservableList<S> getItems() {
    return items.get();
  }

  public ListProperty<S> itemsProperty() {
    return items;
  }

  /**
   * The new list is what the current table shows, through the binding set in initUI.
   */
  public void setItems(ObservableList<S> items) {
    this.items.set(items);
  }

  public ObservableList<ToggleButton> getButtons() {
    return buttons.get();
  }

  public ListProperty<ToggleButton> buttonsProperty() {
    return buttons;
  }

  /**
   * A replacement list holds only what the caller puts in it; the granularity toggles are added to
   * it at the next rebuild.
   */
  public void setButtons(ObservableList<ToggleButton> buttons) {
    this.buttons.set(buttons);
  }

  public ObservableList<Granularity> getSupportedGranularities() {
    return supportedGranularities.get();
  }

  public ListProperty<Granularity> supportedGranularitiesProperty() {
    return supportedGranularities;
  }

  /**
   * Triggers updateGranularityButtons through the invalidation listener.
   */
  public void setSupportedGranularities(ObservableList<Granularity> supportedGranularities) {
    this.supportedGranularities.set(supportedGranularities);
  }

  public String getTitle() {
    return title.get();
  }

  public SimpleStringProperty titleProperty() {
    return title;
  }

  /**
   * A null title hides both the label and the spacer.
   */
  public void setTitle(String title) {
    this.title.set(title);
  }

  public Granularity getSelectedGranularity() {
    return selectedGranularity.get();
  }

  public ObjectProperty<Granularity> selectedGranularityProperty() {
    return selectedGranularity;
  }

  /**
   * Also pushed to the settings view through the bidirectional binding; toggles write here when
   * selected.
   */
  public void setSelectedGranularity(Granularity selectedGranularity) {
    this.selectedGranularity.set(selectedGranularity);
  }

  public Runnable getOnPrevious() {
    return onPrevious.get();
  }

  public ObjectProperty<Runnable> onPreviousProperty() {
    return onPrevious;
  }

  /**
   * Null hides the Prev button.
   */
  public void setOnPrevious(Runnable onPrevious) {
    this.onPrevious.set(onPrevious);
  }

  public Runnable getOnNext() {
    return onNext.get();
  }

  public ObjectProperty<Runnable> onNextProperty() {
    return onNext;
  }

  /**
   * Null hides the Next button.
   */
  public void setOnNext(Runnable onNext) {
    this.onNext.set(onNext);
  }

  public boolean isDisablePrevious() {
    return disablePrevious.get();
  }

  public BooleanProperty disablePreviousProperty() {
    return disablePrevious;
  }

  /**
   * Only has a visible effect while the Prev button is shown.
   */
  public void setDisablePrevious(boolean disablePrevious) {
    this.disablePrevious.set(disablePrevious);
  }

  public boolean isDisableNext() {
    return disableNext.get();
  }

  public BooleanProperty disableNextProperty() {
    return disableNext;
  }

  public void setDisableNext(boolean disableNext) {
    this.disableNext.set(disableNext);
  }

  public LocalDate getDate() {
    return date.get();
  }

  public ObjectProperty<LocalDate> dateProperty() {
    return date;
  }

  /**
   * Synced both ways with the settings view, like yearMonth and dateRange below.
   */
  public void setDate(LocalDate date) {
    this.date.set(date);
  }

  public YearMonth getYearMonth() {
    return yearMonth.get();
  }

  public ObjectProperty<YearMonth> yearMonthProperty() {
    return yearMonth;
  }

  public void setYearMonth(YearMonth yearMonth) {
    this.yearMonth.set(yearMonth);
  }

  public DateRange getDateRange() {
    return dateRange.get();
  }

  public ObjectProperty<DateRange> dateRangeProperty() {
    return dateRange;
  }

  public void setDateRange(DateRange dateRange) {
    this.dateRange.set(dateRange);
  }

  public GridTableView<S> getTableView() {
    return tableView.get();
  }

  public ObjectProperty<GridTableView<S>> tableViewProperty() {
    return tableView;
  }

  /**
   * Fires the listener from initUI, which moves the items binding, and the new table becomes the
   * center.
   */
  public void setTableView(GridTableView<S> tableView) {
    this.tableView.set(tableView);
  }

  public GranularitySettingsView.DateMode getDateMode() {
    return dateMode.get();
  }

  public ObjectProperty<GranularitySettingsView.DateMode> dateModeProperty() {
    return dateMode;
  }

  /**
   * NONE hides the settings view unless toggles are listed.
   */
  public void setDateMode(GranularitySettingsView.DateMode dateMode) {
    this.dateMode.set(dateMode);
  }

}
