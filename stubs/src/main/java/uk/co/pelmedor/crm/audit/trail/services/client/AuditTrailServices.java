// Stand-in for the maker's audit trail service client (uk.co.pelmedor.crm.audit.trail.services.client).
package uk.co.pelmedor.crm.audit.trail.services.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.event.management.model.EntityStatusUpdate;
import uk.co.pelmedor.crm.event.management.model.PaymentMandateEntityStatusUpdate;
import uk.co.pelmedor.crm.event.management.model.RegistrationStatusUpdate;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;

import java.util.List;

public interface AuditTrailServices {

    Call<List<EntityStatusUpdate<CustomerLite>>> getCustomerAccountHistory(String customerId);

    Call<List<EntityStatusUpdate<BillingGroup>>> getBillingGroupAuditTrail(String customerId, String billingGroupId);

    Call<List<PaymentMandateEntityStatusUpdate>> getPaymentMandateUpdateHistory(String customerId, String mandateType, String mandateId);

    Call<List<RegistrationStatusUpdate>> getAllCustomerContractRegistrationStatusUpdateHistory(String customerId, String contractId);

    Call<RegistrationStatusUpdate> getLatestCustomerContractRegistrationStatusUpdate(String customerId, String contractId);

    Call<List<EntityStatusUpdate<?>>> getElectricityProductHistory(String productId);

    Call<List<EntityStatusUpdate<?>>> getGasProductHistory(String productId);

    Call<List<EntityStatusUpdate<?>>> getDeviceProductHistory(String productId);

    Call<List<EntityStatusUpdate<?>>> getSubscriptionProductHistory(String productId);

    Call<List<EntityStatusUpdate<?>>> getElectricityRatePlanHistory(String ratePlanId);

    Call<List<EntityStatusUpdate<?>>> getGasRatePlanHistory(String ratePlanId);

    Call<List<EntityStatusUpdate<?>>> getPCDHistory(String pcdId);
}
