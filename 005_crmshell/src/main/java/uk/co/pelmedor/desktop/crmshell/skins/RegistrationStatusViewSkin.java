/*
 * Shows the updates of a RegistrationStatusView as a paged list, newest first, with a legend for
 * the incoming and outgoing icons underneath. The skin wraps the view's updates in a SortedList
 * ordered by time in reverse and installs a cell factory. Each cell lays out the summary, status,
 * user, time, sent-to and received-from lines. A primary double click passes the selected update
 * to the view's show-details handler. The skin never changes the updates list, only how it is
 * ordered and drawn.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import java.time.ZonedDateTime;
import java.util.Comparator;

import javafx.collections.transformation.SortedList;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.SkinBase;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.WordUtils;
import org.kordamp.ikonli.antdesignicons.AntDesignIconsOutlined;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.contract.management.model.ContractStatus;
import uk.co.pelmedor.crm.event.management.model.RegistrationStatusUpdate;
import uk.co.pelmedor.desktop.crmshell.RegistrationStatusView;
import uk.co.pelmedor.desktop.crmshell.StatusLabel;
import uk.co.pelmedor.desktop.crmshell.util.ContractStatusUtil;
import uk.co.pelmedor.desktop.shell.DesertView;
import uk.co.pelmedor.desktop.shell.controls.PagingListView;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

public class RegistrationStatusViewSkin extends SkinBase<RegistrationStatusView> {

	/**
	 * One cell is reused for many items, so its node tree is built once in the constructor and
	 * updateItem only rewrites texts, the icon and the status.
	 */
	class RegistrationStatusListCell extends ListCell<RegistrationStatusUpdate> {
		private static final String DIRECTION_IN_ICON = "direction-in-icon";
		private static final String DIRECTION_OUT_ICON = "direction-out-icon";
		/**
		 * Shared by every cell; it supplies the text the status label shows for a ContractStatus.
		 */
		private final static ContractStatusUtil contractStatusUtil = new ContractStatusUtil();
		private final Label actionLabel = new Label();
		private final Label timeLabel = new Label();
		private final Label userLabel = new Label();
		private final Label receivedFromLabel = new Label();
		private final Label sentToLabel = new Label();
		private final StatusLabel<ContractStatus> statusLabel = new StatusLabel<>();
		private final FontIcon directionIcon = new FontIcon();

		public RegistrationStatusListCell() {
			getStyleClass().add("status-cell");

			// icon
			StackPane.setAlignment(directionIcon, Pos.TOP_CENTER);
			directionIcon.getStyleClass().add("direction-icon");

			// action
			actionLabel.getStyleClass().add("action-label");
			// An unbounded max width plus ALWAYS grow lets the action label take all spare space
			// in the upper row, which pushes the status label to the right edge.
			actionLabel.setMaxWidth(Double.MAX_VALUE);
			HBox.setHgrow(actionLabel, Priority.ALWAYS);

			// time
			timeLabel.getStyleClass().add("time-label");

			userLabel.getStyleClass().add("user-label");
			receivedFromLabel.getStyleClass().add("received-from-label");
			sentToLabel.getStyleClass().add("sent-to-label");
			// Sits between the user and time labels in the lower row and never changes.
			final Label separatorLabel = new Label("•");
			separatorLabel.getStyleClass().add("separator-label");

			// status label
			statusLabel.setMinWidth(Double.NEGATIVE_INFINITY);
			// Binding both visible and managed to a non-null status removes the label from the
			// layout for updates without a status, so it leaves no gap.
			statusLabel.visibleProperty().bind(statusLabel.statusProperty().isNotNull());
			statusLabel.managedProperty().bind(statusLabel.statusProperty().isNotNull());
			statusLabel.setStringProvider(contractStatusUtil::getDisplayName);

			final HBox upperBox = new HBox(5.0, actionLabel, statusLabel);

			// actionBox
			upperBox.setAlignment(Pos.CENTER_LEFT);
			upperBox.setFillHeight(true);
			upperBox.setMaxWidth(Double.MAX_VALUE);

			final HBox lowerBox = new HBox(5.0, userLabel, separatorLabel, timeLabel);
			lowerBox.setAlignment(Pos.CENTER_LEFT);
			lowerBox.setFillHeight(true);

			final VBox vBox = new VBox(2.0, upperBox, lowerBox, sentToLabel, receivedFromLabel);
			vBox.setFillWidth(true);
			HBox.setHgrow(vBox, Priority.ALWAYS);

			final HBox outerBox = new HBox(10.0, directionIcon, vBox);
			outerBox.setFillHeight(true);
			outerBox.setAlignment(Pos.TOP_LEFT);
			// Empty cells keep the texts of the last item they showed, because updateItem does not
			// clear them; hiding the whole box while there is no item stops those stale texts from
			// showing.
			outerBox.visibleProperty().bind(itemProperty().isNotNull());
			outerBox.setMaxWidth(Double.MAX_VALUE);

			setGraphic(outerBox);
			// All content lives in the graphic, so the cell's own text is never drawn.
			setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
		}

		@Override
		protected void updateItem(final RegistrationStatusUpdate item, final boolean empty) {
			// Must run first so the item property is current before the fields below are filled
			// and the visibility binding reacts.
			super.updateItem(item, empty);

			// Only the tooltip is dropped here; the labels are hidden through the outer box
			// binding instead.
			if (empty || item == null) {
				setTooltip(null);
			} else {
				// the action label
				actionLabel.setText(WordUtils.capitalize(item.getSummary().toLowerCase()) + " - "
						+ RegistrationStatusViewSkin.this.getSkinnable().getDflowNameProvider().call(item));

				// the icon
				if (StringUtils.equalsIgnoreCase(item.getDirection(), "out")) {
					directionIcon.setIconCode(AntDesignIconsOutlined.UPLOAD);
					// setAll replaces the classes left by the previous item, so a reused cell
					// never carries both the in and out classes.
					directionIcon.getStyleClass().setAll("direction-icon", "direction-out-icon");
				} else {
					directionIcon.setIconCode(AntDesignIconsOutlined.DOWNLOAD);
					directionIcon.getStyleClass().setAll("direction-icon", "direction-in-icon");
				}

				// the status label
				final ContractStatus contractStatus = ContractStatus.parse(item.getStatus());
				// The status label's visibility follows this value through the bindings made in
				// the constructor.
				statusLabel.setStatus(contractStatus);

				// the time label
				final ZonedDateTime time = item.getTime();
				if (time != null) {
					// An update with no time shows a fixed placeholder instead.
					timeLabel.setText(DateTimeFormatters.DateTime.SHORT_FORMATTER.format(time));
				} else {
					timeLabel.setText("Unknown time");
				}

				// the user label
				if (StringUtils.isNotBlank(item.getUser())) {
					userLabel.setText("Action performed by " + item.getUser());
				} else {
					userLabel.setText("Action performed by unknown user");
				}

				// sent to
				if (StringUtils.isNotBlank(item.getSentTo())) {
					sentToLabel.setText("Sent to: " + item.getSentTo());
				} else {
					// The text is emptied rather than the label hidden, so the label stays in the
					// column layout.
					sentToLabel.setText("");
				}

				// received from
				if (StringUtils.isNotBlank(item.getReceivedfrom())) {
					receivedFromLabel.setText("Received from: " + item.getReceivedfrom());
				} else {
					receivedFromLabel.setText("");
				}

				// A new tooltip is made for each item and shows its raw message.
				setTooltip(new Tooltip(item.getMessage()));
			}
		}
	}

	public RegistrationStatusViewSkin(final RegistrationStatusView view) {
		super(view);

		final PagingListView<RegistrationStatusUpdate> listView = view.getPagingListView();
		listView.setPlaceholder(new DesertView("No registration data found or loaded, yet."));

		// The list asks for a height of five rows.
		listView.setVisibleRowCount(5);
		// Cells are inner instances so they can reach the skinnable's dflow name provider.
		listView.setCellFactory(v -> new RegistrationStatusListCell());
		listView.setOnMouseClicked(evt -> {
			// It acts on the current selection rather than on the row under the pointer, and does
			// nothing when nothing is selected.
			if ((evt.getButton() == MouseButton.PRIMARY) && (evt.getClickCount() == 2)) {
				final RegistrationStatusUpdate selectedItem = listView.getSelectionModel().getSelectedItem();
				if (selectedItem != null) {
					view.getOnShowDetails().accept(selectedItem);
				}
			}
		});

		// add sorting to the list
		final SortedList<RegistrationStatusUpdate> sortedList = new SortedList<>(view.updatesProperty());
		listView.setItems(sortedList);

		final Comparator<RegistrationStatusUpdate> comparator = (o1, o2) -> {
			// Items without a time sort before timed ones, and after the reversal below they
			// appear at the bottom. When both times are null the items compare as equal.
			if ((o1.getTime() == null) || (o2.getTime() == null)) {
				if (o1.getTime() != null) {
					return 1;
				} else if (o2.getTime() != null) {
					return -1;
				} else {
					return 0;
				}
			} else {
				return o1.getTime().compareTo(o2.getTime());
			}
		};
		// Reversing puts the newest first and untimed items last: updates at 10:00 and 11:00 plus
		// one with no time show as 11:00, 10:00, then the untimed one.
		sortedList.setComparator(comparator.reversed());

		// create the legend box to describe the display
		final FontIcon incomingIcon = new FontIcon();
		incomingIcon.setIconCode(AntDesignIconsOutlined.DOWNLOAD);
		incomingIcon.getStyleClass().addAll("direction-icon", "direction-in-icon");

		final FontIcon outgoingIcon = new FontIcon();
		outgoingIcon.setIconCode(AntDesignIconsOutlined.UPLOAD);
		outgoingIcon.getStyleClass().addAll("direction-icon", "direction-out-icon");

		final Label incomingLabel = new Label("Incoming", incomingIcon);
		incomingLabel.getStyleClass().add("legend-label");
		final Label outgoingLabel = new Label("Outgoing", outgoingIcon);
		outgoingLabel.getStyleClass().add("legend-label");

		final HBox header = new HBox(10.0, incomingLabel, outgoingLabel);
		header.getStyleClass().add("header");

		final BorderPane borderPane = new BorderPane();
		borderPane.getStyleClass().add("container");
		// Legend below, list filling the rest.
		borderPane.setBottom(header);
		borderPane.setCenter(listView);

		getChildren().add(borderPane);
	}
}
