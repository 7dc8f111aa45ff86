/*
 * A control that holds an observable list of audit entries and creates an AuditLogViewSkin as its
 * default skin to draw them. AuditEntry is a mutable record of a time, a user, an action, an
 * arbitrary user object and an optional graphic node.
 */
package uk.co.pelmedor.desktop.crmshell;

import java.time.ZonedDateTime;

import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

import uk.co.pelmedor.desktop.crmshell.skins.AuditLogViewSkin;

public class AuditLogView extends Control {

	public AuditLogView() {
		getStyleClass().add("audit-log-view");
	}

	@Override
	protected Skin<?> createDefaultSkin() {
		return new AuditLogViewSkin(this);
	}

	/**
	 * The time, user and action setters return the entry so calls can be chained, for example new
	 * AuditEntry().setTime(t).setUser(u).setAction(a). The user object and graphic setters return
	 * void and so end a chain.
	 */
	public static class AuditEntry {

		private ZonedDateTime time;
		private String user;
		private String action;
		private Object userObject;
		/**
		 * This is a JavaFX node, and a node can have only one parent at a time, so showing the
		 * same entry's graphic in two places moves it.
		 */
		private Node graphic;

		public AuditEntry() {
		}

		/**
		 * Wraps any domain object; the time, user and action fields stay null until they are set.
		 */
		public AuditEntry(Object userObject) {
			setUserObject(userObject);
		}

		public ZonedDateTime getTime() {
			return time;
		}

		public AuditEntry setTime(ZonedDateTime time) {
			this.time = time;
			return this;
		}

		public Object getUserObject() {
			return userObject;
		}

		public void setUserObject(Object userObject) {
			this.userObject = userObject;
		}

		public String getUser() {
			return user;
		}

		public AuditEntry setUser(String user) {
			this.user = user;
			return this;
		}

		public String getAction() {
			return action;
		}

		public AuditEntry setAction(String action) {
			this.action = action;
			return this;
		}

		public Node getGraphic() {
			return graphic;
		}

		public void setGraphic(Node graphic) {
			this.graphic = graphic;
		}
	}

	/************************************************************************
	 *                                                                       *
	 * Properties                                                            *
	 *                                                                       *
	 ************************************************************************/

	/**
	 * The list of audit entries for display
	 */
	private final ListProperty<AuditEntry> items =
			new SimpleListProperty<>(this, "items", FXCollections.observableArrayList());

	public ObservableList<AuditEntry> getItems() {
		return items.get();
	}

	public ListProperty<AuditEntry> itemsProperty() {
		return items;
	}

	/**
	 * Replaces the whole list; entries added later to the old list do not reach this control.
	 */
	public void setItems(ObservableList<AuditEntry> items) {
		this.items.set(items);
	}
}
