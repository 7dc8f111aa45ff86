/*
 * Extends ChatView with an input area at the bottom: the local user's avatar, a text field with a
 * send button, and a close-conversation button below a separator. Pressing Enter in the field and
 * clicking send both run sendMsgHandler. It appends a new message to the inherited messages list
 * and scrolls the list view to it.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import java.time.ZonedDateTime;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material2.Material2SharpMZ;

import uk.co.pelmedor.desktop.shell.controls.UserAvatarView;
import uk.co.pelmedor.desktop.ui.module.customer.model.ChatMessage;

public class ActiveChatView extends ChatView {
	
	private final TextField chatTextField;
	
	public ActiveChatView () {
		getStyleClass ().add ("active-chat-view");
		
		UserAvatarView userAvatarView = new UserAvatarView ();
		// The avatar follows localUser through a binding, so it updates whenever the local user is
		// set.
		userAvatarView.userProperty ().bind (localUserProperty ());
		
		chatTextField = new TextField ();
		chatTextField.setOnAction (event -> sendMsgHandler ());
		HBox.setHgrow (chatTextField, Priority.ALWAYS);
		chatTextField.getStyleClass ().add ("chat-text-field");
		
		Button sendButton = new Button ();
		sendButton.setOnAction (event -> sendMsgHandler ());
		sendButton.getStyleClass ().add ("send-button");
		sendButton.setGraphic (new FontIcon (Material2SharpMZ.SEND));
		
		HBox innerBox = new HBox (chatTextField, sendButton);
		innerBox.setAlignment (Pos.CENTER_LEFT);
		innerBox.getStyleClass ().add ("send-msg-box");
		
		HBox box = new HBox (userAvatarView, innerBox);
		box.getStyleClass ().add ("send-box");
		HBox.setHgrow (innerBox, Priority.ALWAYS);
		box.setAlignment (Pos.CENTER_LEFT);
		
		Separator separator = new Separator ();
		Button closeButton = new Button ("CLOSE CONVERSATION");
		closeButton.setOnAction (event -> System.out.println ("close conversation"));
		closeButton.getStyleClass ().add ("green-button");
		// An unbounded maximum size lets the button stretch to the full width of the VBox.
		closeButton.setMaxSize (Double.MAX_VALUE, Double.MAX_VALUE);
		
		VBox bottomBox = new VBox (box, separator, closeButton);
		bottomBox.getStyleClass ().add ("bottom-box");
		bottomBox.setAlignment (Pos.CENTER);
		BorderPane.setMargin (bottomBox, new Insets (10, 0, 0, 0));
		
		setBottom (bottomBox);
	}
	
	private void sendMsgHandler () {
		String msgContent = chatTextField.getText ();
		// isBlank is also true for an empty string, so any text of only whitespace is ignored and
		// left in the field.
		if (msgContent.isEmpty () || msgContent.isBlank ())
			return;
		
		// The text is already held in msgContent, so clearing the field here does not lose the
		// message.
		chatTextField.clear ();
		
		ZonedDateTime now = ZonedDateTime.now ();
		// The local user fills both the second and the fourth argument, with the remote user
		// between them, and the current time comes first.
		ChatMessage chatMessage = new ChatMessage (now, getLocalUser (), getRemoteUser (), getLocalUser (), msgContent);
		messagesProperty ().add (chatMessage);
		
		// The list view's items are bound to messages, so the new message is already in the view
		// and scrollTo can find it.
		getChatListView ().scrollTo (chatMessage);
	}
	
}
