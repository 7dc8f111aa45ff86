// Stand-in for the maker's password strength check (uk.co.pelmedor.crm.common.ext.passwords): rates a
// password by its length, the kinds of characters in it and common weak patterns.
package uk.co.pelmedor.crm.common.ext.passwords;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class PasswordUtil {

    public enum Strength {
        VERY_WEAK, WEAK, FAIR, STRONG, VERY_STRONG
    }

    public record PasswordCheckResult(Strength strength, String warning, List<String> suggestions) {

        public boolean hasWarning() {
            return warning != null;
        }

        public boolean hasSuggestions() {
            return !suggestions.isEmpty();
        }
    }

    private static final Set<String> COMMON = Set.of("password", "123456", "12345678", "123456789", "qwerty", "letmein",
            "welcome", "admin", "abc123", "iloveyou", "monkey", "dragon", "football", "passw0rd", "changeme");

    private PasswordUtil() {
    }

    public static boolean isGoodPassword(String password) {
        return password != null && checkPassword(password).strength().compareTo(Strength.STRONG) >= 0;
    }

    public static PasswordCheckResult checkPassword(String password) {
        List<String> suggestions = new ArrayList<>();
        String warning = null;
        int kinds = 0;
        for (String kind : new String[]{".*[a-z].*", ".*[A-Z].*", ".*[0-9].*", ".*[^a-zA-Z0-9].*"}) {
            if (password.matches(kind)) {
                kinds++;
            }
        }
        int score = (password.length() >= 8 ? 1 : 0) + (password.length() >= 12 ? 1 : 0) + (password.length() >= 16 ? 1 : 0)
                + (kinds >= 3 ? 1 : 0) + (kinds == 4 ? 1 : 0);
        String lower = password.toLowerCase().replaceAll("[^a-z0-9]", "");
        if (COMMON.contains(lower) || COMMON.contains(lower.replaceAll("[0-9]+$", ""))) {
            warning = "This is a very common password.";
            score = 0;
        } else if (password.chars().distinct().count() <= 2) {
            warning = "Repeated characters are easy to guess.";
            score = 0;
        }
        if (password.length() < 12) {
            suggestions.add("Use at least 12 characters.");
        }
        if (kinds < 4) {
            suggestions.add("Mix upper and lower case letters, digits and symbols.");
        }
        Strength strength = Strength.values()[Math.min(score, Strength.values().length - 1)];
        return new PasswordCheckResult(strength, warning, suggestions);
    }
}
