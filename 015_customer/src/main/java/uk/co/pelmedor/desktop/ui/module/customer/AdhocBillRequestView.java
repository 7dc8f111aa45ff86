/*
 * Builds a single-page form for requesting an ad hoc bill and exposes the entered values through
 * read-only getters. The constructor lays out five fields bound to the properties declared below,
 * then wires three listeners. A new start date moves the end date to the end of that month, a
 * formal request forces auto commit on, and any change to the supported request types selects the
 * first of them. The end date field carries a check that the period is not reversed. Callers
 * supply the offered types with setSupportedRequestTypes and read the results through the getters.
 */
package uk.co.pelmedor.desktop.ui.module.customer;

import com.google.common.collect.Lists;

import jakarta.inject.Inject;

import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Side;
import javafx.util.StringConverter;

import net.synedra.validatorfx.Check;

import uk.co.pelmedor.crm.billingengine.model.request.RequestType;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.model.form.DateField;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.SingleChoiceField;
import uk.co.pelmedor.desktop.crmshell.model.form.YesNoField;

public class AdhocBillRequestView extends FormView {

    @Inject
    public AdhocBillRequestView(CrmShell shell) {
        super(shell);

        setFieldLabelPosition(Side.LEFT);
        // createFields can bind to the properties declared further down because instance field
        // initialisers run after super returns and before this statement.
        setForm(Form.create().withPages(
                Page.create().withLabelWidth(200d).withSections(
                        Section.create().withFields(createFields())
                )
        ));
        setShowHelpTextForFields(true);

        setPrefWidth(900d);

        // keep the end date at the last day of the start date's month
        startDate.addListener(it -> {
            // A null start date leaves the end date as it was; otherwise, for example, a start in
            // February of a leap year sets the end to the 29th.
            if (startDate.get() != null) {
                LocalDate end = startDate.get().with(TemporalAdjusters.lastDayOfMonth());
                endDate.set(end);
            }
        });
        requestType.addListener(it -> {
            RequestType type = requestType.get();
            // Only FORMAL changes auto commit; switching away from FORMAL does not turn it back
            // off.
            if (Objects.equals(type, RequestType.FORMAL)) {
                autoCommit.set(true);
            }
        });
        // An invalidation listener fires both when the list is replaced and when its contents
        // change, and each time it selects the first entry; the list must hold at least one type
        // at that point because getFirst throws on an empty list.
        supportedRequestTypes.addListener(
                (Observable it) -> requestType.set(getSupportedRequestTypes().getFirst())
        );
    }

    private List<Field<?, ?>> createFields() {
        // The list order is the order the fields appear in the form; the request type dropdown
        // takes the initial focus.
        return Lists.newArrayList(
                SingleChoiceField.<RequestType>create()
                        .withLabel("Request Type:")
                        .withHelpText("Specify the type of this request. Possible values are:\n\n- Simulation\n- Quote\n- Preview\n- Formal")
                        .withOptions(supportedRequestTypes)
                        .withConverter(new StringConverter<>() {
                            @Override
                            public String toString(RequestType type) {
                                // A null type, which is the value before any supported types are
                                // set, shows as an empty string.
                                if (type == null) {
                                    return "";
                                }
                                switch (type) {
                                    case SIMULATION:
                                        return "Simulation";
                                    case QUOTE:
                                        return "Quote";
                                    case PREVIEW:
                                        return "Preview";
                                    case FORMAL:
                                        return "Formal";
                                }
                                type.name();
                                return "";
                            }

                            @Override
                            public RequestType fromString(String name) {
                                return RequestType.PREVIEW;
                            }
                        })
                        .withType(SingleChoiceField.Type.DROPDOWN)
                        .withRequestingFocus(true)
                        .withValueProperty(requestType),
                DateField.create()
                        .withLabel("Submission Date:")
                        .withHelpText("Enter the **submission** date.")
                        .withValueProperty(submissionDate),
                YesNoField.create()
                        .withLabel("Auto Commit:")
                        .withHelpText("Specify whether the bill should be **automatically** committed.")
                        .withValueProperty(autoCommit),
                DateField.create()
                        .withId("start.date")
                        .withLabel("Start Date:")
                        .withHelpText("Enter the **start** date.")
                        .withValueProperty(startDate),
                DateField.create()
                        .withId("end.date")
                        .withLabel("End Date:")
                        .withHelpText("Enter the **end** date.")
                        .withValueProperty(endDate)
                        .withCheck(createEndDateValidator())
        );
    }

    private Consumer<Check.Context> createEndDateValidator() {
        return context -> {
            // Runs against the end date field; no error is raised while either date is empty, and
            // equal dates pass because only a strictly later start fails.
            if (startDate.get() != null && endDate.get() != null) {
                if (startDate.get().isAfter(endDate.get())) {
                    context.error("The start date can not be after the end date.");
                }
            }
        };
    }

    /**
     * Stays null until the supported types list first changes and the listener picks its first
     * entry.
     */
    private final ObjectProperty<RequestType> requestType = new SimpleObjectProperty<>();

    public RequestType getRequestType() {
        return requestType.get();
    }

    private final BooleanProperty autoCommit = new SimpleBooleanProperty(Boolean.FALSE);

    public boolean isAutoCommit() {
        return autoCommit.get();
    }

    /**
     * Defaults to the first day of the previous month, so together with endDate the form opens on
     * all of last month; opened in March, it covers 1 to 28 or 29 February.
     */
    private final ObjectProperty<LocalDate> startDate = new SimpleObjectProperty<>(
            LocalDate.now().minusMonths(1).with(TemporalAdjusters.firstDayOfMonth())
    );

    public LocalDate getStartDate() {
        return startDate.get();
    }

    private final ObjectProperty<LocalDate> endDate = new SimpleObjectProperty<>(
            LocalDate.now().minusMonths(1).with(TemporalAdjusters.lastDayOfMonth())
    );

    public LocalDate getEndDate() {
        return endDate.get();
    }

    private final ObjectProperty<LocalDate> submissionDate = new SimpleObjectProperty<>(LocalDate.now());

    public LocalDate getSubmissionDate() {
        return submissionDate.get();
    }

    /**
     * Starts as an empty list; the dropdown reads its options from this property.
     */
    private final ListProperty<RequestType> supportedRequestTypes = new SimpleListProperty<>(
        FXCollections.observableArrayList()
    );

    public ObservableList<RequestType> getSupportedRequestTypes() {
        return supportedRequestTypes.get();
    }

    public ListProperty<RequestType> supportedRequestTypesProperty() {
        return supportedRequestTypes;
    }

    /**
     * Replacing the list fires the listener set up in the constructor, which selects the new
     * list's first type.
     */
    public void setSupportedRequestTypes(ObservableList<RequestType> supportedRequestTypes) {
        this.supportedRequestTypes.set(supportedRequestTypes);
    }
}
