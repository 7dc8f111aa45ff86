// Stand-in for the maker's payment management client (uk.co.pelmedor.crm.payment.management.service.client).
package uk.co.pelmedor.crm.payment.management.service.client;

import java.util.List;

import retrofit2.Call;
import uk.co.pelmedor.crm.billingengine.model.Bill;
import uk.co.pelmedor.crm.payment.management.service.model.AdhocCreditCardPayment;
import uk.co.pelmedor.crm.payment.management.service.model.BitcoinMandate;
import uk.co.pelmedor.crm.payment.management.service.model.CreditCardMandate;
import uk.co.pelmedor.crm.payment.management.service.model.DirectDebitMandate;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandates;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentTransaction;
import uk.co.pelmedor.crm.payment.management.service.model.PaypalMandate;

public interface PaymentServices {

    Call<PaymentMandates> getPaymentMandatesByCustomerId(String customerId);

    Call<DirectDebitMandate> createDirectDebitMandate(DirectDebitMandate mandate);

    Call<CreditCardMandate> createCreditCardMandate(CreditCardMandate mandate);

    Call<PaypalMandate> createPaypalMandate(PaypalMandate mandate);

    Call<BitcoinMandate> createBitcoinMandate(BitcoinMandate mandate);

    Call<DirectDebitMandate> updateDirectDebitMandate(DirectDebitMandate mandate);

    Call<CreditCardMandate> updateCreditCardMandate(CreditCardMandate mandate);

    Call<PaypalMandate> updatePaypalMandate(PaypalMandate mandate);

    Call<BitcoinMandate> updateBitcoinMandate(BitcoinMandate mandate);

    Call<List<String>> getDirectDebitMandateAllowedOperations(String id);

    Call<List<String>> getCreditCardMandateAllowedOperations(String id);

    Call<List<String>> getPaypalMandateAllowedOperations(String id);

    Call<List<String>> getBitcoinMandateAllowedOperations(String id);

    Call<DirectDebitMandate> executeDirectDebitMandateOperation(String id, String operation);

    Call<CreditCardMandate> executeCreditCardMandateOperation(String id, String operation);

    Call<PaypalMandate> executePaypalMandateOperation(String id, String operation);

    Call<BitcoinMandate> executeBitcoinMandateOperation(String id, String operation);

    Call<List<PaymentTransaction>> getDirectDebitTransactionsByMandate(String id);

    Call<List<PaymentTransaction>> getCreditCardTransactionsByMandate(String id);

    Call<List<PaymentTransaction>> getPaypalTransactionsByMandate(String id);

    Call<List<PaymentTransaction>> getBitcoinTransactionsByMandate(String id);

    Call<List<Bill>> getBillsForDirectDebitMandate(String id);

    Call<List<Bill>> getBillsForCreditCardMandate(String id);

    Call<List<Bill>> getBillsForPaypalMandate(String id);

    Call<List<Bill>> getBillsForBitcoinMandate(String id);

    Call<String> processAdhocCreditCardPayment(AdhocCreditCardPayment payment);
}
