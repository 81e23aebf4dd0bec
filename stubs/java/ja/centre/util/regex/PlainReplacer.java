/*
 * Stand-in for JaLingo's PlainReplacer (outside library, not served here): replaces every
 * occurrence of a literal pattern with a literal replacement.
 */
package ja.centre.util.regex;

public class PlainReplacer implements IReplacer {
    private final String pattern;
    private final String replacement;

    public PlainReplacer(String pattern, String replacement) {
        this.pattern = pattern;
        this.replacement = replacement;
    }

    @Override
    public String replace(String text) {
        return text.replace(pattern, replacement);
    }
}
