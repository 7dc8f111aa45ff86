/*
 * A JavaFX shell module that manages customer sessions. It opens customers and their contracts
 * from search results, recent-history entries, shell open handlers and custom URIs, and it loads
 * three organisation-wide settings after login: supplier type, contract configuration and payment
 * schedule config. Every path to a customer ends in showCustomer, which either reuses an existing
 * session for that customer ID or fetches the customer and creates a new session, then runs an
 * optional callback that selects a contract or billing group. Recent searches and recently opened
 * entries are kept in observable lists and persisted to the shell's XML configuration by saveState
 * and loadState. The module also shows input dialogs for ad hoc bills, manual bills and estimated
 * annual consumption, and submits what the user enters through service clients.
 */
package uk.co.pelmedor.desktop.ui.module.customer;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.common.collect.Lists;

import jakarta.inject.Singleton;

import java.io.IOException;
import java.time.Period;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Side;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.XMLConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import retrofit2.Response;

import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.billingengine.model.manualbilling.actual.ManualActualBillRequest;
import uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated.ManualEstimatedBillRequest;
import uk.co.pelmedor.crm.billingengine.model.request.AdhocBillingRequest;
import uk.co.pelmedor.crm.billingengine.model.request.RequestType;
import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.contract.management.model.ElectricitySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.common.MeterRegister;
import uk.co.pelmedor.crm.organisation.service.client.OrganisationServices;
import uk.co.pelmedor.crm.organisation.service.model.FrequencyType;
import uk.co.pelmedor.crm.organisation.service.model.PaymentScheduleConfig;
import uk.co.pelmedor.crm.organisation.service.model.ScheduleItem;
import uk.co.pelmedor.crm.processing.path.service.client.ProcessingPathServices;
import uk.co.pelmedor.crm.user.management.service.client.BillingServices;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.crm.user.management.service.model.BasicQuerySearchResults;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.crm.user.management.service.model.EacSource;
import uk.co.pelmedor.crm.user.management.service.model.EstimatedAnnualConsumption;
import uk.co.pelmedor.crm.user.management.service.model.QueryResultsObjectType;
import uk.co.pelmedor.desktop.crmshell.CrmModuleWithSessionSupport;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionPage;
import uk.co.pelmedor.desktop.crmshell.util.BasicQuerySearchResultsUtil;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.shell.controls.ExpandableActionButton;
import uk.co.pelmedor.desktop.shell.controls.FloatingActionButton;
import uk.co.pelmedor.desktop.shell.util.MarkdownUtil;
import uk.co.pelmedor.desktop.ui.module.customer.view.CustomerManagementModuleView;
import uk.co.pelmedor.desktop.ui.module.customer.view.CustomerSession;
import uk.co.pelmedor.desktop.ui.module.customer.view.forms.CustomerRegistrationFormView;
import uk.co.pelmedor.desktop.ui.module.customer.view.mpan.EstimatedAnnualConsumptionDialog;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup.ManualActualBillController;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup.ManualActualBillView;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup.ManualEstimatedBillController;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup.ManualEstimatedBillView;
import uk.co.pelmedor.desktop.ui.module.customer.view.search.CustomerSearchRequestOld;
import uk.co.pelmedor.icons.crm.CrmIcon;

import static uk.co.pelmedor.desktop.shell.util.LoggingDomain.SERVICE;
import static uk.co.pelmedor.desktop.shell.util.LoggingDomain.VIEW;

/**
 * A single instance is shared, so the listeners, handlers and recent-history lists set up below
 * exist once for the whole application.
 */
@Singleton
public class CustomerManagementModule extends CrmModuleWithSessionSupport<CustomerSession, CustomerManagementModule> {

	/**
	 * Screen ID passed to setScreen whenever a customer session becomes selected.
	 */
	public static final String SESSION = "customer-session";

	/**
	 * Null until loadPaymentScheduleConfig succeeds. It is one of the three values the ready
	 * binding waits for, and getInitialScheduleItem reads it without a null check.
	 */
	private final ObjectProperty<PaymentScheduleConfig> paymentScheduleConfig = new SimpleObjectProperty<>(this, "paymentScheduleConfig");
	/**
	 * Raw property map loaded under the name "ContractConfig". getProductContractConfiguration
	 * walks nested maps inside it, so its shape must match the keys used there.
	 */
	private final ObjectProperty<Map<String, Object>> contractConfiguration = new SimpleObjectProperty<>(this, "contractConfiguration");
	/**
	 * Key in a product's DEFAULT_CONFIG map whose value is read as a Boolean. When the key is
	 * absent, cooling off counts as disabled.
	 */
	public static final String COOLING_OFF_ENABLED = "COOLING_OFF_ENABLED";
	/**
	 * Key in a product's DEFAULT_CONFIG map holding an ISO-8601 period string. For example, "P14D"
	 * parses to a 14-day supply start offset.
	 */
	public static final String SSD = "SSD";

	/**
	 * Values the supplier-type organisation property is mapped onto in loadSupplierType.
	 */
	public enum SupplierType {
		DUAL,
		ELECTRICITY,
		GAS
	}

	/**
	 * Writable only inside this class and exposed read-only. It stays null when the server value
	 * matches none of the three known strings, which keeps the module from becoming ready.
	 */
	private final ReadOnlyObjectWrapper<SupplierType> supplierType = new ReadOnlyObjectWrapper<>(this, "supplierType");

	public CustomerManagementModule() {
		super("Customer Management", "Customers");

		// we need to explicitly show the start page when the user selects a customer session so that we always see
		// the expected page shown
		selectedSessionProperty().addListener(it -> {
			// Runs on every change of the selected session. A change to null is ignored.
			CustomerSession selectedSession = getSelectedSession();
			if (selectedSession != null) {
				// Switches from the search screen to the session screen, so selecting a session
				// always brings it into view.
				setScreen(SESSION);
				// Shows the start page only for a session that has never shown a page. Returning
				// to an existing session keeps the page it was on.
				if (selectedSession.getCurrentPage() == null) {
					selectedSession.showStartPage();
				}
			}
		});

        // Handlers are registered whenever the shell property changes to a non-null shell, because
        // each registration needs the shell instance.
        shellProperty().addListener(it -> {
            CrmShell shell = getShell();
            if (shell != null) {
				// Opening a contract from elsewhere in the shell opens this module and shows the
				// contract's customer. Once that session is ready, the contract is selected on its
				// products page. Finally this module is made the selected one.
				shell.registerOpenHandler(ServiceContract.class, contract -> {
					shell.openModule(this);
					showCustomer(contract.getCustomerId(), s -> s.getProductsPage().setSelectedContract(contract));
					shell.setSelectedModule(this);
				});

				// Same flow as for contracts, but selects the billing group on the products page
				// instead.
				shell.registerOpenHandler(BillingGroup.class, billingGroup -> {
					shell.openModule(this);
					showCustomer(billingGroup.getCustomerId(), s -> s.getProductsPage().setSelectedBillingGroup(billingGroup));
					shell.setSelectedModule(this);
				});

				// The URI path minus its leading slash is the customer ID, so a path of "/C42"
				// opens customer "C42". Blank paths and paths without a leading slash are ignored.
				shell.registerURIHandler("customer-by-id", uri -> {
					String path = uri.getPath();
					if (StringUtils.isNotBlank(path) && path.startsWith("/")) {
						getShell().openModule(this);
						String customerID = path.substring(1);
						VIEW.debug("opening customer with ID {} because of URL handler", customerID);
						showCustomer(customerID);
					}
				});

				// The MPRN is resolved in two steps. First the contract is fetched by MPRN, then
				// showContract loads it again by ID as an electricity supply contract and opens
				// its customer.
				shell.registerURIHandler("electricity-contract-by-mprn", uri -> {
					String path = uri.getPath();
					if (StringUtils.isNotBlank(path) && path.startsWith("/")) {
						getShell().openModule(this);
						String mprn = path.substring(1);
						VIEW.debug("opening contract for mprn {} because of URL handler", mprn);
						UserServices userServices = shell.getInstance(UserServices.class);
						shell.execute(ServiceInvocation.create("Loading electricity contact ...", () -> userServices.serviceContractByMprn(mprn).execute())
								.onSuccess(contract -> {
                                    String contractId = contract.getId();
                                    showContract(contractId, QueryResultsObjectType.ELECTRICITY_SUPPLY_CONTRACT);
                                }));
					}
				});
				// The four contract schemes share one handler shape and differ only in the
				// contract type passed on to showContract.
				registerContractURIHandler("electricity-contract-by-id", QueryResultsObjectType.ELECTRICITY_SUPPLY_CONTRACT);
				registerContractURIHandler("gas-contract-by-id", QueryResultsObjectType.GAS_SUPPLY_CONTRACT);
				registerContractURIHandler("device-contract-by-id", QueryResultsObjectType.DEVICE_CONTRACT);
				registerContractURIHandler("subscription-contract-by-id", QueryResultsObjectType.SUBSCRIPTION_CONTRACT);
			}
		});

		// The module is ready only when all three post-login values are non-null. A failed load
		// leaves its value null, so the module stays not ready.
		readyProperty().bind(supplierTypeProperty().isNotNull()
				.and(contractConfiguration.isNotNull())
				.and(paymentScheduleConfig.isNotNull()));

		// Any change to either history list notifies the inherited save-configuration listener.
		searchedRecently.addListener(weakSaveConfigurationListener);
		openedRecently.addListener(weakSaveConfigurationListener);
    }

	/**
	 * Must only be called once a shell is set; the constructor's shell listener calls it. The path
	 * "/abc" yields contract ID "abc", which is loaded using the given type.
	 */
	private void registerContractURIHandler(String contractPath, QueryResultsObjectType type) {
		CrmShell shell = getShell();
		shell.registerURIHandler(contractPath, uri -> {
			String path = uri.getPath();
			if (StringUtils.isNotBlank(path) && path.startsWith("/")) {
				getShell().openModule(this);
				String contractId = path.substring(1);
				VIEW.debug("opening contract with ID {} because of URL handler, type = {}", contractId, type);
				showContract(contractId, type);
			}
		});
	}

	/**
	 * Builds the function used to rebuild a saved session from its ID. The function fetches the
	 * customer synchronously and returns null, not a session, when the response is unsuccessful or
	 * an IOException occurs. The class argument only appears in the log message.
	 */
	@Override
	protected BiFunction<String, String, CustomerSession> getRestoreSessionSupplier() {
		CrmShell shell = getShell();
		UserServices userServices = shell.getInstance(UserServices.class);

		return (id, clazz) -> {
			try {
				// Retrofit's execute() blocks the calling thread until the response arrives.
				Response<CustomerLite> response = userServices.getCustomer(id).execute();
				if (!response.isSuccessful()) {
					return null;
				} else {
					return CustomerSession.of(getShell(), response.body());
				}
			} catch (IOException e) {
				SERVICE.error("error while restoring session, id = {}, class = {}", id, clazz);
				return null;
			}
		};
	}

	/**
	 * Starts all three loads at once. The returned future completes when all three have finished,
	 * whether they succeeded or not, because each load completes its own future in onFinally.
	 */
	@Override
	public CompletableFuture<Void> postLogin() {
		CompletableFuture<Void> future1 = loadSupplierType();
		CompletableFuture<Void> future2 = loadContractConfiguration();
		CompletableFuture<Void> future3 = loadPaymentScheduleConfig();
		return CompletableFuture.allOf(future1, future2, future3);
	}

	public PaymentScheduleConfig getPaymentScheduleConfig() {
		return paymentScheduleConfig.get();
	}

	/**
	 * The returned future completes with null whether or not the call succeeded. Callers learn
	 * about success only from the property, or from the ready state.
	 */
	public CompletableFuture<Void> loadPaymentScheduleConfig() {
		CompletableFuture<Void> future = new CompletableFuture<>();
		OrganisationServices organisationServices = getShell().getInstance(OrganisationServices.class);
		getShell()
			.execute(
				ServiceInvocation.create("Loading payment schedule configuration ...", () -> organisationServices.getPaymentScheduleConfig().execute())
					.onSuccess(paymentScheduleConfig::set)
					.onFinally(() -> future.complete(null))
			);
		return future;
	}

	/**
	 * Returns the first item of the first list in the first non-empty inner map. Outer iteration
	 * follows the enum order of FrequencyType. Returns null only when no frequency has any inner
	 * entries. The payment schedule config must already be loaded.
	 */
	public ScheduleItem getInitialScheduleItem() {
		EnumMap<FrequencyType, Map<String, List<ScheduleItem>>> schedules = paymentScheduleConfig.get().getSchedules();
		for (Map<String, List<ScheduleItem>> stringListMap : schedules.values()) {
			for (List<ScheduleItem> list : stringListMap.values()) {
				return list.getFirst();
			}
		}
		return null;
	}

	public Map<String, Object> getContractConfiguration() {
		return contractConfiguration.get();
	}

	/**
	 * Fetches the property named "ContractConfig". The returned map itself holds a
	 * "ContractConfig" entry, which getProductContractConfiguration unwraps.
	 */
	public CompletableFuture<Void> loadContractConfiguration() {
		CompletableFuture<Void> future = new CompletableFuture<>();
		OrganisationServices organisationServices = getShell().getInstance(OrganisationServices.class);
		getShell()
			.execute(
				ServiceInvocation.create("Loading contract configuration ...", () -> organisationServices.getProperty("ContractConfig").execute())
					.onSuccess(contractConfiguration::set)
					.onFinally(() -> future.complete(null))
			);
		return future;
	}

	/**
	 * Follows the path contractConfiguration["ContractConfig"][productTypeId]["DEFAULT_CONFIG"]
	 * using unchecked casts. Each level must exist and be a map, and the configuration must
	 * already be loaded.
	 */
	private Map<String, Object> getProductContractConfiguration(String productTypeId) {
		Map<String, Object> contractConfiguration = getContractConfiguration();
		Map<String, Object> productTypesConfig = (Map<String, Object>) contractConfiguration.get("ContractConfig");
		Map<String, Object> electricityConfig = (Map<String, Object>) productTypesConfig.get(productTypeId);
		return (Map<String, Object>) electricityConfig.get("DEFAULT_CONFIG");
	}

	/**
	 * Falls back to Period.ZERO when the electricity defaults have no SSD entry.
	 */
	public Period getElectricityContractSupplyStartOffset() {
		return lookupSupplyStartOffset("ElectricitySupply");
	}

	public Period getGasContractSupplyStartOffset() {
		return lookupSupplyStartOffset("GasSupply");
	}

	/**
	 * Returns false when the electricity defaults have no cooling-off entry.
	 */
	public boolean isElectricityCoolingOffEnabled() {
		return lookupCoolingOffEnabled("ElectricitySupply");
	}

	public boolean isGasCoolingOffEnabled() {
		return lookupCoolingOffEnabled("GasSupply");
	}

	/**
	 * Although the local variable is named for electricity, this lookup serves any product type.
	 * "P1M" yields one month; a missing key yields Period.ZERO.
	 */
	private Period lookupSupplyStartOffset(String productType) {
		Map<String, Object> defaultElectricityConfig = getProductContractConfiguration(productType);
		if (defaultElectricityConfig.containsKey(SSD)) {
			String ssdCfg = (String) defaultElectricityConfig.get(SSD);
			return Period.parse(ssdCfg);
		}
		return Period.ZERO;
	}

	/**
	 * Used for both electricity and gas. The stored value must be a Boolean for the cast to
	 * succeed.
	 */
	private boolean lookupCoolingOffEnabled(String productType) {
		Map<String, Object> defaultElectricityConfig = getProductContractConfiguration(productType);
		if (defaultElectricityConfig.containsKey(COOLING_OFF_ENABLED)) {
			return (Boolean) defaultElectricityConfig.get(COOLING_OFF_ENABLED);
		}
		return false;
	}

	public SupplierType getSupplierType() {
		return supplierType.get();
	}

	public ReadOnlyObjectProperty<SupplierType> supplierTypeProperty() {
		return supplierType.getReadOnlyProperty();
	}

	/**
	 * Maps the supplierType property string onto the enum. Any other string leaves supplierType
	 * unset. The future completes in onFinally regardless of the outcome.
	 */
	private CompletableFuture<Void> loadSupplierType() {
		CompletableFuture<Void> future = new CompletableFuture<>();
		OrganisationServices organisationServices = getShell().getInstance(OrganisationServices.class);
		getShell()
			.execute(
				ServiceInvocation.create("Loading supplier type ...", () -> organisationServices.getProperty("supplierType").execute())
					.onSuccess(result -> {
						String value = (String) result.get("supplierType");
						switch (value) {
							case "DualFuelSupplier" -> supplierType.set(SupplierType.DUAL);
							case "ElectricityOnlySupplier" -> supplierType.set(SupplierType.ELECTRICITY);
							case "GasOnlySupplier" -> supplierType.set(SupplierType.GAS);
						}
					})
					.onFinally(() -> future.complete(null))
			);
		return future;
	}

	/**
	 * Zero places this module first in whatever ordering the shell applies to getOrder.
	 */
	@Override
	public int getOrder() {
		return 0;
	}

	private final StringProperty searchPattern = new SimpleStringProperty(this, "searchPattern");

	public String getSearchPattern() {
		return searchPattern.get();
	}

	public StringProperty searchPatternProperty() {
		return searchPattern;
	}

	public void setSearchPattern(String searchPattern) {
		this.searchPattern.set(searchPattern);
	}

	/**
	 * Installs the consumer that handles pattern searches. Empty search data, property searches
	 * and the literal pattern "empty" produce no service call and no result callback.
	 */
	private void installSearchSupport() {
		CrmShell shell = getShell();
		UserServices userServices = shell.getInstance(UserServices.class);
		setSearchRequestConsumer(request -> {
			CustomerSearchRequestOld.SearchData searchData = request.getSearchData();

			if (!searchData.isEmpty() && !searchData.isSearchByProperty()) {
				String pattern = searchData.getPattern();
				if (searchData.isSearchByPattern() && !pattern.equals("empty")) {
					shell
						.execute(
							ServiceInvocation.create("Searching customers ...", () -> userServices.searchV2(pattern).execute())
								.onSuccess(searchResults -> {
									// only remember searches if there was a result
									if (!searchResults.isEmpty() && pattern.length() >= 3) {
										// A new pattern goes to the front of the list, and an
										// existing pattern keeps its place. When adding the
										// eleventh pattern, the oldest entry at the end is
										// dropped, so at most 10 are kept.
										ObservableList<String> searchedRecently = getSearchedRecently();
										if (!searchedRecently.contains(pattern)) {
											searchedRecently.addFirst(pattern);
											if (searchedRecently.size() > 10) {
												searchedRecently.removeLast();
											}
										}
									}
									// The result consumer also receives an empty list when nothing
									// matched. Results with no object type are removed, because
									// showRecent and the persisted history both switch on that
									// type.
									request.getResultConsumer().accept(searchResults.stream().filter(r -> r.getQueryResultsObjectType() != null).toList());
								})
						);
				}
			}
		});
	}

	/**
	 * Opens a history entry according to its type. Types not listed here do nothing.
	 */
	public final void showRecent(OpenedRecently openedRecently) {
		switch (openedRecently.getType()) {
			case CUSTOMER -> {
				showCustomer(openedRecently.getId());
			}
			case ELECTRICITY_SUPPLY_CONTRACT, GAS_SUPPLY_CONTRACT, DEVICE_CONTRACT, SUBSCRIPTION_CONTRACT -> {
				showCustomerAndOpenContract(openedRecently);
			}
		}
	}

	private void showCustomerAndOpenContract(OpenedRecently openedRecently) {
		String contractId = openedRecently.getId();
		QueryResultsObjectType type = openedRecently.getType();
		showContract(contractId, type);
	}

	/**
	 * Each contract type is fetched from its own endpoint. The customer is then shown with that
	 * contract selected on the products page. Types outside these four cases do nothing.
	 */
	private void showContract(String contractId, QueryResultsObjectType type) {
		CrmShell shell = getShell();
		UserServices userServices = shell.getInstance(UserServices.class);

		switch (type) {
			case ELECTRICITY_SUPPLY_CONTRACT -> {
				shell
					.execute(
						ServiceInvocation.create(
							"Loading electricity supply contract " + contractId + " ...",
							() -> userServices.getElectricitySupplyContractById(contractId).execute()
						)
							.onSuccess(contract -> showCustomer(contract.getCustomerId(), s -> s.getProductsPage().setSelectedContract(contract)))
					);
			}
			case GAS_SUPPLY_CONTRACT -> {
				shell
					.execute(
						ServiceInvocation.create("Loading gas supply contract " + contractId + " ...", () -> userServices.getGasSupplyContractById(contractId).execute())
							.onSuccess(contract -> showCustomer(contract.getCustomerId(), s -> s.getProductsPage().setSelectedContract(contract)))
					);
			}
			case DEVICE_CONTRACT -> {
				shell
					.execute(
						ServiceInvocation.create("Loading device contract " + contractId + " ...", () -> userServices.getDeviceContract(contractId).execute())
							.onSuccess(contract -> showCustomer(contract.getCustomerId(), s -> s.getProductsPage().setSelectedContract(contract)))
					);
			}
			case SUBSCRIPTION_CONTRACT -> {
				shell
					.execute(
						ServiceInvocation.create("Loading subscription contract " + contractId + " ...", () -> userServices.getSubscriptionContract(contractId).execute())
							.onSuccess(contract -> showCustomer(contract.getCustomerId(), s -> s.getProductsPage().setSelectedContract(contract)))
					);
			}
		}
	}

	/**
	 * Records the search result in the opened-recently list, then opens it. Duplicates are
	 * detected with equals over all five fields, so the same ID with a changed status or label
	 * gets a second entry.
	 */
	public final void showCustomer(BasicQuerySearchResults searchResult) {
		// remember number of most recently opened customers
		OpenedRecently openedRecently = new OpenedRecently(searchResult);
		ObservableList<OpenedRecently> list = getOpenedRecently();
		if (!list.contains(openedRecently)) {
			list.addFirst(openedRecently);
		}
		// The cap of 20 is checked even when nothing was added, so a longer list restored by
		// loadState shrinks by one entry per call.
		if (list.size() > 20) {
			list.removeLast();
		}
		showRecent(openedRecently);
	}

	/**
	 * Opens the customer with no follow-up action once the session is ready.
	 */
	public final void showCustomer(String customerID) {
		showCustomer(customerID, null);
	}

	/**
	 * A null ID shows an error dialog and stops. An existing session is selected and the callback
	 * runs at once. Otherwise the customer is fetched asynchronously, and the callback runs after
	 * the new session has been created and selected.
	 */
	public final void showCustomer(String customerId, Consumer<CustomerSession> onSessionReady) {
		if (customerId == null) {
			getShell().showError("Error", "Trying to show a customer but the customer ID was missing.");
			return;
		}

		Optional<CustomerSession> existingCustomerSession = getCustomerSession(customerId);

		if (existingCustomerSession.isPresent()) {
			CustomerSession session = existingCustomerSession.get();
			setSelectedSession(session);
			if (onSessionReady != null) {
				onSessionReady.accept(session);
			}
		} else {
			CrmShell shell = getShell();
			UserServices userServices = shell.getInstance(UserServices.class);
			shell
				.execute(
					ServiceInvocation.create("Loading customer ...", () -> userServices.getCustomer(customerId).execute())
						.onSuccess(customer -> {
							showCustomer(customer);

							if (onSessionReady != null) {
								// showCustomer(CustomerLite) does not return the session, so it is
								// looked up again by ID. The callback runs only if that lookup
								// finds a session.
								getCustomerSession(customerId).ifPresent(onSessionReady);
							}
						})
				);

		}
	}

	/**
	 * Linear scan over the open sessions, comparing customer IDs with equals. Returns any match.
	 */
	private Optional<CustomerSession> getCustomerSession(String customerId) {
		return getSessions().stream().filter(s -> s.getCustomer().getId().equals(customerId)).findAny();
	}

	/**
	 * Reuses an open session for the same customer ID, or else creates one with
	 * CustomerSession.of. Either way, selecting it fires the constructor listener that switches to
	 * the session screen.
	 */
	public final void showCustomer(CustomerLite customer) {
		Optional<CustomerSession> existingCustomerSession = getSessions().stream()
			.filter(s -> s.getCustomer().getId().equals(customer.getId()))
			.findAny();

		if (existingCustomerSession.isPresent()) {
			CustomerSession session = existingCustomerSession.get();
			setSelectedSession(session);
		} else {
			CustomerSession session = CustomerSession.of(getShell(), customer);
			setSelectedSession(session);
		}
	}

	/**
	 * Both search methods set the mode first and then request the start page.
	 */
	public final void showSimpleSearchScreen() {
		setAdvancedSearchMode(false);
		setShowStartPage(true);
	}

	public final void showAdvancedSearchScreen() {
		setAdvancedSearchMode(true);
		setShowStartPage(true);
	}

	/**
	 * Holds the handler installed by installSearchSupport during createView. Search requests reach
	 * the service only through this handler.
	 */
	public final ObjectProperty<Consumer<CustomerSearchRequestOld>> searchRequestConsumerProperty() {
		return searchRequestConsumer;
	}

	public final Consumer<CustomerSearchRequestOld> getSearchRequestConsumer() {
		return searchRequestConsumerProperty().get();
	}

	public final void setSearchRequestConsumer(Consumer<CustomerSearchRequestOld> searchRequestConsumer) {
		searchRequestConsumerProperty().set(searchRequestConsumer);
	}

	private final ObjectProperty<Consumer<CustomerSearchRequestOld>> searchRequestConsumer = new SimpleObjectProperty<>(this, "searchRequestConsumer");

	public final BooleanProperty advancedSearchModeProperty() {
		return advancedSearchMode;
	}

	public final boolean isAdvancedSearchMode() {
		return advancedSearchModeProperty().get();
	}

	public final void setAdvancedSearchMode(boolean advancedSearchMode) {
		advancedSearchModeProperty().set(advancedSearchMode);
	}

	private final BooleanProperty advancedSearchMode = new SimpleBooleanProperty(this, "advancedSearchMode");

	/**
	 * Each call installs the search handler and the floating buttons again, replacing the previous
	 * ones on this module.
	 */
	@Override
	public CustomerManagementModuleView createView() {
		CrmShell shell = getShell();
		CustomerManagementModuleView customerManagementView = shell.getInstance(CustomerManagementModuleView.class);

		installSearchSupport();
		installFloatingElements();

		return customerManagementView;
	}

	/**
	 * Adds two floating buttons. The plus button opens the customer registration form. The eye
	 * button lists the selected session's pages so the user can switch between them.
	 */
	private void installFloatingElements() {
		FloatingActionButton addButton = new FloatingActionButton();
		addButton.setGraphic(new FontIcon(MaterialDesign.MDI_PLUS));
		addButton.setOnMouseClicked(evt -> {
			CustomerRegistrationFormView view = getShell().getInstance(CustomerRegistrationFormView.class);
			view.setFieldLabelPosition(Side.LEFT);

			// The form is shown only once its template has loaded, using the template's label as
			// the title.
			view.loadTemplate((formView, template) -> getShell().showFormView(template.getLabel(), formView));
		});

		ExpandableActionButton pageSelectorActionButton = new ExpandableActionButton();
		pageSelectorActionButton.setGraphic(new FontIcon(MaterialDesign.MDI_EYE));

		// The eye button is shown and laid out only when it offers more than one page. Unbinding
		// managed as well keeps a hidden button from taking up space.
		pageSelectorActionButton.visibleProperty().bind(Bindings.size(pageSelectorActionButton.getSubNodes()).greaterThan(1));
		pageSelectorActionButton.managedProperty().bind(Bindings.size(pageSelectorActionButton.getSubNodes()).greaterThan(1));

		getFloatingElements().setAll(addButton, pageSelectorActionButton);

		// Rebuilds the page buttons on every session change. The direct call covers a session that
		// was already selected before this method ran.
		selectedSessionProperty().addListener(it -> updatePageSelectorButton(pageSelectorActionButton));
		updatePageSelectorButton(pageSelectorActionButton);
	}

	/**
	 * Clears the buttons and adds one per page of the selected session; with no session selected,
	 * none are added. A button is hidden while its page is the current page, evaluated when the
	 * session's page list changes.
	 */
	private void updatePageSelectorButton(ExpandableActionButton pageSelectorButton) {
		pageSelectorButton.getSubNodes().clear();
		CustomerSession selectedSession = getSelectedSession();
		if (selectedSession != null) {
			selectedSession.getPages().forEach(page -> {
				Button button = new Button(page.getTitle());
				button.getStyleClass().addAll("expandable-action-button-child");
				button.visibleProperty().bind(Bindings.createBooleanBinding(() -> !Objects.equals(selectedSession.getCurrentPage(), page), selectedSession.getPages()));
				button.managedProperty().bind(button.visibleProperty());
				FontIcon fontIcon = new FontIcon(page.getIcon());
				button.setGraphic(fontIcon);
				button.setOnAction(evt -> {
					pageSelectorButton.setExpanded(false);
					// The page switch is deferred to a later pulse, after the collapse request has
					// been handled.
					Platform.runLater(() -> {
						SessionPage<?> currentPage = selectedSession.getCurrentPage();
						// Clicking the page that is already showing, unless it is the start page,
						// works as a toggle: the start page is shown and that page is hidden.
						if (currentPage != selectedSession.getStartPage() && currentPage == page) {
							// if the selected page is already showing we hide it and show the start page instead
							selectedSession.showStartPage();
							page.hide();
						} else {
							selectedSession.showPage(page);
						}
					});
				});

				pageSelectorButton.getSubNodes().add(button);
			});
		}
	}

	@Override
	public List<String> getModuleStylesheets() {
		// The stylesheet is resolved next to this class. requireNonNull fails at once if
		// customer.css cannot be found.
		return Lists.newArrayList(Objects.requireNonNull(CustomerManagementModule.class.getResource("customer.css")).toExternalForm());
	}

	@Override
	public Ikon getIkon() {
		return CrmIcon.MODULE_CUSTOMER_MANAGEMENT;
	}

	@Override
	public boolean isImplemented() {
		return true;
	}

	/**
	 * Recent search patterns, newest first and capped at 10 by installSearchSupport. They are
	 * persisted by saveState.
	 */
	private final ListProperty<String> searchedRecently = new SimpleListProperty<>(this, "searchedRecently", FXCollections.observableArrayList());

	public ObservableList<String> getSearchedRecently() {
		return searchedRecently.get();
	}

	public ListProperty<String> searchedRecentlyProperty() {
		return searchedRecently;
	}

	/**
	 * Snapshot of a search result kept in the opened-recently history. The no-argument constructor
	 * and setters let loadState rebuild entries from configuration attributes.
	 */
	public static class OpenedRecently {

		private String id;

		private String line1;

		private String line2;

		private String status;

		private QueryResultsObjectType type;

		public OpenedRecently(BasicQuerySearchResults response) {
			BasicQuerySearchResultsUtil util = new BasicQuerySearchResultsUtil();
			id = util.getId(response);
			type = response.getQueryResultsObjectType();
			line1 = util.getLine1(response);
			line2 = util.getLine2(response);
			Status utilStatus = util.getStatus(response);
			// A missing status is stored as an empty string, so equals and saveState compare and
			// write a concrete value.
			status = utilStatus != null ? utilStatus.toString() : "";
		}

		public OpenedRecently() {
		}

		public QueryResultsObjectType getType() {
			return type;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getLine1() {
			return line1;
		}

		public void setLine1(String line1) {
			this.line1 = line1;
		}

		public String getLine2() {
			return line2;
		}

		public void setLine2(String line2) {
			this.line2 = line2;
		}

		public void setType(QueryResultsObjectType type) {
			this.type = type;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		/**
		 * Two entries are equal only when the ID, both display lines, the status and the type all
		 * match. showCustomer relies on this through contains.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}

			if (o == null || getClass() != o.getClass()) {
				return false;
			}

			OpenedRecently that = (OpenedRecently) o;

			return new EqualsBuilder()
				.append(id, that.id)
				.append(line1, that.line1)
				.append(line2, that.line2)
				.append(status, that.status)
				.append(type, that.type)
				.isEquals();
		}

		@Override
		public int hashCode() {
			// Hashes the same five fields that equals compares, so equal entries hash alike.
			// HashCodeBuilder requires both seed numbers to be odd.
			return new HashCodeBuilder(17, 37)
				.append(id)
				.append(line1)
				.append(line2)
				.append(status)
				.append(type)
				.toHashCode();
		}
	}

	/**
	 * Opened-recently history, newest first and capped at 20 in showCustomer. The property name
	 * "recentSearches" differs from the field name.
	 */
	private final ListProperty<OpenedRecently> openedRecently = new SimpleListProperty<OpenedRecently>(this, "recentSearches", FXCollections.observableArrayList());

	public ObservableList<OpenedRecently> getOpenedRecently() {
		return openedRecently.get();
	}

	public ListProperty<OpenedRecently> openedRecentlyProperty() {
		return openedRecently;
	}

	/**
	 * Calls the parent first, then returns early while isLoadingState() is true, so lists being
	 * refilled by loadState are not written back half-filled.
	 */
	@Override
	public void saveState() {
		super.saveState();
		if (isLoadingState()) {
			return;
		}

		XMLConfiguration configuration = getShell().getConfiguration();

		// property names
		String moduleProperty = getModuleProperty();

		// save recently opened
		configuration.clearTree(moduleProperty + ".recently-opened");
		// The tree is cleared beforehand so a shorter list leaves no stale entries. The index in
		// opened(i) keeps list order, so loadState rebuilds the list newest first.
		ObservableList<OpenedRecently> list = getOpenedRecently();
		for (int i = 0; i < list.size(); i++) {
			OpenedRecently openedRecently = list.get(i);
			String sessionProperty = moduleProperty + ".recently-opened.opened(" + i + ")";
			// Null fields are written as empty strings, which keeps the five attribute lists the
			// same length for the check in loadState.
			configuration.setProperty(sessionProperty + "[@id]", openedRecently.getId() != null ? openedRecently.getId() : "");
			configuration.setProperty(sessionProperty + "[@line1]", openedRecently.getLine1() != null ? openedRecently.getLine1() : "");
			configuration.setProperty(sessionProperty + "[@line2]", openedRecently.getLine2() != null ? openedRecently.getLine2() : "");
			configuration.setProperty(sessionProperty + "[@status]", openedRecently.getStatus() != null ? openedRecently.getStatus() : "");
			configuration.setProperty(sessionProperty + "[@type]", openedRecently.getType() != null ? openedRecently.getType() : "");
		}

		// save recently searched
		configuration.clearTree(moduleProperty + ".recently-searched");
		ObservableList<String> searchedRecently = this.getSearchedRecently();
		for (int i = 0; i < searchedRecently.size(); i++) {
			String text = searchedRecently.get(i);
			String sessionProperty = moduleProperty + ".recently-searched.search(" + i + ")";
			// Each pattern is stored as the text attribute of an indexed search node, in list
			// order.
			configuration.setProperty(sessionProperty + "[@text]", text);
		}
	}

	/**
	 * Reads each attribute of the opened entries as its own parallel list and pairs them up by
	 * index. The loadingState flag is held for the whole restore and cleared in finally, even if
	 * parsing a type throws.
	 */
	@Override
	public void loadState() {
		super.loadState();

		loadingState = true;

		try {
			Configuration configuration = getShell().getConfiguration();

			String moduleProperty = getModuleProperty();

			List<String> idList = configuration.getList(String.class, moduleProperty + ".recently-opened.opened[@id]", new ArrayList<>());
			List<String> line1List = configuration.getList(String.class, moduleProperty + ".recently-opened.opened[@line1]", new ArrayList<>());
			List<String> line2List = configuration.getList(String.class, moduleProperty + ".recently-opened.opened[@line2]", new ArrayList<>());
			List<String> statusList = configuration.getList(String.class, moduleProperty + ".recently-opened.opened[@status]", new ArrayList<>());
			List<String> typeList = configuration.getList(String.class, moduleProperty + ".recently-opened.opened[@type]", new ArrayList<>());

			// All five lists must be the same length, or else no opened entries are restored at
			// all. For example, three IDs but two statuses restores nothing.
			boolean valid = idList.size() == line1List.size() && line1List.size() == line2List.size() && line2List.size() == typeList.size() && typeList.size() == statusList.size();
			if (valid) {
				for (int i = 0; i < idList.size(); i++) {
					String id = idList.get(i);
					String line1 = line1List.get(i);
					String line2 = line2List.get(i);
					String type = typeList.get(i);
					String status = statusList.get(i);
					OpenedRecently opened = new OpenedRecently();
					opened.setId(id);
					opened.setLine1(line1);
					opened.setLine2(line2);
					// The type string must match a QueryResultsObjectType constant name; valueOf
					// throws otherwise.
					opened.setType(QueryResultsObjectType.valueOf(type));
					opened.setStatus(status);

					// Removes any entry with the same ID before appending, so for duplicate IDs in
					// storage the later one wins. This also replaces entries already present
					// before loading.
					this.getOpenedRecently().removeIf(item -> item.getId().equals(id));

					this.getOpenedRecently().add(opened);
				}
			}

			List<String> searchList = configuration.getList(String.class, moduleProperty + ".recently-searched.search[@text]", new ArrayList<>());
			// drop duplicates when loading the state
			searchList = searchList.stream().distinct().toList();
			// Replaces the whole list instead of appending to it.
			getSearchedRecently().setAll(searchList);
		} finally {
			loadingState = false;
		}
	}

	/**
	 * Shows the ad hoc bill form, limited to the given request types. When the form is submitted,
	 * the request is built from the form values and sent through the processing-path service. The
	 * server's message, or the failure message in a code block, is shown in an information dialog.
	 */
	public void sendAdhocBill(BillingGroup billingGroup, RequestType... supportedRequestTypes) {
		Objects.requireNonNull(billingGroup, "billing group can not be null");

		CrmShell shell = getShell();
		AdhocBillRequestView requestView = shell.getInstance(AdhocBillRequestView.class);
		requestView.getSupportedRequestTypes().setAll(supportedRequestTypes);
		ProcessingPathServices processingPathServices = shell.getInstance(ProcessingPathServices.class);

		shell.showFormView("Adhoc Bill", requestView, result -> {
			AdhocBillingRequest request = new AdhocBillingRequest();
			request.setBillingGroup(billingGroup);
			request.setRequestType(requestView.getRequestType());
			request.setAutoCommit(requestView.isAutoCommit());

			// All three form dates are converted by the same TimeUtils.LondonTime helper before
			// being sent.
			request.setStartDate(TimeUtils.LondonTime.currentOnDate(requestView.getStartDate()));
			request.setEndDate(TimeUtils.LondonTime.currentOnDate(requestView.getEndDate()));
			request.setSubmissionDate(TimeUtils.LondonTime.currentOnDate(requestView.getSubmissionDate()));

			shell
				.execute(
					ServiceInvocation.create("Submitting adhoc billing request ...", () -> processingPathServices.submitAdhocBillingRequest(request).execute())
						.onSuccess(message -> {
							SERVICE.debug("adhoc billing request endpoint responded with: {}", message);
							shell.showInformation("Adhoc Billing Request Response", message);
						})
						.onFailure((title, message) -> shell.showInformation("Adhoc Billing Request Error", "Submission of adhoc billing request failed.\n\nMessage:\n\n" + MarkdownUtil.codeBlock(message)))
				);
		});
	}

	/**
	 * The controller must receive the contract, customer and billing group before the dialog is
	 * shown. The controller's validator gates the dialog. Only the OK button builds and submits
	 * the request, and success is only logged.
	 */
	public void sendManualActualBill(ServiceContract contract, BillingGroup billingGroup, CustomerLite customer) {
		CrmShell shell = getShell();
		ManualActualBillView view = shell.getInstance(ManualActualBillView.class);
		ManualActualBillController controller = view.getController();
		controller.setContract(contract);
		controller.setCustomer(customer);
		controller.setBillingGroup(billingGroup);

		DialogPane.Dialog<ButtonType> dialog = shell.showNode(DialogPane.Type.INPUT, "Manual Actual Bill", view.getView());
		dialog.setValidator(controller.getValidator());
		dialog.setOnClose(buttonType -> {
			if (buttonType.equals(ButtonType.OK)) {
				ManualActualBillRequest request = controller.getRequest();
				BillingServices billingServices = shell.getInstance(BillingServices.class);

				shell.execute(
					ServiceInvocation.create("Submitting manual actual bill ...", () -> billingServices.submitManualActualBill(request).execute())
						.onSuccess(response -> SERVICE.info("manual actual bill successfully submitted"))
				);
			}
		});
	}

	/**
	 * Same flow as sendManualActualBill, using the estimated-bill view, controller and endpoint.
	 */
	public void sendManualEstimatedBill(ServiceContract contract, BillingGroup billingGroup, CustomerLite customer) {
		CrmShell shell = getShell();
		ManualEstimatedBillView view = shell.getInstance(ManualEstimatedBillView.class);
		ManualEstimatedBillController controller = view.getController();
		controller.setContract(contract);
		controller.setCustomer(customer);
		controller.setBillingGroup(billingGroup);

		DialogPane.Dialog<ButtonType> dialog = shell.showNode(DialogPane.Type.INPUT, "Manual Estimated Bill", view.getView());
		dialog.setValidator(controller.getValidator());
		dialog.setOnClose(buttonType -> {
			if (buttonType.equals(ButtonType.OK)) {
				ManualEstimatedBillRequest request = controller.getRequest();
				BillingServices billingServices = shell.getInstance(BillingServices.class);

				shell.execute(
					ServiceInvocation.create("Submitting manual estimated bill ...", () -> billingServices.submitManualEstimatedBill(request).execute())
						.onSuccess(response -> SERVICE.info("manual estimated bill successfully submitted"))
				);
			}
		});
	}

	/**
	 * The contract must be an ElectricitySupplyContract, or the cast throws. On OK, the entered
	 * values become estimated annual consumption records. The server's returned list is passed to
	 * the given consumer.
	 */
	public void enterEAC(ServiceContract contract, Consumer<List<EstimatedAnnualConsumption>> estimatedAnnualConsumptionsConsumer) {
		ElectricitySupplyContract electricitySupplyContract = (ElectricitySupplyContract) contract;
		ElectricityMeter electricityMeter = electricitySupplyContract.getMeasuringPoint();

		EstimatedAnnualConsumptionDialog dialog = new EstimatedAnnualConsumptionDialog();
		dialog.setMeter(electricityMeter);

		getShell()
			.showNode(DialogPane.Type.INPUT, "Estimated Annual Consumption", dialog)
			.onClose(buttonType -> {
				if (buttonType.equals(ButtonType.OK)) {
					List<EstimatedAnnualConsumption> list = new ArrayList<>();

					// For profile class "00", a single record is built from the dialog's
					// smart-meter value, with no register ID.
					if (electricityMeter.getProfileClass().equals("00")) {
						EstimatedAnnualConsumption<?> consumption = new EstimatedAnnualConsumption();
						consumption.setSource(EacSource.MANUAL_ENTRY);
						consumption.setTimePatternRegime(electricityMeter.getTimePatternRegime());
						consumption.setMprn(electricityMeter.getMprn());
						consumption.setProfileClassId("00");
						consumption.setEstimatedAnnualConsumption(dialog.getSmartMeterValue());
						consumption.setEffectiveFromSettlementDate(TimeUtils.LondonTime.startOfDay(dialog.getDate()));
						consumption.setEnergisationStatusId(electricityMeter.getEnergisationStatus());
						consumption.setGspGroupId(electricityMeter.getCurrentGspGroupId());
						consumption.setMeasurementClassId(electricityMeter.getMeasurementClass());
						list.add(consumption);
					} else {
						// Otherwise, one record is built per meter register, taking that
						// register's time pattern regime and ID.
						Map<MeterRegister, ObjectProperty<Double>> meterReadingMap = dialog.getMeterReadingMap();
						meterReadingMap.forEach((register, valueProperty) -> {
							EstimatedAnnualConsumption<?> consumption = new EstimatedAnnualConsumption();
							consumption.setSource(EacSource.MANUAL_ENTRY);
							consumption.setTimePatternRegime(register.getTimePatternRegime());
							consumption.setMprn(electricityMeter.getMprn());
							consumption.setRegisterId(register.getRegisterId());
							consumption.setProfileClassId(electricityMeter.getProfileClass());
							// A register left empty in the dialog is submitted as 0.0.
							consumption.setEstimatedAnnualConsumption(valueProperty.getValue() != null ? valueProperty.getValue() : 0.0);
							// All records share the dialog's date, taken at the start of that day
							// in London time.
							consumption.setEffectiveFromSettlementDate(TimeUtils.LondonTime.startOfDay(dialog.getDate()));
							consumption.setEnergisationStatusId(electricityMeter.getEnergisationStatus());
							consumption.setGspGroupId(electricityMeter.getCurrentGspGroupId());
							consumption.setMeasurementClassId(electricityMeter.getMeasurementClass());
							list.add(consumption);
						});
					}
					// Nothing is submitted unless OK was pressed. The consumer runs only when the
					// service call succeeds.
					UserServices userServices = getShell().getInstance(UserServices.class);
					getShell().execute(
						ServiceInvocation.create("Update estimates ...", () -> userServices.createEstimatedAnnualConsumption(list).execute())
							.onSuccess(estimatedAnnualConsumptionsConsumer)
					);
				}
			});
	}

}
