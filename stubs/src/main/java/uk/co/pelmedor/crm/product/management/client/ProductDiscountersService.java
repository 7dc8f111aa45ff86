// Stand-in for the maker's product management client uk.co.pelmedor.crm.product.management.client.ProductDiscountersService: the discounts of products and product contracts.
package uk.co.pelmedor.crm.product.management.client;

import java.util.List;
import retrofit2.Call;
import uk.co.pelmedor.crm.discount.management.model.Discounter;
import uk.co.pelmedor.crm.discount.management.model.DiscounterApplicability;
import uk.co.pelmedor.crm.discount.management.model.DiscounterTarget;
import uk.co.pelmedor.crm.product.management.model.EnergyBillRebateSchemeDiscountRates;

public interface ProductDiscountersService {

    Call<List<Discounter.Descriptor>> getDiscounters(DiscounterTarget target, String productType);

    Call<List<DiscounterApplicability>> addElectricityDiscounterToTariff(DiscounterApplicability applicability, String tariffId);

    Call<List<DiscounterApplicability>> removeElectricityDiscounterFromTariff(String tariffId, String applicabilityId);

    Call<List<DiscounterApplicability>> addGasDiscounterToTariff(DiscounterApplicability applicability, String tariffId);

    Call<List<DiscounterApplicability>> removeGasDiscounterFromTariff(String tariffId, String applicabilityId);

    Call<List<DiscounterApplicability>> addDiscounterToDevice(DiscounterApplicability applicability, String deviceId);

    Call<List<DiscounterApplicability>> removeDiscounterFromDevice(String deviceId, String applicabilityId);

    Call<List<DiscounterApplicability>> addDiscounterToSubscription(DiscounterApplicability applicability, String subscriptionId);

    Call<List<DiscounterApplicability>> removeDiscounterFromSubscription(String subscriptionId, String applicabilityId);

    Call<List<DiscounterApplicability>> addDiscounterToPCD(DiscounterApplicability applicability, String pcdId);

    Call<List<DiscounterApplicability>> removeDiscounterFromPCD(String pcdId, String applicabilityId);

    Call<EnergyBillRebateSchemeDiscountRates> getEffectiveElectricitySupplyEBRSDiscountForDate(String date, String mprn);
}
