/*
 * Configures a tags field for workflow task tags, whose suggestions come from an injected
 * provider. Any text the user commits is turned into a new Tag.
 */
package uk.co.pelmedor.desktop.crmshell.search;

import jakarta.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.workflow.management.model.Tag;
import uk.co.pelmedor.desktop.crmshell.CrmTagsField;

public class TaskTagsSearchField
    extends CrmTagsField<Tag> {

    @Inject
    private TaskTagsSuggestionProvider suggestionProvider;

    public TaskTagsSearchField() {
        super();

        setConverter(new TagStringConverter());

        setMatcher((result, text) -> StringUtils.startsWithIgnoreCase(getConverter().toString(result), text));

        setHidePopupWithSingleChoice(false);

        // The committed text is wrapped unchanged in a new Tag.
        setNewItemProducer(text -> new Tag(text));
    }

    @Inject
    private void injectSuggestionProvider() {
        // Injected methods run after injected fields, so the injected provider is set by this point.
        setSuggestionProvider(suggestionProvider);
    }

}
