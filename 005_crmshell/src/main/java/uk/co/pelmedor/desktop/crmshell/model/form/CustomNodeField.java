/*
 * Field that carries an arbitrary JavaFX Node, both as its value type and as a separate node
 * setting.
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import javafx.scene.Node;

public final class CustomNodeField extends Field<CustomNodeField, Node> {

    private Node node;

    private CustomNodeField() {
    }

    public static CustomNodeField create() {
        return new CustomNodeField();
    }

    @Override
    public CustomNodeField cloneField() {
        // The clone refers to the same Node; a Node can have only one parent, so showing both
        // fields at once moves it.
        return initSuperclassFields(create().withNode(getNode()));
    }

    public Node getNode() {
        return node;
    }

    public CustomNodeField withNode(Node node) {
        this.node = node;
        return this;
    }
}
