/*
 * Renders a DTC flow file as a grid with the header line first, then one block per data-line
 * group, then the trailer. Each field is shown as a name/value pair, with two pairs per grid row
 * and a spacer column between them. The whole grid is rebuilt whenever the file or the mode
 * changes. In read-only mode values are labels that open a metadata popover; otherwise they are
 * text fields that write back into the model. Mandatory fields register checks on the view's
 * validator, which drives the view's valid state and an error label. A search field highlights
 * entries whose name or value contains the typed text.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javafx.beans.InvalidationListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.SkinBase;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;

import net.synedra.validatorfx.Check;
import net.synedra.validatorfx.Validator;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.PopOver;

import uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows.DFlowFieldMeta;
import uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows.DTCFlowFile;
import uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows.LineColumn;
import uk.co.pelmedor.desktop.crmshell.DTCFlowFileView;
import uk.co.pelmedor.desktop.crmshell.PropertyView;
import uk.co.pelmedor.desktop.shell.controls.CrmSearchTextField;
import uk.co.pelmedor.desktop.shell.controls.PrettyScrollPane;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.shell.util.UIUtil;

public class DTCFlowFileViewSkin extends SkinBase<DTCFlowFileView> {

    /**
     * One grid holds every section, laid out over five columns: name, value, spacer, name, value.
     * Titles and spacers span all five columns.
     */
    private final GridPane gridPane = new GridPane();
    /**
     * Column and row form the cursor for the next cell. updateView and buildLineView both read and
     * advance this cursor, so the order of their calls fixes the layout.
     */
    private int column;
    private int row;
    /**
     * One entry is kept per rendered field so that findItems can restyle it. The list is refilled
     * on every rebuild.
     */
    private final List<Entry> entries = new ArrayList<>();
    /**
     * Checks this skin added to the view's validator. They are kept here because the validator
     * belongs to the view and outlives each rebuilt grid.
     */
    private final List<Check> checks = new ArrayList<>();
    private final Validator validator;

    public DTCFlowFileViewSkin(DTCFlowFileView view) {
        super(view);

        validator = view.getValidator();
        // The view counts as valid only while the validator reports no errors, so every registered
        // check affects this flag.
        view.validProperty().bind(validator.containsErrorsProperty().not());

        CrmSearchTextField searchTextField = new CrmSearchTextField();
        searchTextField.setHistoryId("dflow-field-name-search");
        searchTextField.setShell(view.getShell());
        searchTextField.setPromptText("Type field name or value ...");

        // Every text change re-runs highlighting over the entries of the current grid.
        searchTextField.textProperty().addListener((InvalidationListener) it -> findItems(searchTextField.getText()));
        UIUtil.requestFocus(searchTextField);

        Label errorLabel = new Label();
        errorLabel.getStyleClass().add("error-label");
        // The label shows the validator's messages and takes no layout space while there are no
        // errors.
        errorLabel.textProperty().bind(validator.createStringBinding());
        errorLabel.setMaxWidth(Double.MAX_VALUE);
        errorLabel.visibleProperty().bind(validator.containsErrorsProperty());
        errorLabel.managedProperty().bind(validator.containsErrorsProperty());

        gridPane.getStyleClass().add("dtc-container");
        gridPane.setAlignment(Pos.TOP_CENTER);
        gridPane.setMaxWidth(Double.MAX_VALUE);
        gridPane.setGridLinesVisible(true);

        PrettyScrollPane scrollPane = new PrettyScrollPane(gridPane);
        scrollPane.setShowShadow(false);
        scrollPane.setFitToHeight(true);
        scrollPane.setFitToWidth(true);

        scrollPane.setVerticalScrollBarPadding(new Insets(5, 5, 5, 5));

        var box = new SectionPane(searchTextField, errorLabel, scrollPane);
        getChildren().add(box);

        // A mode change needs a full rebuild because the mode decides whether each value is a
        // Label or a TextField.
        view.fileProperty().addListener((InvalidationListener) it -> updateView());
        view.modeProperty().addListener((InvalidationListener) it -> updateView());

        updateView();
    }

    /**
     * Throws away the old grid, entries and checks, resets the cursor to 0,0, and lays out the
     * sections top to bottom. A null file leaves the grid empty.
     */
    private void updateView() {
        entries.clear();
        // Old checks are removed from the validator before the list is cleared. Otherwise they
        // would stay registered for fields no longer shown and keep counting toward the error
        // state.
        checks.forEach(validator::remove);
        checks.clear();
        gridPane.getChildren().clear();

        column = 0;
        row = 0;

        DTCFlowFile file = getSkinnable().getFile();
        if (file != null) {
            var headerLabel = new Label("HEADER");
            headerLabel.getStyleClass().add("title");
            headerLabel.setMaxWidth(Double.MAX_VALUE);
            GridPane.setHgrow(headerLabel, Priority.ALWAYS);
            GridPane.setFillWidth(headerLabel, true);
            // A span of 5 stretches the title across both name/value pairs and the spacer column.
            GridPane.setColumnSpan(headerLabel, 5);
            gridPane.add(headerLabel, column, row);
            row++;

            column = 0;
            buildLineView(file.getHeaderLine(), false, LineType.HEADER);

            row++;

            column = 0;
            var afterHeaderSpacer = new Region();
            afterHeaderSpacer.setMinHeight(20);
            gridPane.add(afterHeaderSpacer, column, row);
            GridPane.setColumnSpan(afterHeaderSpacer, 5);

            row++;

            var dataLabel = new Label("DATA");
            dataLabel.setMaxWidth(Double.MAX_VALUE);
            dataLabel.getStyleClass().add("title");
            gridPane.add(dataLabel, column, row);
            GridPane.setColumnSpan(dataLabel, 5);
            GridPane.setHgrow(dataLabel, Priority.ALWAYS);
            GridPane.setFillWidth(dataLabel, true);

            row++;

            column = 0;
            var dataLines = file.getDataLines();
            // Each map value is one data group, a sorted set of columns. Groups are built in the
            // map's key iteration order, and each gets its own separator and group title.
            dataLines.keySet().iterator().forEachRemaining(key -> {
                TreeSet<LineColumn> lines = dataLines.get(key);
                buildLineView(lines, true, LineType.DATA);
            });

            row++;

            column = 0;
            var afterDataSpacer = new Region();
            afterDataSpacer.setMinHeight(20);
            gridPane.add(afterDataSpacer, column, row);
            GridPane.setColumnSpan(afterDataSpacer, 5);

            row++;

            var trailerLabel = new Label("TRAILER");
            trailerLabel.setMaxWidth(Double.MAX_VALUE);
            trailerLabel.getStyleClass().add("title");
            gridPane.add(trailerLabel, column, row);
            GridPane.setColumnSpan(trailerLabel, 5);
            GridPane.setHgrow(trailerLabel, Priority.ALWAYS);
            GridPane.setFillWidth(trailerLabel, true);

            row++;

            column = 0;
            buildLineView(file.getTrailerLine(), false, LineType.TRAILER);

        }

    }

    private void findItems(String text) {
        entries.forEach(entry -> {

            entry.getNameNode().getStyleClass().remove("search-hit");
            entry.getValueNode().getStyleClass().remove("search-hit");
            entry.getBackground().getStyleClass().remove("search-hit");

            if (StringUtils.isNotBlank(text)) {
                if (StringUtils.containsIgnoreCase(entry.getName(), text) || StringUtils.containsIgnoreCase(entry.getText(), text)) {
                    entry.getNameNode().getStyleClass().add("search-hit");
                    entry.getValueNode().getStyleClass().add("search-hit");
                    entry.getBackground().getStyleClass().add("search-hit");
                }
            }
        });
    }

    /**
     * Lays out one line's columns as pairs, starting from the current cursor. A null set adds only
     * the trailing spacer. When showGroupNumber is set, the set must be non-empty, since its first
     * element supplies the group title.
     */
    private void buildLineView(TreeSet<LineColumn> data, boolean showGroupNumber, LineType lineType) {
        if (data != null) {
            Region beforeLineSpacer = new Region();
            beforeLineSpacer.setMinHeight(20);
            gridPane.add(beforeLineSpacer, column, row);
            GridPane.setColumnSpan(beforeLineSpacer, 5);

            row++;

            Iterator<LineColumn> iter = data.iterator();

            if (showGroupNumber) {
                LineColumn groupColumn = data.first();
                var separator = new Separator();
                separator.getStyleClass().setAll("group-separator");
                GridPane.setColumnSpan(separator, 5);
                // The separator and the group label share the same grid row; the label is indented
                // 40 pixels so it sits on the separator.
                gridPane.add(separator, column, row);
                GridPane.setHgrow(separator, Priority.ALWAYS);
                GridPane.setFillWidth(separator, true);

                String groupTitle = "GROUP NUMBER ";

                // The title prefers the metadata's group counter and falls back to the first
                // column's value. For example, counter 3 with description "Meters" gives "GROUP
                // NUMBER 3 - Meters".
                if (groupColumn.getFlowFieldMeta() != null) {
                    // Use Group Counter from the DFlow metadata
                    groupTitle += groupColumn.getFlowFieldMeta().getGroupCounter();
                } else {
                    groupTitle += groupColumn.getValue();
                }

                if (groupColumn.getFlowFieldMeta() != null && StringUtils.isNotBlank(groupColumn.getFlowFieldMeta().getGroupDescription())) {
                    groupTitle += " - " + groupColumn.getFlowFieldMeta().getGroupDescription();
                }

                var groupLabel = new Label(groupTitle);
                groupLabel.getStyleClass().add("group-label");
                gridPane.add(groupLabel, column, row);
                GridPane.setColumnSpan(groupLabel, 5);
                GridPane.setMargin(groupLabel, new Insets(0, 0, 0, 40));
                GridPane.setHgrow(groupLabel, Priority.ALWAYS);
                GridPane.setFillWidth(groupLabel, true);
                row++;
            }

            while (iter.hasNext()) {
                LineColumn lineColumn = iter.next();

                Node valueNode;
                // Read-only values become clickable labels. In any other mode they become editable
                // text fields.
                if (getSkinnable().getMode().equals(DTCFlowFileView.Mode.READ_ONLY)) {
                    Label valueLabel = new Label(lineColumn.getValue() != null ? lineColumn.getValue().toString() : "");
                    valueLabel.getStyleClass().add("value-label");
                    valueLabel.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
                    valueLabel.setMinWidth(Region.USE_PREF_SIZE);
                    valueLabel.setOnMouseClicked(evt -> showPopOver(valueLabel, lineColumn));
                    valueNode = valueLabel;
                } else {
                    TextField valueField = new TextField(lineColumn.getValue() != null ? lineColumn.getValue().toString() : "");
                    valueField.getStyleClass().add("value-field");
                    valueField.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
                    valueField.setMinWidth(Region.USE_PREF_SIZE);
                    valueField.setPrefHeight(-1d);
                    // Each edit is written straight into the LineColumn as a String, so the model
                    // changes while the user types.
                    valueField.textProperty().addListener((InvalidationListener) it -> lineColumn.setValue(valueField.getText()));

                    GridPane.setMargin(valueField, new Insets(10, 5, 10, 0));

                    valueNode = valueField;
                }

                // Header and trailer fields are mandatory when their status is M
                boolean mandatory = false;

                // The name comes from the metadata item name, or an empty string if that is null,
                // or from the column's own name when there is no metadata.
                String lineColumnName = getLineColumnName(lineColumn);

                if (lineType.equals(LineType.HEADER) || lineType.equals(LineType.TRAILER)) {
                    // Header and trailer names are split at camel-case boundaries, so "recordType"
                    // becomes "record Type".
                    lineColumnName = StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(lineColumnName), ' ');
                    // A status of "M" or "m" makes a header or trailer field mandatory. Data lines
                    // start as optional here.
                    if (lineColumn.getStatus().equalsIgnoreCase("m")) {
                        mandatory = true;
                    }
                }

                DFlowFieldMeta flowFieldMeta = lineColumn.getFlowFieldMeta();
                if (flowFieldMeta != null) {

                    if (mandatory) {

                        // A value counts as missing when it is null, blank, or the literal text
                        // "null". The error style is applied only when the field also has
                        // metadata.
                        if (lineColumn.getValue() == null
                                || StringUtils.isBlank(lineColumn.getValue().toString().trim())
                                || lineColumn.getValue().toString().equals("null")) {

                            if (valueNode instanceof Label) {
                                ((Label) valueNode).setText("Missing data");
                            }
                            valueNode.getStyleClass().add("error");
                        }
                    }

                    // Data lines group item optionality value of 1 is mandatory
                    if (lineType.equals(LineType.DATA)) {
                        String groupItemOptionality = flowFieldMeta.getGroupItemOptionality();
                        // For data lines, mandatory depends only on the metadata's optionality
                        // being exactly "1". Data fields without metadata are never mandatory.
                        mandatory = "1".equals(groupItemOptionality);
                    }

                }

                // One check is added per mandatory field. immediateClear drops the error as soon
                // as the dependency makes the condition pass.
                if (mandatory) {
                    if (valueNode instanceof TextField textField) {
                        // The check is created once per mandatory field on every rebuild and is
                        // removed from the shared validator when the grid is rebuilt.
                        checks.add(validator.createCheck()
                                .dependsOn("text", textField.textProperty())
                                .immediateClear()
                                .decorates(textField)
                                .withMethod(ctx -> {
                                    String value = ctx.get("text");
                                    if (value == null || value.trim().isEmpty()) {
                                        ctx.error("Required field");
                                    }
                                }));
                    } else {
                        // The cast holds because valueNode is always either the Label or the
                        // TextField built above.
                        Label label = (Label) valueNode;
                        checks.add(validator.createCheck()
                                .dependsOn("label", label.textProperty())
                                .immediateClear()
                                .decorates(label)
                                .withMethod(ctx -> {
                                    String value = ctx.get("label");
                                    if (value == null || value.trim().isEmpty()) {
                                        ctx.error("Required field");
                                    }
                                }));
                    }
                }

                // Values rendered as the literal text "null" are shown empty
                if (valueNode instanceof Label && StringUtils.equalsIgnoreCase(((Label) valueNode).getText(), "null")) {
                    ((Label) valueNode).setText("");
                }

                // The name is a TextFlow so that long names wrap; in edit mode a mandatory name
                // gets an asterisk.
                Node nameNode = createLabel(lineColumnName, mandatory);
                nameNode.setOnMouseClicked(evt -> showPopOver(nameNode, lineColumn));

                var background = new Region();
                background.getStyleClass().add("background");
                GridPane.setFillWidth(background, true);
                GridPane.setFillHeight(background, true);
                // The entry keeps the name and all three nodes so that findItems can toggle the
                // "search-hit" class on each of them.
                entries.add(new Entry(lineColumnName, nameNode, valueNode, background));
                // The background shares the name's cell, spans the name and value columns, and is
                // sent to the back so it sits behind both.
                gridPane.add(background, column, row);
                GridPane.setHgrow(background, Priority.ALWAYS);
                GridPane.setFillWidth(background, true);
                background.toBack();
                GridPane.setColumnSpan(background, 2);

                // Striping follows grid row parity: row 3 gets "odd" and row 4 does not, so
                // stripes run across header, data and trailer alike.
                if (row % 2 == 1) {
                    background.getStyleClass().add("odd");
                }

                gridPane.add(nameNode, column, row);
                GridPane.setHgrow(nameNode, Priority.ALWAYS);
                GridPane.setFillWidth(nameNode, true);
                GridPane.setFillHeight(nameNode, true);
                GridPane.setValignment(nameNode, VPos.CENTER);

                gridPane.add(valueNode, column + 1, row);
                GridPane.setHgrow(valueNode, Priority.ALWAYS);
                GridPane.setFillWidth(valueNode, true);

                // After a pair at columns 0 and 1, the cursor goes to 2, a spacer fills it, and
                // the cursor moves to 3. After a pair at columns 3 and 4, the cursor reaches 5 and
                // wraps to column 0 of the next row. Pairs therefore only start at column 0 or 3.
                column += 2;
                if (column == 2) {
                    // Add a spacer column between the first and second name/value pair
                    var spacer = new Region();
                    spacer.setPrefWidth(20);
                    spacer.setMinWidth(20);
                    gridPane.add(spacer, column, row);
                    column++;
                }

                if (column == 5) {
                    column = 0;
                    row++;

                }
            }
        }
        // The cursor always moves to a new row before the 30-pixel trailing spacer, even when the
        // last pair had just wrapped the row.
        column = 0;
        row++;
        var afterLineSpacer = new Region();
        afterLineSpacer.setMinHeight(30);
        gridPane.add(afterLineSpacer, column, row);
        GridPane.setColumnSpan(afterLineSpacer, 5);
        GridPane.setHgrow(afterLineSpacer, Priority.ALWAYS);
        GridPane.setFillWidth(afterLineSpacer, true);

        row++;
    }

    /**
     * Builds the field-name node. The asterisk appears only in EDIT mode, although mandatory
     * fields also get validator checks in read-only mode.
     */
    private Node createLabel(String label, boolean mandatory) {
        var nameText = new Text(label);
        nameText.getStyleClass().add("name-text");

        var textFlow = new TextFlow(nameText);
        textFlow.getStyleClass().add("text-flow");
        textFlow.setTextAlignment(TextAlignment.LEFT);
        // NEGATIVE_INFINITY is the value of Region.USE_PREF_SIZE, so the flow is never taller than
        // its preferred height.
        textFlow.setMaxHeight(Double.NEGATIVE_INFINITY);

        if (mandatory && getSkinnable().getMode().equals(DTCFlowFileView.Mode.EDIT)) {
            var marker = new Text("*");
            marker.getStyleClass().add("marker-text");

            textFlow.getChildren().add(marker);
        }

        return textFlow;
    }

    private String getLineColumnName(LineColumn lineColumn) {
        String name;
        if (lineColumn.getFlowFieldMeta() != null) {
            name = (lineColumn.getFlowFieldMeta().getItemName() != null) ? lineColumn.getFlowFieldMeta().getItemName() : "";
        } else {
            name = lineColumn.getName();
        }
        return name;
    }

    /**
     * A new, non-detachable popover is created on each click, anchored at the clicked node. It
     * shows the field's metadata or a notice that there is none.
     */
    private void showPopOver(Node owner, LineColumn lineColumn) {
        PopOver popOver = new PopOver();
        popOver.setDetachable(false);

        // DTC line fields have a metaData
        if (lineColumn.getFlowFieldMeta() != null) {
            MetaDataView metaDataView = new MetaDataView(lineColumn.getFlowFieldMeta());
            popOver.setContentNode(metaDataView);
        } else {
            Label content = new Label("No meta data available!");
            content.setPadding(new Insets(10));
            popOver.setContentNode(content);
        }
        popOver.show(owner);
    }

    /**
     * Decides how names are formatted and which mandatory rule applies: status for HEADER and
     * TRAILER, metadata optionality for DATA.
     */
    private enum LineType {HEADER, DATA, TRAILER}

    /**
     * Pairs a field's display name with its grid nodes so that search can match against the name
     * and the current value and restyle all three nodes.
     */
    static class Entry {
        private final String name;
        private final Node nameLabel;
        private final Node valueNode;
        private final Region background;

        public Entry(String name, Node nameLabel, Node valueNode, Region background) {
            this.name = name;
            this.nameLabel = nameLabel;
            this.valueNode = valueNode;
            this.background = background;
        }

        public String getName() {
            return name;
        }

        public Node getNameNode() {
            return nameLabel;
        }

        public Node getValueNode() {
            return valueNode;
        }

        public Region getBackground() {
            return background;
        }

        /**
         * Reads the live text, so search also matches values the user has just typed. Any value
         * node other than a Label or a TextField would fail the cast.
         */
        public String getText() {
            if (valueNode instanceof Label) {
                return ((Label) valueNode).getText();

            }
            return ((TextField) valueNode).getText();
        }
    }

    /**
     * A read-only property sheet of 14 metadata items. String items shown as null read "(Not
     * available)", and the scroll pane caps the height at 500.
     */
    static class MetaDataView extends StackPane {

        public MetaDataView(DFlowFieldMeta flowFieldMeta) {
            PropertyView view = new PropertyView();

            var item1 = new PropertyView.StringItem("Item Name:", safe(flowFieldMeta.getItemName()), false);

            var item2 = new PropertyView.IntegerItem("Sort Order:", flowFieldMeta.getSortOrder(), false);

            var item3 = new PropertyView.StringItem("Group Description:", safe(flowFieldMeta.getGroupDescription()), false);

            var item4 = new PropertyView.StringItem("Group Item Optionality:", safe(flowFieldMeta.getGroupItemOptionality()), false);

            var item5 = new PropertyView.StringItem("Group Range:", safe(flowFieldMeta.getGroupRange()), false);

            var item6 = new PropertyView.IntegerItem("Group Counter:", flowFieldMeta.getGroupCounter(), false);

            var item7 = new PropertyView.Item<Double>("Group Item Line #:", flowFieldMeta.getGroupItemLineNumber(), false);

            var item8 = new PropertyView.Item<Double>("Group Parent Line #:", flowFieldMeta.getGroupParentLineNo(), false);

            var item9 = new PropertyView.StringItem("Item Domain Name:", safe(flowFieldMeta.getItemDomainName()), false);

            var item10 = new PropertyView.StringItem("Item Logical Type:", safe(flowFieldMeta.getItemLogicalType()), false);

            var item11 = new PropertyView.IntegerItem("Item Counter:", flowFieldMeta.getItemCounter(), false);

            var item12 = new PropertyView.IntegerItem("Item Decimal Length:", flowFieldMeta.getItemDecimalLength(), false);

            var item13 = new PropertyView.IntegerItem("Item Logical Length:", flowFieldMeta.getItemLogicalLen(), false);

            var item14 = new PropertyView.DoubleItem("Flow Line #:", flowFieldMeta.getFlowLineNo(), false);

            view.getItems().setAll(item1, item2, item3, item4, item5,
                    item6, item7, item8, item9, item10, item11, item12, item13, item14);

            view.setPadding(new Insets(10, 20, 10, 20));

            var prettyScrollPane = new ScrollPane(view);
            prettyScrollPane.setMaxHeight(500);
            prettyScrollPane.setMinWidth(Region.USE_PREF_SIZE);

            getChildren().add(prettyScrollPane);
        }

        private String safe(String value) {
            // A null value is shown as "(Not available)".
            return StringUtils.defaultString(value, "(Not available)");
        }
    }
}
