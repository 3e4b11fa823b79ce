/*
 * Parses a small page with NekoHTMLParser into a SelectingDOMTreeBuilder for "main", then checks
 * which element it selected and what text the copy holds.
 */
package com.tallarel.html5diff.dom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.tallarel.html5diff.parsers.NekoHTMLParser;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class SelectingDOMTreeBuilderTest {

    @Test
    void recordsTheFirstMatchAndDropsItsTrailingLineBreakFromTheCopy() throws Exception {
        var document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        var builder = new SelectingDOMTreeBuilder("main", document);
        // Two main elements test that only the first match is kept, and the line break in p checks
        // that text outside the match keeps its trailing break.
        var html = "<html><body><p>Intro\n</p><main id=\"first\">Text\n</main><main id=\"second\">More</main></body></html>";

        new NekoHTMLParser().parse(new InputSource(new StringReader(html)), builder);

        var selected = (Element) builder.getSelectedNode();
        assertEquals("first", selected.getAttribute("id"));
        // "Text\n" in the source becomes "Text" in the selected copy.
        assertEquals("Text", selected.getTextContent());
        assertEquals("Intro\n", document.getElementsByTagName("p").item(0).getTextContent());
    }
}
