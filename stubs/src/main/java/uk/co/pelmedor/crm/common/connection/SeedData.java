// Part of the stand-in back end: reads the records that the in-memory services start with from the
// one seed file, /pelmedor-seed.json, each kind of record under its own key; and reads the fields of a
// submitted form.
package uk.co.pelmedor.crm.common.connection;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.YearMonth;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class SeedData {

    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(LocalDate.class, adapter(LocalDate::parse))
            .registerTypeAdapter(LocalDateTime.class, adapter(LocalDateTime::parse))
            .registerTypeAdapter(LocalTime.class, adapter(LocalTime::parse))
            .registerTypeAdapter(ZonedDateTime.class, adapter(ZonedDateTime::parse))
            .registerTypeAdapter(OffsetDateTime.class, adapter(OffsetDateTime::parse))
            .registerTypeAdapter(Instant.class, adapter(Instant::parse))
            .registerTypeAdapter(YearMonth.class, adapter(YearMonth::parse))
            .registerTypeAdapter(Duration.class, adapter(Duration::parse))
            .registerTypeAdapter(BigDecimal.class, adapter(BigDecimal::new))
            .create();

    private static JsonObject root;

    private SeedData() {
    }

    /**
     * The records stored under the given key of the seed file, as a mutable list that the
     * in-memory services keep for the life of the program; empty when the key is absent.
     */
    public static <T> List<T> list(String key, Class<T> type) {
        List<T> records = new CopyOnWriteArrayList<>();
        JsonElement element = root().get(key);
        if (element != null) {
            for (JsonElement record : element.getAsJsonArray()) {
                records.add(GSON.fromJson(record, type));
            }
        }
        return records;
    }

    /** A single record stored under the given key, or null when the key is absent. */
    public static <T> T object(String key, Class<T> type) {
        JsonElement element = root().get(key);
        return element == null ? null : GSON.fromJson(element, type);
    }

    /** A deep copy, so that a caller that changes a record it was given does not change the store. */
    public static <T> T copy(T record) {
        return record == null ? null : GSON.fromJson(GSON.toJsonTree(record), (Class<T>) record.getClass());
    }

    public static <T> List<T> copies(List<T> records) {
        List<T> result = new ArrayList<>();
        records.forEach(r -> result.add(copy(r)));
        return result;
    }

    /** The fields of a submitted form, which holds each as {id, value} at any depth of its pages and sections, by id. */
    public static Map<String, JsonElement> formFields(String form) {
        Map<String, JsonElement> fields = new LinkedHashMap<>();
        collect(JsonParser.parseString(form), fields);
        return fields;
    }

    private static void collect(JsonElement element, Map<String, JsonElement> fields) {
        if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(e -> collect(e, fields));
        } else if (element.isJsonObject() && element.getAsJsonObject().has("id")) {
            fields.put(element.getAsJsonObject().get("id").getAsString(), element.getAsJsonObject().get("value"));
        } else if (element.isJsonObject()) {
            element.getAsJsonObject().asMap().values().forEach(e -> collect(e, fields));
        }
    }

    private static synchronized JsonObject root() {
        if (root == null) {
            try (Reader reader = new InputStreamReader(SeedData.class.getResourceAsStream("/pelmedor-seed.json"), StandardCharsets.UTF_8)) {
                root = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return root;
    }

    private static <T> TypeAdapter<T> adapter(Function<String, T> parser) {
        return new TypeAdapter<>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                if (value == null) {
                    out.nullValue();
                } else {
                    out.value(value.toString());
                }
            }

            @Override
            public T read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                return parser.apply(in.nextString());
            }
        };
    }
}
