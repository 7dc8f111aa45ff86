/*
 * Base class for factories that each turn one form field model into a FieldView. Subclasses
 * implement createFieldView, building a control from the field and from the FieldViewFactory,
 * which gives access to the page, form and shell. Shared helpers build the optional label,
 * re-apply a text field's default value with variables resolved from the form's resolved-value
 * map, and render Value items as text.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms;

import com.dlsc.gemsfx.util.SimpleStringConverter;

import java.util.Optional;

import javafx.beans.InvalidationListener;
import javafx.scene.control.Label;
import javafx.scene.control.TextInputControl;
import javafx.util.StringConverter;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.common.utils.VariableUtils;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;
import uk.co.pelmedor.desktop.crmshell.model.form.Value;

public abstract class SingleFieldFactory<T extends Field<?, ?>> {

    protected final String MISSING_SELECTION = "Missing selection.";

    public abstract FieldView createFieldView(final FieldViewFactory fieldViewFactory,
                                              final T field);

    /**
     * Returns null when the label is null or empty, and callers pass that null straight to
     * FieldView.withLabel; a label made only of spaces still produces a Label.
     */
    protected final Label createLabel(final Field<?, ?> field) {
        if (StringUtils.isNotEmpty(field.getLabel())) {
            return new Label(field.getLabel());
        }
        return null;
    }

    /**
     * Every change to the form's resolved-value map re-runs the substitution on the field's
     * default value and overwrites the control's text. Nothing runs at registration, so the text
     * is set only after the first change, and fields without a default value are never touched.
     */
    protected void installVariableSubstitutions(
            final FieldViewFactory fieldViewFactory,
            final TextField field,
            final TextInputControl control) {
        fieldViewFactory.getPageView()
                .getFormView()
                .getFieldIdToResolvedValueMap()
                .addListener((InvalidationListener) it ->
                        field.getDefaultValue()
                                .ifPresent(s -> control.setText(
                                        VariableUtils.substitute(
                                                s,
                                                fieldViewFactory.getPageView()
                                                        .getFormView()
                                                        .getFieldIdToResolvedValueMap(),
                                                false))));
    }

    /**
     * Shows a Value by its label plus its parent id when one is present, e.g. label "Gas" with
     * parent id "7" gives "Gas (PID: 7)".
     */
    protected final static StringConverter<Value> DEFAULT_VALUE_STRING_CONVERTER =
            new SimpleStringConverter<>(item -> {
                final Optional<String> parentIdOptional = item.getParentId();
                if (parentIdOptional.isPresent()) {
                    final String parentId = parentIdOptional.get();
                    return item.getLabel() + " (PID: " + parentId + ")";
                } else {
                    return item.getLabel();
                }
            }, "");
}
