/*
 * Chat pane whose centre is a ListView that renders the messages list property through MessageCell
 * cells. It also carries local and remote user properties for subclasses and callers. Because the
 * list view's items are bound to messages, replacing or editing that list updates the view.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;

import uk.co.pelmedor.desktop.shell.ShellUser;
import uk.co.pelmedor.desktop.ui.module.customer.model.ChatMessage;

public class ChatView extends BorderPane {
	
	private final ListView<ChatMessage> chatListView;
	
	public ChatView () {
		getStyleClass ().add ("chat-view");
		
		chatListView = new ListView<> ();
		chatListView.setCellFactory (listView -> new MessageCell ());
		// This is a one-way binding, so items must be changed through messages. Calling setItems
		// on the list view while it is bound throws.
		chatListView.itemsProperty ().bind (messagesProperty ());
		chatListView.getStyleClass ().add ("chat-list-view");
		
		setCenter (chatListView);
	}
	
	/**
	 * Exposed so that subclasses can drive the list, for example scrolling to a newly added
	 * message.
	 */
	public ListView<ChatMessage> getChatListView () {
		return chatListView;
	}
	
	
	/**
	 * The property starts with an empty observable list, so getMessages returns a list rather than
	 * null until setMessages replaces it.
	 */
	private final ListProperty<ChatMessage> messages = new SimpleListProperty<> (this, "messages", FXCollections.observableArrayList ());
	public ObservableList<ChatMessage> getMessages () {
		return messages.get ();
	}
	public ListProperty<ChatMessage> messagesProperty () {
		return messages;
	}
	public void setMessages (ObservableList<ChatMessage> messages) {
		this.messages.set (messages);
	}
	
	
	private final ObjectProperty<ShellUser> localUser = new SimpleObjectProperty<> (this, "localUser");
	public ShellUser getLocalUser () {
		return localUser.get ();
	}
	public ObjectProperty<ShellUser> localUserProperty () {
		return localUser;
	}
	public void setLocalUser (ShellUser localUser) {
		this.localUser.set (localUser);
	}
	
	
	private final ObjectProperty<ShellUser> remoteUser = new SimpleObjectProperty<> (this, "remoteUser");
	public ShellUser getRemoteUser () {
		return remoteUser.get ();
	}
	public ObjectProperty<ShellUser> remoteUserProperty () {
		return remoteUser;
	}
	public void setRemoteUser (ShellUser remoteUser) {
		this.remoteUser.set (remoteUser);
	}
	
}
