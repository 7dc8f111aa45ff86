// Part of the stand-in back end: reads seed records whose dates would go stale (forecasts, prices and
// intensities by day). The seed file dates them around SEED_DAY; read through here, every date and
// time in them moves by the whole days from SEED_DAY to today in London, so that a page asking for
// today, yesterday or tomorrow finds the records that the seed file writes for those days.
package uk.co.pelmedor.crm.common.connection;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public final class SeedDays {

    /** The day that the seed file calls today. */
    public static final LocalDate SEED_DAY = LocalDate.of(2026, 12, 12);

    private SeedDays() {
    }

    /** As {@link SeedData#list}, with the dates moved to today. */
    public static <T> List<T> list(String key, Class<T> type) {
        List<T> records = new ArrayList<>();
        JsonElement element = moved(SeedData.object(key, JsonElement.class));
        if (element != null) {
            element.getAsJsonArray().forEach(record -> records.add(SeedData.GSON.fromJson(record, type)));
        }
        return records;
    }

    /** As {@link SeedData#object}, with the dates moved to today. */
    public static <T> T object(String key, Class<T> type) {
        JsonElement element = moved(SeedData.object(key, JsonElement.class));
        return element == null ? null : SeedData.GSON.fromJson(element, type);
    }

    private static JsonElement moved(JsonElement element) {
        return element == null ? null : moved(element, ChronoUnit.DAYS.between(SEED_DAY, LocalDate.now(ZoneId.of("Europe/London"))));
    }

    /** A copy in which each text that is a date or an offset date-time lies the given days later. */
    private static JsonElement moved(JsonElement element, long days) {
        if (element instanceof JsonArray array) {
            JsonArray copy = new JsonArray();
            array.forEach(item -> copy.add(moved(item, days)));
            return copy;
        }
        if (element instanceof JsonObject object) {
            JsonObject copy = new JsonObject();
            object.entrySet().forEach(entry -> copy.add(entry.getKey(), moved(entry.getValue(), days)));
            return copy;
        }
        if (element instanceof JsonPrimitive primitive && primitive.isString()) {
            try {
                return new JsonPrimitive(OffsetDateTime.parse(primitive.getAsString()).plusDays(days).toString());
            } catch (DateTimeParseException notDateTime) {
                try {
                    return new JsonPrimitive(LocalDate.parse(primitive.getAsString()).plusDays(days).toString());
                } catch (DateTimeParseException notDate) {
                    return element;
                }
            }
        }
        return element;
    }
}
