package uk.co.pelmedor.desktop.shell.util;

/**
 * Builds Markdown fragments for the texts that dialogs and notifications render as Markdown.
 */
public final class MarkdownUtil {

    private MarkdownUtil() {
    }

    public static String bold(String text) {
        // The text is not escaped, so Markdown characters inside it take effect.
        return "**" + text + "**";
    }

    public static String code(String text) {
        return "`" + text + "`";
    }

    public static String codeBlock(String text) {
        // The surrounding newlines put the fences on their own lines even mid-paragraph.
        return "\n```\n" + text + "\n```\n";
    }
}
