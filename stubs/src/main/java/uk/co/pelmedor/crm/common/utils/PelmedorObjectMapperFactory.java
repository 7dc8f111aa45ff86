// Stand-in for the maker's JSON mapper factory (uk.co.pelmedor.crm.common.utils): a Jackson mapper that
// writes java.time values as ISO text and ignores unknown properties.
package uk.co.pelmedor.crm.common.utils;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.time.temporal.Temporal;

public final class PelmedorObjectMapperFactory {

    private PelmedorObjectMapperFactory() {
    }

    public static ObjectMapper createObjectMapper() {
        SimpleModule time = new SimpleModule();
        time.addSerializer(Temporal.class, new JsonSerializer<>() {
            @Override
            public void serialize(Temporal value, JsonGenerator generator, SerializerProvider provider) throws IOException {
                generator.writeString(value.toString());
            }
        });
        return new ObjectMapper().registerModule(time).configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
}
