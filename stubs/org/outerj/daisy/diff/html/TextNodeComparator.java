/*
 * Stand-in for the DaisyDiff class of this name, written for html5diff: the DaisyDiff library is
 * served by no registry that this project reaches.
 */
package org.outerj.daisy.diff.html;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.outerj.daisy.diff.html.dom.DomTreeBuilder;
import org.outerj.daisy.diff.html.dom.DomTreeBuilder.Element;

/**
 * The text of a DomTreeBuilder as a sequence of words, white space and punctuation, each with the
 * elements that enclose it.
 */
public class TextNodeComparator {
    final List<Word> words = new ArrayList<>();

    /**
     * A piece of text held by element, or, when text is null, the element itself, which holds no
     * text and counts as one word.
     */
    record Word(String text, Element element) {
        boolean isWhiteSpace() {
            return text != null && text.isBlank();
        }

        /**
         * The elements that enclose the word, from the top down.
         */
        List<Element> ancestors() {
            var holder = text == null ? element.parent : element;
            return holder == null ? new ArrayList<>() : holder.path();
        }

        /**
         * Equal text, any white space to any white space, or an element without text of the same
         * tag and attributes.
         */
        boolean matches(Word other) {
            if (text != null || other.text != null) {
                return text != null && other.text != null && (text.equals(other.text) || isWhiteSpace() && other.isWhiteSpace());
            }
            var attributes = element.attributes;
            var otherAttributes = other.element.attributes;
            if (!element.qName.equals(other.element.qName) || attributes.getLength() != otherAttributes.getLength()) return false;
            for (int i = 0; i < attributes.getLength(); i++) {
                if (!attributes.getValue(i).equals(otherAttributes.getValue(attributes.getQName(i)))) return false;
            }
            return true;
        }
    }

    public TextNodeComparator(DomTreeBuilder builder, Locale locale) {
        var breakIterator = BreakIterator.getWordInstance(locale);
        for (var leaf : builder.getLeaves()) {
            if (leaf.text() == null) {
                words.add(new Word(null, leaf.element()));
                continue;
            }
            var text = leaf.text().toString();
            breakIterator.setText(text);
            for (int start = breakIterator.first(), end = breakIterator.next(); end != BreakIterator.DONE; start = end, end = breakIterator.next()) {
                words.add(new Word(text.substring(start, end), leaf.element()));
            }
        }
    }
}
