// Part of the stand-in back end: TsegFrontendServices, keeping the uploaded registration data files in memory.
package uk.co.pelmedor.crm.tseg.frontend.service.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MultipartBody;
import okio.Buffer;
import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;

public class InMemoryTsegFrontendServices implements TsegFrontendServices {

    private final List<byte[]> uploads = new CopyOnWriteArrayList<>();

    @Override
    public Call<String> uploadCustomerRegistrationData(MultipartBody.Part file) {
        try (Buffer buffer = new Buffer()) {
            file.body().writeTo(buffer);
            byte[] content = buffer.readByteArray();
            if (content.length == 0) {
                return Answers.error(400, "The file is empty");
            }
            uploads.add(content);
            return Answers.ok("RECEIVED (" + content.length + " bytes, upload " + uploads.size() + ")");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
