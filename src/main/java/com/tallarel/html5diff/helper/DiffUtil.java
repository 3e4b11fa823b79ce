package com.tallarel.html5diff.helper;

import com.tallarel.html5diff.dom.SelectingDOMTreeBuilder;
import com.tallarel.html5diff.dom.Selector;
import com.tallarel.html5diff.parsers.NekoHTMLParser;

import java.io.IOException;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;

import org.outerj.daisy.diff.html.HTMLDiffer;
import org.outerj.daisy.diff.html.HtmlSaxDiffOutput;
import org.outerj.daisy.diff.html.TextNodeComparator;
import org.outerj.daisy.diff.html.dom.DomTreeBuilder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DiffUtil {

    private DiffUtil() {
    }

    /**
     * Compares 2 HTML files and return the HTML with diffs as a String.
     *
     * @param leftSource    The InputSource for the old HTML.
     * @param rightSource   The InputSource for the new HTML.
     * @param selector      The selector of the root tag to diff.
     */
    public static String diffHTML(InputSource leftSource, InputSource rightSource, String selector) throws IOException, SAXException {
        return diffHTML(leftSource, rightSource, selector, null);
    }

    /**
     * Diffs the selected element of both inputs and writes the diff into a DOM copy of the new
     * input. A stash value of "diff" writes the diff into a template sibling and keeps the
     * original content. A value of "changed" moves the original into the template and puts the
     * diff in place. null empties the target and writes the diff there. If the selector matches
     * nothing in the new input, an IllegalArgumentException is thrown.
     */
    public static String diffHTML(InputSource leftSource, InputSource rightSource, String selector, String stash) throws IOException, SAXException {
        final Locale locale = Locale.getDefault();

        var parser = new NekoHTMLParser();
        Selector parsedSelector = Selector.parse(selector);
        DomTreeBuilder leftHandler = new SelectingDOMTreeBuilder(parsedSelector);
        parser.parse(leftSource, leftHandler);
        var leftComparator = new TextNodeComparator(leftHandler, locale);

        DocumentBuilder documentBuilder;
        try {
            documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
        var targetDocument = documentBuilder.newDocument();
        var rightHandler = new SelectingDOMTreeBuilder(parsedSelector, targetDocument);
        // Must be parsed before the DOM is changed below; the comparator reads rightHandler's own
        // tree, not targetDocument.
        parser.parse(rightSource, rightHandler);
        Node targetNode = rightHandler.getSelectedNode();
        if (targetNode == null) {
            throw new IllegalArgumentException("The selector '" + selector + "' matches no element in the new input.");
        }

        Node diffNode = targetNode;
        Element stashNode = null;
        if (stash != null) {
            stashNode = targetDocument.createElement("template");
            stashNode.setAttribute("class", "html5diff-stash");
            stashNode.setAttribute("data-selector", selector);
            // Inserts the template directly after the target, or at the end of the parent when no
            // next sibling exists.
            targetNode.getParentNode().insertBefore(stashNode, targetNode.getNextSibling());
        }
        if ("diff".equals(stash)) {
            stashNode.setAttribute("data-view", "diff");
            diffNode = stashNode;
        } else if ("changed".equals(stash)) {
            stashNode.setAttribute("data-view", "changed");
            DOMUtil.moveChildren(targetNode, stashNode);
        } else {
            DOMUtil.emptyNode(targetNode);
        }

        var rightComparator = new TextNodeComparator(rightHandler, locale);

        TransformerHandler transformerHandler;
        try {
            transformerHandler = ((SAXTransformerFactory) SAXTransformerFactory.newInstance()).newTransformerHandler();
        } catch (TransformerConfigurationException e) {
            throw new SAXException(e);
        }
        transformerHandler.setResult(new DOMResult(diffNode));
        var differ = new HTMLDiffer(new HtmlSaxDiffOutput(transformerHandler, "diff"));

        differ.diff(leftComparator, rightComparator);

        // Emits an empty comment that flushes pending diff output into diffNode. It is removed
        // again right below, so it must be the last child.
        transformerHandler.comment(new char[0], 0, 0);

        // remove the empty comment from diffNode
        diffNode.removeChild(diffNode.getLastChild());

        return DOMUtil.getHTML(targetDocument.getDocumentElement());
    }
}
