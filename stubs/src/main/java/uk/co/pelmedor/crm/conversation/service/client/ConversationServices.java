// Stand-in for the maker's customer conversation service client (uk.co.pelmedor.crm.conversation.service.client).
package uk.co.pelmedor.crm.conversation.service.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.event.management.model.Conversation;

import java.util.List;

public interface ConversationServices {

    Call<List<Conversation>> getCustomerConversations(String customerId);

    Call<List<Conversation>> createCustomerConversation(Conversation conversation, String customerId);

    Call<Conversation> editCustomerConversation(Conversation conversation, String customerId);

    Call<Conversation> deleteCustomerConversation(String customerId, String conversationId);
}
