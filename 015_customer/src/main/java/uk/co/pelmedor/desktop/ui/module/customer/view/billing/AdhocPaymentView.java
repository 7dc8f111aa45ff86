/*
 * Builds a form for entering a one-off payment, with an amount, a payment method and free-text
 * notes laid out in a grid. Two radio buttons in one toggle group switch a single grid cell
 * between a combo box of existing mandates and a menu button for adding a new one. The amount and
 * notes controls are bound both ways to this view's properties. The chosen mandate flows one way,
 * from the combo box into paymentMandate. Callers fill the combo box through load or by replacing
 * the paymentMandates list, and register add-mandate actions on the button returned by
 * getAddMandateButton.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.billing;

import com.dlsc.gemsfx.ResizableTextArea;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandate;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandates;
import uk.co.pelmedor.desktop.crmshell.PaymentMandateListCell;
import uk.co.pelmedor.desktop.crmshell.fields.CurrencyNumberTextField;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class AdhocPaymentView extends GridPane {

	/**
	 * Its items are the paymentMandates property itself, so both load and a replaced list show up
	 * here.
	 */
	private final ComboBox<PaymentMandate> paymentMandateComboBox = new ComboBox<>();

	private final PaymentMenuButton addMandateButton = new PaymentMenuButton();

	public final PaymentMenuButton getAddMandateButton() {
		return addMandateButton;
	}

	/**
	 * Menu button whose entries depend on which add actions are set; only a credit-card entry is
	 * built, and it stays hidden until onAddCreditCard holds a runnable.
	 */
	class PaymentMenuButton extends MenuButton {

		private final ObjectProperty<Runnable> onAddCreditCard = new SimpleObjectProperty<>(this, "onAddCreditCard");

		public PaymentMenuButton() {
			// The caption passed here is replaced by the outer constructor's setText call.
			super("Add New Mandate");


			var addCreditCardItem = new MenuItem("Credit Card", new FontIcon(CrmIcon.CARD));
			addCreditCardItem.visibleProperty().bind(onAddCreditCard.isNotNull());
			// The runnable is read when the item is clicked, so replacing it later takes effect
			// without rebuilding the item, and the visibility binding keeps the item hidden while
			// it is null.
			addCreditCardItem.setOnAction(evt -> getOnAddCreditCard().run());
			getItems().add(addCreditCardItem);
		}

		private final ObjectProperty<Runnable> onAddDirectDebit = new SimpleObjectProperty<>(this, "onAddDirectDebit");

		private final ObjectProperty<Runnable> onAddPaypal = new SimpleObjectProperty<>(this, "onAddPaypal");
		private final ObjectProperty<Runnable> onAddBitcoin = new SimpleObjectProperty<>(this, "onAddBitcoin");

		public Runnable getOnAddCreditCard() {
			return onAddCreditCard.get();
		}

		public ObjectProperty<Runnable> onAddCreditCardProperty() {
			return onAddCreditCard;
		}

		public void setOnAddCreditCard(Runnable onAddCreditCard) {
			this.onAddCreditCard.set(onAddCreditCard);
		}

		public Runnable getOnAddDirectDebit() {
			return onAddDirectDebit.get();
		}

		public ObjectProperty<Runnable> onAddDirectDebitProperty() {
			return onAddDirectDebit;
		}

		public void setOnAddDirectDebit(Runnable onAddDirectDebit) {
			this.onAddDirectDebit.set(onAddDirectDebit);
		}

		public Runnable getOnAddPaypal() {
			return onAddPaypal.get();
		}

		public ObjectProperty<Runnable> onAddPaypalProperty() {
			return onAddPaypal;
		}

		public void setOnAddPaypal(Runnable onAddPaypal) {
			this.onAddPaypal.set(onAddPaypal);
		}

		public Runnable getOnAddBitcoin() {
			return onAddBitcoin.get();
		}

		public ObjectProperty<Runnable> onAddBitcoinProperty() {
			return onAddBitcoin;
		}

		public void setOnAddBitcoin(Runnable onAddBitcoin) {
			this.onAddBitcoin.set(onAddBitcoin);
		}
	}

	/**
	 * Starts with its own empty observable list; setPaymentMandates swaps the wrapped list and the
	 * combo box follows, since it observes this property.
	 */
	private final ListProperty<PaymentMandate> paymentMandates = new SimpleListProperty<>(this, "paymentMandates", FXCollections.observableArrayList());

	public AdhocPaymentView() {
		getStyleClass().add("adhoc-payment-view");

		// Only one radio button can be selected at a time, so at most one of the combo box and the
		// add button is visible and managed.
		var toggleGroup = new ToggleGroup();
		var newPaymentMethodButton = new RadioButton("Use new method");
		var existingPaymentMethodButton = new RadioButton("Select existing method");

		toggleGroup.getToggles().addAll(existingPaymentMethodButton, newPaymentMethodButton);

		// Binding managed as well as visible takes the hidden control out of layout, which lets
		// both controls share cell (1, 2) without the hidden one reserving space.
		paymentMandateComboBox.visibleProperty().bind(existingPaymentMethodButton.selectedProperty());
		paymentMandateComboBox.managedProperty().bind(existingPaymentMethodButton.selectedProperty());
		addMandateButton.visibleProperty().bind(newPaymentMethodButton.selectedProperty());
		addMandateButton.managedProperty().bind(newPaymentMethodButton.selectedProperty());

		var amountLabel = new Label("Amount");
		var mandateLabel = new Label("Payment Method");
		var notesLabel = new Label("Notes");

		amountLabel.getStyleClass().add("field-label");
		mandateLabel.getStyleClass().add("field-label");
		notesLabel.getStyleClass().add("field-label");
		addMandateButton.setText("Select Payment Type");
		add(amountLabel, 0, 0);
		var currencyNumberField = new CurrencyNumberTextField();
		add(currencyNumberField, 1, 0);
		add(mandateLabel, 0, 1);

		add(existingPaymentMethodButton, 1, 1);
		add(newPaymentMethodButton, 2, 1);
		// Same column and row as addMandateButton; the toggle bindings above decide which one is
		// shown.
		add(paymentMandateComboBox, 1, 2);
		add(addMandateButton, 1, 2);
		add(notesLabel, 0, 3);

		var notesArea = new ResizableTextArea();
		add(notesArea, 1, 3);

		paymentMandateComboBox.setMaxWidth(Double.MAX_VALUE);
		setFillWidth(currencyNumberField, true);
		setFillWidth(paymentMandateComboBox, true);
		setFillWidth(notesArea, true);

		setMargin(amountLabel, new Insets(0, 0, 30, 0));
		setMargin(mandateLabel, new Insets(0, 0, 30, 0));
		setMargin(currencyNumberField, new Insets(0, 0, 30, 0));
		setMargin(paymentMandateComboBox, new Insets(0, 0, 30, 0));
		setMargin(addMandateButton, new Insets(0, 0, 30, 0));

		// Spanning rows 1 and 2 keeps the label beside both the radio buttons and whichever
		// control sits below them.
		setRowSpan(mandateLabel, 2);
		// A column span of 2 stretches these controls under both radio buttons, across columns 1
		// and 2.
		setColumnSpan(currencyNumberField, 2);
		setColumnSpan(paymentMandateComboBox, 2);
		setColumnSpan(addMandateButton, 2);
		setColumnSpan(notesArea, 2);

		setValignment(amountLabel, VPos.CENTER);
		setValignment(mandateLabel, VPos.CENTER);
		setValignment(notesLabel, VPos.CENTER);

		// bindBidirectional first copies amount into the field, so the field starts at 0.0.
		currencyNumberField.valueProperty().bindBidirectional(amountProperty());

		paymentMandateComboBox.setItems(paymentMandates);
		paymentMandateComboBox.setPromptText("Select from existing mandates ...");
		// Changes flow only from the combo box to paymentMandate; calling setPaymentMandate does
		// not change the combo box selection.
		paymentMandateComboBox.valueProperty().addListener(it -> setPaymentMandate(paymentMandateComboBox.getValue()));
		paymentMandateComboBox.setButtonCell(new PaymentMandateListCell());
		paymentMandateComboBox.setCellFactory(listView -> new PaymentMandateListCell());

		notesArea.textProperty().bindBidirectional(notesProperty());

		// Selected last, after the bindings exist, so the view opens showing the combo box and
		// hiding the add button.
		existingPaymentMethodButton.setSelected(true);
	}

	public ObservableList<PaymentMandate> getPaymentMandates() {
		return paymentMandates.get();
	}

	public ListProperty<PaymentMandate> paymentMandatesProperty() {
		return paymentMandates;
	}

	public void setPaymentMandates(ObservableList<PaymentMandate> paymentMandates) {
		this.paymentMandates.set(paymentMandates);
	}

	private final ObjectProperty<PaymentMandate> paymentMandate = new SimpleObjectProperty<>(this, "paymentMandate");

	public PaymentMandate getPaymentMandate() {
		return paymentMandate.get();
	}

	public ObjectProperty<PaymentMandate> paymentMandateProperty() {
		return paymentMandate;
	}

	public void setPaymentMandate(PaymentMandate paymentMandate) {
		this.paymentMandate.set(paymentMandate);
	}

	/**
	 * Starts at 0.0 rather than null, so the bound currency field begins with a value.
	 */
	private final ObjectProperty<Double> amount = new SimpleObjectProperty<>(this, "amount", 0.0);

	public Double getAmount() {
		return amount.get();
	}

	public ObjectProperty<Double> amountProperty() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount.set(amount);
	}

	private final StringProperty notes = new SimpleStringProperty(this, "notes");

	public String getNotes() {
		return notes.get();
	}

	public StringProperty notesProperty() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes.set(notes);
	}

	/**
	 * Copies only the credit-card mandates of the given set into the combo box list, replacing
	 * what it held; mandates and its credit-card list must be non-null, since ArrayList.addAll
	 * throws on a null collection.
	 */
	public void load(PaymentMandates mandates) {
		List<PaymentMandate> result = new ArrayList<>();
		result.addAll(mandates.getCreditCardMandates());
		// setAll keeps the same list instance, so the combo box updates in place rather than being
		// handed a new list.
		getPaymentMandates().setAll(result);
	}

}
