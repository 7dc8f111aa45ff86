/*
 * Shows the gas meter readings for the session's current contract and lets the user enter a new
 * one. When the contract changes, `initialize` rebuilds the single implicit register that every
 * list item is tied to. `loadReadings` fills the inherited `meterReadings` list from the user
 * service. `onAddMeterReading` primes the form view from that list and the contract, then builds
 * and submits a request from what the user entered. The contract, session, `registerBox` and
 * `meterReadings` come from the base class and are shared by all these steps, and a saved reading
 * is appended to `meterReadings`.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.net.URL;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.collections.ObservableMap;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.contract.management.model.EnergySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.GasSupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.meter.data.common.GasMeter;
import uk.co.pelmedor.crm.meter.data.common.MeterRegister;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.crm.user.management.service.model.MeterReadingRequest;
import uk.co.pelmedor.crm.user.management.service.model.MeterReadingRequestBehaviour;
import uk.co.pelmedor.crm.user.management.service.model.ReadingSubmissionStyle;
import uk.co.pelmedor.crm.user.management.service.model.ReadingSubmissionType;
import uk.co.pelmedor.crm.user.management.service.model.RegisterReading;
import uk.co.pelmedor.crm.user.management.service.model.TraditionalGasMeterReading;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.ui.module.customer.view.CustomerSession;

@Singleton
public class TraditionalGasMeterReadingController extends MeterReadingControllerBase<TraditionalGasMeterReading> {

    @FXML
    private LoadingPane dataLoadingPane;

    @Inject
    private Provider<TraditionalGasMeterReadingFormView> meterReadingFormViewProvider;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);

        // Gas meters here carry one implicit register with id "01". Its digit count is the meter's
        // dial count but never below five, so a 4-dial meter gets 5 digits and a 6-dial meter gets
        // 6. Contracts that are not gas supply contracts leave the register box unchanged.
        contractProperty().addListener((InvalidationListener) it -> {
            ServiceContract serviceContract = getContract();
            if (serviceContract instanceof GasSupplyContract gasSupplyContract) {
                MeterRegister implicitRegister = new MeterRegister();
                implicitRegister.setRegisterId("01");
                implicitRegister.setNumberOfRegisterDigits(Math.max(5, ((GasMeter) gasSupplyContract.getMeasuringPoint()).getNumberOfDialsOrDigits()));
                registerBox.getItems().setAll(implicitRegister);
                // Selecting the only entry sets the meter register that every item view binds to
                // below.
                registerBox.getSelectionModel().select(0);
            }
        });

        // Each item view follows the controller's selected register, so a contract change redraws
        // every row against the new register.
        consumptionListView.setItemViewFactory(view -> {
            TraditionalGasMeterReadingItemView meterReadingView = new TraditionalGasMeterReadingItemView();
            meterReadingView.meterRegisterProperty().bind(meterRegisterProperty());
            meterReadingView.setOnEdit(this::editMeterReading);
            meterReadingView.setOnDispute(this::disputeMeterReading);
            return meterReadingView;
        });
    }

    private void disputeMeterReading(TraditionalGasMeterReading meterReading) {
        shell.showError("Dispute Reading", "Meter reading dispute process is not implemented, yet.");
    }

    private void editMeterReading(TraditionalGasMeterReading meterReading) {
        shell.showError("Edit Reading", "Editing meter readings is not implemented, yet.");
    }

    /**
     * Every reading passes, so the list shows all loaded readings unfiltered.
     */
    @Override
    protected void updateFilterListPredicate(FilteredList<TraditionalGasMeterReading> filteredList) {
        filteredList.setPredicate(reading -> true);
    }

    @Override
    protected void loadReadings() {
        // Nothing loads without a session or when the contract is not an energy supply contract.
        // Readings are looked up by the MPRN of its measuring point, the customer id and the
        // contract id.
        CustomerSession session = (CustomerSession) getSession();
        if (session != null && getContract() instanceof EnergySupplyContract energySupplyContract) {
            CustomerLite customer = session.getModelObject();

            // The loading pane enters its loading state before the call, and the success or
            // failure callback then moves it to success or error.
            dataLoadingPane.load();
            shell.execute(ServiceInvocation.create("Loading meter readings ...", () -> userServices
                    .getTraditionalGasMeterReadings(
                            energySupplyContract.getMeasuringPoint().getMprn(),
                            customer.getId(),
                            energySupplyContract.getId()).execute()).onSuccess(readings -> {
                // `setAll` replaces the previous contract's readings rather than adding to them.
                meterReadings.setAll(readings);
                dataLoadingPane.success();
            }).onFailure((title, error) -> {
                dataLoadingPane.error(error);
            }));


        }
    }

    @Override
    protected void loadEstimates() {
    }

    @Override
    protected void validateReadings() {
        super.validateReadings();
    }

    /**
     * Handler for the add action; it does nothing unless the contract is a gas supply contract.
     */
    @FXML
    private void onAddMeterReading() {
        ServiceContract contract = getContract();

        if (contract instanceof GasSupplyContract gasSupplyContract) {
            GasMeter gasMeter = (GasMeter) gasSupplyContract.getMeasuringPoint();
            // The form view class is a singleton, so the provider can return the same instance
            // each time. The register map is therefore cleared so that registers from an earlier
            // opening do not carry over.
            TraditionalGasMeterReadingFormView formView = meterReadingFormViewProvider.get();

            formView.getRegisterReadings().clear();
            // Same implicit register rule as in `initialize`, entered with a starting value of
            // zero.
            MeterRegister implicitRegister = new MeterRegister();
            implicitRegister.setRegisterId("01");
            implicitRegister.setNumberOfRegisterDigits(Math.max(5, gasMeter.getNumberOfDialsOrDigits()));
            formView.getRegisterReadings().put(implicitRegister,0L);

            formView.setDate(LocalDate.now());
            // The form gets a copy of the current readings at opening time for its latest-reading
            // label; readings added afterwards are not pushed to it.
            formView.getPreviousReadings().setAll(meterReadings);
            formView.setSupplyStartDate(gasSupplyContract.getSupplyStartDate());

            // Today's date is moved forward to the supply start date when supply has not started
            // yet, which requires a non-null supply start date on the contract. For example, if
            // the supply starts ten days from today, the form opens on that start date.
            if (formView.getDate().isBefore(formView.getSupplyStartDate().toLocalDate())) {
                formView.setDate(formView.getSupplyStartDate().toLocalDate());
            }

            CustomerSession session = (CustomerSession) getSession();
            // The submit handler reads the form's values at the moment of submission, not when the
            // form was opened.
            formView.setOnSubmit((r) -> {
                TraditionalGasMeterReading reading = new TraditionalGasMeterReading();
                reading.setCustomerId(session.getModelObject().getId());
                reading.setContractId(gasSupplyContract.getId());
                // The chosen date is combined with the current London time of day.
                reading.setReadingDateAndTime(TimeUtils.LondonTime.currentOnDate(formView.getDate()));
                reading.setMprn(gasMeter.getMprn());
                reading.setCreatedDate(ZonedDateTime.now());
                // Blank information is sent as null; any other text is trimmed.
                reading.setAdditionalInformation(StringUtils.isNotBlank(formView.getAdditionalInformation()) ? formView.getAdditionalInformation().trim() : null);

                ObservableMap<MeterRegister, Long> registerReadings = formView.getRegisterReadings();
                // One `RegisterReading` is created per entry in the form's map, holding that
                // register's id and entered value.
                registerReadings.keySet().forEach(register -> {
                    RegisterReading registerReading = new RegisterReading();
                    registerReading.setRegisterId(register.getRegisterId());
                    registerReading.setRegisterReading(registerReadings.get(register));
                    reading.getRegisterReadings().add(registerReading);
                });

                // The reading is persisted and submitted. A timestamp before the supply start date
                // is sent as a reading on the supply start date; any other is sent as a reading on
                // its own date.
                MeterReadingRequestBehaviour behaviour = new MeterReadingRequestBehaviour();
                behaviour.setSubmissionType(ReadingSubmissionType.PERSIST_WITH_SUBMIT);
                if (reading.getReadingDateAndTime().isBefore(gasSupplyContract.getSupplyStartDate())) {
                    behaviour.setSubmissionStyle(ReadingSubmissionStyle.ON_SSD);
                } else {
                    behaviour.setSubmissionStyle(ReadingSubmissionStyle.ON_SPECIFIC_DATE);
                }
                MeterReadingRequest<TraditionalGasMeterReading> request = new MeterReadingRequest<>();
                request.setMeterReading(reading);
                request.setMeterReadingRequestBehaviour(behaviour);

                // On success the reading returned by the service is appended to `meterReadings`,
                // which adds it to the displayed list.
                shell.execute(ServiceInvocation.create("Saving gas meter reading ...", () -> userServices.submitGasMeterReadingRequest(request).execute()).onSuccess(meterReadings::add));
            });
            shell.showFormView("Enter Reading", formView);
        }
    }


}
