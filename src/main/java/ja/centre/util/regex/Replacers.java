package ja.centre.util.regex;

import java.util.List;

/**
 * Replacers utility
 */
public class Replacers {

    /**
     * Static factory methods only; no instances.
     */
    private Replacers() {
        // Nothing to do
    }

    /**
     * Create a replacers with plain pattern
     *
     * @param pattern Plain pattern
     * @param replacement Replacement
     * @return Returns a IReplacer instance to use
     */
    public static IReplacer plain(String pattern, String replacement) {
        return new PlainReplacer(pattern, replacement);
    }

    /**
     * Create a replacers with regular expression
     *
     * @param pattern Regular expression pattern
     * @param replacement Replacement
     * @return Returns a IReplacer instance to use
     */
    public static IReplacer regex(String pattern, String replacement) {
        return new RegexReplacer(pattern, replacement, false);
    }

    /**
     * Create a replacers with regular expression.
     * It replaces the first match.
     *
     * @param pattern Regular expression pattern
     * @param replacement Replacement
     * @return Returns a IReplacer instance to use
     */
    public static IReplacer regexFirst(String pattern, String replacement) {
        return new RegexReplacer(pattern, replacement, true);
    }

    /**
     * Replaces strings in replaces list
     *
     * @param text Text to replace
     * @param replaces replacers to use
     * @return replaced text
     */
    public static String replaceAll(String text, List<IReplacer> replaces) {
        // Replacers run in list order, and each one sees the previous one's output. Plain "a"→"b"
        // then "b"→"c" turns "a" into "c". An empty list returns the text unchanged.
        for (IReplacer replacer : replaces) {
            text = replacer.replace(text);
        }

        return text;
    }

    /**
     * Same as plain, with a condition string handed to PlainIfReplacer.
     */
    public static IReplacer plain(String pattern, String replacement, String condition) {
        return new PlainIfReplacer(pattern, replacement, condition);
    }

    public static IReplacer regex(String pattern, String replacement, String condition) {
        return new RegexeIfReplacer(pattern, replacement, condition);
    }
}
