/*
 * Runs the sales area of the CRM shell: it opens quotation sessions, keeps one read-only property
 * per quotation kind for the selected session of that kind, and picks the screen key the view
 * switches on. Selecting a session fires the constructor's listener, which sets the matching typed
 * property and screen. showQuotation loads an electricity quotation through QuotationService and
 * hands it to showElectricityQuotation, which selects a session for its rate plan. The
 * new-quotation wizard's input becomes a draft ElectricityQuotation that is sent to the service
 * and announced on the shell's info bus.
 */
package uk.co.pelmedor.desktop.ui.module.sales;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.Ikon;

import uk.co.pelmedor.crm.product.management.model.CustomerType;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.crm.sales.management.client.QuotationService;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgent;
import uk.co.pelmedor.crm.sales.management.model.quotation.ElectricityQuotation;
import uk.co.pelmedor.crm.sales.management.model.quotation.QuotationLite;
import uk.co.pelmedor.crm.sales.management.model.quotation.State;
import uk.co.pelmedor.crm.sales.management.model.quotation.ValidityPeriod;
import uk.co.pelmedor.crm.user.management.service.model.Contact;
import uk.co.pelmedor.crm.user.management.service.model.Contacts;
import uk.co.pelmedor.crm.user.management.service.model.Customer;
import uk.co.pelmedor.desktop.crmshell.CrmModuleWithSessionSupport;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.Session;
import uk.co.pelmedor.desktop.crmshell.util.EnvUtil;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.ui.module.product.ProductManagementModule;
import uk.co.pelmedor.desktop.ui.module.sales.quotation.device.DeviceQuotationSession;
import uk.co.pelmedor.desktop.ui.module.sales.quotation.electricity.ElectricityQuotationSession;
import uk.co.pelmedor.desktop.ui.module.sales.quotation.electricity.NewElectricityQuotationWizard;
import uk.co.pelmedor.desktop.ui.module.sales.quotation.gas.GasQuotationSession;
import uk.co.pelmedor.desktop.ui.module.sales.quotation.subscription.SubscriptionQuotationSession;
import uk.co.pelmedor.icons.crm.CrmIcon;

@Singleton
public class SalesManagementModule extends CrmModuleWithSessionSupport<Session<?, ?>, SalesManagementModule> {

    /**
     * These screen keys are passed to setScreen, and SalesManagementModuleView switches on the
     * same strings to pick its child view, so renaming one means changing both places.
     */
    public final static String ELECTRICITY_QUOTATION_SESSION = "electricity-quotation-session";
    public final static String GAS_QUOTATION_SESSION = "gas-quotation-session";
    public final static String DEVICE_QUOTATION_SESSION = "device-quotation-session";
    public final static String SUBSCRIPTION_QUOTATION_SESSION = "subscription-quotation-session";

    /**
     * This is the screen key for a selected session of none of the four quotation kinds; the
     * view's switch has no case for it.
     */
    public final static String UNKNOWN_SESSION = "unknown";

    /**
     * Passes the full and short display names to the base class and installs the selection
     * listener once for the life of this singleton.
     */
    public SalesManagementModule() {
        super("Sales Management", "Sales");

        // Runs on every change of the selected session. Selecting a session of one kind does not
        // clear the other typed properties; for example, the gas property keeps its last session
        // while an electricity session is shown.
        selectedSessionProperty().addListener(it -> {
            Session session = getSelectedSession();
            if (session != null) {

                // A session that has never shown a page is sent to its start page before the
                // screen key is switched.
                if (session.getCurrentPage() == null) {
                    session.showStartPage();
                }
                // The instanceof checks run in this order and the first match wins; a session
                // matching none of them gets UNKNOWN_SESSION.
                if (session instanceof ElectricityQuotationSession) {
                    selectedElectricityQuotationSession.set((ElectricityQuotationSession) session);
                    setScreen(ELECTRICITY_QUOTATION_SESSION);
                } else if (session instanceof GasQuotationSession) {
                    selectedGasQuotationSession.set((GasQuotationSession) session);
                    setScreen(GAS_QUOTATION_SESSION);
                } else if (session instanceof DeviceQuotationSession) {
                    selectedDeviceQuotationSession.set((DeviceQuotationSession) session);
                    setScreen(DEVICE_QUOTATION_SESSION);
                } else if (session instanceof SubscriptionQuotationSession) {
                    selectedSubscriptionQuotationSession.set((SubscriptionQuotationSession) session);
                    setScreen(SUBSCRIPTION_QUOTATION_SESSION);
                } else {
                    setScreen(UNKNOWN_SESSION);
                }

            } else {
                // With no selection all four typed properties are cleared, but the screen key is
                // left as it was.
                selectedElectricityQuotationSession.set(null);
                selectedGasQuotationSession.set(null);
                selectedDeviceQuotationSession.set(null);
                selectedSubscriptionQuotationSession.set(null);
            }

        });
    }

    @Override
    public Ikon getIkon() {
        return CrmIcon.MODULE_SALES_MANAGEMENT;
    }

    /**
     * Holds the selected electricity session; callers get it read-only through the property
     * accessor, and only the setter below or the selection listener change it.
     */
    private final ReadOnlyObjectWrapper<ElectricityQuotationSession> selectedElectricityQuotationSession = new ReadOnlyObjectWrapper<>(this, "selectedElectricityTariffSession");

    public ElectricityQuotationSession getSelectedElectricityQuotationSession() {
        return selectedElectricityQuotationSession.get();
    }

    public ReadOnlyObjectProperty<ElectricityQuotationSession> selectedElectricityQuotationSessionProperty() {
        return selectedElectricityQuotationSession.getReadOnlyProperty();
    }

    public void setSelectedElectricityQuotationSession(ElectricityQuotationSession session) {
        selectedElectricityQuotationSession.set(session);
    }

    private final ReadOnlyObjectWrapper<GasQuotationSession> selectedGasQuotationSession = new ReadOnlyObjectWrapper<>(this, "selectedGasQuotationSession");

    public GasQuotationSession getSelectedGasQuotationSession() {
        return selectedGasQuotationSession.get();
    }

    public ReadOnlyObjectProperty<GasQuotationSession> selectedGasQuotationSessionProperty() {
        return selectedGasQuotationSession.getReadOnlyProperty();
    }

    public void setSelectedGasQuotationSession(GasQuotationSession session) {
        selectedGasQuotationSession.set(session);
    }

    private final ReadOnlyObjectWrapper<SubscriptionQuotationSession> selectedSubscriptionQuotationSession = new ReadOnlyObjectWrapper<>(this, "SubscriptionQuotationSession");

    public SubscriptionQuotationSession getSelectedSubscriptionQuotationSession() {
        return selectedSubscriptionQuotationSession.get();
    }

    public ReadOnlyObjectProperty<SubscriptionQuotationSession> selectedSubscriptionQuotationSessionProperty() {
        return selectedSubscriptionQuotationSession.getReadOnlyProperty();
    }

    public void setSelectedSubscriptionQuotationSession(SubscriptionQuotationSession selectedSubscriptionQuotationSession) {
        this.selectedSubscriptionQuotationSession.set(selectedSubscriptionQuotationSession);
    }

    private final ReadOnlyObjectWrapper<DeviceQuotationSession> selectedDeviceQuotationSession = new ReadOnlyObjectWrapper<>(this, "selectedDeviceQuotationSession");

    public DeviceQuotationSession getSelectedDeviceQuotationSession() {
        return selectedDeviceQuotationSession.get();
    }

    public ReadOnlyObjectProperty<DeviceQuotationSession> selectedDeviceQuotationSessionProperty() {
        return selectedDeviceQuotationSession.getReadOnlyProperty();
    }

    public void setSelectedDeviceQuotationSession(DeviceQuotationSession session) {
        selectedDeviceQuotationSession.set(session);
    }

    /**
     * Builds a new list on each call. Each stylesheet is resolved relative to its own class's
     * package; a missing resource makes getResource return null and toExternalForm throw.
     */
    @Override
    public List<String> getModuleStylesheets() {
        List<String> stylesheets = new ArrayList<>();
        stylesheets.add(SalesManagementModule.class.getResource("sales.css").toExternalForm());
        stylesheets.add(ProductManagementModule.class.getResource("product.css").toExternalForm());
        return stylesheets;
    }

    /**
     * The module reports itself as implemented only when EnvUtil says the environment is
     * development.
     */
    @Override
    public boolean isImplemented() {
        return EnvUtil.isDev();
    }

    @Override
    public SalesManagementModuleView createView() {
        return getShell().getInstance(SalesManagementModuleView.class);
    }

    /**
     * Compares productType case-insensitively. Null or blank values and "electricity" load the
     * full quotation, while "gas", "device" and "subscription" only show a warning. Any other
     * value, such as "water", matches no check and does nothing.
     */
    public void showQuotation(QuotationLite quotationLite) {
        QuotationService client = getShell().getInstance(QuotationService.class);

        if (StringUtils.isBlank(quotationLite.productType()) || quotationLite.productType().equalsIgnoreCase("electricity")) {
            // The shell runs the fetch as a ServiceInvocation with a progress message, and on
            // success the loaded quotation goes to showElectricityQuotation.
            getShell().execute(ServiceInvocation
                    .create("Loading electricity quotation ...", () -> client.getElectricityQuotation(quotationLite.id()).execute())
                    .onSuccess(this::showElectricityQuotation));
            // This return matters when productType is null, because the checks below call
            // equalsIgnoreCase on it and would throw.
            return;
        }

        if (quotationLite.productType().equalsIgnoreCase("gas")) {
            getShell().showWarning("Gas Quotation", "This feature has not been implemented, yet");
            return;
        }

        if (quotationLite.productType().equalsIgnoreCase("device")) {
            getShell().showWarning("Device Quotation", "This feature has not been implemented, yet");
            return;
        }

        if (quotationLite.productType().equalsIgnoreCase("subscription")) {
            getShell().showWarning("Subscription Quotation", "This feature has not been implemented, yet");
        }

    }

    /**
     * Selects the session that getOrCreateSession returns for this quotation's rate plan. The
     * factory casts the plan to ElectricityRatePlan, so any other plan type throws
     * ClassCastException.
     */
    public void showElectricityQuotation(ElectricityQuotation quotation) {
        setSelectedSession(getOrCreateSession(quotation.getRatePlan(), () -> {
            ElectricityQuotationSession session = ElectricityQuotationSession.of(getShell(), (ElectricityRatePlan) quotation.getRatePlan());
            session.setQuotation(quotation);
            session.setOnNewQuotation(this::showNewElectricityQuotationWizard);
            return session;
        }));
    }

    /**
     * The lambda given to showWizard reads each wizard field, logs it at debug level, and then
     * builds and submits a draft quotation.
     */
    public void showNewElectricityQuotationWizard() {
        CrmShell shell = getShell();
        NewElectricityQuotationWizard wizard = shell.getInstance(NewElectricityQuotationWizard.class);

        shell.showWizard("New Quotation", wizard, () -> {
            LoggingDomain.VIEW.debug("Quotation name: " + wizard.getName());
            LoggingDomain.VIEW.debug("Description: " + wizard.getDescription());
            LoggingDomain.VIEW.debug("Agent name: " + wizard.getAgentName());
            LoggingDomain.VIEW.debug("Is new agent: " + wizard.isNewAgent());
            LoggingDomain.VIEW.debug("New agent name: " + wizard.getNewAgentName());
            LoggingDomain.VIEW.debug("New agent company: " + wizard.getNewAgentCompany());
            LoggingDomain.VIEW.debug("New agent mail: " + wizard.getNewAgentEmail());
            LoggingDomain.VIEW.debug("Meter: " + wizard.getMeter());
            // The meter is dereferenced here and again further down, so the lambda needs the
            // wizard to return a non-null meter.
            LoggingDomain.VIEW.debug("Meter mprn: " + wizard.getMeter().getMprn());
            LoggingDomain.VIEW.debug("EAC: " + wizard.getEac());
            LoggingDomain.VIEW.debug("KVA: " + wizard.getKva());
            LoggingDomain.VIEW.debug("Is new rate plan: " + wizard.isNewRatePlan());
            LoggingDomain.VIEW.debug("Rate plan: " + wizard.getRatePlanLite());
            LoggingDomain.VIEW.debug("Validity period: " + wizard.getValidityPeriod());
            LoggingDomain.VIEW.debug("Validity from: " + wizard.getValidityFromDate());
            LoggingDomain.VIEW.debug("Validity contract length: " + wizard.getContractLength());
            LoggingDomain.VIEW.debug("Is new customer: " + wizard.isNewCustomer());
            LoggingDomain.VIEW.debug("Customer title: " + wizard.getCustomerTitle());
            LoggingDomain.VIEW.debug("Customer first name: " + wizard.getCustomerFirstName());
            LoggingDomain.VIEW.debug("Customer last name: " + wizard.getCustomerLastName());
            LoggingDomain.VIEW.debug("Customer phone number: " + wizard.getCustomerPhoneNumber());
            LoggingDomain.VIEW.debug("Customer mail address: " + wizard.getCustomerMail());
            LoggingDomain.VIEW.debug("Customer address: " + wizard.getCustomerAddress());

            // The window starts at midnight London time on the chosen date and ends one validity
            // period later; a 30-day period, for example, ends 30 days after that midnight.
            ValidityPeriod validityPeriod = new ValidityPeriod();
            validityPeriod.setValidFrom(TimeUtils.LondonTime.startOfDay(wizard.getValidityFromDate()));
            validityPeriod.setValidTo(validityPeriod.getValidFrom().plus(wizard.getValidityPeriod()));

            ElectricityQuotation quotation = new ElectricityQuotation();
            // Name, mprn and description are trimmed. Name and mprn must be non-null, while a null
            // description becomes an empty string.
            quotation.setName(wizard.getName().trim());
            quotation.setValidityPeriod(validityPeriod);
            quotation.setMeter(wizard.getMeter());
            quotation.setContractLength(wizard.getContractLength());
            quotation.setMprn(wizard.getMeter().getMprn().trim());
            quotation.setState(State.DRAFT);
            quotation.setDescription(wizard.getDescription() != null ? wizard.getDescription().trim() : "");
            // Every quotation from this wizard is non-domestic, starts as DRAFT and copies its
            // profile class from the meter.
            quotation.setCustomerType(CustomerType.NON_DOMESTIC);
            quotation.setProfileClass(wizard.getMeter().getProfileClass());

            // EAC and kVA are boxed Doubles; when either is null its setter is skipped and the
            // quotation keeps its default.
            Double eac = wizard.getEac();
            if (eac != null) {
                quotation.setEac(eac);
            }

            Double kva = wizard.getKva();
            if (kva != null) {
                quotation.setKva(kva);
            }

            // A new broker agent is built from the three new-agent fields; otherwise the agent
            // picked in the wizard is used as it is.
            if (wizard.isNewAgent()) {
                BrokerAgent newBrokerAgent = new BrokerAgent();
                newBrokerAgent.setName(wizard.getNewAgentName());
                newBrokerAgent.setCompany(wizard.getNewAgentCompany());
                newBrokerAgent.setEmail(wizard.getNewAgentEmail());
                quotation.setBrokerAgent(newBrokerAgent);
            } else {
                quotation.setBrokerAgent(wizard.getBrokerAgent());
            }

            Customer customer;
            // A new customer gets the entered name, title and company, plus one primary contact
            // holding the work phone and email.
            if (wizard.isNewCustomer()) {
                customer = new Customer();
                customer.setFirstName(wizard.getCustomerFirstName());
                customer.setLastName(wizard.getCustomerLastName());
                customer.setSalutation(wizard.getCustomerTitle());
                customer.setCompanyName(wizard.getCustomerCompanyName());

                Contact contact = new Contact();
                contact.setWorkTelephoneNumber(wizard.getCustomerPhoneNumber());
                contact.setEmailAddress(wizard.getCustomerMail());

                Contacts contacts = new Contacts();
                contacts.setPrimary(contact);
                customer.setContacts(contacts);

                customer.setSummarizedAddress(wizard.getCustomerAddress());
            } else {
                // A customer chosen in the wizard may still be null; this is checked before
                // anything is submitted.
                customer = wizard.getCustomer();
            }

            ElectricityRatePlan ratePlan = wizard.getRatePlan();
            quotation.setRatePlan(ratePlan);

            // With no rate plan from the wizard, an otherwise empty plan named after the quotation
            // replaces the null; a quotation named "Acme Q1" gets "Rate Plan - Acme Q1".
            if (wizard.getRatePlan() == null) {
                ElectricityRatePlan electricityRatePlan = new ElectricityRatePlan();
                electricityRatePlan.setName("Rate Plan - " + quotation.getName());
                quotation.setRatePlan(electricityRatePlan);
            }

            // Only a quotation with a customer is submitted; without one the user sees an error
            // and no service call is made.
            if (customer != null) {
                quotation.setCustomer(customer);

                QuotationService quotationService = shell.getInstance(QuotationService.class);

                // The quotation returned by the service is published as created on the shell's
                // info bus.
                shell.execute(ServiceInvocation
                        .create("Creating electricity quotation ...", () -> quotationService.createElectricityQuotation(quotation).execute())
                        .onSuccess(updatedQuotation -> shell.getInfoBus().created(updatedQuotation)));
            } else {
                shell.showError("Warning", "No customer specified.");
            }
        });
    }


}
