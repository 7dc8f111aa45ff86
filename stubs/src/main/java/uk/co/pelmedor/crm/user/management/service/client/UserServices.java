// Stand-in for the maker's user management service client: users, customers, contacts, meters,
// readings and contracts (uk.co.pelmedor.crm.user.management.service.client).
package uk.co.pelmedor.crm.user.management.service.client;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.contract.management.model.CustomerSearchRequest;
import uk.co.pelmedor.crm.contract.management.model.DeviceContract;
import uk.co.pelmedor.crm.contract.management.model.ElectricitySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.GasSupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContractCondition;
import uk.co.pelmedor.crm.contract.management.model.SubscriptionContract;
import uk.co.pelmedor.crm.faster.switching.service.agent.model.DomesticPremisesIndicatorUpdateRequest;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.session.management.model.ChangePasswordRequest;
import uk.co.pelmedor.crm.session.management.model.ChangePasswordWithTokenRequest;
import uk.co.pelmedor.crm.session.management.model.ResetPasswordRequest;
import uk.co.pelmedor.crm.session.management.model.User;
import uk.co.pelmedor.crm.user.management.service.model.AnnualisedAdvance;
import uk.co.pelmedor.crm.user.management.service.model.BasicQuerySearchResults;
import uk.co.pelmedor.crm.user.management.service.model.ContactType;
import uk.co.pelmedor.crm.user.management.service.model.ContactUpdateRequest;
import uk.co.pelmedor.crm.user.management.service.model.Contacts;
import uk.co.pelmedor.crm.user.management.service.model.Customer;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.crm.user.management.service.model.CustomerStatus;
import uk.co.pelmedor.crm.user.management.service.model.ElectricityMeterReadingDispute;
import uk.co.pelmedor.crm.user.management.service.model.EnergySupplier;
import uk.co.pelmedor.crm.user.management.service.model.EstimatedAnnualConsumption;
import uk.co.pelmedor.crm.user.management.service.model.MeterReadingRequest;
import uk.co.pelmedor.crm.user.management.service.model.PasswordResponse;
import uk.co.pelmedor.crm.user.management.service.model.TraditionalGasMeterReading;
import uk.co.pelmedor.crm.user.management.service.model.TraditionalMeterReading;

import java.util.List;
import java.util.Map;

public interface UserServices {

    Call<List<User>> getAllUsers();

    Call<User> updateUser(User user);

    Call<ResponseBody> getUserProfilePicture(String userId);

    Call<String> setUserProfilePicture(MultipartBody.Part file, String userId);

    Call<PasswordResponse> updatePassword(ChangePasswordRequest request);

    Call<PasswordResponse> requestResetPassword(ResetPasswordRequest request);

    Call<PasswordResponse> resetPassword(ChangePasswordWithTokenRequest request);

    Call<List<BasicQuerySearchResults>> searchV2(String text);

    Call<List<CustomerLite>> search(CustomerSearchRequest request);

    Call<CustomerLite> createCustomer(String registrationForm);

    Call<CustomerLite> getCustomer(String customerId);

    Call<Customer> getFullCustomer(String customerId);

    Call<CustomerLite> updateCustomerBasicInfo(CustomerLite customer);

    Call<CustomerLite> setCustomerStatus(CustomerStatus status, String customerId);

    Call<CustomerLite> updateCustomerAddress(SummarizedAddress address, String customerId);

    Call<SummarizedAddress> getAddress(String addressId);

    Call<Contacts> getContacts(String customerId);

    Call<Contacts> updateCustomerContact(ContactUpdateRequest request, String customerId);

    Call<Contacts> removeCustomerContact(ContactType type, String customerId);

    Call<List<String>> getSpecialRequirements(String customerId);

    Call<List<String>> setSpecialRequirements(List<String> specialRequirements, String customerId);

    Call<Map<String, Object>> getPersonDetails(String customerId);

    Call<List<ElectricitySupplyContract>> getCustomerElectricityContracts(String customerId);

    Call<List<GasSupplyContract>> getCustomerGasContracts(String customerId);

    Call<List<DeviceContract>> getCustomerDevices(String customerId);

    Call<List<SubscriptionContract>> getCustomerSubscriptions(String customerId);

    Call<ElectricitySupplyContract> getElectricitySupplyContractById(String contractId);

    Call<ElectricitySupplyContract> getElectricitySupplyContractByServiceContractId(String serviceContractId);

    Call<GasSupplyContract> getGasSupplyContractById(String contractId);

    Call<GasSupplyContract> getGasSupplyContractByServiceContractId(String serviceContractId);

    Call<DeviceContract> getDeviceContract(String contractId);

    Call<SubscriptionContract> getSubscriptionContract(String contractId);

    Call<ServiceContract> serviceContractByMprn(String mprn);

    Call<ElectricitySupplyContract> addElectricitySupplyContract(ElectricitySupplyContract contract, String customerId, String productTypeId);

    Call<GasSupplyContract> addGasSupplyContract(GasSupplyContract contract, String customerId, String productTypeId);

    Call<DeviceContract> addDeviceContract(DeviceContract contract);

    Call<SubscriptionContract> addSubscriptionContract(SubscriptionContract contract);

    Call<ServiceContractCondition> checkContractCondition(ServiceContractCondition condition, String contractId, String customerId);

    Call<ElectricitySupplyContract> saveElectricityContractAdditionalProperty(String contractId, String name, String value);

    Call<GasSupplyContract> saveGasContractAdditionalProperty(String contractId, String name, String value);

    Call<DeviceContract> saveDeviceContractAdditionalProperty(String contractId, String name, String value);

    Call<SubscriptionContract> saveSubscriptionContractAdditionalProperty(String contractId, String name, String value);

    Call<ElectricitySupplyContract> removeElectricityContractAdditionalProperty(String contractId, String name);

    Call<GasSupplyContract> removeGasContractAdditionalProperty(String contractId, String name);

    Call<DeviceContract> removeDeviceContractAdditionalProperty(String contractId, String name);

    Call<SubscriptionContract> removeSubscriptionContractAdditionalProperty(String contractId, String name);

    Call<ElectricitySupplyContract> updateElectricityContractSignedDate(String date, String contractId);

    Call<GasSupplyContract> updateGasContractSignedDate(String date, String contractId);

    Call<DeviceContract> updateDeviceContractSignedDate(String date, String contractId);

    Call<SubscriptionContract> updateSubscriptionContractSignedDate(String date, String contractId);

    Call<ElectricitySupplyContract> updateElectricityContractStartDate(String date, String contractId);

    Call<GasSupplyContract> updateGasContractStartDate(String date, String contractId);

    Call<DeviceContract> updateDeviceContractStartDate(String date, String contractId);

    Call<SubscriptionContract> updateSubscriptionContractStartDate(String date, String contractId);

    Call<ElectricitySupplyContract> updateElectricityContractCoolingOff(boolean coolingOff, String contractId);

    Call<ElectricitySupplyContract> updateElectricityContractSupplyAddress(SummarizedAddress address, String serviceContractId);

    Call<ElectricityMeter> updateElectricityMeter(ElectricityMeter meter);

    Call<ElectricityMeter> refreshElectricityMeterByMpan(String mpan);

    Call<String> updateMeterDomesticIndicator(DomesticPremisesIndicatorUpdateRequest request);

    Call<EnergySupplier> getPreviousEnergySupplier(String mprn);

    Call<List<EnergySupplier>> getAllEnergySuppliers();

    Call<List<EstimatedAnnualConsumption>> getEstimatedAnnualConsumption(String mprn);

    Call<List<EstimatedAnnualConsumption>> createEstimatedAnnualConsumption(List<EstimatedAnnualConsumption> estimates);

    Call<List<AnnualisedAdvance>> getAnnualisedAdvance(String mprn);

    Call<List<TraditionalMeterReading>> getTraditionalElectricityMeterReadings(String mprn, String customerId, String contractId);

    Call<List<TraditionalGasMeterReading>> getTraditionalGasMeterReadings(String mprn, String customerId, String contractId);

    Call<TraditionalMeterReading> submitElectricityMeterReadingRequest(MeterReadingRequest<TraditionalMeterReading> request);

    Call<TraditionalGasMeterReading> submitGasMeterReadingRequest(MeterReadingRequest<TraditionalGasMeterReading> request);

    Call<List<TraditionalMeterReading>> updateTraditionalElectricityMeterReadings(List<TraditionalMeterReading> readings);

    Call<TraditionalMeterReading> createElectricityOpeningMeterReadDispute(ElectricityMeterReadingDispute dispute);

    Call<Void> raiseMissingOpeningRead(TraditionalMeterReading reading);

    Call<Void> raiseMissingClosingRead(TraditionalMeterReading reading);

    Call<String> uploadElectricityMeterReading(MultipartBody.Part file);
}
