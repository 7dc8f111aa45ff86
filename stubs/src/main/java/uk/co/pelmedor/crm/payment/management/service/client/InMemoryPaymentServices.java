// Stand-in back end for PaymentServices: keeps the customers' payment mandates (seeded) and the
// transactions of the payments taken through them for the life of the program.
package uk.co.pelmedor.crm.payment.management.service.client;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import retrofit2.Call;
import uk.co.pelmedor.crm.billingengine.model.Bill;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.audit.trail.services.client.InMemoryAuditTrailServices;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.PelmedorManagementService;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.payment.management.service.model.AdhocCreditCardPayment;
import uk.co.pelmedor.crm.payment.management.service.model.BitcoinMandate;
import uk.co.pelmedor.crm.payment.management.service.model.CreditCardMandate;
import uk.co.pelmedor.crm.payment.management.service.model.DirectDebitMandate;
import uk.co.pelmedor.crm.payment.management.service.model.MandateStatus;
import uk.co.pelmedor.crm.payment.management.service.model.MandateType;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandate;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandates;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentTransaction;
import uk.co.pelmedor.crm.payment.management.service.model.PaypalMandate;
import uk.co.pelmedor.crm.user.management.service.client.BillingServices;

public class InMemoryPaymentServices implements PaymentServices {

    /** The operations on a mandate: an inactive one can be activated, an active one edited (in the program) or cancelled. */
    private static final Map<MandateStatus, Map<String, MandateStatus>> OPERATIONS = Map.of(
            MandateStatus.INACTIVE, Map.of("ACTIVATE", MandateStatus.ACTIVE),
            MandateStatus.ACTIVE, Map.of("EDIT", MandateStatus.ACTIVE, "CANCEL", MandateStatus.CANCELLED));

    private final List<DirectDebitMandate> directDebitMandates = SeedData.list("directDebitMandates", DirectDebitMandate.class);
    private final List<CreditCardMandate> creditCardMandates = SeedData.list("creditCardMandates", CreditCardMandate.class);
    private final List<PaypalMandate> paypalMandates = SeedData.list("paypalMandates", PaypalMandate.class);
    private final List<BitcoinMandate> bitcoinMandates = SeedData.list("bitcoinMandates", BitcoinMandate.class);
    private final Map<String, List<PaymentTransaction>> transactions = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);

    @Override
    public Call<PaymentMandates> getPaymentMandatesByCustomerId(String customerId) {
        return Answers.ok(new PaymentMandates(ofCustomer(directDebitMandates, customerId), ofCustomer(creditCardMandates, customerId),
                ofCustomer(paypalMandates, customerId), ofCustomer(bitcoinMandates, customerId)));
    }

    @Override
    public Call<DirectDebitMandate> createDirectDebitMandate(DirectDebitMandate mandate) {
        return create(directDebitMandates, mandate, MandateType.DIRECT_DEBIT, "Direct debit");
    }

    @Override
    public Call<CreditCardMandate> createCreditCardMandate(CreditCardMandate mandate) {
        return create(creditCardMandates, mandate, MandateType.CREDIT_CARD, "Credit card");
    }

    @Override
    public Call<PaypalMandate> createPaypalMandate(PaypalMandate mandate) {
        return create(paypalMandates, mandate, MandateType.PAYPAL, "PayPal");
    }

    @Override
    public Call<BitcoinMandate> createBitcoinMandate(BitcoinMandate mandate) {
        return create(bitcoinMandates, mandate, MandateType.BITCOIN, "Bitcoin");
    }

    @Override
    public Call<DirectDebitMandate> updateDirectDebitMandate(DirectDebitMandate mandate) {
        return update(directDebitMandates, mandate);
    }

    @Override
    public Call<CreditCardMandate> updateCreditCardMandate(CreditCardMandate mandate) {
        return update(creditCardMandates, mandate);
    }

    @Override
    public Call<PaypalMandate> updatePaypalMandate(PaypalMandate mandate) {
        return update(paypalMandates, mandate);
    }

    @Override
    public Call<BitcoinMandate> updateBitcoinMandate(BitcoinMandate mandate) {
        return update(bitcoinMandates, mandate);
    }

    @Override
    public Call<List<String>> getDirectDebitMandateAllowedOperations(String id) {
        return operations(directDebitMandates, id);
    }

    @Override
    public Call<List<String>> getCreditCardMandateAllowedOperations(String id) {
        return operations(creditCardMandates, id);
    }

    @Override
    public Call<List<String>> getPaypalMandateAllowedOperations(String id) {
        return operations(paypalMandates, id);
    }

    @Override
    public Call<List<String>> getBitcoinMandateAllowedOperations(String id) {
        return operations(bitcoinMandates, id);
    }

    @Override
    public Call<DirectDebitMandate> executeDirectDebitMandateOperation(String id, String operation) {
        return execute(directDebitMandates, id, operation);
    }

    @Override
    public Call<CreditCardMandate> executeCreditCardMandateOperation(String id, String operation) {
        return execute(creditCardMandates, id, operation);
    }

    @Override
    public Call<PaypalMandate> executePaypalMandateOperation(String id, String operation) {
        return execute(paypalMandates, id, operation);
    }

    @Override
    public Call<BitcoinMandate> executeBitcoinMandateOperation(String id, String operation) {
        return execute(bitcoinMandates, id, operation);
    }

    @Override
    public Call<List<PaymentTransaction>> getDirectDebitTransactionsByMandate(String id) {
        return transactions(directDebitMandates, id);
    }

    @Override
    public Call<List<PaymentTransaction>> getCreditCardTransactionsByMandate(String id) {
        return transactions(creditCardMandates, id);
    }

    @Override
    public Call<List<PaymentTransaction>> getPaypalTransactionsByMandate(String id) {
        return transactions(paypalMandates, id);
    }

    @Override
    public Call<List<PaymentTransaction>> getBitcoinTransactionsByMandate(String id) {
        return transactions(bitcoinMandates, id);
    }

    @Override
    public Call<List<Bill>> getBillsForDirectDebitMandate(String id) {
        return bills(directDebitMandates, id);
    }

    @Override
    public Call<List<Bill>> getBillsForCreditCardMandate(String id) {
        return bills(creditCardMandates, id);
    }

    @Override
    public Call<List<Bill>> getBillsForPaypalMandate(String id) {
        return bills(paypalMandates, id);
    }

    @Override
    public Call<List<Bill>> getBillsForBitcoinMandate(String id) {
        return bills(bitcoinMandates, id);
    }

    /** Takes the payment from the customer's credit card mandate with that card number and records it as a transaction. */
    @Override
    public Call<String> processAdhocCreditCardPayment(AdhocCreditCardPayment payment) {
        JsonObject json = SeedData.GSON.toJsonTree(payment).getAsJsonObject();
        if (!json.has("amount") || json.get("amount").getAsDouble() <= 0) {
            return Answers.error(400, "The amount must be greater than zero");
        }
        String customerId = json.has("customerId") ? json.get("customerId").getAsString() : null;
        String cardNumber = json.has("cardNumber") ? json.get("cardNumber").getAsString() : null;
        CreditCardMandate mandate = creditCardMandates.stream()
                .filter(m -> Objects.equals(m.getCustomerId(), customerId) && Objects.equals(m.getCardNumber(), cardNumber))
                .findFirst().orElse(null);
        if (mandate == null) {
            return Answers.notFound();
        }
        JsonObject transaction = new JsonObject();
        transaction.addProperty("dueDate", ZonedDateTime.now().toString());
        transaction.addProperty("externalTransactionId", "TX-" + ids.incrementAndGet());
        transaction.add("paymentAmount", json.get("amount"));
        transaction.addProperty("currency", "GBP");
        PaymentTransaction recorded = SeedData.GSON.fromJson(transaction, PaymentTransaction.class);
        transactions.computeIfAbsent(mandate.getId(), k -> new CopyOnWriteArrayList<>()).add(recorded);
        return Answers.ok("Transaction " + recorded.getExternalTransactionId() + ": " + recorded.getPaymentAmount() + " " + recorded.getCurrency() + " taken");
    }

    private static <T extends PaymentMandate> List<T> ofCustomer(List<T> mandates, String customerId) {
        return SeedData.copies(mandates.stream().filter(m -> Objects.equals(m.getCustomerId(), customerId)).toList());
    }

    private static <T extends PaymentMandate> T find(List<T> mandates, String id) {
        return mandates.stream().filter(m -> Objects.equals(m.getId(), id)).findFirst().orElse(null);
    }

    private <T extends PaymentMandate> Call<T> create(List<T> mandates, T mandate, MandateType type, String kind) {
        if (mandate.getCustomerId() == null) {
            return Answers.error(400, "A mandate needs a customer");
        }
        String id = String.valueOf(ids.incrementAndGet());
        JsonObject json = SeedData.GSON.toJsonTree(mandate).getAsJsonObject();
        json.addProperty("id", id);
        json.addProperty("mandateId", id);
        json.addProperty("mandateType", type.name());
        // a new mandate is in use at once: the program offers operations and billing groups only for active ones
        json.addProperty("mandateStatus", MandateStatus.ACTIVE.name());
        if (mandate.getMandateName() == null) {
            json.addProperty("mandateName", kind + " " + id);
        }
        T created = SeedData.GSON.fromJson(json, (Class<T>) mandate.getClass());
        mandates.add(created);
        InMemoryAuditTrailServices.record(id, created.getCustomerId(), "MANDATE_CREATED");
        return Answers.ok(SeedData.copy(created));
    }

    private static <T extends PaymentMandate> Call<T> update(List<T> mandates, T mandate) {
        T stored = find(mandates, mandate.getId());
        if (stored == null) {
            return Answers.notFound();
        }
        mandates.set(mandates.indexOf(stored), SeedData.copy(mandate));
        return Answers.ok(SeedData.copy(mandate));
    }

    private static <T extends PaymentMandate> Call<List<String>> operations(List<T> mandates, String id) {
        T mandate = find(mandates, id);
        if (mandate == null) {
            return Answers.notFound();
        }
        return Answers.ok(new ArrayList<>(OPERATIONS.getOrDefault(mandate.getMandateStatus(), Map.of()).keySet()));
    }

    private static <T extends PaymentMandate> Call<T> execute(List<T> mandates, String id, String operation) {
        T mandate = find(mandates, id);
        if (mandate == null) {
            return Answers.notFound();
        }
        MandateStatus next = OPERATIONS.getOrDefault(mandate.getMandateStatus(), Map.of()).get(operation);
        if (next == null) {
            return Answers.error(400, "Operation " + operation + " is not allowed on this mandate");
        }
        JsonObject json = SeedData.GSON.toJsonTree(mandate).getAsJsonObject();
        json.addProperty("mandateStatus", next.name());
        T updated = SeedData.GSON.fromJson(json, (Class<T>) mandate.getClass());
        mandates.set(mandates.indexOf(mandate), updated);
        InMemoryAuditTrailServices.record(id, updated.getCustomerId(), "MANDATE_" + next.name());
        return Answers.ok(SeedData.copy(updated));
    }

    private <T extends PaymentMandate> Call<List<PaymentTransaction>> transactions(List<T> mandates, String id) {
        if (find(mandates, id) == null) {
            return Answers.notFound();
        }
        return Answers.ok(SeedData.copies(transactions.getOrDefault(id, List.of())));
    }

    /** The bills of the customer's billing groups that pay through this mandate, from the billing service's records. */
    private static <T extends PaymentMandate> Call<List<Bill>> bills(List<T> mandates, String id) {
        T mandate = find(mandates, id);
        if (mandate == null) {
            return Answers.notFound();
        }
        BillingServices billing = PelmedorManagementService.inMemory(BillingServices.class);
        List<Bill> bills = new ArrayList<>();
        try {
            for (BillingGroup group : billing.getBillingGroups(mandate.getCustomerId()).execute().body()) {
                if (group.getPaymentMandates() != null && group.getPaymentMandates().values().stream()
                        .flatMap(List::stream).anyMatch(m -> Objects.equals(m.getMandateId(), mandate.getMandateId()))) {
                    bills.addAll(billing.getBillingGroupBills(group.getId()).execute().body());
                }
            }
        } catch (IOException e) {
            return Answers.error(500, e.getMessage());
        }
        return Answers.ok(bills);
    }
}
