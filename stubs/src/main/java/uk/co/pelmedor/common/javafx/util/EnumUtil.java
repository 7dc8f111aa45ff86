// Stands in for the maker's EnumUtil: turns enum constant names (SOME_NAME) into display text and style class names.
package uk.co.pelmedor.common.javafx.util;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

public final class EnumUtil {
    private EnumUtil() {
    }

    /** SOME_NAME -> "Some Name" */
    public static String formatEnumNameAsTitleCase(String name) {
        return name == null ? null : Arrays.stream(words(name))
                .map(EnumUtil::capitalize)
                .collect(Collectors.joining(" "));
    }

    public static String formatEnumNameAsTitleCase(String name, String nullText) {
        return name == null ? nullText : formatEnumNameAsTitleCase(name);
    }

    public static String formatEnumNameAsTitleCase(Enum<?> value) {
        return value == null ? null : formatEnumNameAsTitleCase(value.name());
    }

    public static String formatEnumNameAsTitleCase(Enum<?> value, String nullText) {
        return value == null ? nullText : formatEnumNameAsTitleCase(value.name());
    }

    /** SOME_NAME -> "Some name" */
    public static String formatEnumNameAsCapitalized(String name) {
        return name == null ? null : capitalize(String.join(" ", words(name)));
    }

    public static String formatEnumNameAsCapitalized(Enum<?> value) {
        return value == null ? null : formatEnumNameAsCapitalized(value.name());
    }

    public static String formatEnumNameAsCapitalized(Enum<?> value, String nullText) {
        return value == null ? nullText : formatEnumNameAsCapitalized(value.name());
    }

    /** SOME_NAME -> "SOME NAME" */
    public static String formatEnumNameAsSpacedWords(String name) {
        return name == null ? null : name.replace('_', ' ');
    }

    public static String formatEnumNameAsSpacedWords(Enum<?> value) {
        return value == null ? null : formatEnumNameAsSpacedWords(value.name());
    }

    /** SOME_NAME -> "some-name" */
    public static String convertToStyleClassName(Enum<?> value) {
        return value == null ? null : String.join("-", words(value.name()));
    }

    private static String[] words(String name) {
        return name.strip().toLowerCase(Locale.ROOT).split("[_\\s]+");
    }

    private static String capitalize(String word) {
        return word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }
}
