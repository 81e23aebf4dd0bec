/*
 * Stand-in for JaLingo's PlainIfReplacer (outside library, not served here): like
 * {@link PlainReplacer}, but replaces only when the text contains the literal condition.
 */
package ja.centre.util.regex;

public class PlainIfReplacer extends PlainReplacer {
    private final String condition;

    public PlainIfReplacer(String pattern, String replacement, String condition) {
        super(pattern, replacement);
        this.condition = condition;
    }

    @Override
    public String replace(String text) {
        return text.contains(condition) ? super.replace(text) : text;
    }
}
