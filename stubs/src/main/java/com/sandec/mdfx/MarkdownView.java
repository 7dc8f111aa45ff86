// Stands in for com.sandec.mdfx.MarkdownView: a plain view that shows its markdown, parsed by flexmark.
package com.sandec.mdfx;

import com.vladsch.flexmark.ast.Emphasis;
import com.vladsch.flexmark.ast.Link;
import com.vladsch.flexmark.ast.SoftLineBreak;
import com.vladsch.flexmark.ast.StrongEmphasis;
import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.util.ast.Block;
import com.vladsch.flexmark.util.ast.Node;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Hyperlink;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

public class MarkdownView extends VBox {
    private static final Parser PARSER = Parser.builder().build();

    private final StringProperty mdString = new SimpleStringProperty(this, "mdString", "");

    public MarkdownView() {
        this("");
    }

    public MarkdownView(String mdString) {
        getStyleClass().add("markdown-view");
        this.mdString.subscribe(this::render);
        setMdString(mdString);
    }

    private void render(String markdown) {
        getChildren().clear();
        if (markdown == null) {
            return;
        }
        // Each block becomes one unstyled TextFlow, so headings look like paragraphs here, unlike
        // mdfx, which styles them.
        for (Node block = PARSER.parse(markdown).getFirstChild(); block != null; block = block.getNext()) {
            TextFlow flow = new TextFlow();
            flow.getStyleClass().add("markdown-paragraph");
            addInline(flow, block, "");
            getChildren().add(flow);
        }
    }

    private void addInline(TextFlow flow, Node parent, String style) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNext()) {
            if (node instanceof StrongEmphasis) {
                addInline(flow, node, style + "-fx-font-weight: bold;");
            } else if (node instanceof Emphasis) {
                addInline(flow, node, style + "-fx-font-style: italic;");
            } else if (node instanceof Link link) {
                // The Hyperlink gets no action, and no branch loads images; mdfx lets links be
                // opened and shows images.
                flow.getChildren().add(new Hyperlink(link.getText().toString()));
            } else if (node instanceof SoftLineBreak) {
                flow.getChildren().add(new Text(" "));
            } else if (node instanceof Block) {
                addInline(flow, node, style);
                flow.getChildren().add(new Text("\n"));
            } else if (node.hasChildren()) {
                addInline(flow, node, style);
            } else {
                Text text = new Text(node.getChars().unescape());
                text.getStyleClass().add("markdown-text");
                text.setStyle(style);
                flow.getChildren().add(text);
            }
        }
    }

    public final StringProperty mdStringProperty() {
        return mdString;
    }

    public final void setMdString(String mdString) {
        this.mdString.set(mdString);
    }
}
