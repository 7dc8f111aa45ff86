// Stand-in for the maker's service client ConversationServices (uk.co.pelmedor.crm.conversation.service.client).
package uk.co.pelmedor.crm.conversation.service.client;

public interface ConversationServices {
}
