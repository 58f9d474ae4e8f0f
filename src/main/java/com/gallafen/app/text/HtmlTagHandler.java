package com.gallafen.app.text;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.LinkedList;

/**
 * Renders the list tags that Html.fromHtml passes on: each list item starts on its own line, with
 * a bullet in "ul" lists and its number in "ol" lists.
 */
public class HtmlTagHandler implements Html.TagHandler {
    /**
     * Open lists, innermost first: -1 for "ul", the last item number for "ol".
     */
    private final LinkedList<Integer> lists = new LinkedList<Integer>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            if (opening) {
                lists.push(tag.equalsIgnoreCase("ol") ? 0 : -1);
            } else if (!lists.isEmpty()) {
                lists.pop();
            }
            startLine(output);
        } else if (tag.equalsIgnoreCase("li")) {
            startLine(output);
            if (opening) {
                if (lists.isEmpty() || lists.peek() < 0) {
                    output.append("\u2022 ");
                } else {
                    final int number = lists.pop() + 1;
                    lists.push(number);
                    output.append(number + ". ");
                }
            }
        }
    }

    private static void startLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}
