// Stand-in for the maker's text template helper (uk.co.pelmedor.crm.common.utils): replaces ${name}
// with the value of name; unknown names stay as they are or become empty text.
package uk.co.pelmedor.crm.common.utils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VariableUtils {

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)}");

    private VariableUtils() {
    }

    public static String substitute(String text, Map<String, String> values, boolean keepUnknown) {
        Matcher matcher = VARIABLE.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String value = values.get(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : keepUnknown ? matcher.group() : ""));
        }
        return matcher.appendTail(result).toString();
    }
}
