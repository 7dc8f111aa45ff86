/*
 * Builds an abstract collapsible section that lists price factors of type T. It has a header
 * counter, a show/hide toggle, and a footer holding CLEAR ALL, COPY LIST and an add menu. The
 * constructor wires everything through bindings: the priceFactors list feeds a FilteredList shown
 * in the list view, the section's expansion follows whether that list is empty, and the
 * hideFactors and editable flags decide what is visible. Actions come in as Runnable properties,
 * and a null Runnable hides or disables its control. Each change to the list reruns updateView,
 * which moves the add menu between the header and the footer.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor;

import java.util.function.Predicate;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.util.Callback;

import org.kordamp.ikonli.Ikon;

import uk.co.pelmedor.crm.product.management.client.RatePlansService;
import uk.co.pelmedor.crm.product.management.model.PriceFactor;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.icons.crm.CrmIcon;

public abstract class PriceFactorsView<T extends PriceFactor> extends SectionPane {

  /**
   * Lives either in the header extras (list empty) or at the end of the footer (list non-empty);
   * updateView does the moving.
   */
  private final MenuButton addButton = new MenuButton("ADD PRICE FACTOR");
  private final Button copyButton = new Button("COPY LIST");
  /**
   * Header content while the section is expanded: the counter and the show/hide toggle.
   */
  private final HBox extrasBox = new HBox();
  private final HBox footer = new HBox();

  private final AdvancedItemPagingListView<T> listView = new AdvancedItemPagingListView<>();

  /**
   * The shell and the rates service are only stored here, for subclasses or cells to use.
   */
  private CrmShell shell;
  private RatePlansService ratePlansService;

  /**
   * The default accepts every factor, so the list starts unfiltered.
   */
  private final ObjectProperty<Predicate<T>> filterPredicate = new SimpleObjectProperty<>(
      this, "filterPredicate", pf -> true);

  private final BooleanProperty displayResolveOnRegionalPrices = new SimpleBooleanProperty(this,
      "displayResolveOnRegion", false);

  /**
   * Decides per factor whether it may be removed and defaults to false for every factor; this
   * class only stores it, as it does the icon provider and the regional-prices flag.
   */
  private final ObjectProperty<Callback<T, Boolean>> removableCallback = new SimpleObjectProperty<>(this,
      "removableCallback", pf -> false);

  private final ObjectProperty<Callback<T, Ikon>> iconProvider = new SimpleObjectProperty<>(this,
      "iconProvider", factor -> CrmIcon.GLOBAL);

  /**
   * When true, hides the list, CLEAR ALL, the spacer, the add menu and the footer; the counter
   * label and the toggle stay visible.
   */
  private final BooleanProperty hideFactors = new SimpleBooleanProperty(this, "hideFactors", false);
  private final ObjectProperty<Runnable> onCopyPriceFactors = new SimpleObjectProperty<>(this, "onCopyPriceFactors");

  private final ObjectProperty<Runnable> onClearPriceFactors = new SimpleObjectProperty<>(this, "onClearFactors");

  private final ObjectProperty<Runnable> onAddPriceFactorPack = new SimpleObjectProperty<>(this, "onAddPriceFactorPack");

  private final ObjectProperty<Runnable> onAddPriceFactor = new SimpleObjectProperty<>(this, "onAddPriceFactor");

  /**
   * Starts with its own empty observable list rather than null.
   */
  private final ListProperty<T> priceFactors = new SimpleListProperty<>(this,
      "priceFactors", FXCollections.observableArrayList());

  /**
   * Only the footer reads this: when false, the footer is hidden, and with it the add menu
   * whenever the list is non-empty.
   */
  private final BooleanProperty editable = new SimpleBooleanProperty(this, "editable", true);

  public PriceFactorsView() {
    getStyleClass().add("price-factors-view");
    setNoBorder(true);
    setTitle("PRICE FACTORS");

    // Expands exactly when there is at least one factor; updateView reads this state to place the
    // add menu.
    expandedProperty().bind(priceFactors.emptyProperty().not());

    setPlaceholder("");

    // Wrapping the property rather than its current list lets the view follow setPriceFactors
    // swapping in a whole new list, because a ListProperty reports such a swap as a change.
    FilteredList<T> filteredList = new FilteredList<>(priceFactors);
    filteredList.predicateProperty().bind(filterPredicateProperty());

    // Shown only with at least one factor and while factors are not hidden; managed follows the
    // same rule so a hidden list takes no space.
    listView.visibleProperty().bind(Bindings.isNotEmpty(priceFactors).and(hideFactors.not()));
    listView.managedProperty().bind(Bindings.isNotEmpty(priceFactors).and(hideFactors.not()));
    listView.setItems(filteredList);

    // Sets no practical cap on the row count, so every item is asked to show at once.
    listView.setVisibleRowCount(Integer.MAX_VALUE);

    getNodes().setAll(listView);

    // Extras box
    Label counterLabel = new Label();
    counterLabel.visibleProperty().bind(Bindings.isNotEmpty(priceFactors));
    counterLabel.managedProperty().bind(Bindings.isNotEmpty(priceFactors));
    // Counts the full list, not the filtered rows: three factors with a predicate that hides one
    // still read "3 factors applied".
    counterLabel.textProperty().bind(Bindings.createStringBinding(
        () -> getPriceFactors().size() + " factors applied", priceFactors));
    counterLabel.getStyleClass().add("counter-label");

    Label showHideLabel = new Label();
    showHideLabel.textProperty().bind(Bindings.createStringBinding(
        () -> isHideFactors() ? "Show Factors" : "Hide Factors", hideFactorsProperty()));
    showHideLabel.getStyleClass().add("show-hide-label");
    // Each click flips hideFactors, and the text binding above then shows the opposite action.
    showHideLabel.setOnMouseClicked(evt -> setHideFactors(!isHideFactors()));

    extrasBox.getChildren().setAll(counterLabel, showHideLabel);
    extrasBox.getStyleClass().add("extras-box");

    setExtras(extrasBox);

    Button clearAllButton = new Button("CLEAR ALL");
    clearAllButton.getStyleClass().add("secondary-button");
    // Disabled as well as hidden while no handler is set, so clicks are blocked until a clear
    // handler exists.
    clearAllButton.setOnAction(evt -> getOnClearPriceFactors().run());
    clearAllButton.disableProperty().bind(onClearPriceFactors.isNull());
    clearAllButton.visibleProperty().bind(onClearPriceFactors.isNotNull().and(hideFactors.not()));
    clearAllButton.managedProperty().bind(onClearPriceFactors.isNotNull().and(hideFactors.not()));

    // Pushes the copy button and the add menu to the right edge; it disappears together with CLEAR
    // ALL, so the remaining buttons sit at the left.
    Region spacer = new Region();
    spacer.visibleProperty().bind(onClearPriceFactors.isNotNull().and(hideFactors.not()));
    spacer.managedProperty().bind(onClearPriceFactors.isNotNull().and(hideFactors.not()));
    HBox.setHgrow(spacer, Priority.ALWAYS);

    MenuItem addPack = new MenuItem("Price factor pack");
    addPack.setOnAction(evt -> this.getOnAddPriceFactorPack().run());
    // Greyed out while no pack handler is set; the single-factor item below follows the same rule
    // with its own handler.
    addPack.disableProperty().bind(onAddPriceFactorPack.isNull());

    MenuItem addSingleFactor = new MenuItem("Single price factor");
    addSingleFactor.setOnAction(evt -> this.getOnAddPriceFactor().run());
    addSingleFactor.disableProperty().bind(onAddPriceFactor.isNull());

    addButton.getItems().setAll(addPack, addSingleFactor);
    addButton.visibleProperty().bind(hideFactors.not());
    addButton.managedProperty().bind(hideFactors.not());

    // Unlike CLEAR ALL, this button is only hidden, not disabled, when no copy handler is set.
    copyButton.visibleProperty().bind(onCopyPriceFactors.isNotNull());
    copyButton.managedProperty().bind(onCopyPriceFactors.isNotNull());
    copyButton.setOnAction(evt -> this.getOnCopyPriceFactors().run());

    footer.getStyleClass().add("footer");
    footer.getChildren().setAll(clearAllButton, spacer, copyButton);
    footer.setFillHeight(true);
    footer.setAlignment(Pos.CENTER_LEFT);
    // Needs factors, unhidden factors and an editable view; editable gates nothing else in this
    // class.
    footer.visibleProperty().bind(
        Bindings.isNotEmpty(priceFactors)
            .and(hideFactors.not())
            .and(editableProperty()));
    footer.managedProperty().bind(
        Bindings.isNotEmpty(priceFactors)
            .and(hideFactors.not())
            .and(editableProperty()));

    setFooter(footer);

    // Fires on each content change or list replacement; isExpanded inside updateView then reads
    // the recomputed expansion binding.
    priceFactors.addListener((InvalidationListener) it -> updateView());

    // Places the add menu for the initial empty list, which puts it in the header.
    updateView();
  }

  public Predicate<T> getFilterPredicate() {
    return filterPredicate.get();
  }

  public ObjectProperty<Predicate<T>> filterPredicateProperty() {
    return filterPredicate;
  }

  /**
   * A new predicate reaches the filtered list at once through the binding made in the constructor.
   */
  public void setFilterPredicate(Predicate<T> filterPredicate) {
    this.filterPredicate.set(filterPredicate);
  }

  public void setShell(CrmShell shell) {
    this.shell = shell;
  }

  public CrmShell getShell() {
    return shell;
  }

  public boolean isDisplayResolveOnRegionalPrices() {
    return displayResolveOnRegionalPrices.get();
  }

  public BooleanProperty displayResolveOnRegionalPricesProperty() {
    return displayResolveOnRegionalPrices;
  }

  public void setDisplayResolveOnRegionalPrices(boolean displayResolveOnRegionalPrices) {
    this.displayResolveOnRegionalPrices.set(displayResolveOnRegionalPrices);
  }

  public void setRatePlansService(RatePlansService ratePlansService) {
    this.ratePlansService = ratePlansService;
  }

  public RatePlansService getRatePlansService() {
    return ratePlansService;
  }

  public final ObjectProperty<Callback<T, Boolean>> removableCallbackProperty() {
    return removableCallback;
  }

  public final Callback<T, Boolean> getRemovableCallback() {
    return removableCallback.get();
  }

  public final void setRemovableCallback(Callback<T, Boolean> removableCallback) {
    this.removableCallback.set(removableCallback);
  }

  public Callback<T, Ikon> getIconProvider() {
    return iconProvider.get();
  }

  public ObjectProperty<Callback<T, Ikon>> iconProviderProperty() {
    return iconProvider;
  }

  public void setIconProvider(Callback<T, Ikon> iconProvider) {
    this.iconProvider.set(iconProvider);
  }

  public AdvancedItemPagingListView<T> getListView() {
    return listView;
  }

  /**
   * Asks the list view to redraw its rows, for changes inside a factor that the list itself does
   * not report.
   */
  public void refresh() {
    listView.refresh();
  }

  public boolean isHideFactors() {
    return hideFactors.get();
  }

  public BooleanProperty hideFactorsProperty() {
    return hideFactors;
  }

  /**
   * Only the visibility bindings made in the constructor react; the priceFactors list itself is
   * left as it is.
   */
  public void setHideFactors(boolean hideFactors) {
    this.hideFactors.set(hideFactors);
  }

  /**
   * Expanded (list non-empty): the header shows the counter and toggle, and the add menu is
   * appended to the footer, with the contains check keeping it from being added twice. Collapsed
   * (list empty): the add menu becomes the header extras and is taken out of the footer, so it is
   * never in both places.
   */
  private void updateView() {
    if (isExpanded()) {
      setExtras(extrasBox);

      if (!footer.getChildren().contains(addButton)) {
        footer.getChildren().add(addButton);
      }
    } else {
      setExtras(addButton);
      footer.getChildren().remove(addButton);
    }
  }

  public Runnable getOnCopyPriceFactors() {
    return onCopyPriceFactors.get();
  }

  public ObjectProperty<Runnable> onCopyPriceFactorsProperty() {
    return onCopyPriceFactors;
  }

  public void setOnCopyPriceFactors(Runnable onCopyPriceFactors) {
    this.onCopyPriceFactors.set(onCopyPriceFactors);
  }
  /**
   * Returns the value of the {@link #onClearPriceFactorsProperty() onClearPriceFactors} property.
   *
   * @return The value of the {@link #onClearPriceFactorsProperty() onClearPriceFactors} property.
   */
  public final Runnable getOnClearPriceFactors() {
    return onClearPriceFactors.get();
  }

  /**
   * The on-clear factors property.<br/>
   * Null by default; when set Clear all is visible
   *
   * @return The on-clear factors property.
   */
  public final ObjectProperty<Runnable> onClearPriceFactorsProperty() {
    return onClearPriceFactors;
  }

  /**
   * Sets the value of the {@link #onClearPriceFactorsProperty() onClearPriceFactors} property.
   *
   * @param onClearPriceFactors The new value for the {@link #onClearPriceFactorsProperty() onClearPriceFactors}
   * property.
   */
  public final void setOnClearPriceFactors(Runnable onClearPriceFactors) {
    this.onClearPriceFactors.set(onClearPriceFactors);
  }

  /**
   * Returns the value of the {@link #onAddPriceFactorPackProperty() onAddPriceFactorPack} property.
   *
   * @return The value of the {@link #onAddPriceFactorPackProperty() onAddPriceFactorPack} property.
   */
  public final Runnable getOnAddPriceFactorPack() {
    return onAddPriceFactorPack.get();
  }

  /**
   * The on-add price factor pack menu callback property.<br/>
   * Send in null to disable the option.<br/>
   *
   * @return The on-add price factor pack menu callback property.
   */
  public final ObjectProperty<Runnable> onAddPriceFactorPackProperty() {
    return onAddPriceFactorPack;
  }

   /**
   * Sets the value of the {@link #onAddPriceFactorPackProperty() onAddPriceFactorPack} property.
   *
   * @param onAddPriceFactorPack The new value for the
   * {@link #onAddPriceFactorPackProperty() onAddPriceFactorPack} property.
   */
  public final void setOnAddPriceFactorPack(Runnable onAddPriceFactorPack) {
    this.onAddPriceFactorPack.set(onAddPriceFactorPack);
  }

  /**
   * Returns the value of the {@link #onAddPriceFactorProperty() onAddPriceFactor} property.
   *
   * @return The value of the {@link #onAddPriceFactorProperty() onAddPriceFactor} property.
   */
  public final Runnable getOnAddPriceFactor() {
    return onAddPriceFactor.get();
  }

  /**
   * The on-add price factor menu callback property.<br/>
   * Send in null to disable the option.<br/>
   *
   * @return The on-add price factor menu  callback property.
   */
  public final ObjectProperty<Runnable> onAddPriceFactorProperty() {
    return onAddPriceFactor;
  }

  /**
   * Sets the value of the {@link #onAddPriceFactorProperty() onAddPriceFactor} property.
   *
   * @param onAddPriceFactor The new value for the {@link #onAddPriceFactorProperty() onAddPriceFactor}
   * property.
   */
  public final void setOnAddPriceFactor(Runnable onAddPriceFactor) {
    this.onAddPriceFactor.set(onAddPriceFactor);
  }

  /**
   * Returns the value of the {@link #priceFactorsProperty() priceFactors} property.
   *
   * @return The value of the {@link #priceFactorsProperty() priceFactors} property.
   */
  public final ObservableList<T> getPriceFactors() {
    return priceFactors.get();
  }

  /**
   * The price-factors property.
   *
   * @return The price-factors property.
   */
  public final ListProperty<T> priceFactorsProperty() {
    return priceFactors;
  }

  /**
   * Sets the value of the {@link #priceFactorsProperty() priceFactors} property.
   *
   * @param priceFactors The new value for the {@link #priceFactorsProperty() priceFactors} property.
   */
  public final void setPriceFactors(ObservableList<T> priceFactors) {
    // Replaces the whole list; the filtered list, counter, expansion and updateView all follow,
    // because they observe the property and not the old list.
    this.priceFactors.set(priceFactors);
  }

  public boolean isEditable() {
    return editable.get();
  }

  public BooleanProperty editableProperty() {
    return editable;
  }

  public void setEditable(boolean editable) {
    this.editable.set(editable);
  }
  
}
