/*
 * Draws a row of clickable column headers for a SortHeaderView, one per SortColumn, each showing
 * its sort state as an icon. The skin rebuilds every header node when the column list changes and
 * positions them itself in layoutChildren. It splits the width between fixed, percentage and
 * remaining columns. Clicking a header asks the view to switch the sort to that column. Each
 * header listens to the view's sort criteria and updates its own icon.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.crmshell.SortColumn;
import uk.co.pelmedor.desktop.crmshell.SortHeaderView;

/**
 * A skin for the {@link SortHeaderView}.
 */
public class SortHeaderViewSkin extends SkinBase<SortHeaderView> {

	/**
	 * Pseudo classes let CSS style the outer edges of the first and last header.
	 */
	private static final PseudoClass FIRST = PseudoClass.getPseudoClass("first");
	private static final PseudoClass LAST = PseudoClass.getPseudoClass("last");

	public SortHeaderViewSkin(final SortHeaderView sortHeaderView) {
		super(sortHeaderView);

		// Any change to the column list throws away all headers and builds new ones.
		super.getSkinnable().getColumns().addListener((ListChangeListener<SortColumn>) observable -> build());
		build();
	}

	/**
	 * Method which builds the UI corresponding to the columns.
	 */
	private void build() {
		final List<HeaderColumn> headers = new ArrayList<>();
		for (int i = 0; i < super.getSkinnable().getColumns().size(); i++) {
			final HeaderColumn header = new HeaderColumn(super.getSkinnable().getColumns().get(i));
			// Because of the else-if, a single column gets only FIRST, never LAST.
			if (i == 0) {
				header.pseudoClassStateChanged(FIRST, true);
			} else if (i == super.getSkinnable().getColumns().size() - 1) {
				header.pseudoClassStateChanged(LAST, true);
			}
			headers.add(header);
		}

		// setAll replaces the old headers, so the children always match the current columns in
		// order.
		getChildren().setAll(headers);
	}

	@Override
	protected void layoutChildren(final double contentX, final double contentY, final double contentWidth,
			final double contentHeight) {
		// Headers are placed left to right with no gaps, each starting where the previous one
		// ended.
		double x = contentX;
		double fixedWidth = 0;
		double fixedColumns = 0;
		double percentage = 0;
		double percentageColumns = 0;

		final List<HeaderColumn> columns = new ArrayList<>();
		for (final Node n : getChildren()) {
			columns.add((HeaderColumn) n);
			// Every child is a HeaderColumn, since build is the only place that adds children.
			if (((HeaderColumn) n).column.getWidthType() == SortColumn.WidthType.FIXED) {
				fixedWidth += ((HeaderColumn) n).column.getWidth();
				fixedColumns += 1;
			} else if (((HeaderColumn) n).column.getWidthType() == SortColumn.WidthType.PERCENTAGE) {
				percentage += ((HeaderColumn) n).column.getWidth();
				percentageColumns += 1;
			}
		}

		final double defaultWidth;
		if (fixedColumns + percentageColumns < columns.size()) {
			// Columns that are neither fixed nor percentage share what the fixed and percentage
			// columns leave.
			// With a width of 600, one fixed column of 100 and two others, each gets 250.
			// Percentage columns are not counted in this split, and their widths are taken out
			// before it.
			defaultWidth = (contentWidth - fixedWidth) * (1 - percentage / 100.0)
					/ (columns.size() - fixedColumns - percentageColumns);
		} else {
			// When every column is fixed or percentage no share is needed, and this branch also
			// avoids dividing by zero remaining columns.
			defaultWidth = 0;
		}

		for (final HeaderColumn header : columns) {
			double width;
			if (header.column.getWidthType() == SortColumn.WidthType.FIXED) {
				width = header.column.getWidth();
			} else if (header.column.getWidthType() == SortColumn.WidthType.PERCENTAGE) {
				// The percentage applies to the width left after fixed columns: with width 600 and
				// a fixed column of 100, a 20 percent column gets 100.
				width = (contentWidth - fixedWidth) * (header.column.getWidth() / 100.0);
			} else {
				width = defaultWidth;
			}

			// Every header gets the full content height; the widths are used as computed, without
			// limiting them to contentWidth.
			header.resizeRelocate(x, contentY, width, contentHeight);
			x += width;
		}
	}

	/**
	 * Custom HBox subclass that displays the column name and a sorting icon.
	 */
	private final class HeaderColumn extends HBox {

		private final SortColumn column;
		private final FontIcon sortIcon;

		/**
		 * Creates a HeaderColumn instance.
		 *
		 * @param column the SortColumn defining the column
		 */
		HeaderColumn(final SortColumn column) {
			this.column = column;

			getStyleClass().add("header-column");

			final Label label = new Label();
			label.textProperty().bind(column.nameProperty());

			final Pane separator = new Pane();
			HBox.setHgrow(separator, Priority.ALWAYS);

			sortIcon = new FontIcon();
			getChildren().setAll(label, separator, sortIcon);

			// Only the primary button switches the sort, and the event is consumed so parent nodes
			// do not handle the click as well.
			setOnMouseClicked(evt -> {
				if (evt.getButton() == MouseButton.PRIMARY) {
					SortHeaderViewSkin.this.getSkinnable().switchSort(column);
					evt.consume();
				}
			});

			// Every header adds its own listener, so all icons update when the criteria change.
			SortHeaderViewSkin.this.getSkinnable().sortCriteriaProperty()
					.addListener((ChangeListener<SortHeaderView.SortCriteria>) (observable, oldValue,
							newValue) -> updateIcon(newValue));
			updateIcon(SortHeaderViewSkin.this.getSkinnable().getSortCriteria());
		}

		/**
		 * Method called when {@link SortHeaderView#sortCriteriaProperty()} has changed.
		 *
		 * @param criteria the new {@link SortHeaderView.SortCriteria}
		 */
		private void updateIcon(final SortHeaderView.SortCriteria criteria) {
			// Columns are compared by identity, so only the same SortColumn instance counts as
			// sorted.
			if (criteria.getSortedColumn() == column) {
				if (criteria.getSortDirection() == SortHeaderView.SortDirection.ASCENDING) {
					sortIcon.setIconLiteral("mdal-keyboard_arrow_up");
					sortIcon.setRotate(0);
				} else if (criteria.getSortDirection() == SortHeaderView.SortDirection.DESCENDING) {
					sortIcon.setIconLiteral("mdal-keyboard_arrow_down");
					sortIcon.setRotate(0);
				} else {
					// A sorted column with neither direction shows the same rotated neutral icon
					// as an unsorted one.
					sortIcon.setIconLiteral("mdal-code");
					sortIcon.setRotate(90);
				}
			} else {
				sortIcon.setIconLiteral("mdal-code");
				sortIcon.setRotate(90);
			}
		}
	}
}
