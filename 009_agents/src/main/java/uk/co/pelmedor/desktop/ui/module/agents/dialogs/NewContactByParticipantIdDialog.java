/*
 * Declares a VBox subclass with no members of its own.
 */
package uk.co.pelmedor.desktop.ui.module.agents.dialogs;

import javafx.scene.layout.VBox;

public class NewContactByParticipantIdDialog extends VBox {
}
