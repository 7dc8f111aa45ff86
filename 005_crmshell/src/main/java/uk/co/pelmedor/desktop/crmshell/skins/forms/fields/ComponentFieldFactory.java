/*
 * Builds the view for a composite field: a ComponentFieldView for the field, holding a GroupView
 * that lays out the field's nested fields in the current page and section.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import uk.co.pelmedor.desktop.crmshell.model.form.ComponentField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.ComponentFieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.GroupView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.PageView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SectionView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class ComponentFieldFactory extends SingleFieldFactory<ComponentField> {

    @Override
    public FieldView createFieldView(final FieldViewFactory fieldViewFactory,
                                     final ComponentField field) {

        final PageView pageView = fieldViewFactory.getPageView();
        final SectionView sectionView = fieldViewFactory.getSectionView();
        final ComponentFieldView componentFieldView = new ComponentFieldView(pageView, sectionView, field);
        // The group is given the component view as its last argument and is then added to it, so
        // the nested fields render inside this component.
        final GroupView groupView = new GroupView(pageView, sectionView, field.getFields(), componentFieldView);
        componentFieldView.add(groupView);

        // No label is set, unlike the other factories.
        return FieldView.create()
                .withNode(componentFieldView);
    }
}
