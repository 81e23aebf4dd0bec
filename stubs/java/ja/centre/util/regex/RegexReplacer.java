/*
 * Stand-in for JaLingo's RegexReplacer (outside library, not served here): replaces the matches
 * of a regular expression (all of them, or only the first) with a replacement that may refer to
 * groups as $1, $2, ...
 */
package ja.centre.util.regex;

import java.util.regex.Pattern;

public class RegexReplacer implements IReplacer {
    private final Pattern pattern;
    private final String replacement;
    private final boolean firstOnly;

    public RegexReplacer(String pattern, String replacement, boolean firstOnly) {
        this.pattern = Pattern.compile(pattern);
        this.replacement = replacement;
        this.firstOnly = firstOnly;
    }

    @Override
    public String replace(String text) {
        return firstOnly
                ? pattern.matcher(text).replaceFirst(replacement)
                : pattern.matcher(text).replaceAll(replacement);
    }
}
