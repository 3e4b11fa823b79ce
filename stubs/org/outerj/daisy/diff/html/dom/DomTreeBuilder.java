/*
 * Stand-in for the DaisyDiff class of this name, written for html5diff: the DaisyDiff library is
 * served by no registry that this project reaches.
 */
package org.outerj.daisy.diff.html.dom;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects the text between the start and the end of the body into a tree of the
 * elements that hold it. An element that holds no text is kept as a leaf of its own.
 */
public class DomTreeBuilder extends DefaultHandler {
    protected boolean bodyStarted = false;
    protected boolean bodyEnded = false;

    private final List<Leaf> leaves = new ArrayList<>();
    private final ArrayDeque<Integer> leafCountAtStart = new ArrayDeque<>();
    private Element current;
    private Leaf openText;

    /**
     * An element of the tree; parent is null for the elements at the top of the content.
     */
    public static final class Element {
        public final String qName;
        public final Attributes attributes;
        public final Element parent;

        Element(String qName, Attributes attributes, Element parent) {
            this.qName = qName;
            this.attributes = attributes;
            this.parent = parent;
        }

        /**
         * The elements from the top of the content down to this one.
         */
        public List<Element> path() {
            var path = parent == null ? new ArrayList<Element>() : parent.path();
            path.add(this);
            return path;
        }
    }

    /**
     * Text held by element (null at the top), or, when text is null, the element itself, which
     * holds no text.
     */
    public record Leaf(Element element, StringBuilder text) {
    }

    /**
     * The leaves in document order.
     */
    public List<Leaf> getLeaves() {
        return leaves;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        openText = null;
        if (!bodyStarted) {
            bodyStarted = "body".equals(localName);
        } else if (!bodyEnded) {
            current = new Element(qName, new AttributesImpl(attributes), current);
            leafCountAtStart.push(leaves.size());
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        openText = null;
        if (!bodyStarted || bodyEnded) return;
        if (current == null) {
            bodyEnded = "body".equals(localName);
            return;
        }
        if (leafCountAtStart.pop() == leaves.size()) leaves.add(new Leaf(current, null));
        current = current.parent;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (!bodyStarted || bodyEnded) return;
        if (openText == null) leaves.add(openText = new Leaf(current, new StringBuilder()));
        openText.text.append(ch, start, length);
    }
}
