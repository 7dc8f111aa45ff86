/*
 * Built by chaining from create(), which starts with both parts null; each with-method returns a
 * new instance that carries the other part over, so create().withLabel(l).withNode(n) holds both.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms;

import javafx.scene.Node;
import javafx.scene.control.Label;

/**
 * Immutable helper class that holds a {@code Label} and a {@code Node}.
 */
public final class FieldView {

    private final Label label;
    private final Node node;

    private FieldView(Label label, Node node) {
        this.label = label;
        this.node = node;
    }

    public static FieldView create() {
        return new FieldView(null, null);
    }

    public FieldView withLabel(Label label) {
        return new FieldView(label, node);
    }

    public FieldView withNode(Node node) {
        return new FieldView(label, node);
    }

    public Label getLabel() {
        return label;
    }

    public Node getNode() {
        return node;
    }
}
