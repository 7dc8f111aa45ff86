/*
 * Draws an A-to-G energy rating chart as a grid: column 0 holds seven stepped bars, and columns 1
 * and 2 hold markers for the current and potential ratings, each placed in the row of the band its
 * rating falls in. Setting small rebuilds the grid without the title row, so every bar and marker
 * moves up one row, and updateMarkers must then rerun, which buildView does at its end. Rating
 * changes only move the markers and swap their band style class, without rebuilding.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

import uk.co.pelmedor.desktop.shell.util.UIUtil;

/**
 * View used to show energy efficiency.
 */
public class EnergyEfficiencyView extends GridPane {

	/**
	 * The same two marker nodes are kept for the life of the view; buildView re-adds them after
	 * clearing the children.
	 */
	private final Marker currentMarker = new Marker();
	private final Marker potentialMarker = new Marker();

	public EnergyEfficiencyView() {
		getStyleClass().add("energy-efficiency-view");
		smallProperty().subscribe(() -> UIUtil.toggleClassOnCondition(this, "small", isSmall()));

		currentMarker.getStyleClass().add("current");
		currentMarker.valueProperty().bind(currentRatingProperty());
		// A rating of zero or less hides the marker and removes it from layout, although
		// updateMarker still files it under G.
		currentMarker.visibleProperty().bind(currentRatingProperty().greaterThan(0));
		currentMarker.managedProperty().bind(currentRatingProperty().greaterThan(0));
		Tooltip.install(currentMarker, new Tooltip("Current energy rating"));
		GridPane.setColumnIndex(currentMarker, 1);

		potentialMarker.getStyleClass().add("potential");
		potentialMarker.valueProperty().bind(potentialRatingProperty());
		potentialMarker.visibleProperty().bind(potentialRatingProperty().greaterThan(0));
		potentialMarker.managedProperty().bind(potentialRatingProperty().greaterThan(0));
		Tooltip.install(potentialMarker, new Tooltip("Potential energy rating"));
		GridPane.setColumnIndex(potentialMarker, 2);

		currentRatingProperty().addListener(it -> updateMarkers());
		potentialRatingProperty().addListener(it -> updateMarkers());

		ColumnConstraints col1 = new ColumnConstraints();
		ColumnConstraints col2 = new ColumnConstraints();
		ColumnConstraints col3 = new ColumnConstraints();
		// Only the first column grows, so it takes whatever width the markers leave, and
		// getWidthOfFirstColumn computes that leftover to size the bars.
		col1.setHgrow(Priority.ALWAYS);
		getColumnConstraints().setAll(col1, col2, col3);

		// Each toggle of small clears all children and creates new bars and labels.
		smallProperty().addListener(it -> buildView());
		buildView();
	}

	private Label createColumnTitleLabel(String text) {
		Label label = new Label(text);
		label.getStyleClass().add("column-title");
		label.visibleProperty().bind(smallProperty().not());
		label.managedProperty().bind(smallProperty().not());
		return label;
	}

	private double getWidthOfFirstColumn() {
		Insets padding = getPadding();
		// Subtracts the two gaps between the three columns, both side paddings and the markers'
		// preferred widths from the view width. For example, width 400, hgap 10, padding 10 each
		// side and markers 40 wide give 400 - 20 - 20 - 80 = 280.
		return getWidth() - (getHgap() * 2) - padding.getLeft() - padding.getRight() - currentMarker.prefWidth(-1) - potentialMarker.prefWidth(-1);
	}

	private void buildView() {
		getChildren().clear();
		if (!isSmall()) {
			Label col1Label = createColumnTitleLabel("Energy Rating");
			Label col2Label = createColumnTitleLabel("Current");
			Label col3Label = createColumnTitleLabel("Potential");
			add(col1Label, 0, 0);
			add(col2Label, 1, 0);
			add(col3Label, 2, 0);
		}

		final int firstRow = isSmall() ? 0 : 1;
		add(currentMarker, 1, firstRow);
		add(potentialMarker, 2, firstRow);

		String[] labels = {"A", "B", "C", "D", "E", "F", "G"};
		for (int i = 0; i < labels.length; ++i) {
			final int row = i;
			final String label = labels[i];
			StackPane pane = new StackPane();
			pane.getStyleClass().addAll("bar", label);
			// Each bar is shorter by a tenth of the first column for every row it sits above the
			// last one. With a first column of 300, row 0 (A) gets 300 - 7 * 30 = 90 and row 6 (G)
			// gets 300 - 1 * 30 = 270. The binding recomputes only when the view width changes.
			pane.prefWidthProperty().bind(Bindings.createDoubleBinding(() -> {
				double widthOfFirstColumn = getWidthOfFirstColumn();
				return widthOfFirstColumn - ((labels.length - row) * (widthOfFirstColumn / 10.0));
			}, widthProperty()));
			// Max width is USE_PREF_SIZE, so a bar keeps its computed width instead of filling the
			// growing column.
			pane.setMaxWidth(Double.NEGATIVE_INFINITY);

			Label percentageLabel = new Label(label);
			// Range text shows only when ranges are enabled and the view is not small; the band
			// letter label always shows.
			percentageLabel.visibleProperty().bind(showPercentageRangesProperty().and(smallProperty().not()));
			percentageLabel.managedProperty().bind(showPercentageRangesProperty().and(smallProperty().not()));
			percentageLabel.getStyleClass().add("percentage-label");
			// These ranges must match the thresholds in updateMarker, which decide the row each
			// marker lands in.
			percentageLabel.setText(switch (row) {
				case 0 -> "92+";
				case 1 -> "81 - 91";
				case 2 -> "69 - 80";
				case 3 -> "55 - 68";
				case 4 -> "39 - 54";
				case 5 -> "21 - 38";
				case 6 -> "1 - 20";
				default -> "";
			});
			StackPane.setAlignment(percentageLabel, Pos.CENTER_LEFT);

			Label categoryLabel = new Label(label);
			categoryLabel.getStyleClass().add("category-label");
			StackPane.setAlignment(categoryLabel, Pos.CENTER_RIGHT);

			pane.getChildren().setAll(percentageLabel, categoryLabel);

			add(pane, 0, firstRow + i);
		}

		// The marker rows depend on the first row of the rebuilt layout.
		updateMarkers();
	}

	private void updateMarkers() {
		updateMarker(currentMarker, getCurrentRating());
		updateMarker(potentialMarker, getPotentialRating());
	}

	private void updateMarker(Marker marker, int rating) {
		// Clears any earlier band class first, so a marker carries exactly one band letter.
		marker.getStyleClass().removeAll("A", "B", "C", "D", "E", "F", "G");
		// The first row is worked out from small on each call rather than stored, so it is correct
		// after a rebuild.
		int firstRow = isSmall() ? 0 : 1;
		// Bands are checked from highest down, and the first lower bound met wins. For example,
		// rating 75 fails 92 and 81 but meets 69, so the marker goes to row firstRow + 2 with
		// class C. Anything below 21, including 0 or negatives, lands on G.
		if (rating >= 92) {
			GridPane.setRowIndex(marker, firstRow);
			marker.getStyleClass().add("A");
		} else if (rating >= 81) {
			GridPane.setRowIndex(marker, firstRow + 1);
			marker.getStyleClass().add("B");
		} else if (rating >= 69) {
			GridPane.setRowIndex(marker, firstRow + 2);
			marker.getStyleClass().add("C");
		} else if (rating >= 55) {
			GridPane.setRowIndex(marker, firstRow + 3);
			marker.getStyleClass().add("D");
		} else if (rating >= 39) {
			GridPane.setRowIndex(marker, firstRow + 4);
			marker.getStyleClass().add("E");
		} else if (rating >= 21) {
			GridPane.setRowIndex(marker, firstRow + 5);
			marker.getStyleClass().add("F");
		} else {
			GridPane.setRowIndex(marker, firstRow + 6);
			marker.getStyleClass().add("G");
		}
	}

	/**
	 * Current rating. If zero, then it will not be displayed.
	 */
	private final IntegerProperty currentRating = new SimpleIntegerProperty(this, "currentRating");

	public final int getCurrentRating() {
		return currentRating.get();
	}

	public final IntegerProperty currentRatingProperty() {
		return currentRating;
	}

	public final void setCurrentRating(int currentRating) {
		this.currentRating.set(currentRating);
	}

	/**
	 * Potential rating. If zero, then it will not be displayed.
	 */
	private final IntegerProperty potentialRating = new SimpleIntegerProperty(this, "potentialRating");

	public final int getPotentialRating() {
		return potentialRating.get();
	}

	public final IntegerProperty potentialRatingProperty() {
		return potentialRating;
	}

	public final void setPotentialRating(int potentialRating) {
		this.potentialRating.set(potentialRating);
	}

	/**
	 * Show the percentage ranges.
	 */
	private final BooleanProperty showPercentageRanges =
		new SimpleBooleanProperty(this, "showPercentageRanges", true);

	public final boolean isShowPercentageRanges() {
		return showPercentageRanges.get();
	}

	public final BooleanProperty showPercentageRangesProperty() {
		return showPercentageRanges;
	}

	public final void setShowPercentageRanges(boolean showPercentageRanges) {
		this.showPercentageRanges.set(showPercentageRanges);
	}

	private final BooleanProperty small = new SimpleBooleanProperty(this, "small");

	public final boolean isSmall() {
		return small.get();
	}

	public final BooleanProperty smallProperty() {
		return small;
	}

	public final void setSmall(boolean small) {
		this.small.set(small);
	}

	/**
	 * An arrow region followed by a label that grows to fill the rest of the marker; its look
	 * comes from the marker class plus the current, potential and band classes set by the view.
	 */
	private static class Marker extends HBox {

		public Marker() {
			getStyleClass().add("marker");

			Region arrow = new Region();
			arrow.getStyleClass().add("arrow");
			setHgrow(arrow, Priority.NEVER);

			Label label = new Label();
			// Minimum width is USE_PREF_SIZE, so the number is not squeezed below its preferred
			// width.
			label.setMinWidth(Double.NEGATIVE_INFINITY);
			label.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
			// The text is the integer value as entered; the view hides the marker when it is zero
			// or less.
			label.textProperty().bind(valueProperty().map(value -> Integer.toString(value.intValue())));
			setHgrow(label, Priority.ALWAYS);

			getChildren().setAll(arrow, label);
		}

		private final IntegerProperty value = new SimpleIntegerProperty(this, "value");

		public int getValue() {
			return value.get();
		}

		public IntegerProperty valueProperty() {
			return value;
		}

		public void setValue(int value) {
			this.value.set(value);
		}
	}
}
