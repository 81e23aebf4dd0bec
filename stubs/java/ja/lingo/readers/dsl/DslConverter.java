/*
 * Stand-in for JaLingo's DslConverter (outside library, not served here): a small working
 * replacement that turns a card body in DSL markup into HTML for Html.fromHtml, built on
 * ja.centre.util.regex.Replacers.
 * - backslash escapes (\\ \[ \] \< \> \~ \{ \} \@ \# \^) give the character itself;
 * - ~ stands for the card's title;
 * - lines become <br>; [m1]..[m9] indent their line by that level; [m] and [/m] mark nothing more;
 * - [b], [i], [u] become <b>, <i>, <u>; [c colour] (green when no colour is given) becomes
 *   <font color>;
 * - [trn] (a translation) stays plain text, [ex] (an example) is in the theme's secondary text
 *   colour, [com] (a comment) in italics, [p] (a label) in green italics;
 * - [ref] and <<link>> (references to other cards) are underlined in the theme's link colour;
 * - any other tag is dropped, its text kept.
 */
package ja.lingo.readers.dsl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import ja.centre.util.regex.IReplacer;
import ja.centre.util.regex.Replacers;

import java.util.ArrayList;
import java.util.List;

public class DslConverter {
    // escaped characters are parked on private-use characters while the markup is converted
    private static final String[] ESCAPED = {"\\", "[", "]", "<", ">", "~", "{", "}", "@", "#", "^"};
    private static final String[] RESTORED = {"\\", "[", "]", "&lt;", "&gt;", "~", "{", "}", "@", "#", "^"};
    private static final char PARKED_BASE = '\uE000';

    private final List<IReplacer> markupReplacers = new ArrayList<>();
    private final List<IReplacer> restoreReplacers = new ArrayList<>();

    public DslConverter(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{
                android.R.attr.textColorSecondary, android.R.attr.textColorLink});
        String exampleColor = toHtmlColor(a.getColor(0, Color.GRAY));
        String linkColor = toHtmlColor(a.getColor(1, Color.BLUE));
        a.recycle();

        for (int i = 0; i < ESCAPED.length; i++) {
            markupReplacers.add(Replacers.plain("\\" + ESCAPED[i], String.valueOf((char) (PARKED_BASE + i))));
            restoreReplacers.add(Replacers.plain(String.valueOf((char) (PARKED_BASE + i)), RESTORED[i]));
        }

        // references written as <<link>>, before < and > are escaped for HTML
        markupReplacers.add(Replacers.regex("<<(.*?)>>", "[ref]$1[/ref]"));
        markupReplacers.add(Replacers.plain("&", "&amp;"));
        markupReplacers.add(Replacers.plain("<", "&lt;"));
        markupReplacers.add(Replacers.plain(">", "&gt;"));

        // lines
        markupReplacers.add(Replacers.regex("^\\s+|\\s+$", ""));
        markupReplacers.add(Replacers.regex("[ \\t]*\\r?\\n[ \\t]*", "<br>"));
        for (int level = 1; level <= 9; level++) {
            StringBuilder indent = new StringBuilder();
            for (int i = 0; i < level * 3; i++)
                indent.append("&nbsp;");
            markupReplacers.add(Replacers.plain("[m" + level + "]", indent.toString()));
        }
        markupReplacers.add(Replacers.plain("[m]", ""));
        markupReplacers.add(Replacers.plain("[/m]", ""));

        // text style
        markupReplacers.add(Replacers.plain("[b]", "<b>"));
        markupReplacers.add(Replacers.plain("[/b]", "</b>"));
        markupReplacers.add(Replacers.plain("[i]", "<i>"));
        markupReplacers.add(Replacers.plain("[/i]", "</i>"));
        markupReplacers.add(Replacers.plain("[u]", "<u>"));
        markupReplacers.add(Replacers.plain("[/u]", "</u>"));
        markupReplacers.add(Replacers.plain("[c]", "<font color=\"green\">"));
        markupReplacers.add(Replacers.regex("\\[c\\s+([^\\]]+?)\\s*\\]", "<font color=\"$1\">"));
        markupReplacers.add(Replacers.plain("[/c]", "</font>"));

        // parts of the card
        markupReplacers.add(Replacers.plain("[trn]", ""));
        markupReplacers.add(Replacers.plain("[/trn]", ""));
        markupReplacers.add(Replacers.plain("[ex]", "<font color=\"" + exampleColor + "\">"));
        markupReplacers.add(Replacers.plain("[/ex]", "</font>"));
        markupReplacers.add(Replacers.plain("[com]", "<i>"));
        markupReplacers.add(Replacers.plain("[/com]", "</i>"));
        markupReplacers.add(Replacers.plain("[p]", "<i><font color=\"green\">"));
        markupReplacers.add(Replacers.plain("[/p]", "</font></i>"));
        markupReplacers.add(Replacers.regex("\\[ref[^\\]]*\\]", "<u><font color=\"" + linkColor + "\">"));
        markupReplacers.add(Replacers.plain("[/ref]", "</font></u>"));

        // any other tag
        markupReplacers.add(Replacers.regex("\\[/?[^\\]]*\\]", ""));
    }

    /**
     * @param title the card's title, put where the body has ~
     * @param body  the card's body in DSL markup
     * @return the body as HTML
     */
    public String convertBody(String title, String body) {
        String html = Replacers.replaceAll(body, markupReplacers);
        html = Replacers.plain("~", title).replace(html);
        return Replacers.replaceAll(html, restoreReplacers);
    }

    private static String toHtmlColor(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
