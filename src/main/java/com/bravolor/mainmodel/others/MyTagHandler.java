/*
 * Handles HTML tags that Html.fromHtml passes on to a tag handler: strikethrough, unordered and
 * ordered lists, and list items. Opening tags drop zero-length marker spans or text at the current
 * end of the output. Closing tags find the matching marker and replace it with a real span over
 * the text written since. tagStack tracks which kind of list encloses the current item, and
 * listCounters holds the next number for each open ordered list, so both stacks must be pushed and
 * popped in step with the tags.
 */
package com.bravolor.mainmodel.others;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;

import java.util.Stack;

import org.xml.sax.XMLReader;

public class MyTagHandler implements Html.TagHandler {
    private static final int indent = 10;
    /**
     * 50, the left margin step for ordered list items.
     */
    private static final int listItemIndent = indent * 5;
    Stack<String> tagStack = new Stack<>();
    Stack<Integer> listCounters = new Stack<>();

    /**
     * Swaps the last span of the given kind for the replacement spans, covering the text from its
     * start to the current end. If nothing was written in between, the marker is just removed.
     */
    private static void end(Editable text, Class<?> kind, Object... repl) {
        int len = text.length();

        Object obj = getLast(text, kind);
        int where = text.getSpanStart(obj);

        text.removeSpan(obj);

        if (where != len) {
            for (Object replace : repl) {
                try {
                    text.setSpan(replace, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    //setSpan error
                }
            }
        }
    }

    private static Object getLast(Spanned text, Class<?> kind) {
        Object[] objs = text.getSpans(0, text.length(), kind);

        if (objs.length == 0) {
            return null;
        } else {
            return objs[objs.length - 1];
        }
    }

    /**
     * Walks the spans from the end and returns the last one still flagged as a mark. This skips
     * strike spans already closed as exclusive spans and lets nested strike tags pair up.
     */
    private static Object getLastMark(Editable text, Class kind) {
        Object[] objs = text.getSpans(0, text.length(), kind);

        if (objs.length == 0) {
            return null;
        } else {
            for (int i = objs.length; i > 0; i--) {
                if (text.getSpanFlags(objs[i - 1]) == Spannable.SPAN_MARK_MARK) {
                    return objs[i - 1];
                }
            }

            return null;
        }
    }

    private void processStrike(boolean opening, Editable output) {
        int len = output.length();

        if (opening) {
            try {
                output.setSpan(new StrikethroughSpan(), len, len, Spannable.SPAN_MARK_MARK);
            } catch (Exception e) {
                //"setSpan error"
            }
        } else {
            Object obj = getLastMark(output, StrikethroughSpan.class);
            int where = output.getSpanStart(obj);

            output.removeSpan(obj);

            // An empty strike region only removes the marker.
            if (where != len) {
                try {
                    output.setSpan(new StrikethroughSpan(), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    //setSpan error
                }
            }
        }
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

        // "strike" is matched in any case, "s" only in lower case.
        if (tag.equalsIgnoreCase("strike") || tag.equals("s")) {
            processStrike(opening, output);
        } else if (tag.equalsIgnoreCase("ul")) {
            if (opening) {
                // handle <ul>
                tagStack.push(tag);
            } else {
                // handle </ul>
                tagStack.pop();
                output.append("\n");
            }
        } else if (tag.equalsIgnoreCase("ol")) {
            if (opening) {
                // handle <ol>
                // use default start index of 1
                tagStack.push(tag);
                listCounters.push(1);
            } else {
                // handle </ol>
                tagStack.pop();
                listCounters.pop();
                output.append("\n"); // next item starts in new line
            }
        } else if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                    output.append("\n");
                }

                // An item outside any list finds an empty stack here and peek throws, so li must
                // sit inside ul or ol.
                String parentList = tagStack.peek();
                if (parentList.equalsIgnoreCase("ol")) {

                    start(output, new Ol());
                    int len = output.length();
                    // Example: the third item of an ordered list gets three tabs and "3. " in
                    // bold, then the counter moves to 4.
                    output.append("\t\t\t" + listCounters.peek().toString() + ". ");
                    try {
                        output.setSpan(new StyleSpan(Typeface.BOLD), len, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {
                        //setSpan error
                    }
                    // Replaces the top counter, since a Stack has no in-place update.
                    listCounters.push(listCounters.pop() + 1); // add counter
                } else if (parentList.equalsIgnoreCase("ul")) {
                    // Bullets are plain text with no span, so unordered items get no leading
                    // margin.
                    output.append("\t\t\t \u2022 ");
                }
            } else {
                if (tagStack.peek().equalsIgnoreCase("ul")) {
                    if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                        output.append("\n");
                    }
                } else if (tagStack.peek().equalsIgnoreCase("ol")) {
                    if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                        output.append("\n");
                    }

                    // A top-level item (stack size 1) gets a margin of 0 and one level down (size
                    // 2) gets 50. Any deeper level also ends at 50, as the subtraction cancels all
                    // but one step; size 3 gives 100 minus 50.
                    int margin = (tagStack.size() - 1) * listItemIndent;
                    if (tagStack.size() > 2) {
                        // sublist
                        margin = margin - ((tagStack.size() - 2) * listItemIndent);
                    }
                    end(output, Ol.class, new LeadingMarginSpan.Standard(margin));
                }
            }
        }
    }

    private static void start(Editable text, Object mark) {
        int len = text.length();
        try {
            text.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
        } catch (Exception e) {
            //setSpan error
        }
    }

    /**
     * Empty marker type used only to find where an ordered item started.
     */
    private static class Ol {
        // for ol tags
    }
}
