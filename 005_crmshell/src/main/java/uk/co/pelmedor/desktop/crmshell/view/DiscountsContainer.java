/*
 * Shows a grid of discounter applicabilities for a contract or product, lets the user add new ones
 * through a form, and reports removals to a callback. Clicking an empty slot calls addDiscounter.
 * That method fetches discounter descriptors from the billing or product service, chosen by the
 * discounter target, and opens a DiscounterFormView. On submit it builds an ACTIVE
 * DiscounterApplicability and passes it to the add callback. The form rebuilds itself whenever the
 * chosen discount type or applicability changes, and its parameter fields write straight back into
 * the chosen descriptor and applicability objects. The shell, services, target, product type and
 * callbacks must all be set before a slot is clicked.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import com.dlsc.gemsfx.Spacer;
import com.dlsc.retrofitfx.ServiceInvocation;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.WordUtils;
import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.javafx.FontIcon;

import retrofit2.Response;

import uk.co.pelmedor.crm.discount.management.model.Applicability;
import uk.co.pelmedor.crm.discount.management.model.ApplicabilityParameter;
import uk.co.pelmedor.crm.discount.management.model.DiscountParameter;
import uk.co.pelmedor.crm.discount.management.model.Discounter;
import uk.co.pelmedor.crm.discount.management.model.DiscounterApplicability;
import uk.co.pelmedor.crm.discount.management.model.DiscounterStatus;
import uk.co.pelmedor.crm.discount.management.model.DiscounterTarget;
import uk.co.pelmedor.crm.discount.management.model.DiscounterType;
import uk.co.pelmedor.crm.discount.management.model.StandardApplicabilities;
import uk.co.pelmedor.crm.product.management.client.ProductDiscountersService;
import uk.co.pelmedor.crm.user.management.service.client.BillingServices;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.DeleteButton;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.ItemFieldBase;
import uk.co.pelmedor.desktop.crmshell.SimpleStatusLabel;
import uk.co.pelmedor.desktop.crmshell.SmallIconButton;
import uk.co.pelmedor.desktop.crmshell.TitledItemFieldContainer;
import uk.co.pelmedor.desktop.crmshell.model.form.CurrencyField;
import uk.co.pelmedor.desktop.crmshell.model.form.DateField;
import uk.co.pelmedor.desktop.crmshell.model.form.DecimalField;
import uk.co.pelmedor.desktop.crmshell.model.form.DecimalField.Unit;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.SingleValueChoiceField;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;
import uk.co.pelmedor.desktop.crmshell.model.form.Value;
import uk.co.pelmedor.desktop.crmshell.model.form.YesNoField;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class DiscountsContainer extends TitledItemFieldContainer<DiscounterApplicability> {

    /**
     * Used only when the discounter target is SERVICE_CONTRACT; any other target goes to
     * productDiscountersService.
     */
    private BillingServices billingServices;
    private ProductDiscountersService productDiscountersService;
    /**
     * Runs the descriptor lookup and shows the form view, so it must be set before addDiscounter
     * can run.
     */
    private CrmShell shell;

    /**
     * Selects which service supplies descriptors; addDiscounter switches on it, and switching on a
     * null enum throws NullPointerException, so it must be set first.
     */
    private DiscounterTarget discounterTarget;

    /**
     * Passed unchanged to either service as the second argument of getDiscounters.
     */
    private String productType;

    /**
     * The subscriber in the constructor clears or restores the title and icon whenever this
     * changes.
     */
    private final BooleanProperty hideTitle = new SimpleBooleanProperty(this, "hideTitle");

    /**
     * None of these callbacks is checked for null before it is invoked. onAddApplicability runs on
     * form submit, and onRemoveApplicability runs from each filled slot's delete button.
     */
    private Consumer<DiscounterApplicability> onUpdateApplicability;
    private Consumer<DiscounterApplicability> onAddApplicability;
    private Consumer<DiscounterApplicability> onRemoveApplicability;

    public DiscountsContainer() {
        getStyleClass().add("discounts-container");
        setColumns(2);
        // Every slot in the two-column grid is a DiscountItemField, which renders either an empty
        // "Add discount" slot or a filled discount card.
        setItemFieldFactory(container -> new DiscountItemField());
        setStatus(LoadingPane.LoadingStatus.SUCCESS);
        // subscribe calls the consumer at once with the current value (false), so a new container
        // starts with the "Discounts" title and icon already set.
        hideTitleProperty().subscribe(hide -> {
            if (hide) {
                setTitle("");
                setIcon(null);
            } else {
                setTitle("Discounts");
                setIcon(new FontIcon(CrmIcon.DISCOUNTS));
            }
        });
    }

    public void setShell(CrmShell shell) {
        this.shell = shell;
    }

    public boolean isHideTitle() {
        return hideTitle.get();
    }

    public BooleanProperty hideTitleProperty() {
        return hideTitle;
    }

    public void setHideTitle(boolean hideTitle) {
        this.hideTitle.set(hideTitle);
    }

    public ProductDiscountersService getProductDiscountersService() {
        return productDiscountersService;
    }

    public void setProductDiscountersService(ProductDiscountersService productDiscountersService) {
        this.productDiscountersService = productDiscountersService;
    }

    public void setBillingServices(BillingServices billingServices) {
        this.billingServices = billingServices;
    }

    public void setDiscounterTarget(DiscounterTarget type) {
        this.discounterTarget = type;
    }

    public DiscounterTarget getDiscounterTarget() {
        return discounterTarget;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProductType() {
        return productType;
    }

    public Consumer<DiscounterApplicability> getOnUpdateApplicability() {
        return onUpdateApplicability;
    }

    public void setOnUpdateApplicability(Consumer<DiscounterApplicability> onUpdateApplicability) {
        this.onUpdateApplicability = onUpdateApplicability;
    }

    public Consumer<DiscounterApplicability> getOnAddApplicability() {
        return onAddApplicability;
    }

    public void setOnAddApplicability(Consumer<DiscounterApplicability> onAddApplicability) {
        this.onAddApplicability = onAddApplicability;
    }

    public Consumer<DiscounterApplicability> getOnRemoveApplicability() {
        return onRemoveApplicability;
    }

    public void setOnRemoveApplicability(Consumer<DiscounterApplicability> onRemoveApplicability) {
        this.onRemoveApplicability = onRemoveApplicability;
    }

    /**
     * Looks up the available descriptors for the current target and product type, then opens the
     * new-discount form with them. The service call blocks through Retrofit's execute(), and only
     * a successful result reaches the form-building step.
     */
    private void addDiscounter() {
        shell.execute(ServiceInvocation.create("Loading descriptors ...", () -> {
            Response<List<Discounter.Descriptor>> response;
            // SERVICE_CONTRACT is the only target served by the billing services; every other
            // value, including any new enum constant, falls to the default branch.
            switch (getDiscounterTarget()) {
                case SERVICE_CONTRACT:
                    response = billingServices.getDiscounters(getDiscounterTarget(), getProductType()).execute();
                    break;
                default:
                    response = productDiscountersService.getDiscounters(getDiscounterTarget(), getProductType()).execute();
                    break;
            }
            return response;
        }).onSuccess(descriptors -> {
            DiscounterFormView formView = new DiscounterFormView(shell, descriptors);
            // The descriptor handed on is the very object held in the form's map, so the parameter
            // values the form already wrote into it travel with it. Its description is overwritten
            // with the user-entered name, which later becomes the card's main label.
            formView.setOnSubmit(result -> {
                final Discounter.Descriptor descriptor = formView.getDescriptor();
                descriptor.setDescription(formView.getName());

                final DiscounterApplicability applicability = new DiscounterApplicability();
                applicability.setDescriptor(descriptor);
                // New discounts always start ACTIVE; the card's status label shows this as
                // "Active".
                applicability.setStatus(DiscounterStatus.ACTIVE);
                // Returns the Applicability instance the form owns for the chosen dropdown entry,
                // with any date parameter the user set already stored on it.
                applicability.setApplicability(formView.getApplicability());
                onAddApplicability.accept(applicability);
            });
            shell.showFormView("Discounts", formView);
        }));
    }

    /**
     * Renders one slot: empty slots react to clicks, and filled slots show a card built from the
     * item's descriptor and applicability.
     */
    public class DiscountItemField extends ItemFieldBase<DiscounterApplicability> {
        public DiscountItemField() {
            super("Add discount", false);
            getStyleClass().add("discount-item-field");
            // A single, still primary click on an empty slot opens the form for a new discount
            setOnMouseClicked(evt -> {
                boolean isPrimaryStillClick =
                        (evt.getButton() == MouseButton.PRIMARY) &&
                                (evt.getClickCount() == 1) &&
                                evt.isStillSincePress();
                // isFilled is false for a slot without an item, so clicking a slot that already
                // holds a discount never opens the form.
                if (!isFilled() && isPrimaryStillClick) {
                    addDiscounter();
                }
            });
        }

        @Override
        protected String getName() {
            DiscounterApplicability discounterApplicability = getItem();
            Discounter.Descriptor descriptor = discounterApplicability.getDescriptor();
            return descriptor.getName();
        }

        /**
         * Returns the descriptor's description, which addDiscounter sets to the user-entered name.
         * The card therefore shows the user's name as its main label.
         */
        private String getDiscounterTypeName() {
            final DiscounterApplicability discounterApplicability = getItem();
            final Discounter.Descriptor descriptor = discounterApplicability.getDescriptor();
            return descriptor.getDescription();
        }

        /**
         * Builds the multi-line card text in three parts: each discounter parameter as "name
         * value", then the applicability summary if it is not blank, then the applicability
         * parameters. For example, a parameter named "Percentage" with value 10.0 gives the line
         * "Percentage 10.0".
         */
        protected String getDescription() {
            final DiscounterApplicability discounterApplicability = getItem();
            Discounter.Descriptor descriptor = discounterApplicability.getDescriptor();
            StringBuilder sb = new StringBuilder();
            if (descriptor != null) {
                List<DiscountParameter> discounterParameters = descriptor.getDiscounterParameters();
                if (discounterParameters != null) {
                    discounterParameters.forEach(param -> {
                        sb.append(param.getName());
                        Object value = param.getValue();
                        sb.append(" " + value + "\n");
                    });
                }
            }
            // The descriptor is null-checked above, but the applicability is dereferenced here
            // without a check.
            final String summarize = discounterApplicability.getApplicability().summarize();
            if (StringUtils.isNotBlank(summarize)) {
                sb.append(summarize + "\n");
            }
            Applicability applicability = discounterApplicability.getApplicability();
            List<ApplicabilityParameter> applicabilityParameters = applicability.getApplicabilityParameters();
            if (applicabilityParameters != null) {
                applicabilityParameters.forEach(param -> {
                    Object value = param.getValue();
                    // Only BOOLEAN, NUMBER and TEXT parameters are listed, each as "name:  value"
                    // with two spaces. DATE parameters are left to the summary line, if the
                    // applicability includes them there.
                    switch (param.getDataType()) {
                        case BOOLEAN:
                        case NUMBER:
                        case TEXT:
                            sb.append(param.getName() + ": ");
                            sb.append(" " + value + "\n");
                            break;
                    }
                });
            }

            return sb.toString();
        }

        @Override
        protected Ikon getIcon() {
            return CrmIcon.DISCOUNTS;
        }

        @Override
        protected Node createFilledContent(DiscounterApplicability item) {
            FontIcon icon = new FontIcon(getIcon());
            StackPane iconWrapper = new StackPane(icon);
            iconWrapper.getStyleClass().add("icon-wrapper");

            Label name = new Label();
            name.setText(getDiscounterTypeName());
            name.getStyleClass().add("name");
            name.setMaxWidth(Double.MAX_VALUE);
            name.setWrapText(true);
            name.setMinHeight(Region.USE_PREF_SIZE);

            Label subtitle = new Label();
            subtitle.setText(getName());
            subtitle.getStyleClass().add("subtitle");
            subtitle.setMaxWidth(Double.MAX_VALUE);
            subtitle.setWrapText(true);
            subtitle.setMinHeight(Region.USE_PREF_SIZE);
            // Hides the subtitle and removes it from layout when it repeats the main label. For
            // example, a descriptor whose description equals its name shows only one line.
            subtitle.visibleProperty().bind(name.textProperty().isNotEqualTo(subtitle.textProperty()));
            subtitle.managedProperty().bind(name.textProperty().isNotEqualTo(subtitle.textProperty()));

            Label description = new Label();
            description.setText(getDescription());
            description.getStyleClass().add("description");
            description.setMaxWidth(Double.MAX_VALUE);
            description.setWrapText(true);
            description.setMinHeight(Region.USE_PREF_SIZE);

            // Taken from the item argument rather than getItem(); the descriptor is assumed
            // non-null here.
            DiscounterType discounterType = item.getDescriptor().getDiscounterType();

            Label vatLabel = new Label();
            vatLabel.getStyleClass().add("vat-label");
            // A null discounter type hides the VAT label completely. PRE_VAT shows "Pre VAT", and
            // every other type shows "Post VAT".
            if (discounterType != null) {
                if (Objects.equals(discounterType, DiscounterType.PRE_VAT)) {
                    vatLabel.setText("Pre VAT");
                } else {
                    vatLabel.setText("Post VAT");
                }
                vatLabel.setVisible(true);
                vatLabel.setManaged(true);
            } else {
                vatLabel.setVisible(false);
                vatLabel.setManaged(false);
            }

            SimpleStatusLabel<DiscounterStatus> statusLabel = new SimpleStatusLabel<>(false);
            statusLabel.setStatus(getItem().getStatus());
            // Formats the status label text in title case; for example, a label "ACTIVE" becomes
            // "Active".
            statusLabel.setStringProvider(status -> WordUtils.capitalize(status.getLabel().toLowerCase()));

            DeleteButton removeButton = new DeleteButton(SmallIconButton.Type.WHITE);
            // Hands the item to the removal callback; this class does not take the item out of its
            // slot itself.
            removeButton.setOnAction(evt -> getOnRemoveApplicability().accept(getItem()));

            VBox.setMargin(statusLabel, new Insets(15, 0, 0, 0));

            VBox textBox = new VBox(name, subtitle, description, vatLabel, new Spacer(), statusLabel);
            textBox.setAlignment(Pos.CENTER);
            textBox.getStyleClass().add("text-box");

            HBox content = new HBox(iconWrapper, textBox, removeButton);
            content.getStyleClass().addAll("entity-item", "entity-item-filled");
            content.setMaxHeight(Double.MAX_VALUE);

            HBox.setHgrow(icon, Priority.NEVER);
            // Only the text column grows, so spare width goes to the text and the icon and delete
            // button keep their preferred widths.
            HBox.setHgrow(textBox, Priority.ALWAYS);
            HBox.setHgrow(removeButton, Priority.NEVER);

            setFillWidth(true);
            return content;
        }
    }

    /**
     * Form for a new discount: a name, a discount type, fields for that type's parameters, an
     * applicability, and fields for the applicability's parameters. Dropdowns work on Value
     * objects, and the two maps turn the selected Value back into the domain object it was made
     * from.
     */
    public static class DiscounterFormView extends FormView {
        /**
         * Keys are the Value objects created in the constructor; lookups use whatever Value the
         * dropdown has put into the descriptor property.
         */
        private final Map<Value, Discounter.Descriptor> descriptorMap = new HashMap<>();
        /**
         * Holds one Applicability instance per dropdown entry, created once per form. Parameter
         * values written into them therefore persist across form rebuilds.
         */
        private final Map<Value, Applicability> applicabilityMap = new HashMap<>();

        public DiscounterFormView(CrmShell shell, List<Discounter.Descriptor> descriptors) {
            super(shell);

            setFieldLabelPosition(Side.LEFT);

            // Each descriptor becomes a dropdown entry with the descriptor's id and its name as
            // the visible label.
            getDescriptors().setAll(descriptors.stream().map(descriptor -> {
                Value value = Value.create()
                        .withId(descriptor.getId())
                        .withLabel(descriptor.getName());
                descriptorMap.put(value, descriptor);
                return value;
            }).collect(Collectors.toList()));

            // The four applicability choices are fixed; each entry's id is the implementing class
            // name.
            getApplicabilities().setAll(
                    createValue("Every time", new StandardApplicabilities.EveryTime()),
                    createValue("Between two dates", new StandardApplicabilities.BetweenDates()),
                    createValue("One off", new StandardApplicabilities.OneOff()),
                    createValue("Until a given date", new StandardApplicabilities.UntilDate())
            );

            // The cast picks the InvalidationListener overload. An invalidation listener fires
            // again only after the value has been read, and updateView reads both properties
            // through getDescriptor and getApplicability. That read re-arms both listeners, so
            // every later selection change triggers another rebuild.
            descriptor.addListener((InvalidationListener) it -> updateView());
            applicability.addListener((InvalidationListener) it -> updateView());

            // The first build has no selections, so only the name, discount and applicability
            // fields appear.
            updateView();
        }

        private Value createValue(String label, Applicability applicability) {
            final Value value = Value.create()
                    .withId(applicability.getClass().getName())
                    .withLabel(label);
            applicabilityMap.put(value, applicability);
            return value;
        }

        /**
         * Returns null while no discount type is selected, because no null key is ever put into
         * the map.
         */
        public Discounter.Descriptor getDescriptor() {
            Value value = descriptor.getValue();
            return descriptorMap.get(value);
        }

        public Applicability getApplicability() {
            Value value = applicability.get();
            return applicabilityMap.get(value);
        }

        /**
         * Bound to the name text field; addDiscounter copies it into the descriptor's description
         * on submit.
         */
        private final StringProperty name = new SimpleStringProperty(this, "name");

        public String getName() {
            return name.get();
        }

        public StringProperty nameProperty() {
            return name;
        }

        public void setName(String name) {
            this.name.set(name);
        }

        /**
         * Options for the discount dropdown, filled once in the constructor.
         */
        private final ObservableList<Value> descriptors = FXCollections.observableArrayList();

        public ObservableList<Value> getDescriptors() {
            return descriptors;
        }

        /**
         * Selected discount type; changes rebuild the form and pick the parameter fields shown.
         */
        private final ObjectProperty<Value> descriptor = new SimpleObjectProperty<>(this, "descriptor");

        private final ObservableList<Value> applicabilities = FXCollections.observableArrayList();

        public ObservableList<Value> getApplicabilities() {
            return applicabilities;
        }

        /**
         * Selected applicability entry; changes rebuild the form with the matching parameter
         * fields.
         */
        private final ObjectProperty<Value> applicability = new SimpleObjectProperty<>(this, "applicability");

        /**
         * Replaces the whole form. Parameter fields get fresh properties each time, but those
         * start from the values already stored in the parameters, so earlier input survives a
         * rebuild.
         */
        private void updateView() {
            setForm(createForm());
        }

        private Form createForm() {
            return Form.create()
                    .withId("discounter.form")
                    .withPages(createPage());
        }

        /**
         * A single page with a 200-pixel label column that holds the one section of fields.
         */
        private Page createPage() {
            return Page.create()
                    .withLabelWidth(200.0d)
                    .withSections(createSection());
        }

        private Section createSection() {
            return Section.create()
                    .withId("default")
                    .withFields(createFields());
        }

        /**
         * Fields come in a fixed order: name, discount type, discount parameters, applicability,
         * applicability parameters. The parameter fields are present only when the matching
         * dropdown has a selection.
         */
        private List<Field<?, ?>> createFields() {
            final List<Field<?, ?>> fields = new ArrayList<>();

            final TextField nameField = TextField.create()
                    .withId("name")
                    .withLabel("Name")
                    .withHelpText("Enter a **descriptive** name for the discount, e.g. \"Promotion Summer 2023\".")
                    .withRequired(true)
                    .withRequestingFocus(true)
                    .withValueProperty(name);
            fields.add(nameField);

            final SingleValueChoiceField descriptorField = SingleValueChoiceField.create()
                    .withId("discounter")
                    .withLabel("Discount")
                    .withHelpText("Select the **type** of discount. Is it a **full** discount, a **fixed amount** discount, a **percentage** discount, or a **special** discount? ")
                    .withType(SingleValueChoiceField.Type.DROPDOWN)
                    .withOptions(getDescriptors())
                    .withRequired(true)
                    .withValueProperty(descriptor);
            fields.add(descriptorField);

            // This local variable hides the descriptor property field for the rest of the method;
            // the same happens with applicability below.
            Discounter.Descriptor descriptor = getDescriptor();
            if (descriptor != null) {
                if (descriptor.getDiscounterParameters() != null && !descriptor.getDiscounterParameters().isEmpty()) {
                    descriptor.getDiscounterParameters().forEach(param -> {
                        switch (param.getDataType()) {
                            case PERCENTAGE:
                            case METRIC_UNITS:
                            case KILOWATT_UNITS:
                                ObjectProperty<Double> amountProperty = new SimpleObjectProperty<>();
                                // The stored value is read through toString and
                                // Double.parseDouble, so it must be numeric text or a number; null
                                // starts as 0. For example, a value of 12.5 or "12.5" shows 12.5.
                                amountProperty.set(param.getValue() != null ? Double.parseDouble(param.getValue().toString()) : 0d);
                                // Every change writes the Double back into the descriptor's
                                // parameter, which is how entered amounts reach the applicability
                                // built on submit.
                                amountProperty.addListener((InvalidationListener) it -> param.setValue(amountProperty.get()));

                                Unit unit = null;
                                switch (param.getDataType()) {
                                    case PERCENTAGE:
                                        unit = Unit.PERCENTAGE;
                                        break;
                                    case METRIC_UNITS:
                                        unit = Unit.METRIC_UNITS;
                                        break;
                                    case KILOWATT_UNITS:
                                        unit = Unit.KWH;
                                        break;
                                }

                                // The field id is the parameter name; the percentage check below
                                // reads the value back under that same id.
                                DecimalField field = DecimalField.create()
                                        .withLabel(param.getName())
                                        .withHelpText("Enter the discount amount.")
                                        .withId(param.getName())
                                        .withRequired(true)
                                        .withUnit(unit)
                                        .withValueProperty(amountProperty);

                                // Only percentage fields are checked, and only for a lower bound.
                                // For example, -5 is rejected while 0 or 150 passes.
                                if (unit == Unit.PERCENTAGE) {
                                    field.withCheck(ctx -> {
                                        Double value = ctx.get(param.getName());
                                        if (value != null) {
                                            if (value < 0d) {
                                                ctx.error("Percentage cannot be negative.");
                                            }
                                        }
                                    });
                                }

                                fields.add(field);
                                break;
                            case AMOUNT:
                                // AMOUNT parameters use a currency field with the same parse,
                                // default-to-zero and write-back rules as the decimal case.
                                ObjectProperty<Double> amountProperty2 = new SimpleObjectProperty<>();
                                amountProperty2.set(param.getValue() != null ? Double.parseDouble(param.getValue().toString()) : 0d);
                                amountProperty2.addListener((InvalidationListener) it -> param.setValue(amountProperty2.get()));

                                CurrencyField currencyField = CurrencyField.create()
                                        .withLabel(param.getName())
                                        .withHelpText("Enter the discount amount.")
                                        .withId(param.getName())
                                        .withRequired(true)
                                        .withValueProperty(amountProperty2);
                                fields.add(currencyField);
                                break;
                            default:
                                // Any other parameter type is edited as text, starting from an
                                // empty string when there is no value and writing the string back
                                // on every change.
                                StringProperty textProperty = new SimpleStringProperty();
                                textProperty.set(param.getValue() != null ? param.getValue().toString() : "");
                                textProperty.addListener((InvalidationListener) it -> param.setValue(textProperty.get()));

                                TextField textField = TextField.create()
                                        .withLabel(param.getName())
                                        .withHelpText("Enter the discount amount.")
                                        .withId(param.getName())
                                        .withRequired(true)
                                        .withValueProperty(textProperty);
                                fields.add(textField);
                                break;
                        }
                    });

                }
            }

            final SingleValueChoiceField applicabilityField = SingleValueChoiceField.create()
                    .withId("applicability")
                    .withLabel("Applicability")
                    .withHelpText("Define when / how often the discount will be applied.")
                    .withType(SingleValueChoiceField.Type.DROPDOWN)
                    .withOptions(getApplicabilities())
                    .withRequired(true)
                    .withValueProperty(applicability);
            fields.add(applicabilityField);

            Applicability applicability = getApplicability();
            if (applicability != null) {
                // Only NUMBER, DATE, BOOLEAN and TEXT parameters get a field; for any other data
                // type field stays null and nothing is added.
                applicability.getApplicabilityParameters().forEach(parameter -> {
                    Field<?, ?> field = null;

                    switch (parameter.getDataType()) {
                        case NUMBER:
                            field = DecimalField.create()
                                    .withHelpText("Enter a value.");
                            break;
                        case DATE:
                            ObjectProperty<LocalDate> dateProperty = new SimpleObjectProperty<>(this, "date");
                            Object value = parameter.getValue();
                            // Only a ZonedDateTime value pre-fills the picker, with its local
                            // date; any other stored value leaves the picker empty.
                            if (value instanceof ZonedDateTime) {
                                ZonedDateTime zonedDateTime = (ZonedDateTime) value;
                                dateProperty.set(zonedDateTime.toLocalDate());
                            }
                            dateProperty.addListener((InvalidationListener) it -> {
                                // Each date change stores the result of
                                // TimeUtils.LondonTime.endOfDay for the picked date into the
                                // applicability parameter.
                                parameter.setValue(TimeUtils.LondonTime.endOfDay(dateProperty.get()));
                            });

                            field = DateField.create()
                                    .withHelpText("Select a **date**.")
                                    .withValueProperty(dateProperty);
                            break;
                        case BOOLEAN:
                            field = YesNoField.create()
                                    .withHelpText("Select **yes** or **no**.");
                            break;
                        case TEXT:
                            field = TextField.create()
                                    .withHelpText("Enter a text.");
                            break;
                    }

                    if (field != null) {
                        // Labels are applied after the switch so that every parameter type shares
                        // the same labelling; the returned field is reassigned before it is added.
                        field = field.withLabel(parameter.getName());
                        fields.add(field);
                    }
                });
            }

            return fields;
        }
    }
}
