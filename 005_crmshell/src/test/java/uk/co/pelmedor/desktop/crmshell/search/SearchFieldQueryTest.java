/*
 * Checks that each search field's suggestion provider queries its backing service as expected and
 * turns the reply into suggestions. Each test builds the field through a Guice injector with one
 * binding: the service interface, bound to a dynamic proxy. The proxy appends every call it
 * receives to the shared queries list and returns whatever the test's answer function gives,
 * usually a Retrofit mock Call. The test then feeds the provider a hand-made request and compares
 * the recorded calls and the returned suggestions.
 */
package uk.co.pelmedor.desktop.crmshell.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dlsc.gemsfx.SearchField;
import com.google.inject.Guice;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import javafx.application.Platform;

import okhttp3.ResponseBody;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import retrofit2.Response;
import retrofit2.mock.Calls;

import uk.co.pelmedor.crm.billingengine.model.Bill;
import uk.co.pelmedor.crm.common.connection.PelmedorManagementService;
import uk.co.pelmedor.crm.sales.management.client.BrokerAgentService;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgentCompany;
import uk.co.pelmedor.crm.user.management.service.client.BillingServices;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.crm.workflow.management.model.Task;
import uk.co.pelmedor.crm.workflow.management.service.client.WorkflowManagementServices;

class SearchFieldQueryTest {

    /**
     * A new test instance is created for each test method under JUnit's default lifecycle, so
     * every test starts with this list empty; the checks for "no call made" depend on that.
     */
    private final List<String> queries = new ArrayList<>();

    @BeforeAll
    static void startFx() {
        // Platform.startup may only succeed once per JVM and throws IllegalStateException after
        // that, so catching it lets this class run before or after other JavaFX tests.
        try {
            Platform.startup(() -> {});
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test class
        }
    }

    /**
     * A service that records each call as "method(args)" and answers with the given function.
     */
    @SuppressWarnings("unchecked")
    private <S> S service(Class<S> type, Function<Object[], Object> answer) {
        // The handler ignores the proxy argument and sends every invoked method through the same
        // record-then-answer path, whatever method it is.
        return (S) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // A method with no arguments gets a null args array and is recorded as "name()", for
            // example "getAllTasks()"; otherwise List.toString gives "name[arg]", for example
            // "getCustomerBills[CUST-1001]".
            queries.add(method.getName() + (args == null ? "()" : List.of(args).toString()));
            return answer.apply(args);
        });
    }

    /**
     * The request is never cancelled and returns the text exactly as given, whitespace included,
     * so any trimming seen in the results is the field's own.
     */
    private static SearchField.SearchFieldSuggestionRequest typed(String text) {
        return new SearchField.SearchFieldSuggestionRequest() {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public String getUserText() {
                return text;
            }
        };
    }

    /**
     * Guice builds the field type just in time, so that type must be injectable with only the one
     * service binding available.
     */
    private <S, F> F field(Class<F> fieldType, Class<S> serviceType, Function<Object[], Object> answer) {
        S service = service(serviceType, answer);
        return Guice.createInjector(binder -> binder.bind(serviceType).toInstance(service)).getInstance(fieldType);
    }

    @Test
    void brokerCompanySearchSendsTheTypedTextAndOffersTheCompaniesFound() {
        BrokerAgentCompany company = new BrokerAgentCompany();
        BrokerAgentCompanySearchField field = field(BrokerAgentCompanySearchField.class, BrokerAgentService.class,
                args -> Calls.response(new ArrayList<>(List.of(company))));

        Collection<BrokerAgentCompany> suggestions = field.getSuggestionProvider().call(typed("Acme"));

        assertEquals(List.of("searchAgentCompanies[Acme]"), queries);
        assertSame(company, suggestions.iterator().next());
    }

    @Test
    void brokerCompanySearchOffersNothingWhenTheServerFails() {
        // Calls.response with an error Response yields a call whose response is a 500, not an
        // exception; the provider must turn that into an empty collection.
        BrokerAgentCompanySearchField field = field(BrokerAgentCompanySearchField.class, BrokerAgentService.class,
                args -> Calls.response(Response.error(500, ResponseBody.create("", null))));

        assertTrue(field.getSuggestionProvider().call(typed("Acme")).isEmpty());
    }

    @Test
    void taskSearchAsksTheServerOnlyOnceSomethingIsTyped() {
        Task task = new Task();
        TaskSearchField field = field(TaskSearchField.class, WorkflowManagementServices.class,
                args -> Calls.response(List.of(task)));

        // Text of only spaces gives no suggestions, and the next assertion shows that the service
        // was not called at all.
        assertTrue(field.getSuggestionProvider().call(typed("  ")).isEmpty());
        assertEquals(List.of(), queries);

        assertEquals(List.of(task), List.copyOf(field.getSuggestionProvider().call(typed("Call back"))));
        // The single recorded call has no arguments, so the typed text is not passed to the
        // server, yet the one task answered is still offered.
        assertEquals(List.of("getAllTasks()"), queries);
    }

    @Test
    void billSearchOffersTheBillsOfTheCustomerSet() throws IOException {
        // The answer delegates to the in-memory billing service, so the proxy still records the
        // call while real stored bills come back.
        BillingServices bills = PelmedorManagementService.inMemory(BillingServices.class);
        BillSearchField field = field(BillSearchField.class, BillingServices.class,
                args -> bills.getCustomerBills((String) args[0]));
        // The customer must be set before the provider runs; its id is the one argument sent,
        // giving the recorded "getCustomerBills[CUST-1001]".
        field.setCustomer(PelmedorManagementService.inMemory(UserServices.class).getCustomer("CUST-1001").execute().body());

        Collection<Bill> suggestions = field.getSuggestionProvider().call(typed("Electricity"));

        assertEquals(List.of("getCustomerBills[CUST-1001]"), queries);
        // The titles are sorted so the check does not depend on the order in which the field
        // returns the bills.
        assertEquals(List.of("Ad hoc electricity bill", "Electricity bill November 2026", "Electricity bill October 2026"),
                suggestions.stream().map(Bill::getTitle).sorted().toList());
    }
}
