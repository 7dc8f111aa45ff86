/*
 * Builds one shared Gson instance, once, in a static initializer, and hands it out through
 * getGson. The registered serializers write: a Class as its name, a Value as its id, ZonedDateTime
 * and LocalTime as converter strings, and every String trimmed. A Field becomes an object with
 * "id", and, when set, "value", "json-value" and "field-type". The Field serializer sends most
 * values back through the serialization context, so the other adapters also apply to field values.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZonedDateTime;

import uk.co.pelmedor.crm.common.utils.JavaLocalTimeToStringConverter;
import uk.co.pelmedor.crm.common.utils.YearMonthToStringConverter;
import uk.co.pelmedor.crm.common.utils.ZonedDateTimeToStringConverter;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.model.form.Value;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;

/**
 * Helper to provide access to a common gson instance for the application.  We
 * inject a number of gson {@link JsonSerializer json serializers} into the gson
 * instance to help the conversion process.
 */
public final class GsonHelper {
    /**
     * Assigned exactly once, at the end of the static block. Every caller of getGson shares this
     * instance.
     */
    private static final Gson gson;
    /**
     * These converters are also used inside the Field serializer, so dates and times there are
     * formatted the same way as standalone values.
     */
    private static final ZonedDateTimeToStringConverter zonedDateTimeConverter = new ZonedDateTimeToStringConverter();
    private static final YearMonthToStringConverter yearMonthToStringConverter = new YearMonthToStringConverter();
    private static final JavaLocalTimeToStringConverter javaLocalTimeToStringConverter = new JavaLocalTimeToStringConverter();

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();

        // registerTypeAdapter matches only the exact type given, while
        // registerTypeHierarchyAdapter also matches subclasses. The String adapter trims, so "
        // abc " is written as "abc", including strings reached through context.serialize.
        gsonBuilder.registerTypeAdapter(Class.class,
                        (JsonSerializer<Class<?>>) (src, typeOfSrc, context) -> new JsonPrimitive(src.getName()))
                .registerTypeAdapter(Value.class, (JsonSerializer<Value>) (src, typeOfSrc, context) -> new JsonPrimitive(src.getId()))
                .registerTypeHierarchyAdapter(ZonedDateTime.class, (JsonSerializer<ZonedDateTime>) (src, typeOfSrc, context) -> new JsonPrimitive(zonedDateTimeConverter.convert(src)))
                .registerTypeHierarchyAdapter(LocalTime.class, (JsonSerializer<LocalTime>) (src, typeOfSrc, context) -> new JsonPrimitive(javaLocalTimeToStringConverter.convert(src)))
                .registerTypeHierarchyAdapter(String.class, (JsonSerializer<String>) (src, typeOfSrc, context) -> new JsonPrimitive(src.trim()))

                .registerTypeHierarchyAdapter(Field.class, (JsonSerializer<Field<?, ?>>) (src, typeOfSrc, context) -> {

                    Field<?, ?> field = src;
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("id", field.getId());

                    // A null value adds no "value" or "json-value" key; the object still carries
                    // "id" and maybe "field-type".
                    if (field.getValue() != null)
                    {

                        if (field.getValue() instanceof ZonedDateTime)
                        {
                            ZonedDateTime zonedValue = (ZonedDateTime) field.getValue();
                            // The converted string goes through the context, so the trimming
                            // String adapter applies to it.
                            jsonObject.add("value", context.serialize(zonedDateTimeConverter.convert(zonedValue)));
                        }
                        else if (field.getValue() instanceof LocalDate)
                        {
                            // A LocalDate is widened to the start of that day in
                            // TimeUtils.LondonTime and then formatted like any ZonedDateTime. Date
                            // fields therefore serialize as timestamps, not plain dates.
                            LocalDate date = (LocalDate) field.getValue();
                            ZonedDateTime zonedDateTime = TimeUtils.LondonTime.startOfDay(date);
                            jsonObject.add("value", context.serialize(zonedDateTimeConverter.convert(zonedDateTime)));
                        }
                        else if (field.getValue() instanceof YearMonth)
                        {
                            YearMonth yearMonth = (YearMonth) field.getValue();
                            jsonObject.add("value", context.serialize(yearMonthToStringConverter.convert(yearMonth)));
                        }
                        else
                        {
                            // Every other value goes through the context, so the adapters
                            // registered above are used for it.
                            jsonObject.add("value", context.serialize(field.getValue()));
                        }

                        // Runs after "value" has already been written, so a Value can carry both
                        // "value" and an optional "json-value".
                        if (field.getValue() instanceof Value)
                        {
                            Value value = (Value) field.getValue();
                            value.getJsonValue().ifPresent(jsonValue -> jsonObject.addProperty("json-value", jsonValue));
                        }
                    }

                    // "field-type" is written only when the Optional is present, using the type's
                    // toString.
                    field.getFieldType().ifPresent(fieldType -> jsonObject.addProperty("field-type", fieldType.toString()));

                    return jsonObject;
                });

        gson = gsonBuilder.create();
    }

    public static Gson getGson()
    {
        return gson;
    }

    /**
     * The private constructor keeps the class from being instantiated; only its static members are
     * used.
     */
    private GsonHelper() { }
}
