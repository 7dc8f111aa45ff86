/*
 * Converts workflow tags to and from their names. A null tag gives null, and any string becomes a
 * new Tag, with no lookup of existing tags.
 */
package uk.co.pelmedor.desktop.crmshell.search;

import javafx.util.StringConverter;

import uk.co.pelmedor.crm.workflow.management.model.Tag;

public class TagStringConverter extends StringConverter<Tag> {

  @Override
  public String toString(Tag tag) {
    if (tag != null) {
      return tag.getName();
    } else {
      return null;
    }
  }

  @Override
  public Tag fromString(String name) {
    return new Tag(name);
  }
}
