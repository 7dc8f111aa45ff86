// Part of the stand-in back end: BrokerServices on the supported brokers, broker instances and broker
// files kept in memory, seeded from "brokers", "brokerInstances" and "brokerFiles" (a seed file's text
// is its "content").
package uk.co.pelmedor.crm.broker.management.service.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Call;
import uk.co.pelmedor.crm.broker.management.model.Broker;
import uk.co.pelmedor.crm.broker.management.model.BrokerFile;
import uk.co.pelmedor.crm.broker.management.model.BrokerInstance;
import uk.co.pelmedor.crm.broker.management.model.BrokerInstanceStatus;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.SeedData;

public class InMemoryBrokerServices implements BrokerServices {

    private final List<Broker> brokers = SeedData.list("brokers", Broker.class);
    private final List<BrokerInstance> instances = SeedData.list("brokerInstances", BrokerInstance.class);
    private final List<BrokerFile> files = SeedData.list("brokerFiles", BrokerFile.class);
    private final Map<String, byte[]> contents = new ConcurrentHashMap<>();

    public InMemoryBrokerServices() {
        for (JsonObject file : SeedData.list("brokerFiles", JsonObject.class)) {
            contents.put(file.get("id").getAsString(), file.get("content").getAsString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private Optional<BrokerInstance> find(String id) {
        return instances.stream().filter(i -> i.getId().equals(id)).findFirst();
    }

    @Override
    public Call<List<Broker>> getSupportedBrokers() {
        return Answers.ok(SeedData.copies(brokers));
    }

    @Override
    public Call<List<BrokerInstance>> getAllBrokerInstances() {
        return Answers.ok(SeedData.copies(instances));
    }

    @Override
    public Call<List<BrokerFile>> getAllBrokerFiles() {
        return Answers.ok(SeedData.copies(files));
    }

    @Override
    public Call<BrokerInstance> getBrokerInstance(String id) {
        return find(id).map(i -> Answers.ok(SeedData.copy(i))).orElseGet(Answers::notFound);
    }

    @Override
    public Call<BrokerInstance> createBrokerInstance(BrokerInstance instance) {
        JsonObject json = SeedData.GSON.toJsonTree(instance).getAsJsonObject();
        json.addProperty("id", UUID.randomUUID().toString());
        json.addProperty("createdDate", ZonedDateTime.now().toString());
        // A new instance starts active, as the instance list and its Archive action expect.
        if (!json.has("instanceStatus")) {
            json.addProperty("instanceStatus", BrokerInstanceStatus.ACTIVE.name());
        }
        BrokerInstance stored = SeedData.GSON.fromJson(json, BrokerInstance.class);
        instances.add(stored);
        return Answers.ok(SeedData.copy(stored));
    }

    @Override
    public Call<BrokerInstance> updateBrokerInstance(BrokerInstance instance) {
        return find(instance.getId()).map(old -> {
            instances.set(instances.indexOf(old), SeedData.copy(instance));
            return Answers.ok(SeedData.copy(instance));
        }).orElseGet(Answers::notFound);
    }

    @Override
    public Call<ResponseBody> getRawBrokerFile(String brokerInstanceId, String brokerFileId) {
        byte[] content = files.stream().anyMatch(f -> f.getId().equals(brokerFileId) && f.getBrokerInstanceId().equals(brokerInstanceId))
                ? contents.get(brokerFileId) : null;
        return content == null ? Answers.notFound() : Answers.ok(ResponseBody.create(content, MediaType.get("application/octet-stream")));
    }

    /** Stores the uploaded file as a file of the instance of the internal broker. */
    @Override
    public Call<String> internalBrokerUpload(MultipartBody.Part file) {
        if (file == null) {
            return Answers.error(400, "No file given");
        }
        Optional<BrokerInstance> internal = instances.stream()
                .filter(i -> i.getBroker() != null && "internal".equalsIgnoreCase(i.getBroker().getBrokerCode())).findFirst();
        if (internal.isEmpty()) {
            return Answers.error(404, "No internal broker instance");
        }
        String disposition = file.headers() == null ? "" : file.headers().get("Content-Disposition");
        String fileName = disposition.replaceAll(".*filename=\"([^\"]*)\".*", "$1");
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toUpperCase();
        JsonObject json = new JsonObject();
        json.addProperty("id", UUID.randomUUID().toString());
        json.addProperty("brokerInstanceId", internal.get().getId());
        json.addProperty("fileName", fileName);
        json.addProperty("fileType", List.of("CSV", "TXT", "XML").contains(extension) ? extension : null);
        json.addProperty("brokerFileDate", ZonedDateTime.now().toString());
        json.addProperty("createdDate", ZonedDateTime.now().toString());
        BrokerFile stored = SeedData.GSON.fromJson(json, BrokerFile.class);
        try (Buffer buffer = new Buffer()) {
            file.body().writeTo(buffer);
            contents.put(stored.getId(), buffer.readByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        files.add(stored);
        return Answers.ok("Uploaded " + fileName);
    }
}
