/*
 * Builds a JavaFX row card for one item of type T with a status of type S. On the left sit a
 * status indicator and an optional rotated status label, then an icon or image, a title stack and
 * a grid pane for extra fields, with an optional footer below and a trailing menu button. The
 * constructor sets up nearly all visuals as bindings once, so callers and subclasses change what
 * shows by setting properties such as status, icon, image, title, expanded and small rather than
 * by touching nodes. Subclasses fill the row using the protected helpers for column boxes, field
 * labels and created-on/by boxes, and can tie nodes to the expanded state. Enter, Space or a
 * primary double click hands the current item to the onOpenItem consumer.
 */
package uk.co.pelmedor.desktop.crmshell;

import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.desktop.crmshell.util.EnvUtil;
import uk.co.pelmedor.desktop.shell.controls.CrmLabel;
import uk.co.pelmedor.desktop.shell.util.ContextMenuBehaviour;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

/**
 * Generic over the item handed to onOpenItem (T) and the status shown by the indicator and the
 * rotated label (S).
 */
public class AdvancedItemView<T, S extends Status> extends FramedPane {

	/**
	 * CSS pseudo classes toggled by the selected and small properties, so stylesheets can match
	 * :selected and :small on the advanced-item-view style class.
	 */
	private static final PseudoClass PSEUDO_CLASS_SELECTED = PseudoClass.getPseudoClass("selected");
	private static final PseudoClass PSEUDO_CLASS_SMALL = PseudoClass.getPseudoClass("small");

	/**
	 * Shared by the format helpers and the created-on box, so every date in this view uses the
	 * same short date pattern.
	 */
	private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatters.Date.SHORT_FORMATTER;
	private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatters.Time.SHORT_FORMATTER;

	private final SimpleStatusLabel<S> statusLabel;
	private final HBox footer;
	private final GridPane gridPane;
	private final VBox titleBox;
	private final HBox hBox = new HBox();
	private final MenuButton menuButton = new MenuButton();

	private CrmLabel superTitleLabel;
	private CrmLabel subtitleLabel;
	private CrmLabel titleLabel;

	/**
	 * Cached result of EnvUtil.isDev(); null until isDev() first runs.
	 */
	private Boolean dev;
	private final ObjectProperty<ItemsListProvider<T>> itemsListProvider = new SimpleObjectProperty<>(this, "itemsListProvider");
	/**
	 * When true, the menu button stays visible and managed even with no menu items.
	 */
	private final BooleanProperty showMenuButtonWhenEmpty = new SimpleBooleanProperty(this, "showMenuButtonWhenEmpty", false);
	/**
	 * Drives the outer box's alignment. The inner box, grid pane, title box and column boxes all
	 * bind to that box's alignment, so this one value aligns them all.
	 */
	private final ObjectProperty<Pos> innerAlignment = new SimpleObjectProperty<>(this, "innerAlignment", Pos.CENTER_LEFT);
	private final ObjectProperty<Consumer<T>> onOpenItem = new SimpleObjectProperty<>(this, "onOpenItem");
	private final BooleanProperty showTitle = new SimpleBooleanProperty(this, "showTitle", true);
	private final ListProperty<MenuItem> menuItems =
			new SimpleListProperty<>(this, "menuItems", FXCollections.observableArrayList());
	private final ObjectProperty<S> status = new SimpleObjectProperty<>(this, "status");
	private ObjectProperty<T> item;
	private final ObjectProperty<Image> image = new SimpleObjectProperty<>(this, "image");
	/**
	 * Fit box for the image view; with preserveRatio set, a 96x48 image at the default 48 by 48 is
	 * shown at 48x24.
	 */
	private final DoubleProperty imageFitWidth = new SimpleDoubleProperty(this, "imageFitWidth", 48);
	private final DoubleProperty imageFitHeight = new SimpleDoubleProperty(this, "imageFitHeight", 48);
	private final ObjectProperty<Ikon> icon = new SimpleObjectProperty<>(this, "ikon");
	/**
	 * Decides whether the rotated status label shows and whether it keeps its space; see the
	 * visibility and managed bindings in the constructor.
	 */
	private final ObjectProperty<StatusLabelStrategy> statusLabelStrategy = new SimpleObjectProperty<>(this, "statusLabelStrategy",
			StatusLabelStrategy.SHOW_ON_EXPANDED);
	private BooleanProperty expanded = new SimpleBooleanProperty(this, "expanded", false);

	private final StringProperty title = new SimpleStringProperty(this, "title");
	private final StringProperty subtitle = new SimpleStringProperty(this, "subtitle");
	private final StringProperty superTitle = new SimpleStringProperty(this, "superTitle");
	private final ObjectProperty<ZonedDateTime> createdOn = new SimpleObjectProperty<>(this, "createdOn");
	private final ObjectProperty<String> createdBy = new SimpleObjectProperty<>(this, "createdBy");
	private final ObjectProperty<ZonedDateTime> modifiedOn = new SimpleObjectProperty<>(this, "modifiedOn");
	private final ObjectProperty<String> modifiedBy = new SimpleObjectProperty<>(this, "modifiedBy");

	/**
	 * Setting this flips the :selected pseudo class at once through invalidated(), so no separate
	 * listener is needed; bean and name come from overrides rather than from a constructor.
	 */
	private final BooleanProperty selected = new SimpleBooleanProperty() {
		@Override
		protected void invalidated() {
			pseudoClassStateChanged(PSEUDO_CLASS_SELECTED, get());
		}

		@Override
		public Object getBean() {
			return AdvancedItemView.this;
		}

		@Override
		public String getName() {
			return "selected";
		}
	};

	/**
	 * Same pattern as selected, for :small. When small is true, the rotated status label is also
	 * hidden and unmanaged, whatever the strategy.
	 */
	private final BooleanProperty small = new SimpleBooleanProperty() {
		@Override
		protected void invalidated() {
			pseudoClassStateChanged(PSEUDO_CLASS_SMALL, get());
		}

		@Override
		public Object getBean() {
			return AdvancedItemView.this;
		}

		@Override
		public String getName() {
			return "small";
		}
	};

	/**
	 * Builds the whole node tree once and wires everything that changes later as bindings or
	 * listeners, so the property setters need no layout code of their own.
	 */
	protected AdvancedItemView() {

		// Styles
		getStyleClass().add("advanced-item-view");
		
		// The title starts as Untitled, so the title label has text before any caller sets one.
		setTitle("Untitled");
		setShowFrame(false);
		setInnerAlignment(Pos.CENTER_LEFT);

		hBox.getStyleClass().add("outer-box");
		hBox.setFillHeight(true);
		// Every other alignment in the view binds to this box's alignment, which makes
		// innerAlignment the single source for all of them.
		hBox.alignmentProperty().bind(innerAlignmentProperty());
		setContent(hBox);

		// GridPane
		gridPane = new GridPane();
		// The grid-line toggle menu is installed only in development environments. The supplier
		// rebuilds the menu on each request, so its text matches the current grid-line state.
		if (isDev()) {

			// Install context menu to show/hide gridlines
			ContextMenuBehaviour.install(gridPane, () -> {
				ContextMenu contextMenu = new ContextMenu();
				MenuItem gridLinesItem;
				if (gridPane.isGridLinesVisible()) {
					gridLinesItem = new MenuItem("Hide grid lines");
					gridLinesItem
							.setOnAction(event -> gridPane.setGridLinesVisible(false));
				} else {
					gridLinesItem = new MenuItem("Show grid lines");
					gridLinesItem
							.setOnAction(event -> gridPane.setGridLinesVisible(true));
				}
				contextMenu.getItems().add(gridLinesItem);
				return contextMenu;
			});
		}
		gridPane.getStyleClass().add("grid-pane");
		gridPane.setVgap(20);

		// Double.NEGATIVE_INFINITY is the value of Region.USE_PREF_SIZE, so the grid never shrinks
		// below its preferred width.
		gridPane.setMinWidth(Double.NEGATIVE_INFINITY);

		gridPane.alignmentProperty().bind(hBox.alignmentProperty());

		// Build Status Indicator
		StatusIndicator statusIndicator = new StatusIndicator();
		statusIndicator.statusProperty().bind(statusProperty());
		// Visible and managed are bound together, so without a status the indicator takes no space
		// at all.
		statusIndicator.visibleProperty().bind(statusProperty().isNotNull());
		statusIndicator.managedProperty().bind(statusProperty().isNotNull());

		// Build Status Label
		statusLabel = new SimpleStatusLabel<>(false);
		statusLabel.getStyleClass().add("advanced-status-label");
		statusLabel.statusProperty().bind(statusProperty());
		statusLabel.setAlignment(Pos.CENTER_LEFT);
		statusLabel.setMaxHeight(Double.MAX_VALUE);
		statusLabel.setMaxWidth(Double.MAX_VALUE);

		// The rotate transform is applied on the Label
		statusLabel.setRotate(-90);

		// Wrap the label in a group so that layout knows the true size of the rotation,
		// not just the size of the underlying label
		StackPane statusLabelGroupWrapper = new StackPane(new Group(statusLabel));
		// Bottom-center keeps the rotated text anchored to the bottom edge of its column.
		statusLabelGroupWrapper.setAlignment(Pos.BOTTOM_CENTER);
		// Visible only with a status, when not small, and either with ALWAYS_SHOW or with
		// SHOW_ON_EXPANDED while expanded. For example, status set, small false, SHOW_ON_EXPANDED
		// and expanded false gives false.
		statusLabelGroupWrapper.visibleProperty().bind(statusProperty().isNotNull().and(smallProperty().not()).and(Bindings.or(
				statusLabelStrategyProperty().isEqualTo(StatusLabelStrategy.ALWAYS_SHOW),
				expandedProperty().and(statusLabelStrategyProperty().isEqualTo(StatusLabelStrategy.SHOW_ON_EXPANDED)))));
		
		// Managed ignores expanded. With SHOW_ON_EXPANDED, a status set and small false, the
		// wrapper keeps its space while hidden, so expanding only makes the label appear without
		// shifting the rest of the row. ALWAYS_HIDE gives it no space.
		statusLabelGroupWrapper.managedProperty().bind(Bindings.createBooleanBinding(() -> {
			switch (getStatusLabelStrategy()) {
				case ALWAYS_SHOW:
				case SHOW_ON_EXPANDED:
					return getStatus() != null && !isSmall();						
				case ALWAYS_HIDE:
				default:
					return false;
			}
		}, statusLabelStrategy, statusProperty(), smallProperty()));
		
		// Build Icon
		FontIcon fontIcon = new FontIcon();
		fontIcon.getStyleClass().add("icon");
		setAlignment(fontIcon, Pos.CENTER);

		// Keeps the font icon's alignment in step with later innerAlignment changes; the initial
		// alignment is set just above.
		innerAlignmentProperty().addListener(observable -> setAlignment(fontIcon, getInnerAlignment()));
		// A null icon leaves the last icon code in place. The wrapper below is hidden and
		// unmanaged for null, so the old glyph is not seen.
		iconProperty().addListener(observable -> {
			Ikon icon = getIcon();
			if (icon != null) {
				fontIcon.setIconCode(icon);
			}
		});

		StackPane iconWrapper = new StackPane(fontIcon);
		iconWrapper.getStyleClass().add("icon-wrapper");
		iconWrapper.visibleProperty().bind(iconProperty().isNotNull());
		iconWrapper.managedProperty().bind(iconProperty().isNotNull());

		// Build Image
		ImageView imageView = new ImageView();
		imageView.fitWidthProperty().bind(imageFitWidthProperty());
		imageView.fitHeightProperty().bind(imageFitHeightProperty());
		imageView.setPreserveRatio(true);
		setAlignment(imageView, Pos.TOP_CENTER);

		// Copies each new image into the view, including null, which clears it while the wrapper
		// below hides itself.
		imageProperty().addListener(observable -> imageView.setImage(getImage()));

		StackPane imageWrapper = new StackPane(imageView);
		imageWrapper.getStyleClass().add("icon-wrapper");
		imageWrapper.visibleProperty().bind(imageProperty().isNotNull());
		imageWrapper.managedProperty().bind(imageProperty().isNotNull());

		titleBox = createTitleBox();

		// Child order sets the left-to-right layout: icon, image, title stack, then the grid.
		HBox innerBox =
				new HBox(iconWrapper, imageWrapper, titleBox, gridPane);
		innerBox.setMinWidth(0);
		innerBox.setFillHeight(true);
		innerBox.alignmentProperty().bind(hBox.alignmentProperty());

		innerBox.getStyleClass().add("inner-box");

		HBox.setHgrow(iconWrapper, Priority.NEVER);
		HBox.setHgrow(imageWrapper, Priority.NEVER);
		// The inner box and title box take the spare width; the icon and image wrappers keep their
		// preferred size.
		HBox.setHgrow(innerBox, Priority.ALWAYS);
		HBox.setHgrow(titleBox, Priority.ALWAYS);
		HBox.setHgrow(statusIndicator, Priority.NEVER);
		HBox.setHgrow(statusLabel, Priority.NEVER);
		VBox.setVgrow(innerBox, Priority.ALWAYS);

		footer = new HBox();
		footer.getStyleClass().add("extras");
		// The footer appears only once some node is added through getFooter(), and drops out of
		// layout again when it is emptied.
		footer.visibleProperty().bind(Bindings.isNotEmpty(footer.getChildren()));
		footer.managedProperty().bind(Bindings.isNotEmpty(footer.getChildren()));

		VBox vBox = new VBox(innerBox, footer);
		vBox.getStyleClass().add("vbox");
		vBox.setMinWidth(0);
		vBox.setFillWidth(true);

		// The content column takes the width left between the status parts and the menu button.
		HBox.setHgrow(vBox, Priority.ALWAYS);

		// Build Actions
		FontIcon actionsIcon = new FontIcon(Material.MORE_VERT);
		setAlignment(actionsIcon, Pos.CENTER);

		StackPane actionsIconWrapper = new StackPane(actionsIcon);
		actionsIconWrapper.getStyleClass().add("actions-icon-wrapper");

		menuButton.setGraphic(actionsIconWrapper);
		menuButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

		// Shown when there is at least one menu item, or when showMenuButtonWhenEmpty is true.
		menuButton.visibleProperty().bind(Bindings.isNotEmpty(menuItemsProperty()).or(showMenuButtonWhenEmpty));
		menuButton.managedProperty().bind(Bindings.isNotEmpty(menuItemsProperty()).or(showMenuButtonWhenEmpty));
		// USE_PREF_SIZE stops the button from being squeezed when the row is narrow.
		menuButton.setMinWidth(Region.USE_PREF_SIZE);

		// Mirrors menuItems into the button. A ListProperty relays changes of whatever list it
		// holds, so replacing the list through setMenuItems also updates the button.
		Bindings.bindContent(menuButton.getItems(), menuItemsProperty());

		// Main content layout
		hBox.getChildren().setAll(statusIndicator, statusLabelGroupWrapper, vBox, menuButton);

		// Events
		setOnKeyPressed(evt -> {
			// Enter or Space opens the item only when a consumer is set. The consumer receives
			// getItem(), which is null if no item was set.
			Consumer<T> onOpenItem = getOnOpenItem();
			if (onOpenItem != null && (evt.getCode().equals(KeyCode.ENTER) || evt.getCode().equals(KeyCode.SPACE))) {
				onOpenItem.accept(getItem());
			}
		});

		setOnMouseClicked(evt -> {
			Consumer<T> onOpenItem = getOnOpenItem();
			// Only a primary-button double click opens the item; single clicks and other buttons
			// do nothing here.
			if (onOpenItem != null && evt.getButton() == MouseButton.PRIMARY && evt.getClickCount() == 2) {
				onOpenItem.accept(getItem());
			}
		});

	}

	/**
	 * Reads the environment on the first call and reuses the cached answer afterwards.
	 */
	private boolean isDev() {
		if (dev == null) {
			dev = EnvUtil.isDev();
		}
		return dev;
	}

	public ItemsListProvider<T> getItemsListProvider() {
		return itemsListProvider.get();
	}

	public ObjectProperty<ItemsListProvider<T>> itemsListProviderProperty() {
		return itemsListProvider;
	}

	public void setItemsListProvider(ItemsListProvider<T> itemsListProvider) {
		this.itemsListProvider.set(itemsListProvider);
	}

	public boolean isShowMenuButtonWhenEmpty() {
		return showMenuButtonWhenEmpty.get();
	}

	public BooleanProperty showMenuButtonWhenEmptyProperty() {
		return showMenuButtonWhenEmpty;
	}

	public void setShowMenuButtonWhenEmpty(boolean showMenuButtonWhenEmpty) {
		this.showMenuButtonWhenEmpty.set(showMenuButtonWhenEmpty);
	}

	public final MenuButton getMenuButton() {
		return menuButton;
	}

	public Pos getInnerAlignment() {
		return innerAlignment.get();
	}

	public ObjectProperty<Pos> innerAlignmentProperty() {
		return innerAlignment;
	}

	public void setInnerAlignment(Pos innerAlignment) {
		this.innerAlignment.set(innerAlignment);
	}

	/**
	 * Null gives an empty string instead of reaching the formatter; otherwise the shared date
	 * formatter renders the offset date-time.
	 */
	protected String format(OffsetDateTime dateTime) {
		if (dateTime != null) {
			return DATE_FORMATTER.format(dateTime);
		} else {
			return "";
		}
	}

	/**
	 * Returns defaultText for null, which lets a caller show, for instance, a dash for a missing
	 * date instead of nothing.
	 */
	protected String format(ZonedDateTime dateTime, String defaultText) {
		if (dateTime != null) {
			return DATE_FORMATTER.format(dateTime);
		} else {
			return defaultText;
		}
	}

	protected String format(ZonedDateTime dateTime) {
		return format(dateTime, "");
	}

	/**
	 * Same null handling as format, but renders with the shared time formatter instead of the date
	 * one.
	 */
	protected String formatTime(ZonedDateTime dateTime, String defaultText) {
		if (dateTime != null) {
			return TIME_FORMATTER.format(dateTime);
		} else {
			return defaultText;
		}
	}

	protected String formatTime(ZonedDateTime dateTime) {
		return formatTime(dateTime, "");
	}

	public Consumer<T> getOnOpenItem() {
		return onOpenItem.get();
	}

	public ObjectProperty<Consumer<T>> onOpenItemProperty() {
		return onOpenItem;
	}

	public void setOnOpenItem(Consumer<T> onOpenItem) {
		this.onOpenItem.set(onOpenItem);
	}

	/**
	 * Column boxes follow the row alignment. A max width of NEGATIVE_INFINITY, the value of
	 * Region.USE_PREF_SIZE, keeps each column at its preferred width instead of stretching.
	 */
	protected final VBox createColumnBox(Node... nodes) {
		VBox columnBox = new VBox(nodes);
		columnBox.getStyleClass().add("column-box");
		columnBox.setMaxWidth(Double.NEGATIVE_INFINITY);
		columnBox.alignmentProperty().bind(hBox.alignmentProperty());
		return columnBox;
	}

	/**
	 * Plain Label tagged field-title so the stylesheet can tell titles from values.
	 */
	protected final Label createFieldTitleLabel(String text) {
		Label label = new Label(text);
		label.getStyleClass().add("field-title");
		return label;
	}

	protected final Label createFieldTitleLabel() {
		return createFieldTitleLabel("");
	}

	/**
	 * Value labels are CrmLabel instances returned as Label and tagged field-value for styling.
	 */
	protected final Label createFieldValueLabel(String text) {
		CrmLabel label = new CrmLabel(text);
		label.getStyleClass().add("field-value");
		return label;
	}

	protected final Label createFieldValueLabel() {
		return createFieldValueLabel("");
	}

	/**
	 * The text follows only later changes of createdOn, because the listener does not run when it
	 * is added. A value already set when the box is built shows as empty until createdOn changes
	 * again. Null clears the text.
	 */
	protected final VBox createCreatedOnBox() {
		Label createdOnTitleLabel = createFieldTitleLabel("Created On");
		Label createdOnValueLabel = createFieldValueLabel();
		createdOnProperty().addListener(observable -> {
			ZonedDateTime createdOn = getCreatedOn();
			if (createdOn != null) {
				createdOnValueLabel.setText(DATE_FORMATTER.format(createdOn));
			} else {
				createdOnValueLabel.setText("");
			}
		});

		return createColumnBox(createdOnTitleLabel, createdOnValueLabel);
	}

	/**
	 * Blank values and unknown in any letter case both show as empty; for example, UNKNOWN and
	 * three spaces each clear the label. As with the created-on box, only later changes are
	 * applied.
	 */
	protected final VBox createCreatedByBox() {
		Label createdByTitleLabel = createFieldTitleLabel("Created By");
		Label createdByValueLabel = createFieldValueLabel();
		createdByValueLabel.getStyleClass().add("bottom-field-value");
		createdByProperty().addListener(observable -> {
			String createdBy = getCreatedBy();
			if (StringUtils.isNotBlank(createdBy) && !StringUtils.equalsIgnoreCase(createdBy, "unknown")) {
				createdByValueLabel.setText(createdBy);
			} else {
				createdByValueLabel.setText("");
			}

		});

		return createColumnBox(createdByTitleLabel, createdByValueLabel);
	}

	public boolean isShowTitle() {
		return showTitle.get();
	}

	public BooleanProperty showTitleProperty() {
		return showTitle;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle.set(showTitle);
	}

	/**
	 * Runs from the constructor after hBox exists, because the title box binds its alignment to
	 * it. It also fills the three label fields that the getters return.
	 */
	private VBox createTitleBox() {

		superTitleLabel = new CrmLabel();
		superTitleLabel.getStyleClass().add("supertitle");
		superTitleLabel.textProperty().bind(superTitleProperty());
		superTitleLabel.setWrapText(true);
		// Hidden and unmanaged for blank text, so a whitespace-only supertitle takes no space.
		superTitleLabel.visibleProperty().bind(Bindings.createBooleanBinding(() -> {
			return StringUtils.isNotBlank(superTitleLabel.getText());
		}, superTitleLabel.textProperty()));
		superTitleLabel.managedProperty().bind(superTitleLabel.visibleProperty());

		titleLabel = new CrmLabel();
		titleLabel.getStyleClass().add("title");
		titleLabel.textProperty().bind(titleProperty());
		titleLabel.setWrapText(true);

		subtitleLabel = new CrmLabel();
		subtitleLabel.getStyleClass().add("subtitle");
		subtitleLabel.textProperty().bind(subtitleProperty());
		subtitleLabel.setWrapText(true);

		// Uses isNotEmpty, not isNotBlank as the supertitle does, so a subtitle of a single space
		// is still shown and takes space.
		subtitleLabel.visibleProperty().bind(subtitleLabel.textProperty().isNotEmpty());
		subtitleLabel.managedProperty().bind(subtitleLabel.visibleProperty());

		VBox titleBox = new VBox(superTitleLabel, titleLabel, subtitleLabel);
		titleBox.getStyleClass().add("title-box");
		titleBox.alignmentProperty().bind(hBox.alignmentProperty());

		// showTitle hides the whole title stack and frees its space in the row.
		titleBox.visibleProperty().bind(showTitleProperty());
		titleBox.managedProperty().bind(showTitleProperty());

		return titleBox;
	}

	public final VBox getTitleBox() {
		return titleBox;
	}

	public final CrmLabel getTitleLabel() {
		return titleLabel;
	}

	public final CrmLabel getSuperTitleLabel() {
		return superTitleLabel;
	}

	public final CrmLabel getSubtitleLabel() {
		return subtitleLabel;
	}

	public final GridPane getGridPane() {
		return gridPane;
	}

	public ObservableList<MenuItem> getMenuItems() {
		return menuItems.get();
	}

	public ListProperty<MenuItem> menuItemsProperty() {
		return menuItems;
	}

	/**
	 * Replaces the backing list; the menu button follows because its items are content-bound to
	 * this property.
	 */
	public void setMenuItems(ObservableList<MenuItem> menuItems) {
		this.menuItems.set(menuItems);
	}

	public S getStatus() {
		return status.get();
	}

	public ObjectProperty<S> statusProperty() {
		return status;
	}

	public void setStatus(S status) {
		this.status.set(status);
	}

	public HBox getFooter() {
		return footer;
	}

	public T getItem() {
		return itemProperty().get();
	}

	/**
	 * Created on first access; getItem and setItem both go through this method, so they never see
	 * a null field.
	 */
	public ObjectProperty<T> itemProperty() {
		if (item == null) {
			item = new SimpleObjectProperty<>(this, "item");
		}
		return item;
	}

	public void setItem(T item) {
		this.itemProperty().set(item);
	}

	/**
	 * Ties a node's visibility and layout space to expanded, so a subclass can add detail fields
	 * that appear only while the view is expanded.
	 */
	protected void bindVisibilityToExpansionState(Node node) {
		node.visibleProperty().bind(expandedProperty());
		node.managedProperty().bind(expandedProperty());
	}

	public Image getImage() {
		return image.get();
	}

	public ObjectProperty<Image> imageProperty() {
		return image;
	}

	public void setImage(Image image) {
		this.image.set(image);
	}

	public double getImageFitWidth() {
		return imageFitWidth.get();
	}

	public DoubleProperty imageFitWidthProperty() {
		return imageFitWidth;
	}

	public void setImageFitWidth(double imageFitWidth) {
		this.imageFitWidth.set(imageFitWidth);
	}

	public double getImageFitHeight() {
		return imageFitHeight.get();
	}

	public DoubleProperty imageFitHeightProperty() {
		return imageFitHeight;
	}

	public void setImageFitHeight(double imageFitHeight) {
		this.imageFitHeight.set(imageFitHeight);
	}

	public Ikon getIcon() {
		return icon.get();
	}

	public ObjectProperty<Ikon> iconProperty() {
		return icon;
	}

	public void setIcon(Ikon icon) {
		this.icon.set(icon);
	}

	public final SimpleStatusLabel<?> getStatusLabel() {
		return statusLabel;
	}

	public StatusLabelStrategy getStatusLabelStrategy() {
		return statusLabelStrategy.get();
	}

	public ObjectProperty<StatusLabelStrategy> statusLabelStrategyProperty() {
		return statusLabelStrategy;
	}

	public void setStatusLabelStrategy(StatusLabelStrategy statusLabelStrategy) {
		this.statusLabelStrategy.set(statusLabelStrategy);
	}

	public boolean isExpanded() {
		return expandedProperty().get();
	}

	/**
	 * Returns the same property on every call; a new one is created only if the field is null.
	 */
	public BooleanProperty expandedProperty() {
		if (expanded == null) {
			expanded = new SimpleBooleanProperty(this, "expanded", false);
		}
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expandedProperty().set(expanded);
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

	public String getSubtitle() {
		return subtitle.get();
	}

	public StringProperty subtitleProperty() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle.set(subtitle);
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

	public ZonedDateTime getCreatedOn() {
		return createdOn.get();
	}

	public ObjectProperty<ZonedDateTime> createdOnProperty() {
		return createdOn;
	}

	public void setCreatedOn(ZonedDateTime createdOn) {
		this.createdOn.set(createdOn);
	}

	public String getCreatedBy() {
		return createdBy.get();
	}

	public ObjectProperty<String> createdByProperty() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy.set(createdBy);
	}

	public ZonedDateTime getModifiedOn() {
		return modifiedOn.get();
	}

	public ObjectProperty<ZonedDateTime> modifiedOnProperty() {
		return modifiedOn;
	}

	public void setModifiedOn(ZonedDateTime modifiedOn) {
		this.modifiedOn.set(modifiedOn);
	}

	public String getModifiedBy() {
		return modifiedBy.get();
	}

	public ObjectProperty<String> modifiedByProperty() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy.set(modifiedBy);
	}

	public BooleanProperty selectedProperty() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected.set(selected);
	}

	public boolean isSelected() {
		return selected.get();
	}

	public BooleanProperty smallProperty() {
		return small;
	}

	public void setSmall(boolean selected) {
		this.small.set(selected);
	}

	public boolean isSmall() {
		return small.get();
	}

	/**
	 * ALWAYS_SHOW and SHOW_ON_EXPANDED keep space for the label whenever a status is set and the
	 * view is not small; ALWAYS_HIDE never does. ALWAYS_SHOW also shows the label when not
	 * expanded, while SHOW_ON_EXPANDED shows it only when expanded.
	 */
	public static enum StatusLabelStrategy {
		ALWAYS_SHOW, ALWAYS_HIDE, SHOW_ON_EXPANDED
	}

}
