/*
 * Handles list items and line breaks for Html parsing: each opening li adds a bullet, preceded by
 * a blank line for every item after the first, and a br adds one newline.
 */
package com.lanleza.utility;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class MyTagHandler implements Html.TagHandler {
    /**
     * Becomes false after the first li and is never reset, so one instance adds the blank line to
     * every later list item.
     */
    boolean first = true;

    @Override
    public void handleTag(final boolean opening, final String tag, Editable output, final XMLReader xmlReader) {
        if(tag.equals("li") && opening) {
            if(!first){
                output.append("\n\n");
            }
            output.append("\u2022  ");
            first= false;
        } else if(tag.equals("br") || tag.equals("<br>") || tag.equals("<br/>") || tag.equals("<br />")) {
            output.append("\n");
        }
    }
}
