/*
 * Stand-in for CWAC-AndDown's com.commonsware.cwac.anddown.AndDown (a native Markdown renderer that
 * is not served). This is a stand-in: it hands the Markdown on to commonmark and returns the HTML.
 */
package com.commonsware.cwac.anddown;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class AndDown {
    private final Parser parser = Parser.builder().build();
    private final HtmlRenderer renderer = HtmlRenderer.builder().build();

    public String markdownToHtml(String raw) {
        return renderer.render(parser.parse(raw));
    }
}
