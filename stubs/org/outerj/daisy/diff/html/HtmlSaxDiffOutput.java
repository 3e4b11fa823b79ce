/*
 * Stand-in for the DaisyDiff class of this name, written for html5diff: the DaisyDiff library is
 * served by no registry that this project reaches.
 */
package org.outerj.daisy.diff.html;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.outerj.daisy.diff.html.TextNodeComparator.Word;
import org.outerj.daisy.diff.html.dom.DomTreeBuilder.Element;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes the result of HTMLDiffer to a ContentHandler as SAX events. Added and removed words go
 * into spans of class "diff-html-added" and "diff-html-removed", one span for a run of
 * neighbouring changed words in one element, with the ids "added-PREFIX-N" and "removed-PREFIX-N".
 */
public class HtmlSaxDiffOutput {
    private final ContentHandler handler;
    private final String prefix;
    private final List<Element> open = new ArrayList<>();
    private final Map<String, Integer> spanCounts = new HashMap<>();
    private String openSpan;

    public HtmlSaxDiffOutput(ContentHandler handler, String prefix) {
        this.handler = handler;
        this.prefix = prefix;
    }

    void start() throws SAXException {
        handler.startDocument();
    }

    /**
     * Writes word inside the elements of place, in a span of kind ("added" or "removed"), or
     * unmarked when kind is null.
     */
    void write(Word word, List<Element> place, String kind) throws SAXException {
        int kept = 0;
        while (kept < open.size() && kept < place.size() && open.get(kept) == place.get(kept)) {
            kept++;
        }
        if (openSpan != null && (kept < open.size() || kept < place.size() || !openSpan.equals(kind))) {
            endElement("span");
            openSpan = null;
        }
        while (open.size() > kept) {
            endElement(open.remove(open.size() - 1).qName);
        }
        for (var element : place.subList(kept, place.size())) {
            startElement(element.qName, element.attributes);
            open.add(element);
        }
        if (kind != null && openSpan == null) {
            var attributes = new AttributesImpl();
            attributes.addAttribute("", "class", "class", "CDATA", "diff-html-" + kind);
            // This stub sets only class and id. DaisyDiff also gives each span changeId, previous
            // and next attributes that link the changes in order.
            attributes.addAttribute("", "id", "id", "CDATA", kind + "-" + prefix + "-" + (spanCounts.merge(kind, 1, Integer::sum) - 1));
            startElement("span", attributes);
            openSpan = kind;
        }
        if (word.text() == null) {
            startElement(word.element().qName, word.element().attributes);
            endElement(word.element().qName);
        } else {
            handler.characters(word.text().toCharArray(), 0, word.text().length());
        }
    }

    /**
     * Closes the span and the elements still open.
     */
    void end() throws SAXException {
        if (openSpan != null) endElement("span");
        for (int i = open.size() - 1; i >= 0; i--) {
            endElement(open.get(i).qName);
        }
    }

    private void startElement(String qName, Attributes attributes) throws SAXException {
        handler.startElement("", qName, qName, attributes);
    }

    private void endElement(String qName) throws SAXException {
        handler.endElement("", qName, qName);
    }
}
