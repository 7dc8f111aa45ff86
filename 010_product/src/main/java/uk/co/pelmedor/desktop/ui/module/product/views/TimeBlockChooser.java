/*
 * Offers a menu button for picking one settlement period time block. Each menu item is a block
 * from SettlementPeriodTimeBlocks and sets the value when chosen. The button text and the item
 * labels show each block's start or end time, depending on the mode. The value starts at the first
 * settlement period and the mode at SHOW_START_TIME.
 */
package uk.co.pelmedor.desktop.ui.module.product.views;

import java.time.format.DateTimeFormatter;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.StackPane;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.market.model.SettlementPeriodTimeBlocks;
import uk.co.pelmedor.crm.market.model.TimeBlock;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

public class TimeBlockChooser extends MenuButton {

	/**
	 * Public, and also reachable through valueProperty; both refer to the same property.
	 */
	public final ObjectProperty<TimeBlock> value = new SimpleObjectProperty<>(this, "value", SettlementPeriodTimeBlocks.SETTLEMENT_PERIOD_01);
	private final ObjectProperty<Mode> mode = new SimpleObjectProperty<>(this, "mode", Mode.SHOW_START_TIME);

	private final DateTimeFormatter formatter = DateTimeFormatters.Time.SHORT_FORMATTER;

	public TimeBlockChooser() {
		getStyleClass().add("time-block-chooser");

		setAlignment(Pos.CENTER_LEFT);
		// Double.NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the button is not shrunk below its
		// preferred width.
		setMinWidth(Double.NEGATIVE_INFINITY);

		// graphic
		final FontIcon fontIcon = new FontIcon();
		fontIcon.setIconLiteral("fa-clock-o");
		final StackPane iconWrapper = new StackPane(fontIcon);
		iconWrapper.getStyleClass().add("icon-wrapper");
		setGraphic(iconWrapper);

		// value and mode listeners
		valueProperty().addListener((InvalidationListener) it -> updateText());
		// Items are rebuilt on a mode change because their labels depend on the mode; the button
		// text is refreshed on both value and mode changes.
		modeProperty().addListener((InvalidationListener) it -> {
			buildItems();
			updateText();
		});

		// items
		buildItems();

		// set the initial text
		updateText();
	}

	private void updateText() {
		final TimeBlock value = getValue();
		// A null value shows blank text.
		if(value != null) {
			setText(format(value));
		} else {
			setText("");
		}
	}

	private void buildItems() {
		// Clearing first keeps a rebuild from doubling the items.
		getItems().clear();
		SettlementPeriodTimeBlocks.allSettlementPeriodBlocks().forEach(block -> {
			MenuItem item = new MenuItem(format(block));
			// Each item captures its own block, so choosing it sets exactly that block as the
			// value.
			item.setOnAction(evt -> setValue(block));
			getItems().add(item);
		});
	}

	public TimeBlock getValue() { return value.get(); }
	public ObjectProperty<TimeBlock> valueProperty() { return value; }
	public void setValue(TimeBlock value) { this.value.set(value); }

	public Mode getMode() { return mode.get(); }
	public ObjectProperty<Mode> modeProperty() { return mode; }
	public void setMode(Mode mode) { this.mode.set(mode); }

	private String format(TimeBlock block) {
		// Any mode other than SHOW_START_TIME shows the end time.
		if(getMode().equals(Mode.SHOW_START_TIME)) {
			return formatter.format(block.getStartTime());
		} else {
			return formatter.format(block.getEndTime());
		}
	}

	public enum Mode {
		SHOW_START_TIME,
		SHOW_END_TIME
	}
}
