// Stand-in address lookup: searches the "addresses" of the seed file (and those stored later) by
// postcode, ignoring case and spaces, or by any part of the address line; each comma-separated part of the
// text must match.
package uk.co.pelmedor.crm.address.hub.service.client;

import com.google.gson.JsonObject;
import org.apache.commons.lang3.StringUtils;
import retrofit2.Call;
import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.gov.govtalk.people.bs7666.AONrangeStructure;
import uk.gov.govtalk.people.bs7666.AONstructure;
import uk.gov.govtalk.people.bs7666.BSaddressStructure;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class InMemoryAddressHubServices implements AddressHubServices {

    private final List<SummarizedAddress> addresses = SeedData.list("addresses", SummarizedAddress.class);

    @Override
    public Call<List<SummarizedAddress>> lookup(String text) {
        // the parts of the text between commas ("YO21 3PU, 3 Harbour Street, " as the MPAN lookup sends it) each match
        List<String> keys = Stream.of((text == null ? "" : text).split(",")).map(InMemoryAddressHubServices::normalise).filter(k -> !k.isEmpty()).toList();
        return Answers.ok(SeedData.copies(addresses.stream().filter(a -> keys.stream().allMatch(k -> matches(a, k))).toList()));
    }

    public SummarizedAddress find(String id) {
        return addresses.stream().filter(a -> a.getId().equals(id)).findFirst().map(SeedData::copy).orElse(null);
    }

    /**
     * Stores a copy of the address under a new id, with its flat address and address line made from its
     * BS 7666 structure (as an address entered by hand has none of its own), and returns that id. An
     * address that it already holds as it is (one picked from a lookup) is not stored again: its own id
     * is returned.
     */
    public String store(SummarizedAddress address) {
        JsonObject json = SeedData.GSON.toJsonTree(address).getAsJsonObject();
        if (addresses.stream().anyMatch(a -> SeedData.GSON.toJsonTree(a).equals(json))) {
            return address.getId();
        }
        BSaddressStructure structure = address.getBsAddressStructure();
        if (structure != null) {
            List<String> lines = Stream.of(aon(structure.getSAON()), aon(structure.getPAON()) + " " + Objects.toString(structure.getStreetDescription(), ""),
                    structure.getLocality(), structure.getTown(), structure.getPostTown(), structure.getAdministrativeArea(), structure.getPostCode())
                    .filter(StringUtils::isNotBlank).map(String::trim).distinct().toList();
            json.addProperty("flatAddress", String.join("\n", lines));
            json.addProperty("flatAddressLine", String.join(", ", lines));
        }
        json.addProperty("id", UUID.randomUUID().toString());
        SummarizedAddress stored = SeedData.GSON.fromJson(json, SummarizedAddress.class);
        addresses.add(stored);
        return stored.getId();
    }

    /** The name and number range of an addressable object: "Rose Cottage", "12", "12A-14". */
    private static String aon(AONstructure aon) {
        return aon == null ? "" : Stream.of(aon.getDescription(), range(aon.getStartRange()) + (aon.getEndRange() == null ? "" : "-" + range(aon.getEndRange())))
                .filter(StringUtils::isNotBlank).collect(Collectors.joining(" "));
    }

    private static String range(AONrangeStructure range) {
        return range == null ? "" : Objects.toString(range.getNumber(), "") + Objects.toString(range.getSuffix(), "");
    }

    private static boolean matches(SummarizedAddress address, String key) {
        String postCode = address.getBsAddressStructure() == null ? null : address.getBsAddressStructure().getPostCode();
        return key.equals(normalise(postCode)) || normalise(address.getFlatAddressLine()).contains(key);
    }

    private static String normalise(String text) {
        return text == null ? "" : text.replace(" ", "").toLowerCase(Locale.ROOT);
    }
}
