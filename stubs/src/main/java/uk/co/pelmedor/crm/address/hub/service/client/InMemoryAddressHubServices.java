// Stand-in address lookup: searches the "addresses" of the seed file (and those stored later) by
// postcode, ignoring case and spaces, or by any part of the address line.
package uk.co.pelmedor.crm.address.hub.service.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.SeedData;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class InMemoryAddressHubServices implements AddressHubServices {

    private final List<SummarizedAddress> addresses = SeedData.list("addresses", SummarizedAddress.class);

    @Override
    public Call<List<SummarizedAddress>> lookup(String text) {
        String key = normalise(text);
        return Answers.ok(SeedData.copies(addresses.stream().filter(a -> matches(a, key)).toList()));
    }

    public SummarizedAddress find(String id) {
        return addresses.stream().filter(a -> a.getId().equals(id)).findFirst().map(SeedData::copy).orElse(null);
    }

    /** Stores a copy of the address under a new id and returns that id. */
    public String store(SummarizedAddress address) {
        SummarizedAddress stored = SeedData.copy(address);
        stored.setId(UUID.randomUUID().toString());
        addresses.add(stored);
        return stored.getId();
    }

    private static boolean matches(SummarizedAddress address, String key) {
        String postCode = address.getBsAddressStructure() == null ? null : address.getBsAddressStructure().getPostCode();
        return key.equals(normalise(postCode)) || normalise(address.getFlatAddressLine()).contains(key);
    }

    private static String normalise(String text) {
        return text == null ? "" : text.replace(" ", "").toLowerCase(Locale.ROOT);
    }
}
