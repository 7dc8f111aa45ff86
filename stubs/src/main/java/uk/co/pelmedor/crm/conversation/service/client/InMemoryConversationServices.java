// Stand-in conversation service: the notes about customers ("conversations" of the seed file and those
// posted later), newest last.
package uk.co.pelmedor.crm.conversation.service.client;

import com.google.gson.JsonObject;
import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.event.management.model.Conversation;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

public class InMemoryConversationServices implements ConversationServices {

    private final List<Conversation> conversations = SeedData.list("conversations", Conversation.class);

    @Override
    public Call<List<Conversation>> getCustomerConversations(String customerId) {
        return Answers.ok(SeedData.copies(conversations.stream().filter(c -> Objects.equals(c.getCustomerId(), customerId)).toList()));
    }

    @Override
    public Call<List<Conversation>> createCustomerConversation(Conversation conversation, String customerId) {
        JsonObject json = SeedData.GSON.toJsonTree(conversation).getAsJsonObject();
        json.addProperty("id", UUID.randomUUID().toString());
        json.addProperty("customerId", customerId);
        conversations.add(SeedData.GSON.fromJson(json, Conversation.class));
        return getCustomerConversations(customerId);
    }

    @Override
    public Call<Conversation> editCustomerConversation(Conversation conversation, String customerId) {
        return find(customerId, conversation.getId()).map(c -> {
            c.setMessage(conversation.getMessage());
            return Answers.ok(SeedData.copy(c));
        }).orElseGet(Answers::notFound);
    }

    /** Marks the note as deleted; it stays stored and is answered with its new state. */
    @Override
    public Call<Conversation> deleteCustomerConversation(String customerId, String conversationId) {
        return find(customerId, conversationId).map(c -> {
            JsonObject json = SeedData.GSON.toJsonTree(c).getAsJsonObject();
            json.addProperty("deleted", true);
            Conversation deleted = SeedData.GSON.fromJson(json, Conversation.class);
            conversations.set(conversations.indexOf(c), deleted);
            return Answers.ok(SeedData.copy(deleted));
        }).orElseGet(Answers::notFound);
    }

    private Optional<Conversation> find(String customerId, String conversationId) {
        return conversations.stream().filter(c -> Objects.equals(c.getCustomerId(), customerId) && Objects.equals(c.getId(), conversationId)).findFirst();
    }
}
