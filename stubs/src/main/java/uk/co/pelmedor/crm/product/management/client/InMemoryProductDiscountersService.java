// Part of the stand-in back end: the in-memory ProductDiscountersService. Discounts are kept on the stored tariffs, devices, subscriptions and product contract definitions; each change answers the new list.
package uk.co.pelmedor.crm.product.management.client;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.discount.management.model.Discounter;
import uk.co.pelmedor.crm.discount.management.model.DiscounterApplicability;
import uk.co.pelmedor.crm.discount.management.model.DiscounterTarget;
import uk.co.pelmedor.crm.product.management.model.EnergyBillRebateSchemeDiscountRates;

import static uk.co.pelmedor.crm.product.management.client.ProductStore.*;

public class InMemoryProductDiscountersService implements ProductDiscountersService {

    private final List<EnergyBillRebateSchemeDiscountRates> ebrsRates =
            SeedData.list("energyBillRebateSchemeDiscountRates", EnergyBillRebateSchemeDiscountRates.class);

    /** The discounts for the target; those of a product type only for that type. */
    @Override
    public Call<List<Discounter.Descriptor>> getDiscounters(DiscounterTarget target, String productType) {
        return Answers.ok(copies(DISCOUNTERS.stream()
                .filter(d -> d.getTarget() == target && (d.getProductType() == null || Objects.equals(d.getProductType(), productType)))
                .toList()));
    }

    @Override
    public Call<List<DiscounterApplicability>> addElectricityDiscounterToTariff(DiscounterApplicability applicability, String tariffId) {
        return add(find(ELECTRICITY_TARIFFS, tariffId).map(t -> t.getDiscounterApplicabilities()), applicability);
    }

    @Override
    public Call<List<DiscounterApplicability>> removeElectricityDiscounterFromTariff(String tariffId, String applicabilityId) {
        return remove(find(ELECTRICITY_TARIFFS, tariffId).map(t -> t.getDiscounterApplicabilities()), applicabilityId);
    }

    @Override
    public Call<List<DiscounterApplicability>> addGasDiscounterToTariff(DiscounterApplicability applicability, String tariffId) {
        return add(find(GAS_TARIFFS, tariffId).map(t -> t.getDiscounterApplicabilities()), applicability);
    }

    @Override
    public Call<List<DiscounterApplicability>> removeGasDiscounterFromTariff(String tariffId, String applicabilityId) {
        return remove(find(GAS_TARIFFS, tariffId).map(t -> t.getDiscounterApplicabilities()), applicabilityId);
    }

    @Override
    public Call<List<DiscounterApplicability>> addDiscounterToDevice(DiscounterApplicability applicability, String deviceId) {
        return add(find(DEVICES, deviceId).map(d -> d.getDiscounterApplicabilities()), applicability);
    }

    @Override
    public Call<List<DiscounterApplicability>> removeDiscounterFromDevice(String deviceId, String applicabilityId) {
        return remove(find(DEVICES, deviceId).map(d -> d.getDiscounterApplicabilities()), applicabilityId);
    }

    @Override
    public Call<List<DiscounterApplicability>> addDiscounterToSubscription(DiscounterApplicability applicability, String subscriptionId) {
        return add(find(SUBSCRIPTIONS, subscriptionId).map(s -> s.getDiscounterApplicabilities()), applicability);
    }

    @Override
    public Call<List<DiscounterApplicability>> removeDiscounterFromSubscription(String subscriptionId, String applicabilityId) {
        return remove(find(SUBSCRIPTIONS, subscriptionId).map(s -> s.getDiscounterApplicabilities()), applicabilityId);
    }

    @Override
    public Call<List<DiscounterApplicability>> addDiscounterToPCD(DiscounterApplicability applicability, String pcdId) {
        return add(find(PRODUCT_CONTRACTS, pcdId).map(p -> p.getDiscounterApplicabilities()), applicability);
    }

    @Override
    public Call<List<DiscounterApplicability>> removeDiscounterFromPCD(String pcdId, String applicabilityId) {
        return remove(find(PRODUCT_CONTRACTS, pcdId).map(p -> p.getDiscounterApplicabilities()), applicabilityId);
    }

    /** The rate in force on the date (day/month/year); a rate object without a rate when there is none. */
    @Override
    public Call<EnergyBillRebateSchemeDiscountRates> getEffectiveElectricitySupplyEBRSDiscountForDate(String date, String mprn) {
        LocalDate day;
        try {
            day = LocalDate.parse(date, DateTimeFormatter.ofPattern("dd/MM/y"));
        } catch (DateTimeParseException e) {
            return Answers.error(400, "Not a date: " + date);
        }
        return ebrsRates.stream().filter(r -> r.isInForceOn(day)).findFirst()
                .map(r -> Answers.ok(copy(r))).orElseGet(() -> Answers.ok(new EnergyBillRebateSchemeDiscountRates()));
    }

    private static Call<List<DiscounterApplicability>> add(Optional<List<DiscounterApplicability>> applicabilities, DiscounterApplicability applicability) {
        return applicabilities.map(list -> {
            DiscounterApplicability stored = copy(applicability);
            stored.setId(newId());
            list.add(stored);
            return Answers.ok(copies(list));
        }).orElseGet(Answers::notFound);
    }

    private static Call<List<DiscounterApplicability>> remove(Optional<List<DiscounterApplicability>> applicabilities, String applicabilityId) {
        return applicabilities.map(list -> {
            list.removeIf(a -> Objects.equals(applicabilityId, a.getId()));
            return Answers.ok(copies(list));
        }).orElseGet(Answers::notFound);
    }
}
