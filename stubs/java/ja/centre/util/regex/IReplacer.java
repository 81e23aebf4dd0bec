/*
 * Stand-in for JaLingo's IReplacer (outside library, not served here): one text replacement
 * step, as {@link Replacers#replaceAll} runs them.
 */
package ja.centre.util.regex;

public interface IReplacer {
    String replace(String text);
}
