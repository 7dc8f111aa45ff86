/*
 * Shows a note thread for one user: a post box at the top, a hidden deleted-notes filter row, then
 * one item per conversation. Each item carries the author's avatar, name, message, creation time
 * and edit and delete buttons. Any change to the conversations, user or photo provider property
 * makes updateView discard every child of the inner box and build them again, so the post box and
 * all items are recreated. Actions leave the view only through the onPost, onDeleteConversation
 * and onEditConversation callbacks. The shell must be set before conversations are shown, because
 * each item reads the current user from it.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import com.dlsc.gemsfx.AvatarView;
import com.dlsc.gemsfx.ResizableTextArea;
import com.dlsc.gemsfx.Spacer;

import java.io.File;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.image.Image;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.event.management.model.Conversation;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.DeleteButton;
import uk.co.pelmedor.desktop.crmshell.EditButton;
import uk.co.pelmedor.desktop.crmshell.FileDropArea;
import uk.co.pelmedor.desktop.crmshell.SmallIconButton;
import uk.co.pelmedor.desktop.crmshell.model.AttachmentStatus;
import uk.co.pelmedor.desktop.crmshell.model.DownloadAttachment;
import uk.co.pelmedor.desktop.crmshell.model.UploadAttachment;
import uk.co.pelmedor.desktop.shell.ShellUser;
import uk.co.pelmedor.desktop.shell.controls.CrmLabel;
import uk.co.pelmedor.desktop.shell.controls.CrmTextView;
import uk.co.pelmedor.desktop.shell.controls.UserAvatarView;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.shell.util.UIUtil;
import uk.co.pelmedor.desktop.ui.module.customer.model.MessageContent;

public class ConversationView extends StackPane {

  /**
   * Single inner box whose children updateView replaces wholesale; the StackPane itself only ever
   * holds this box.
   */
  private final ConversationsBox main = new ConversationsBox();

  @Getter
  @Setter
  private CrmShell shell;

  public ConversationView() {
    getStyleClass().add("conversations-view");

    // Only these three properties trigger a rebuild; the text property is not listened to, because
    // the post box binds to it directly.
    conversationsProperty().subscribe(list -> updateView());
    userProperty().subscribe(user -> updateView());
    photoProviderProperty().subscribe(photo -> updateView());

    getChildren().setAll(main);
    // Builds the initial content; with the default empty conversations list only the post box and
    // filter row are created, so the shell is not needed yet.
    updateView();
  }

  /**
   * Draft message text, bound both ways to the post box's text area, so a typed draft survives a
   * rebuild and clearing it here also clears the editor.
   */
  private final StringProperty text = new SimpleStringProperty(this, "text");

  public String getText() {
    return text.get();
  }

  public StringProperty textProperty() {
    return text;
  }

  public void setText(String text) {
    this.text.set(text);
  }

  /**
   * Maps an author's full name to an observable image; when set, each avatar binds to the returned
   * property, so later image changes show without a rebuild.
   */
  private final ObjectProperty<Function<String, ObjectProperty<Image>>> photoProvider = new SimpleObjectProperty<>(this, "photoProvider");

  public Function<String, ObjectProperty<Image>> getPhotoProvider() {
    return photoProvider.get();
  }

  public ObjectProperty<Function<String, ObjectProperty<Image>>> photoProviderProperty() {
    return photoProvider;
  }

  public void setPhotoProvider(Function<String, ObjectProperty<Image>> photoProvider) {
    this.photoProvider.set(photoProvider);
  }

  /**
   * Starts with an empty observable list rather than null, which updateView relies on when it
   * iterates the list.
   */
  private final ListProperty<Conversation> conversations = new SimpleListProperty<>(this, "conversations", FXCollections.observableArrayList());

  public ObservableList<Conversation> getConversations() {
    return conversations.get();
  }

  public ListProperty<Conversation> conversationsProperty() {
    return conversations;
  }

  public void setConversations(ObservableList<Conversation> conversations) {
    this.conversations.set(conversations);
  }

  /**
   * User who is posting; the post box avatar follows it, and pressing post does nothing while it
   * is null.
   */
  private final ObjectProperty<ShellUser> user = new SimpleObjectProperty<>(this, "user");

  public final ObjectProperty<ShellUser> userProperty() {
    return user;
  }

  public final ShellUser getUser() {
    return userProperty().get();
  }

  public final void setUser(ShellUser customer) {
    userProperty().set(customer);
  }

  /**
   * Receives the entered text and the picked files when post is pressed; it is called directly, so
   * it must be set before anyone can post.
   */
  @Getter
  private Consumer<MessageContent> onPost;

  public void setOnPost(Consumer<MessageContent> onPost) {
    this.onPost = onPost;
  }

  /**
   * Called with the conversation whose delete button was clicked; ConversationItem decides when
   * that button is visible.
   */
  @Getter
  @Setter
  private Consumer<Conversation> onDeleteConversation;

  /**
   * Called with the conversation whose edit button was clicked.
   */
  @Getter
  @Setter
  private Consumer<Conversation> onEditConversation;

  /**
   * Bound both ways to the checkbox in the filter row, which every rebuild creates and binds
   * again.
   */
  private final BooleanProperty showDeletedNotes = new SimpleBooleanProperty(this, "showDeletedNotes", false);

  public boolean isShowDeletedNotes() {
    return showDeletedNotes.get();
  }

  public BooleanProperty showDeletedNotesProperty() {
    return showDeletedNotes;
  }

  public void setShowDeletedNotes(boolean showDeletedNotes) {
    this.showDeletedNotes.set(showDeletedNotes);
  }

  /**
   * Children are re-added in this order: post box, filter row, then one item per conversation in
   * list order. Because a fresh PostBox is created, files picked in the old one are dropped.
   */
  private void updateView() {
    main.getChildren().clear();
    main.getChildren().add(new PostBox());

    CheckBox showDeletedNotesCheckBox = new CheckBox("Show deleted notes");
    showDeletedNotesCheckBox.selectedProperty().bindBidirectional(showDeletedNotesProperty());

    HBox hBox = new HBox(10, new Spacer(), showDeletedNotesCheckBox);
    hBox.getStyleClass().add("filter-deleted-notes-box");
    // The filter row is built hidden and unmanaged, so it takes no layout space while its checkbox
    // still mirrors showDeletedNotes.
    hBox.setVisible(false);
    hBox.setManaged(false);
    main.getChildren().add(hBox);

    ObservableList<Conversation> conversationObservableList = getConversations();
    // Only the final item gets the last flag: with three conversations, indices 0 and 1 pass false
    // and index 2 passes true, and an empty list adds no item.
    for (int i = 0; i < conversationObservableList.size(); i++) {
      Conversation notePad = conversationObservableList.get(i);
      addCommentToBox(main, notePad, i == conversationObservableList.size() - 1);
    }
  }

  /**
   * Appends one item and tags it with the last style class when asked, so CSS can style the final
   * entry differently.
   */
  private void addCommentToBox(ConversationsBox box, Conversation conversation, boolean last) {
    ConversationItem conversationItem = new ConversationItem(conversation);
    box.getChildren().add(conversationItem);
    if (last) {
      conversationItem.getStyleClass().add("last");
    }
  }

  /**
   * Vertical container whose style classes record whether it is the odd or even variant; this view
   * only uses the no-argument constructor, which gives the even variant.
   */
  private static class ConversationsBox extends VBox {

    private static final String EVEN_SUFFIX = "even";

    private static final String ODD_SUFFIX = "odd";

    private final boolean odd;

    public ConversationsBox() {
      this(false);
    }

    public ConversationsBox(boolean odd) {
      this.odd = odd;

      getStyleClass().add("conversations-box");
      getStyleClass().add("conversations-box-" + (odd ? ODD_SUFFIX : EVEN_SUFFIX));
    }

    public boolean isOdd() {
      return odd;
    }
  }

  private class ConversationItem extends HBox {

    private final VBox content = new VBox();

    /**
     * Builds one entry: the avatar on the left, then a content column holding a header (name,
     * spacer, delete, edit), the message text and a row with the formatted creation time.
     */
    public ConversationItem(Conversation conversation) {
      String createdBy = conversation.getCreatedBy();
      UserAvatarView userAvatar = createUserAvatar(createdBy);
      // Reads the signed-in user from the shell, not from the user property, so the shell must be
      // non-null and carry a user whenever conversations are rendered.
      ShellUser user = shell.getUser();
      // Edit and delete are allowed when the author equals the current user's full name ignoring
      // case, or when the user is a super user; an author stored in lower case still matches the
      // same name in mixed case.
      boolean canEditOrDelete =
          StringUtils.equalsIgnoreCase(user.getFullName(), conversation.getCreatedBy()) || user.isSuperUser();

      CrmLabel name = new CrmLabel(createdBy);
      name.getStyleClass().add("name");

      DeleteButton deleteButton = new DeleteButton();
      deleteButton.setType(SmallIconButton.Type.TRANSPARENT);
      deleteButton.setOnAction(evt -> {
        getOnDeleteConversation().accept(conversation);
      });
      // Delete also needs a non-blank id and a note that is not already deleted, so unsaved or
      // deleted notes show no delete button; edit checks only the id.
      deleteButton.setVisible(
          canEditOrDelete && !conversation.isDeleted() && StringUtils.isNotBlank(conversation.getId()));
      // Binding managed to visible takes a hidden button out of layout, so the header keeps no
      // empty gap.
      deleteButton.managedProperty().bind(deleteButton.visibleProperty());

      EditButton editButton = new EditButton();
      editButton.setType(SmallIconButton.Type.TRANSPARENT);
      editButton.setOnAction(evt -> {
        getOnEditConversation().accept(conversation);
      });
      editButton.setVisible(canEditOrDelete && StringUtils.isNotBlank(conversation.getId()));
      editButton.managedProperty().bind(editButton.visibleProperty());

      CrmTextView messageView = new CrmTextView();
      // Whitespace is trimmed only for display; the text held by the conversation is not changed.
      messageView.setText(conversation.getMessage().trim());
      // Setting the min height to the pref size keeps the VBox from squeezing the message below
      // its text height.
      messageView.setMinHeight(Region.USE_PREF_SIZE);

      Label reply = new Label("Reply");
      reply.getStyleClass().add("action");
      reply.disableProperty().bind(Bindings.isNull(userProperty()));

      HBox actionsBox = new HBox();
      actionsBox.getStyleClass().add("actions-box");
      ZonedDateTime createdAt = conversation.getCreatedAt();
      if (createdAt == null) {
        createdAt = ZonedDateTime.now(); // fall back to the current time when no creation date is set
      }
      // The timestamp row is added after the header and message, so it sits at the bottom of the
      // content column.
      actionsBox.getChildren().add(new CrmLabel(DateTimeFormatters.DateTime.MEDIUM_FORMATTER.format(createdAt)));

      VBox.setVgrow(messageView, Priority.ALWAYS);

      HBox header = new HBox(name, new Spacer(), deleteButton, editButton);
      header.getStyleClass().add("header");

      content.setFillWidth(true);
      content.getStyleClass().add("content-box");
      content.getChildren().addAll(header, messageView);
      HBox.setHgrow(content, Priority.ALWAYS);

      content.getChildren().add(actionsBox);

      getStyleClass().add("conversation-item");
      getChildren().addAll(userAvatar, content);
    }

    private static void downloadAttachment(DownloadAttachment attachment) {
      System.out.println("Download " + attachment.getName() + " id=" + attachment.getId());
    }
  }

  /**
   * Builds a separate ShellUser that holds only the author's full name. The avatar therefore shows
   * name-based content and, when a photo provider exists, the image it returns for that name.
   */
  private UserAvatarView createUserAvatar(String authorFullName) {
    ShellUser shellUser = new ShellUser();
    shellUser.setFullName(authorFullName);
    if (getPhotoProvider() != null) {
      shellUser.avatarProperty().bind(getPhotoProvider().apply(authorFullName));
    }
    UserAvatarView avatar = new UserAvatarView();
    avatar.setUser(shellUser);
    avatar.setAvatarShape(AvatarView.AvatarShape.SQUARE);
    return avatar;
  }

  /**
   * Composer row: the current user's avatar, a text area, a full-width post button and a
   * collapsible file drop area. Picked files stay only in the drop area until a post succeeds.
   */
  private class PostBox extends HBox {

    private final FileDropArea fileDropArea;

    public PostBox() {
      getStyleClass().add("post-box");

      UserAvatarView userAvatarView = new UserAvatarView();
      userAvatarView.userProperty().bind(userProperty());

      VBox content = new VBox();
      content.getStyleClass().add("content");
      content.setMaxWidth(Double.MAX_VALUE);

      ResizableTextArea textArea = new ResizableTextArea();
      textArea.setWrapText(true);
      textArea.setPrefRowCount(5);
      // The text area's preferred width follows the post box width.
      textArea.prefWidthProperty().bind(widthProperty());
      textArea.textProperty().bindBidirectional(ConversationView.this.textProperty());

      Button postBtn = new Button("POST");
      postBtn.getStyleClass().addAll("post-button", "white-button");
      postBtn.setMaxWidth(Double.MAX_VALUE);

      Button addAttachmentBtn = new Button("Attachment");
      addAttachmentBtn.getStyleClass().addAll("attachment-button", "white-button");
      addAttachmentBtn.setMaxWidth(Double.MAX_VALUE);
      addAttachmentBtn.setVisible(false);
      addAttachmentBtn.setManaged(false);

      fileDropArea = new FileDropArea();
      fileDropArea.setSmall(true);
      fileDropArea.setShowAttachmentsPane(true);
      fileDropArea.setSelectionMode(SelectionMode.MULTIPLE);
      fileDropArea.setVisible(false);
      fileDropArea.managedProperty().bind(fileDropArea.visibleProperty());
      // Deleting only removes the entry from the local list; nothing has been sent at this point.
      fileDropArea.setOnDeleteAttachment(attachment -> {
        fileDropArea.getAttachments().remove(attachment);
      });
      // A picked file is wrapped and marked completed at once, because files are not uploaded here
      // but handed over with the message on post.
      fileDropArea.setOnUploadFile(file -> {
        UploadAttachment attachment = new UploadAttachment(file);
        attachment.setStatus(AttachmentStatus.COMPLETED);
        fileDropArea.getAttachments().add(attachment);
      });

      // The label tracks the attachment count: two files give "Attachment (2)" and none gives
      // plain "Attachment".
      addAttachmentBtn.textProperty().bind(Bindings.createStringBinding(() -> {
        int count = fileDropArea.getAttachments().size();
        return count > 0 ? String.format("Attachment (%d)", count) : "Attachment";
      }, fileDropArea.attachmentsProperty()));
      addAttachmentBtn.setOnAction(evt -> {
        // Toggles the drop area and the expanded style class together, so the button shows whether
        // the area is open.
        fileDropArea.setVisible(!fileDropArea.isVisible());
        UIUtil.toggleClassOnCondition(addAttachmentBtn, "expanded", fileDropArea.isVisible());
      });

      GridPane gridPane = new GridPane();
      gridPane.getStyleClass().add("grid");
      gridPane.add(postBtn, 0, 0);
      // Two 50 percent columns with the post button spanning both make the button fill the full
      // grid width.
      GridPane.setColumnSpan(postBtn, 2);
      ColumnConstraints column1 = new ColumnConstraints();
      ColumnConstraints column2 = new ColumnConstraints();
      column1.setPercentWidth(50);
      column2.setPercentWidth(50);
      gridPane.getColumnConstraints().addAll(column1, column2);
      content.getChildren().addAll(textArea, gridPane, fileDropArea);

      // Blank or whitespace-only text shows a warning, and non-blank text does nothing while no
      // user is set. Otherwise the files are collected and onPost is called before the text and
      // attachments are cleared, so the callback sees the data before the reset.
      postBtn.setOnAction(evt -> {
        String txt = textArea.getText();
        if (StringUtils.isNotBlank(txt)) {
          if (ConversationView.this.getUser() != null) {
            List<File> attachments = fileDropArea.getAttachments().stream().map(UploadAttachment::getFile).toList();
            getOnPost().accept(new MessageContent(txt, attachments));
            setText("");
            fileDropArea.getAttachments().clear();
          }
        } else {
          shell.showWarning("Missing Text", "Can't post message. Nothing has been entered into the text area!");
        }
      });

      getChildren().addAll(userAvatarView, content);
    }
  }
}
