/*
 * Makes an independent copy of a summarized address by writing it to JSON and reading it back,
 * using a freshly created object mapper on each call.
 */
package uk.co.pelmedor.desktop.crmshell.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.common.utils.PelmedorObjectMapperFactory;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

public class AddressUtil {
    public static SummarizedAddress cloneAddress(SummarizedAddress source) {
        ObjectMapper objectMapper = PelmedorObjectMapperFactory.createObjectMapper();

        // deep copy by serializing to json and deserializing again
        try {
            // Any serialization or parsing failure is logged and turns into a null result, so
            // callers must handle null.
            return objectMapper.readValue(objectMapper.writeValueAsString(source), SummarizedAddress.class);
        } catch (Exception exception) {
            LoggingDomain.VIEW.error("error while cloning address", exception);
            return null;
        }
    }
}
