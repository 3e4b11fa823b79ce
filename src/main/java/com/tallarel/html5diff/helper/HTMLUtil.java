/*
 * jsoup helpers for output layout, used by the command for --format and --indent. detectIndent
 * guesses the indent width of an input page, and formatHTML re-renders HTML with a given indent.
 */
package com.tallarel.html5diff.helper;

import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.ParseSettings;
import org.jsoup.parser.Parser;

public class HTMLUtil {
    private HTMLUtil() {
    }

    public static int detectIndent(String html) {
        var indent = 0;
        Document doc = Jsoup.parse(html);
        // A full document is measured from its html element, and a fragment from the first element
        // inside the parsed body.
        var rootElement = html.contains("<html") ? doc.firstElementChild() : doc.body().firstElementChild();
        var firstChildElement = rootElement == null ? null : rootElement.firstElementChild();
        if (firstChildElement != null) {
            var previousNode = firstChildElement.previousSibling();
            if (previousNode instanceof TextNode) {
                // Counts the spaces after the last line break before the first child element, so
                // "<html>\n  <head>" gives 2; tabs or a missing break give 0.
                var m = Pattern.compile("\r?\n( +)$").matcher(previousNode.nodeValue());
                if (m.find()) indent = m.group(1).length();
            }
        }
        return indent;
    }

    public static String formatHTML(String html, int indent) {
        var parser = Parser.htmlParser();
        // Tag names are lower-cased, while the case of attribute names is kept.
        parser.settings(new ParseSettings(false, true));
        Document doc = Jsoup.parse(html, parser);
        doc.outputSettings().indentAmount(indent);
        // The ascii charset makes non-ASCII characters come out as entities, named by the xhtml
        // escape mode.
        doc.outputSettings().charset("ascii");
        doc.outputSettings().escapeMode(Entities.EscapeMode.xhtml);
        var formattedHTML = doc.html();
        // "<!doctype " is 10 characters, so "<!doctype html>" becomes "<!DOCTYPE html>".
        if (formattedHTML.startsWith("<!doctype ")) formattedHTML = "<!DOCTYPE " + formattedHTML.substring(10);
        return formattedHTML;
    }

}
