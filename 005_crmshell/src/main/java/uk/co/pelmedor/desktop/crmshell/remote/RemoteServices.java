/*
 * Wires remote service clients into Guice. configure() creates two lookup objects and keeps them
 * in fields. Each @Provides method then hands Guice one client interface, built in one of three
 * ways: from pelmedorManagementService keyed by a PelmedorMicroservices constant, from
 * dccInterfaceServices for the SMKI binding, or from a static factory on a client class. Because
 * every provider is also @Singleton, Guice calls each one at most once per injector and reuses
 * that instance for all later injections of the interface. The provider methods read the fields,
 * so they depend on configure() having run first.
 */
package uk.co.pelmedor.desktop.crmshell.remote;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.address.hub.service.client.AddressHubServices;
import uk.co.pelmedor.crm.audit.trail.services.client.AuditTrailServices;
import uk.co.pelmedor.crm.autonomous.graph.client.AutonomousGraphServices;
import uk.co.pelmedor.crm.broker.management.service.client.BrokerServices;
import uk.co.pelmedor.crm.broker.management.service.client.BrokerServicesClient;
import uk.co.pelmedor.crm.calendar.management.client.CalendarFacadeServices;
import uk.co.pelmedor.crm.calendar.management.client.CalendarServices;
import uk.co.pelmedor.crm.common.connection.PelmedorManagementService;
import uk.co.pelmedor.crm.common.connection.PelmedorMicroservices;
import uk.co.pelmedor.crm.conversation.service.client.ConversationServices;
import uk.co.pelmedor.crm.customer.importer.client.CustomerImportFacadeServices;
import uk.co.pelmedor.crm.dcc.services.client.DCCInterfaceServices;
import uk.co.pelmedor.crm.dcc.services.client.DCCWebServices;
import uk.co.pelmedor.crm.dcc.services.client.SMKIServices;
import uk.co.pelmedor.crm.event.management.service.client.EventServices;
import uk.co.pelmedor.crm.fielddefinitions.service.client.FieldDefinitionsServices;
import uk.co.pelmedor.crm.introspection.checks.service.client.IntrospectionChecksService;
import uk.co.pelmedor.crm.key.management.service.client.KeyServices;
import uk.co.pelmedor.crm.market.data.hub.service.client.CarbonIntensityServices;
import uk.co.pelmedor.crm.market.data.hub.service.client.DailyProfileCoefficientsServices;
import uk.co.pelmedor.crm.market.data.hub.service.client.DccServices;
import uk.co.pelmedor.crm.market.data.hub.service.client.ElexonSystemBuyAndSellPricesServices;
import uk.co.pelmedor.crm.market.data.hub.service.client.EpcServices;
import uk.co.pelmedor.crm.market.data.hub.service.client.NordPoolDayAheadServices;
import uk.co.pelmedor.crm.market.data.hub.service.client.VMRServices;
import uk.co.pelmedor.crm.market.data.hub.service.client.WeatherServices;
import uk.co.pelmedor.crm.meter.data.hub.service.client.ConsumptionDataService;
import uk.co.pelmedor.crm.meter.data.hub.service.client.MeterDataHubServices;
import uk.co.pelmedor.crm.organisation.service.client.OrganisationServices;
import uk.co.pelmedor.crm.payment.management.service.client.PaymentServices;
import uk.co.pelmedor.crm.processing.path.service.client.ProcessingPathServices;
import uk.co.pelmedor.crm.processing.path.service.client.ProcessingPathServicesClient;
import uk.co.pelmedor.crm.processingpath.dflows.service.client.ProcessingPathDflowsServices;
import uk.co.pelmedor.crm.processingpath.dflows.service.client.ProcessingPathDflowsServicesClient;
import uk.co.pelmedor.crm.product.management.client.ElectricityProductsService;
import uk.co.pelmedor.crm.product.management.client.GasProductsService;
import uk.co.pelmedor.crm.product.management.client.PriceFactorsService;
import uk.co.pelmedor.crm.product.management.client.ProductContractsService;
import uk.co.pelmedor.crm.product.management.client.ProductDiscountersService;
import uk.co.pelmedor.crm.product.management.client.ProductManagementServices;
import uk.co.pelmedor.crm.product.management.client.ProductSearchService;
import uk.co.pelmedor.crm.product.management.client.ProductsService;
import uk.co.pelmedor.crm.product.management.client.RatePlansService;
import uk.co.pelmedor.crm.reports.management.service.client.ReportingServices;
import uk.co.pelmedor.crm.revenue.management.service.client.RevenueService;
import uk.co.pelmedor.crm.sales.management.client.BrokerAgentService;
import uk.co.pelmedor.crm.sales.management.client.QuotationService;
import uk.co.pelmedor.crm.session.management.service.client.SessionServices;
import uk.co.pelmedor.crm.template.service.client.TemplateServices;
import uk.co.pelmedor.crm.tseg.frontend.service.client.TsegFrontendServices;
import uk.co.pelmedor.crm.user.management.service.client.BillingServices;
import uk.co.pelmedor.crm.user.management.service.client.ContractOperationsServices;
import uk.co.pelmedor.crm.user.management.service.client.IndustryAgentServices;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.crm.workflow.management.service.client.WorkflowManagementServices;

@Singleton
public class RemoteServices extends AbstractModule {

    /**
     * This field is null until configure() runs. Every provider that looks up a client by
     * PelmedorMicroservices constant dereferences it, so calling one of them on an instance whose
     * configure() has not run would throw a NullPointerException.
     */
    private PelmedorManagementService pelmedorManagementService;
    /**
     * Like pelmedorManagementService, this is assigned in configure(). It serves only the SMKI
     * binding, which looks up through the DCC web services rather than through
     * PelmedorMicroservices.
     */
    private DCCInterfaceServices dccInterfaceServices;

    /**
     * No explicit bind() calls are made here. configure() only prepares the lookup state that the
     * provider methods read, and Guice runs it while building the injector, before any provider is
     * invoked.
     */
    @Override
    protected void configure() {
        // New lookup objects are created on each configure() call, so installing this module again
        // replaces both fields. Singletons already provided keep the clients they were first
        // given.
        pelmedorManagementService = new PelmedorManagementService();
        dccInterfaceServices = new DCCInterfaceServices();
    }

    /**
     * This is the only binding resolved through dccInterfaceServices instead of
     * pelmedorManagementService, which is why a second lookup field exists. It is keyed by
     * DCCWebServices.SMKI_REPO_WEB_SERVICE.
     */
    @Provides
    @Singleton
    public SMKIServices getSmkiServices() {
        return dccInterfaceServices.getServicesForType(DCCWebServices.SMKI_REPO_WEB_SERVICE, SMKIServices.class);
    }

    /**
     * Several market-data bindings below share PelmedorMicroservices.MARKET_DATA_HUB_SERVICE and
     * differ only in the requested interface class. Each is still cached as its own singleton, one
     * per class.
     */
    @Provides
    @Singleton
    public DccServices getDccServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.MARKET_DATA_HUB_SERVICE, DccServices.class);
    }

    /**
     * The market-data providers follow the same pattern as getDccServices. Adding another
     * market-data interface means copying one of these methods and changing only the class literal
     * and return type.
     */
    @Provides
    @Singleton
    public EpcServices getEpcServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.MARKET_DATA_HUB_SERVICE, EpcServices.class);
    }

    @Provides
    @Singleton
    public CarbonIntensityServices getCarbonIntensityServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.MARKET_DATA_HUB_SERVICE, CarbonIntensityServices.class);
    }

    @Provides
    @Singleton
    public DailyProfileCoefficientsServices getDailyProfileCoefficientsServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.MARKET_DATA_HUB_SERVICE, DailyProfileCoefficientsServices.class);
    }

    /**
     * The method name drops the Services suffix that the other names carry. Because Guice binds by
     * return type, the name does not change how ElexonSystemBuyAndSellPricesServices is injected.
     */
    @Provides
    @Singleton
    public ElexonSystemBuyAndSellPricesServices getElexonSystemBuyAndSellPrices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.MARKET_DATA_HUB_SERVICE, ElexonSystemBuyAndSellPricesServices.class);
    }

    @Provides
    @Singleton
    public NordPoolDayAheadServices getNordPoolDayAheadServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.MARKET_DATA_HUB_SERVICE, NordPoolDayAheadServices.class);
    }

    @Provides
    @Singleton
    public VMRServices getVMRServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.MARKET_DATA_HUB_SERVICE, VMRServices.class);
    }

    @Provides
    @Singleton
    public WeatherServices getWeatherServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.MARKET_DATA_HUB_SERVICE, WeatherServices.class);
    }

    /**
     * A single binding uses ORGANISATION_SERVICE. Requesting OrganisationServices.class fixes the
     * static type of the result, so the return needs no cast.
     */
    @Provides
    @Singleton
    public OrganisationServices getOrganisationServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.ORGANISATION_SERVICE, OrganisationServices.class);
    }

    /**
     * Unlike most bindings, this one is taken from the BrokerServicesClient static factory and not
     * from pelmedorManagementService. Changes to the microservice lookup therefore do not affect it.
     */
    @Provides
    @Singleton
    public BrokerServices getBrokerServices() {
        return BrokerServicesClient.brokerServices();
    }

    /**
     * Like the broker binding, this comes from a static factory on ProcessingPathServicesClient
     * and not from pelmedorManagementService.
     */
    @Provides
    @Singleton
    public ProcessingPathServices getProcessingPathServices() {
        return ProcessingPathServicesClient.processingPathServices();
    }

    /**
     * Also built by a static factory on its own client class, independent of
     * pelmedorManagementService.
     */
    @Provides
    @Singleton
    public ProcessingPathDflowsServices getProcessingPathDflowServices() { return ProcessingPathDflowsServicesClient.processingPathDflowsServices(); }

    /**
     * The PelmedorMicroservices keys from here to getFieldDefinitionsServices are each used by
     * only one provider, apart from METER_DATA_HUB_SERVICE, which also serves
     * getConsumptionDataService.
     */
    @Provides
    @Singleton
    public PaymentServices getPaymentServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.PAYMENT_MANAGEMENT_SERVICE, PaymentServices.class);
    }

    @Provides
    @Singleton
    public EventServices getEventServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.EVENT_MANAGEMENT_SERVICE, EventServices.class);
    }

    @Provides
    @Singleton
    public KeyServices getKeyServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.KEY_MANAGEMENT_SERVICE, KeyServices.class);
    }

    /**
     * This and getConsumptionDataService look up the same METER_DATA_HUB_SERVICE key with
     * different classes. They yield two separate singletons, one per interface.
     */
    @Provides
    @Singleton
    public MeterDataHubServices getMeterDataHubServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.METER_DATA_HUB_SERVICE, MeterDataHubServices.class);
    }

    @Provides
    @Singleton
    public AddressHubServices getAddressHubServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.ADDRESS_HUB_SERVICE, AddressHubServices.class);
    }

    @Provides
    @Singleton
    public TemplateServices getTemplateServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.TEMPLATE_DEFINITION_SERVICE, TemplateServices.class);
    }

    @Provides
    @Singleton
    public SessionServices getSessionServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.SESSION_MANAGEMENT_SERVICE, SessionServices.class);
    }

    @Provides
    @Singleton
    public FieldDefinitionsServices getFieldDefinitionsServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.FIELD_DEFINITIONS_SERVICE, FieldDefinitionsServices.class);
    }

    @Provides
    @Singleton
    public ProductsService getProductsServices() {
        // getProductsServices returns the ProductsService interface. As elsewhere, the method name
        // does not affect the binding key.
        return ProductManagementServices.productsService();
    }

    @Provides
    @Singleton
    public ElectricityProductsService getElectricityProductsService() {
        return ProductManagementServices.electricityProductsService();
    }

    @Provides
    @Singleton
    public GasProductsService getGasProductsService() {
        return ProductManagementServices.gasProductsService();
    }

    @Provides
    @Singleton
    public PriceFactorsService getPriceFactorsService() {
        return ProductManagementServices.priceFactorsService();
    }

    /**
     * getProductSearchServices binds ProductSearchService. The plural in the method name has no
     * effect on the key.
     */
    @Provides
    @Singleton
    public ProductSearchService getProductSearchServices() {
        return ProductManagementServices.productSearchService();
    }

    @Provides
    @Singleton
    public RatePlansService getRatePlansService() {
        return ProductManagementServices.ratePlansService();
    }

    @Provides
    @Singleton
    public ProductDiscountersService getProductDiscountersService() {
        return ProductManagementServices.productDiscountersService();
    }

    @Provides
    @Singleton
    public ProductContractsService getProductContractsService() {
        return ProductManagementServices.productContractsService();
    }

    /**
     * USER_MANAGEMENT_SERVICE is shared by four bindings: BillingServices, UserServices,
     * ContractOperationsServices and IndustryAgentServices. Each requests its own interface class
     * from the same key, and each is cached separately.
     */
    @Provides
    @Singleton
    public BillingServices getBillingServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.USER_MANAGEMENT_SERVICE, BillingServices.class);
    }

    /**
     * SALES_MANAGEMENT_SERVICE serves both QuotationService here and BrokerAgentService further
     * down. Only the requested class differs between the two.
     */
    @Provides
    @Singleton
    public QuotationService getQuotationService() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.SALES_MANAGEMENT_SERVICE, QuotationService.class);
    }

    @Provides
    @Singleton
    public WorkflowManagementServices getWorkflowManagementServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.WORKFLOW_MANAGEMENT_SERVICE, WorkflowManagementServices.class);
    }

    /**
     * BrokerAgentService comes through pelmedorManagementService under the sales key.
     * BrokerServices, in contrast, comes from its own static factory, so the two broker-related
     * bindings are resolved in different ways.
     */
    @Provides
    @Singleton
    public BrokerAgentService getBrokerAgentService() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.SALES_MANAGEMENT_SERVICE, BrokerAgentService.class);
    }

    /**
     * The injected type is UserServices. It is looked up under the same key as BillingServices,
     * ContractOperationsServices and IndustryAgentServices.
     */
    @Provides
    @Singleton
    public UserServices getUserManagementServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.USER_MANAGEMENT_SERVICE, UserServices.class);
    }

    @Provides
    @Singleton
    public TsegFrontendServices getTsegFrontendServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.TSEG_FRONTEND_SERVICE, TsegFrontendServices.class);
    }

    /**
     * The method name carries a User prefix, but it binds ConversationServices under
     * CONVERSATION_SERVICE. Injection points ask for ConversationServices, not for anything named
     * after the method.
     */
    @Provides
    @Singleton
    public ConversationServices getUserConversationServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.CONVERSATION_SERVICE, ConversationServices.class);
    }

    /**
     * The two calendar interfaces use distinct keys, CALENDAR_MANAGEMENT_SERVICE and
     * CALENDAR_FACADE_SERVICE. This differs from the market-data and user-management groups, where
     * one key serves several interfaces.
     */
    @Provides
    @Singleton
    public CalendarServices getCalendarServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.CALENDAR_MANAGEMENT_SERVICE, CalendarServices.class);
    }

    @Provides
    @Singleton
    public CalendarFacadeServices getCalendarFacadeServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.CALENDAR_FACADE_SERVICE, CalendarFacadeServices.class);
    }

    /**
     * This binding uses the USER_MANAGEMENT_SERVICE key, even though the interface is named for
     * contract operations.
     */
    @Provides
    @Singleton
    public ContractOperationsServices getContractOperationsServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.USER_MANAGEMENT_SERVICE, ContractOperationsServices.class);
    }

    /**
     * This binding also uses the USER_MANAGEMENT_SERVICE key. It is the fourth binding drawn from
     * that key in this module.
     */
    @Provides
    @Singleton
    public IndustryAgentServices getIndustryAgentServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.USER_MANAGEMENT_SERVICE, IndustryAgentServices.class);
    }

    @Provides
    @Singleton
    public AuditTrailServices getAuditTrailServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.AUDIT_TRAIL_SERVICE, AuditTrailServices.class);
    }

    /**
     * CustomerImportFacadeServices is looked up under CUSTOMER_IMPORT_SERVICE. This follows the
     * same one-key, one-interface pattern as most bindings here.
     */
    @Provides
    @Singleton
    public CustomerImportFacadeServices getCustomerImportFacadeServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.CUSTOMER_IMPORT_SERVICE, CustomerImportFacadeServices.class);
    }

    /**
     * This shares METER_DATA_HUB_SERVICE with getMeterDataHubServices, but it is cached as a
     * separate singleton because the requested class differs.
     */
    @Provides
    @Singleton
    public ConsumptionDataService getConsumptionDataService() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.METER_DATA_HUB_SERVICE, ConsumptionDataService.class);
    }

    @Provides
    @Singleton
    public RevenueService getRevenueService() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.REVENUE_MANAGEMENT_SERVICE, RevenueService.class);
    }

    /**
     * The AUTONOMOUS_GRAPH constant is used as it stands. The lookup pairs it with
     * AutonomousGraphServices.class in the same way as the other keyed bindings.
     */
    @Provides
    @Singleton
    public AutonomousGraphServices getAutonomousGraphServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.AUTONOMOUS_GRAPH, AutonomousGraphServices.class);
    }

    @Provides
    @Singleton
    public ReportingServices getReportingServices() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.REPORTS_MANAGEMENT_SERVICE, ReportingServices.class);
    }

    @Provides
    @Singleton
    public IntrospectionChecksService getIntrospectionChecksService() {
        return pelmedorManagementService.getServicesForType(PelmedorMicroservices.INTROSPECTION_CHECKS_SERVICE, IntrospectionChecksService.class);
    }

}
