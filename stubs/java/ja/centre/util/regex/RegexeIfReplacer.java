/*
 * Stand-in for JaLingo's RegexeIfReplacer (outside library, not served here): like
 * {@link RegexReplacer} replacing all matches, but only when the condition regular expression is
 * found in the text.
 */
package ja.centre.util.regex;

import java.util.regex.Pattern;

public class RegexeIfReplacer extends RegexReplacer {
    private final Pattern condition;

    public RegexeIfReplacer(String pattern, String replacement, String condition) {
        super(pattern, replacement, false);
        this.condition = Pattern.compile(condition);
    }

    @Override
    public String replace(String text) {
        return condition.matcher(text).find() ? super.replace(text) : text;
    }
}
