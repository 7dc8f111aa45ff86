/*
 * Renders an annual statement as one row, with its year at the left and its balance, prefixed with
 * a pound sign, at the right. The row is built once and reused, and updateItem only refreshes the
 * two labels and attaches or removes the row.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.billing;

import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import uk.co.pelmedor.crm.user.management.service.model.AnnualStatement;

public class AnnualStatementListCell extends ListCell<AnnualStatement> {

	private final Label yearLabel = new Label();
	private final Label balanceLabel;

	private final HBox graphic;

	public AnnualStatementListCell() {
		yearLabel.getStyleClass().add("year-label");

		balanceLabel = new Label();
		balanceLabel.getStyleClass().add("balance-label");

		var leftBox = new HBox();
		leftBox.setAlignment(Pos.CENTER_LEFT);
		leftBox.getChildren().add(yearLabel);

		var rightBox = new HBox();
		rightBox.setAlignment(Pos.CENTER_RIGHT);
		rightBox.getChildren().add(balanceLabel);

		graphic = new HBox();
		graphic.getChildren().addAll(leftBox, rightBox);

		// Both boxes grow alike, so they split the spare width and their alignments push year and
		// balance to opposite edges.
		HBox.setHgrow(leftBox, Priority.ALWAYS);
		HBox.setHgrow(rightBox, Priority.ALWAYS);

		setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
		getStyleClass().add("annual-statement-list-cell");
	}

	@Override
	protected void updateItem(AnnualStatement annualStatement, boolean empty) {
		super.updateItem(annualStatement, empty);

		// Cells are reused, so the graphic is removed for empty or null items; otherwise a row
		// would keep showing an earlier year and balance.
		if ((annualStatement == null) || empty) {
			setGraphic(null);
		} else {
			yearLabel.setText(String.valueOf(annualStatement.getYear()));
			balanceLabel.setText("\u00a3" + annualStatement.getValue());

			setGraphic(graphic);
		}
	}
}
