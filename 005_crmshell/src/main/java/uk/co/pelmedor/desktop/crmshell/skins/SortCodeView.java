/*
 * Provides an input control for a bank sort code made of three two-digit text fields backed by a
 * SortCode value property. The skin keeps each field to digits only and at most two characters,
 * and moves focus forward once a field is full. On every field change it sets a new SortCode,
 * copied from the current value with that pair replaced, on the control. Changes made to the value
 * from outside are written back into the fields. The updating flag stops the skin's own writes
 * from being echoed back into them.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Orientation;
import javafx.scene.control.Control;
import javafx.scene.control.Separator;
import javafx.scene.control.Skin;
import javafx.scene.control.SkinBase;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

import uk.co.pelmedor.crm.payment.management.service.model.SortCode;

/**
 * A sort code consists of 6 digits arranged as 3 pairs. The input is split
 * into 3 separate fields, one per pair.
 *
 */
public class SortCodeView extends Control {

	static class SortCodeViewSkin extends SkinBase<SortCodeView> {

		private final HBox hBox = new HBox();
		/**
		 * True only while updateValue is setting the control's value, so the value listener does
		 * not refill the fields from a value the skin has just built.
		 */
		private boolean updating;

		TextField pair1 = new TextField();
		TextField pair2 = new TextField();
		TextField pair3 = new TextField();

		public SortCodeViewSkin(final SortCodeView view) {
			super(view);

			// visible columns to accommodate maximum 2 chars / pair
			pair1.setPrefColumnCount(VISIBLE_COLUMNS);
			pair1.disableProperty().bind(view.disabledProperty());

			pair2.setPrefColumnCount(VISIBLE_COLUMNS);
			pair2.disableProperty().bind(view.disabledProperty());

			pair3.setPrefColumnCount(VISIBLE_COLUMNS);
			pair3.disableProperty().bind(view.disabledProperty());

			// Non-digits are stripped first and the text is then cut to two characters, so typing
			// "1a23" ends as "12". Each setText fires this listener again with text that already
			// passes. Null, as written by updateFields, is left alone.
			pair1.textProperty().addListener(((observable, oldValue, newValue) -> {
				if (newValue == null) {
					return;
				}
				if (!newValue.matches("\\d*")) {
					pair1.setText(newValue.replaceAll("[^\\d]", ""));
				}
				// This runs even for text that is all digits, so pasting "123456" leaves "12".
				pair1.setText(pair1.getText().substring(0, Math.min(2, pair1.getText().length())));
			}));

			pair2.textProperty().addListener(((observable, oldValue, newValue) -> {
				if (newValue == null) {
					return;
				}
				if (!newValue.matches("\\d*")) {
					pair2.setText(newValue.replaceAll("[^\\d]", ""));
				}
				pair2.setText(pair2.getText().substring(0, Math.min(2, pair2.getText().length())));
			}));

			pair3.textProperty().addListener(((observable, oldValue, newValue) -> {
				if (newValue == null) {
					return;
				}
				if (!newValue.matches("\\d*")) {
					pair3.setText(newValue.replaceAll("[^\\d]", ""));
				}
				pair3.setText(pair3.getText().substring(0, Math.min(2, pair3.getText().length())));
			}));

			// automatic jump when the field size is met
			pair1.setOnKeyReleased(evt -> {
				// A caret at position 2 after a digit key means the pair is full, so focus moves
				// on; the last field has no such jump.
				if (evt.getCode().isDigitKey() && pair1.getCaretPosition() == 2) {
					pair2.requestFocus();
				}
			});

			pair2.setOnKeyReleased(evt -> {
				if (evt.getCode().isDigitKey() && pair2.getCaretPosition() == 2) {
					pair3.requestFocus();
				}
			});

			// updating
			pair1.textProperty().addListener((InvalidationListener) obs -> {
				// A copy is needed because the property fires only when it is set to a different
				// object; setting the same changed instance again would notify no one.
				final SortCode value = getOrCreateSortCode(view);
				value.setPair1(pair1.getText());
				this.updateValue(value);
			});

			pair2.textProperty().addListener((InvalidationListener) obs -> {
				final SortCode value = getOrCreateSortCode(view);
				value.setPair2(pair2.getText());
				this.updateValue(value);
			});

			pair3.textProperty().addListener((InvalidationListener) obs -> {
				final SortCode value = getOrCreateSortCode(view);
				value.setPair3(pair3.getText());
				this.updateValue(value);
			});

			// A value set from outside refills the fields, except while updating is true.
			view.valueProperty().addListener((InvalidationListener) obs -> {
				updateFields();
			});

			// Fills the fields from any value the control already had when the skin was made.
			updateFields();

			// layout
			hBox.getStyleClass().add("box");
			hBox.getChildren().add(pair1);
			hBox.getChildren().add(new Separator(Orientation.HORIZONTAL));
			hBox.getChildren().add(pair2);
			hBox.getChildren().add(new Separator(Orientation.HORIZONTAL));
			hBox.getChildren().add(pair3);

			this.getChildren().add(hBox);
		}

		/**
		 * Writing the fields fires their listeners, which store a value back; the flag set in
		 * updateValue then stops this method from running again in a loop.
		 */
		private void updateFields() {
			if (!updating) {
				final SortCodeView view = super.getSkinnable();
				final SortCode code = view.getValue();
				if (code != null) {
					pair1.setText(code.getPair1());
					pair2.setText(code.getPair2());
					pair3.setText(code.getPair3());
				} else {
					pair1.setText(null);
					pair2.setText(null);
					pair3.setText(null);
				}
			}
		}

		/**
		 * The finally block resets the flag even if a listener throws, so later outside changes
		 * still reach the fields.
		 */
		private void updateValue(final SortCode value) {
			final SortCodeView view = super.getSkinnable();
			updating = true;
			try {
				view.setValue(value);
				// read back so the property is valid again and later sets notify listeners
				view.getValue();
			} finally {
				updating = false;
			}
		}

		/**
		 * Builds a new instance in both cases, empty when there is no value, so the property never
		 * sees the same object twice.
		 */
		private SortCode getOrCreateSortCode(final SortCodeView view) {
			SortCode value = view.getValue();
			if (value == null) {
				return new SortCode();
			} else {
				final SortCode newInstance = new SortCode();
				newInstance.setPair1(value.getPair1());
				newInstance.setPair2(value.getPair2());
				newInstance.setPair3(value.getPair3());
				return newInstance;
			}
		}
	}

	private static final int VISIBLE_COLUMNS = 3;

	public SortCodeView() {
		getStyleClass().add("sort-code-view");
		// The control itself takes no focus, so Tab moves straight into the text fields.
		setFocusTraversable(false);
	}

	@Override
	protected Skin<?> createDefaultSkin() {
		return new SortCodeViewSkin(SortCodeView.this);
	}

	/**
	 * holder for the value
	 */
	private final ObjectProperty<SortCode> value = new SimpleObjectProperty<>(this, "value");

	public final ObjectProperty<SortCode> valueProperty() {
		return value;
	}

	public final SortCode getValue() {
		return valueProperty().get();
	}

	public final void setValue(final SortCode value) {
		valueProperty().set(value);
	}

}
