/*
 * A text field that takes only ASCII letters, digits and spaces.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import uk.co.pelmedor.desktop.shell.controls.RegexTextField;

public class PostalCodeTextField extends RegexTextField{
    public PostalCodeTextField() {
        setRegex("[a-zA-Z 0-9]+");
    }
}
