/*
 * Builds the JavaFX view for each form field model by picking a per-type factory from the field's
 * runtime class. It then adds the shared behaviour: focus requests, required and custom
 * ValidatorFX checks, tracking of values into the page form's field-id map, and visibility driven
 * by another field's value. init must run before createView, because createView uses the page view
 * and validator that init stores. Each factory is handed this instance and reads that context back
 * through the getters. The form's field-id-to-raw-value map links fields: every field writes its
 * current value there, and fields with a displayOn rule listen to it to show or hide themselves.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Optional;
import java.util.StringTokenizer;
import java.util.function.Supplier;

import javafx.beans.value.ObservableValue;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableMap;
import javafx.scene.Node;

import net.synedra.validatorfx.Validator;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.product.management.client.ProductContractsService;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.model.form.AddressField;
import uk.co.pelmedor.desktop.crmshell.model.form.BrokerAgentCompanyField;
import uk.co.pelmedor.desktop.crmshell.model.form.BrokerAgentField;
import uk.co.pelmedor.desktop.crmshell.model.form.ComponentField;
import uk.co.pelmedor.desktop.crmshell.model.form.ContractConditionField;
import uk.co.pelmedor.desktop.crmshell.model.form.CreditCardNumberField;
import uk.co.pelmedor.desktop.crmshell.model.form.CurrencyField;
import uk.co.pelmedor.desktop.crmshell.model.form.CustomNodeField;
import uk.co.pelmedor.desktop.crmshell.model.form.DFlowMessageField;
import uk.co.pelmedor.desktop.crmshell.model.form.DateField;
import uk.co.pelmedor.desktop.crmshell.model.form.DecimalField;
import uk.co.pelmedor.desktop.crmshell.model.form.DeviceSelectionField;
import uk.co.pelmedor.desktop.crmshell.model.form.ElectricityMeterReadingField;
import uk.co.pelmedor.desktop.crmshell.model.form.ElectricityMeterSelectionField;
import uk.co.pelmedor.desktop.crmshell.model.form.EmailField;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.model.form.GasMeterReadingField;
import uk.co.pelmedor.desktop.crmshell.model.form.GasMeterSelectionField;
import uk.co.pelmedor.desktop.crmshell.model.form.IntegerField;
import uk.co.pelmedor.desktop.crmshell.model.form.LongField;
import uk.co.pelmedor.desktop.crmshell.model.form.MprnField;
import uk.co.pelmedor.desktop.crmshell.model.form.MultipleChoiceField;
import uk.co.pelmedor.desktop.crmshell.model.form.MultipleValueChoiceField;
import uk.co.pelmedor.desktop.crmshell.model.form.PCDSelectionField;
import uk.co.pelmedor.desktop.crmshell.model.form.PasswordField;
import uk.co.pelmedor.desktop.crmshell.model.form.PayPalEmailField;
import uk.co.pelmedor.desktop.crmshell.model.form.PhoneNumberField;
import uk.co.pelmedor.desktop.crmshell.model.form.PostalCodeLookupField;
import uk.co.pelmedor.desktop.crmshell.model.form.ProductTypeSelectionField;
import uk.co.pelmedor.desktop.crmshell.model.form.SingleChoiceField;
import uk.co.pelmedor.desktop.crmshell.model.form.SingleValueChoiceField;
import uk.co.pelmedor.desktop.crmshell.model.form.SortCodeField;
import uk.co.pelmedor.desktop.crmshell.model.form.SubscriptionSelectionField;
import uk.co.pelmedor.desktop.crmshell.model.form.TariffField;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;
import uk.co.pelmedor.desktop.crmshell.model.form.TimeField;
import uk.co.pelmedor.desktop.crmshell.model.form.UnknownField;
import uk.co.pelmedor.desktop.crmshell.model.form.Value;
import uk.co.pelmedor.desktop.crmshell.model.form.YearMonthField;
import uk.co.pelmedor.desktop.crmshell.model.form.YesNoField;
import uk.co.pelmedor.desktop.crmshell.skins.ElectricityMeterSelectionView;
import uk.co.pelmedor.desktop.crmshell.skins.GasMeterSelectionView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.AddressFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.BrokerAgentCompanyFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.BrokerAgentFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.ComponentFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.ContractConditionFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.CreditCardNumberFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.CurrencyFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.CustomNodeFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.DFlowMessageFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.DateFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.DecimalFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.DeviceSelectionFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.ElectricityMeterReadingFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.ElectricityMeterSelectionFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.EmailFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.GasMeterReadingFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.GasMeterSelectionFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.IntegerFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.LongFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.MprnFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.MultipleChoiceFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.MultipleValueChoiceFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.PCDSelectionFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.PasswordFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.PayPalEmailFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.PhoneNumberFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.PostalCodeLookupFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.ProductTypeSelectionFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.SingleChoiceFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.SingleValueChoiceFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.SortCodeFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.SubscriptionSelectionFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.TariffFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.TextFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.TimeFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.UnknownFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.YearMonthFieldFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.fields.YesNoFieldFactory;
import uk.co.pelmedor.desktop.shell.controls.FormDecorationFactory;
import uk.co.pelmedor.desktop.shell.util.UIUtil;

/**
 * As a singleton, one instance serves every caller. Each init call replaces the page, section and
 * validator for all later createView calls on any form.
 */
@Singleton
public final class FieldViewFactory {

	/**
	 * Set by init. The value-tracking listener in createView reads this field when it fires, not
	 * when it is registered, so it writes into whichever page init stored last. The displayOn
	 * branch reads it once, while the view is being built.
	 */
	private PageView pageView;
	private SectionView sectionView;
	/**
	 * Set by init. createView calls it directly for required fields and fields with a custom
	 * check, so building such a field before init throws a NullPointerException.
	 */
	private Validator validator;

	@Inject
	private CrmShell shell;
	@Inject
	private ProductContractsService productContractsService;

	/**
	 * Each supplier builds a new factory on every get(), so each createView call works with a
	 * fresh factory and no factory state carries over from one field to the next.
	 */
	private final Supplier<AddressFieldFactory> addressFieldFactorySupplier = AddressFieldFactory::new;
	private final Supplier<ComponentFieldFactory> componentFieldFactorySupplier = ComponentFieldFactory::new;
	private final Supplier<ContractConditionFieldFactory> contractConditionFieldFactorySupplier = ContractConditionFieldFactory::new;
	private final Supplier<CreditCardNumberFieldFactory> creditCardNumberFieldFactorySupplier = CreditCardNumberFieldFactory::new;
	private final Supplier<CurrencyFieldFactory> currencyFieldFactorySupplier = CurrencyFieldFactory::new;
	private final Supplier<CustomNodeFieldFactory> customNodeFieldFactorySupplier = CustomNodeFieldFactory::new;
	private final Supplier<DateFieldFactory> dateFieldFactorySupplier = DateFieldFactory::new;
	private final Supplier<TimeFieldFactory> timeFieldFactorySupplier = TimeFieldFactory::new;
	private final Supplier<DecimalFieldFactory> decimalFieldFactorySupplier = DecimalFieldFactory::new;
	private final Supplier<DeviceSelectionFieldFactory> deviceSelectionFieldFactorySupplier = DeviceSelectionFieldFactory::new;
	private final Supplier<ElectricityMeterReadingFieldFactory> electricityMeterReadingFieldFactorySupplier = ElectricityMeterReadingFieldFactory::new;
	private final Supplier<ElectricityMeterSelectionFieldFactory> electricityMeterSelectionFieldFactorySupplier = ElectricityMeterSelectionFieldFactory::new;
	private final Supplier<EmailFieldFactory> emailFieldFactorySupplier = EmailFieldFactory::new;
	private final Supplier<GasMeterReadingFieldFactory> gasMeterReadingFieldFactorySupplier = GasMeterReadingFieldFactory::new;
	private final Supplier<GasMeterSelectionFieldFactory> gasMeterSelectionFieldFactorySupplier = GasMeterSelectionFieldFactory::new;
	private final Supplier<IntegerFieldFactory> integerFieldFactorySupplier = IntegerFieldFactory::new;
	private final Supplier<LongFieldFactory> longFieldFactorySupplier = LongFieldFactory::new;
	private final Supplier<MprnFieldFactory> mprnFieldFactorySupplier = MprnFieldFactory::new;
	/**
	 * The wildcard type arguments on the two choice factories are why createView suppresses raw
	 * and unchecked warnings when it passes them raw field types.
	 */
	private final Supplier<MultipleChoiceFieldFactory<?>> multipleChoiceFieldFactorySupplier = MultipleChoiceFieldFactory::new;
	private final Supplier<MultipleValueChoiceFieldFactory> multipleValueChoiceFieldFactorySupplier = MultipleValueChoiceFieldFactory::new;
	private final Supplier<PasswordFieldFactory> passwordFieldFactorySupplier = PasswordFieldFactory::new;
	private final Supplier<PayPalEmailFieldFactory> payPalEmailFieldFactorySupplier = PayPalEmailFieldFactory::new;
	private final Supplier<PCDSelectionFieldFactory> pcdSelectionFieldFactorySupplier = PCDSelectionFieldFactory::new;
	private final Supplier<PostalCodeLookupFieldFactory> postalCodeLookupFieldFactorySupplier = PostalCodeLookupFieldFactory::new;
	private final Supplier<ProductTypeSelectionFieldFactory> productTypeSelectionFieldFactorySupplier = ProductTypeSelectionFieldFactory::new;
	private final Supplier<SingleChoiceFieldFactory<?>> singleChoiceFieldFactorySupplier = SingleChoiceFieldFactory::new;
	private final Supplier<SingleValueChoiceFieldFactory> singleValueChoiceFieldFactorySupplier = SingleValueChoiceFieldFactory::new;
	private final Supplier<SortCodeFieldFactory> sortCodeFieldFactorySupplier = SortCodeFieldFactory::new;
	private final Supplier<SubscriptionSelectionFieldFactory> subscriptionSelectionFieldFactorySupplier = SubscriptionSelectionFieldFactory::new;
	private final Supplier<TariffFieldFactory> tariffFieldFactorySupplier = TariffFieldFactory::new;
	private final Supplier<TextFieldFactory> textFieldFactorySupplier = TextFieldFactory::new;
	private final Supplier<DFlowMessageFieldFactory> dflowMessageFieldFactorySupplier = DFlowMessageFieldFactory::new;
	private final Supplier<UnknownFieldFactory> unknownFieldFactorySupplier = UnknownFieldFactory::new;
	private final Supplier<YearMonthFieldFactory> yearMonthFieldFactorySupplier = YearMonthFieldFactory::new;
	private final Supplier<YesNoFieldFactory> yesNoFieldFactorySupplier = YesNoFieldFactory::new;
	private final Supplier<PhoneNumberFieldFactory> phoneNumberFieldFactorySupplier = PhoneNumberFieldFactory::new;
	private final Supplier<BrokerAgentCompanyFieldFactory> brokerAgentCompanyFieldFactorySupplier = BrokerAgentCompanyFieldFactory::new;
	private final Supplier<BrokerAgentFieldFactory> brokerAgentFieldFactorySupplier = BrokerAgentFieldFactory::new;

	/**
	 * Must be called before createView. Nothing is checked here, so null arguments are stored as
	 * given and only fail when createView or a factory uses them.
	 */
	public void init(PageView pageView, SectionView sectionView, Validator validator) {
		this.pageView = pageView;
		this.sectionView = sectionView;
		this.validator = validator;
	}

	public CrmShell getShell() {
		return shell;
	}

	public ProductContractsService getProductContractsService() {
		return productContractsService;
	}

	/**
	 * Null until init has run. Factories that read it while building a view depend on that order.
	 */
	public PageView getPageView() {
		return pageView;
	}

	public SectionView getSectionView() {
		return sectionView;
	}

	public Validator getValidator() {
		return validator;
	}

	@SuppressWarnings({
		"rawtypes", "unchecked"
	})
	FieldView createView(Field<?, ?> field) {
		final FieldView fieldUI;

		if (field instanceof final TextField textField) {
			fieldUI = this.textFieldFactorySupplier.get().createFieldView(this, textField);
		} else if (field instanceof final DFlowMessageField dFlowMessageField) {
			fieldUI = this.dflowMessageFieldFactorySupplier.get().createFieldView(this, dFlowMessageField);
		} else if (field instanceof final EmailField emailField) {
			fieldUI = this.emailFieldFactorySupplier.get().createFieldView(this, emailField);
		} else if (field instanceof final SingleChoiceField singleChoiceField) {
			fieldUI = this.singleChoiceFieldFactorySupplier.get().createFieldView(this, singleChoiceField);
		} else if (field instanceof final MultipleChoiceField multipleChoiceField) {
			fieldUI = this.multipleChoiceFieldFactorySupplier.get().createFieldView(this, multipleChoiceField);
		} else if (field instanceof final SingleValueChoiceField singleValueChoiceField) {
			fieldUI = this.singleValueChoiceFieldFactorySupplier.get().createFieldView(this, singleValueChoiceField);
		} else if (field instanceof final MultipleValueChoiceField multipleValueChoiceField) {
			fieldUI = this.multipleValueChoiceFieldFactorySupplier.get().createFieldView(this, multipleValueChoiceField);
		} else if (field instanceof final DateField dateField) {
			fieldUI = this.dateFieldFactorySupplier.get().createFieldView(this, dateField);
		} else if (field instanceof final TimeField timeField) {
			fieldUI = this.timeFieldFactorySupplier.get().createFieldView(this, timeField);
		} else if (field instanceof final PasswordField passwordField) {
			fieldUI = this.passwordFieldFactorySupplier.get().createFieldView(this, passwordField);
		} else if (field instanceof final DecimalField decimalField) {
			fieldUI = this.decimalFieldFactorySupplier.get().createFieldView(this, decimalField);
		} else if (field instanceof final IntegerField integerField) {
			fieldUI = this.integerFieldFactorySupplier.get().createFieldView(this, integerField);
		} else if (field instanceof final LongField longField) {
			fieldUI = this.longFieldFactorySupplier.get().createFieldView(this, longField);
		} else if (field instanceof final YesNoField yesNoField) {
			fieldUI = this.yesNoFieldFactorySupplier.get().createFieldView(this, yesNoField);
		} else if (field instanceof final AddressField addressField) {
			fieldUI = this.addressFieldFactorySupplier.get().createFieldView(this, addressField);
		} else if (field instanceof final TariffField tariffField) {
			fieldUI = this.tariffFieldFactorySupplier.get().createFieldView(this, tariffField);
		} else if (field instanceof final UnknownField unknownField) {
			fieldUI = this.unknownFieldFactorySupplier.get().createFieldView(this, unknownField);
		} else if (field instanceof final SortCodeField sortCodeField) {
			fieldUI = this.sortCodeFieldFactorySupplier.get().createFieldView(this, sortCodeField);
		} else if (field instanceof final YearMonthField yearMonthField) {
			fieldUI = this.yearMonthFieldFactorySupplier.get().createFieldView(this, yearMonthField);
		} else if (field instanceof final CreditCardNumberField creditCardNumberField) {
			fieldUI = this.creditCardNumberFieldFactorySupplier.get().createFieldView(this, creditCardNumberField);
		} else if (field instanceof final PayPalEmailField payPalEmailField) {
			fieldUI = this.payPalEmailFieldFactorySupplier.get().createFieldView(this, payPalEmailField);
		} else if (field instanceof final ContractConditionField contractConditionField) {
			fieldUI = this.contractConditionFieldFactorySupplier.get().createFieldView(this, contractConditionField);
		} else if (field instanceof final PostalCodeLookupField postalCodeLookupField) {
			fieldUI = this.postalCodeLookupFieldFactorySupplier.get().createFieldView(this, postalCodeLookupField);
		} else if (field instanceof final ElectricityMeterSelectionField electricityMeterSelectionField) {
			fieldUI = this.electricityMeterSelectionFieldFactorySupplier.get().createFieldView(this, electricityMeterSelectionField);
		} else if (field instanceof final GasMeterSelectionField gasMeterSelectionField) {
			fieldUI = this.gasMeterSelectionFieldFactorySupplier.get().createFieldView(this, gasMeterSelectionField);
		} else if (field instanceof final PCDSelectionField pcdSelectionField) {
			fieldUI = this.pcdSelectionFieldFactorySupplier.get().createFieldView(this, pcdSelectionField);
		} else if (field instanceof final CurrencyField currencyField) {
			fieldUI = this.currencyFieldFactorySupplier.get().createFieldView(this, currencyField);
		} else if (field instanceof final ProductTypeSelectionField productTypeSelectionField) {
			fieldUI = this.productTypeSelectionFieldFactorySupplier.get().createFieldView(this, productTypeSelectionField);
		} else if (field instanceof final DeviceSelectionField deviceSelectionField) {
			fieldUI = this.deviceSelectionFieldFactorySupplier.get().createFieldView(this, deviceSelectionField);
		} else if (field instanceof final SubscriptionSelectionField subscriptionSelectionField) {
			fieldUI = this.subscriptionSelectionFieldFactorySupplier.get().createFieldView(this, subscriptionSelectionField);
		} else if (field instanceof final ComponentField componentField) {
			fieldUI = this.componentFieldFactorySupplier.get().createFieldView(this, componentField);
		} else if (field instanceof final ElectricityMeterReadingField electricityMeterReadingField) {
			fieldUI = this.electricityMeterReadingFieldFactorySupplier.get().createFieldView(this, electricityMeterReadingField);
		} else if (field instanceof final GasMeterReadingField gasMeterReadingField) {
			fieldUI = this.gasMeterReadingFieldFactorySupplier.get().createFieldView(this, gasMeterReadingField);
		} else if (field instanceof final CustomNodeField customNodeField) {
			fieldUI = this.customNodeFieldFactorySupplier.get().createFieldView(this, customNodeField);
		} else if (field instanceof final PhoneNumberField phoneNumberField) {
			fieldUI = this.phoneNumberFieldFactorySupplier.get().createFieldView(this, phoneNumberField);
		} else if (field instanceof final BrokerAgentCompanyField brokerAgentCompanyField) {
			fieldUI = this.brokerAgentCompanyFieldFactorySupplier.get().createFieldView(this, brokerAgentCompanyField);
		} else if (field instanceof final BrokerAgentField brokerAgentField) {
			fieldUI = this.brokerAgentFieldFactorySupplier.get().createFieldView(this, brokerAgentField);
		} else if (field instanceof final MprnField mprnField) {
			fieldUI = this.mprnFieldFactorySupplier.get().createFieldView(this, mprnField);
		} else {
			// Any field class without a branch ends here. A new field model type needs both a
			// supplier and a branch added above.
			throw new UnsupportedOperationException("Unsupported field: " + field.getClass()
																				 .getSimpleName());
		}

		// Focus?
		if (field.isRequestingFocus()) {
			// Focus is requested as soon as the view exists and again at the end, once validation
			// and listeners are attached.
			UIUtil.requestFocus(fieldUI.getNode());
		}

		// Required?
		if (field.isRequired() && !field.isMasked()) {
			// Masked fields get no required check. The check is keyed by the field id and reruns
			// whenever valueProperty changes.
			validator.createCheck()
					 .dependsOn(field.getId(), field.valueProperty())
					 .decorates(fieldUI.getNode())
					 .decoratingWith(new FormDecorationFactory())
					 .immediateClear()
					 .withMethod(ctx -> {
						 // Hidden nodes, such as those hidden by a displayOn rule, always pass, so
						 // a required field the user cannot see never blocks validation.
						 if (fieldUI.getNode()
									.isVisible()) {
							 Object value = ctx.get(field.getId());

							 // Only null or a whitespace-only String counts as missing. For
							 // example "  " fails, while a non-null Integer 0 or an empty Value
							 // object passes. Without its own message the error reads "Required
							 // field".
							 if (value == null || (value instanceof String && ((String) value).trim()
																							  .isEmpty())) {
								 ctx.error(
									Optional.ofNullable(field.getRequiredMessage())
											.orElse("Required field")
								 );
							 }
						 }
					 });
		}

		// Track the value
		field.valueProperty()
			 .addListener(observable -> {
				 // An invalidation listener, so it is added once per view and reads the current
				 // value each time it fires. No initial entry is written, so the map only holds
				 // this field after its first change.
				 Object value = field.getValue();
				 // Value objects are stored under their id rather than the object itself. A choice
				 // whose selected Value has id "A" puts "A", which is the string displayOn rules
				 // compare against.
				 if (value instanceof Value) {
					 pageView.getFormView()
							 .getFieldIdToRawValueMap()
							 .put(field.getId(), ((Value) value).getId());
				 } else {
					 ((ObservableMap) pageView.getFormView()
											  .getFieldIdToRawValueMap())
							 .put(field.getId(), field.getValue());
				 }
			 });

		// Does the field have a custom check?
		field.getCheck()
			 .ifPresent(check -> {
				 // A custom check is tied to getObservableValue, so for the meter selection views
				 // it reruns when the list selection changes rather than waiting for the field's
				 // own value property.
				 validator.createCheck()
						  .dependsOn(field.getId(), getObservableValue(field, fieldUI))
						  .immediateClear()
						  .decorates(fieldUI.getNode())
						  .decoratingWith(new FormDecorationFactory())
						  .withMethod(ctx -> {
							  // Like the required check, a custom check is skipped while the node
							  // is hidden, and the supplied check only reports errors through ctx.
							  if (fieldUI.getNode()
										 .isVisible()) {
								  check.accept(ctx);
							  }
						  });
			 });

		// Display on?
		field.getDisplayOn()
			 .ifPresent(displayOn -> {
				 // displayOn is read as "id=value", for example "type=A||B" gives id "type" and
				 // value "A||B". StringTokenizer skips empty tokens, so a string without "=", an
				 // empty string or "=x" makes the second nextToken throw NoSuchElementException.
				 // Any token after the second is ignored, so "a=b=c" uses value "b".
				 StringTokenizer st = new StringTokenizer(displayOn, "=");
				 String id = st.nextToken();
				 String value = st.nextToken();

				 if (StringUtils.isNotBlank(id) && StringUtils.isNotBlank(value)) {
					 // The listener is added to the page-wide map shared by all fields. It reacts
					 // only to later puts, so an entry already in the map before this view was
					 // built does not set the initial visibility.
					 pageView.getFormView()
							 .getFieldIdToRawValueMap()
							 .addListener((MapChangeListener<String, Object>) change -> {
								 // Removals are ignored, and a replaced entry counts as added, so
								 // every write by the value-tracking listener of the controlling
								 // field re-evaluates visibility here.
								 if (change.wasAdded()) {
									 String strKey = change.getKey();

									 if (strKey == null) {
										 return;
									 }

									 // Keys are trimmed and compared with the id ignoring case, so
									 // a put under " Type " matches the rule id "type".
									 String changeKey = strKey.trim();
									 Object changeValue = change.getValueAdded();

									 // A null value is skipped, which leaves the field at whatever
									 // visibility it last had instead of hiding it.
									 if (changeValue != null && StringUtils.equalsIgnoreCase(changeKey, id)) {
										 // The value is trimmed before comparing. With rule value
										 // "A||B", a put of " b " gives "b", which matches "B", so
										 // the field is shown.
										 boolean visible = changeValueEqualsValue(changeValue.toString()
																							 .trim(), value);

										 // Label and node are both toggled, and managed follows
										 // visible so hidden fields also leave the layout and take
										 // no space. Hiding the node also makes the required and
										 // custom checks above pass.
										 fieldUI.getLabel()
												.setVisible(visible);
										 fieldUI.getLabel()
												.setManaged(visible);
										 fieldUI.getNode()
												.setVisible(visible);
										 fieldUI.getNode()
												.setManaged(visible);
									 }
								 }
							 });
				 }
			 });

		// Focus?
		if (field.isRequestingFocus()) {
			UIUtil.requestFocus(fieldUI.getNode());
		}

		return fieldUI;
	}

	/**
	 * The two meter selection views keep their choice in a list view, so their selected-item
	 * property is what custom checks must observe. Every other view falls back to the field's own
	 * value property.
	 */
	private ObservableValue<?> getObservableValue(Field<?, ?> field, FieldView fieldView) {
		final Node node = fieldView.getNode();
		if (node instanceof final ElectricityMeterSelectionView electricityMeterSelectionView) {
			return electricityMeterSelectionView.getListView()
												.getSelectionModel()
												.selectedItemProperty();
		} else if (node instanceof final GasMeterSelectionView gasMeterSelectionView) {
			return gasMeterSelectionView.getListView()
										.getSelectionModel()
										.selectedItemProperty();
		}
		return field.valueProperty();
	}

	/**
	 * Splits value on the literal "||" and trims each alternative, then compares each one to
	 * currentValue ignoring case. currentValue is not trimmed here, which is why the caller trims
	 * it. For example value " A || b " with currentValue "B" splits into "A " and " b", trims them
	 * to "A" and "b", and returns true on "b". A trailing "||" adds no empty alternative because
	 * split drops trailing empty strings. A leading "||" does add one, which then matches an empty
	 * currentValue.
	 */
	public static boolean changeValueEqualsValue(String currentValue, String value) {
		final String[] values = value.trim()
									 .split("\\|\\|");

		for (String v : values) {
			if (StringUtils.equalsIgnoreCase(StringUtils.trim(v), currentValue)) {
				return true;
			}
		}
		// Reached only when no alternative matches, which makes the caller hide the field.
		return false;
	}
}
