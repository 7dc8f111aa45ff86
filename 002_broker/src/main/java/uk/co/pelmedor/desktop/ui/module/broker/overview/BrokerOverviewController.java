/*
 * Drives the broker overview screen once FXML injection is done: initialize wires the
 * registrations and commissions tabs, the date-range pop-over, the registrations list and the
 * supported-brokers grid. The selected tab is held in the view property and shown through the
 * selected and hover CSS pseudo-classes. The date range, one month back to today by default, is
 * edited in a pop-over shared by both arrow buttons and shown as the subtitle of both tabs.
 * Registrations flow from registrationsList through the section pane's filter view into a sorted
 * list view. The broker grid is rebuilt from BrokerBrowserController's supported brokers each time
 * that list changes.
 */
package uk.co.pelmedor.desktop.ui.module.broker.overview;

import com.dlsc.gemsfx.daterange.DateRange;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.ResourceBundle;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.css.PseudoClass;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.chart.LineChart;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

import org.controlsfx.control.PopOver;

import uk.co.pelmedor.crm.broker.management.model.Broker;
import uk.co.pelmedor.desktop.crmshell.CrmDateRangeView;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.shell.controls.PrettyListView;
import uk.co.pelmedor.desktop.shell.controls.ShellFilterView;
import uk.co.pelmedor.desktop.shell.panes.SectionPaneWithFilterView;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.shell.util.PopOverUtil;
import uk.co.pelmedor.desktop.ui.module.broker.BrokerBrowserController;

@Singleton
public class BrokerOverviewController implements Initializable {

	/**
	 * CSS pseudo-classes toggled on the tab boxes to show the selected tab and mouse hover.
	 */
	public static final PseudoClass SELECTED = PseudoClass.getPseudoClass("selected");
	public static final PseudoClass HOVER = PseudoClass.getPseudoClass("hover");

	@FXML private StackPane commissionArrowButton;
	@FXML private StackPane registrationsArrowButton;
	@FXML private GridPane totalPane;
	@FXML private GridPane supportedBrokersGridPane;
	@FXML private LoadingPane supportedBrokersLoadingPane;

	@FXML private Label registrationsSubtitleLabel;
	@FXML private Label commissionSubtitleLabel;

	@FXML private HBox registrationsTab;
	@FXML private HBox commissionTab;

	@FXML private LineChart<String, Number> lineChart;
	@FXML private SectionPaneWithFilterView<String> registrationsSectionPane;
	@FXML private PrettyListView<String> registrationsListView;

	@Inject private BrokerBrowserController brokerBrowserController;
	@Inject private CrmShell shell;

	private final ObservableList<String> registrationsList = FXCollections.observableArrayList();
	/**
	 * The currently selected tab; its listener moves the selected pseudo-class between the two
	 * tabs.
	 */
	private final ObjectProperty<View> view = new SimpleObjectProperty<>(this, "view");

	/**
	 * Created on the first arrow click and shared by both arrow buttons.
	 */
	private PopOver popOver;
	/**
	 * The default is evaluated once, at construction: from one month before that day to that day.
	 */
	private final ObjectProperty<DateRange> dateRange = new SimpleObjectProperty<>(this, "dateRange",
			new DateRange("Default", LocalDate.now().minusMonths(1), LocalDate.now()));


	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// The grid's loading indicator follows the browser controller's loading status for
		// supported brokers.
		supportedBrokersLoadingPane.statusProperty().bind(brokerBrowserController.supportedBrokersLoadingStatusProperty());

		registrationsArrowButton.setOnMouseClicked(evt -> toggleVisibleDateRangeView(registrationsArrowButton));
		commissionArrowButton.setOnMouseClicked(evt -> toggleVisibleDateRangeView(commissionArrowButton));

		// Registered before view.set below, so the initial value already marks the registrations
		// tab as selected.
		view.addListener(it -> {
			registrationsTab.pseudoClassStateChanged(SELECTED, view.get().equals(View.REGISTRATIONS));
			commissionTab.pseudoClassStateChanged(SELECTED, view.get().equals(View.COMMISSIONS));
		});

		registrationsTab.setOnMouseClicked(evt -> view.set(View.REGISTRATIONS));
		// Hover is tracked by hand through mouse enter and exit events.
		registrationsTab.setOnMouseEntered(evt -> registrationsTab.pseudoClassStateChanged(HOVER, true));
		registrationsTab.setOnMouseExited(evt -> registrationsTab.pseudoClassStateChanged(HOVER, false));

		commissionTab.setOnMouseClicked(evt -> view.set(View.COMMISSIONS));
		commissionTab.setOnMouseEntered(evt -> commissionTab.pseudoClassStateChanged(HOVER, true));
		commissionTab.setOnMouseExited(evt -> commissionTab.pseudoClassStateChanged(HOVER, false));

		ShellFilterView<String> filterView = registrationsSectionPane.getFilterView();
		filterView.setFilterViewId("broker-registrations");
		filterView.setShell(shell);
		// The filter view is shown, and takes layout space, only while it has filter groups.
		filterView.visibleProperty().bind(Bindings.isNotEmpty(filterView.getFilterGroups()));
		filterView.managedProperty().bind(Bindings.isNotEmpty(filterView.getFilterGroups()));
		filterView.setItems(registrationsList);
		// Updates only when the filtered items change; for example, 3 of 10 items gives "Showing 3
		// out of 10 service contracts".
		filterView.getFilteredItems().addListener((Observable it) -> {
			registrationsSectionPane.setSubtitle(
					"Showing " + filterView.getFilteredItems().size()
							+ " out of " + filterView.getItems().size() + " service contracts");
		});

		// Wraps the filtered items property, so the list view shows the filtered items in natural,
		// case-sensitive string order ("Zeta" sorts before "alpha").
		SortedList<String> registrationSortedList = new SortedList<>(filterView.filteredItemsProperty());
		Comparator<? super String> comp = Comparator.comparing(String::toString);
		registrationSortedList.setComparator(comp);
		registrationsListView.setItems(registrationSortedList);
		registrationsListView.getStyleClass().add("summary-list-view");

		view.set(View.REGISTRATIONS);

		// Listens for later changes and also fills the grid immediately.
		brokerBrowserController.supportedBrokersProperty().addListener((Observable it) -> updateBrokerPane());
		updateBrokerPane();

		updateDateRangeLabels();
		dateRangeProperty().addListener(it -> {
			updateDateRangeLabels();
		});
	}


	/*
	 * Date Range
	 * --------------------------------------------------------------------------------------------
	 */

	private void updateDateRangeLabels() {
		DateRange range = getDateRange();
		// Both tab subtitles show the same "start - end" text in the medium date format.
		String start = DateTimeFormatters.Date.MEDIUM_FORMATTER.format(range.getStartDate());
		String end = DateTimeFormatters.Date.MEDIUM_FORMATTER.format(range.getEndDate());
		registrationsSubtitleLabel.setText(start + " - " + end);
		commissionSubtitleLabel.setText(registrationsSubtitleLabel.getText());
	}

	private void toggleVisibleDateRangeView(Node owner) {
		// The pop-over is built once; its date-range view is bound both ways to dateRange, so a
		// chosen range updates the labels, and its close callback hides the pop-over.
		if (popOver == null) {
			CrmDateRangeView view = new CrmDateRangeView();
			view.valueProperty().bindBidirectional(dateRangeProperty());
			view.setOnClose(() -> popOver.hide());

			popOver = new PopOver();
			popOver.setDetachable(false);
			popOver.setContentNode(view);
		}

		// A second click on an arrow hides the pop-over; otherwise the arrow side is recomputed
		// for the clicked owner before showing.
		if (popOver.isShowing()) {
			popOver.hide();
		} else {
			popOver.setArrowLocation(PopOverUtil.getArrowLocation(owner));
			popOver.show(owner);
		}
	}

	private DateRange getDateRange() {
		return dateRange.get();
	}

	private ObjectProperty<DateRange> dateRangeProperty() {
		return dateRange;
	}


	/*
	 * Broker Summary
	 * --------------------------------------------------------------------------------------------
	 */

	private void updateBrokerPane() {
		// Clears the grid and re-adds the brokers sorted by name, two rows each: the broker at
		// index i uses rows 2i and 2i+1, so the third broker uses rows 4 and 5.
		supportedBrokersGridPane.getChildren().clear();

		SortedList<Broker> sortedBrokers = new SortedList<>(brokerBrowserController.supportedBrokersProperty());
		sortedBrokers.setComparator(Comparator.comparing(Broker::getName));

		int row = 0;
		for (var broker : sortedBrokers) {
			addSupportedBroker(broker, row);
			row += 2;
		}

		// A lower view order draws totalPane in front of its siblings.
		totalPane.setViewOrder(-1);
	}

	private void addSupportedBroker(Broker broker, int row) {
		// The counter text is fixed at "50" here; no registration count is looked up.
		Label counterLabel = new Label("50");
		Label counterTitle = new Label("REGISTRATIONS");
		Region background = new Region();

		// The broker code "internal", in any case, keeps the organisation logo; any other broker
		// loads its image from getBrokerImage.
		Image image = shell.getOrganisationLogo();
		if (!broker.getBrokerCode().equalsIgnoreCase("internal")) {
			image = new Image(broker.getBrokerImage());
		}
		ImageView imageView = new ImageView(image);
		imageView.setPreserveRatio(true);
		imageView.getStyleClass().add("broker-logo");
		// Scaled to fit within 140 by 64 while keeping its aspect ratio.
		imageView.setFitHeight(64);
		imageView.setFitWidth(140);

		background.getStyleClass().add("background");
		counterLabel.getStyleClass().add("counter-label");
		counterTitle.getStyleClass().add("counter-title-label");

		// The background is added first, so the logo and labels drawn later appear on top of it.
		supportedBrokersGridPane.add(background, 0, row);
		supportedBrokersGridPane.add(imageView, 0, row);
		supportedBrokersGridPane.add(counterLabel, 1, row);
		supportedBrokersGridPane.add(counterTitle, 1, row + 1);

		GridPane.setMargin(imageView, new Insets(20));
		GridPane.setFillHeight(background, true);
		GridPane.setFillWidth(background, true);
	    GridPane.setFillWidth(imageView, true);
	    GridPane.setFillWidth(counterLabel, true);
	    GridPane.setFillWidth(counterTitle, true);
	    // The background covers both rows and both columns of the broker's cell block; the logo
	    // spans both rows of column 0.
	    GridPane.setRowSpan(background, 2);
	    GridPane.setRowSpan(imageView, 2);
	    GridPane.setColumnSpan(background, 2);
	    GridPane.setValignment(imageView, VPos.CENTER);
	    GridPane.setValignment(counterLabel, VPos.CENTER);
	    GridPane.setValignment(counterTitle, VPos.CENTER);
	    GridPane.setHalignment(imageView, HPos.LEFT);
	    GridPane.setHalignment(counterLabel, HPos.LEFT);
	    GridPane.setHalignment(counterTitle, HPos.LEFT);
	}

	/**
	 * The two tabs of the overview.
	 */
	private enum View {
		REGISTRATIONS,
		COMMISSIONS
	}
}
