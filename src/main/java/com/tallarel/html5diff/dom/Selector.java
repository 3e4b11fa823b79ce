/*
 * Parsed form of the --selector value: a tag name or "*", plus either one class or an id. parse
 * builds it from the string, and SelectingDOMTreeBuilder calls matches on each SAX start element
 * with that element's tag, class attribute and id attribute.
 */
package com.tallarel.html5diff.dom;

import java.util.Arrays;
import java.util.Objects;

public class Selector {
    private final String tagName;
    private final String className;
    private final String id;

    Selector(String tagName, String className, String id) {
        this.tagName = tagName;
        this.className = className;
        this.id = id;
    }

    public boolean matches(String candidateTagName, String candidateClassName, String candidateId) {
        // "*" accepts any tag, and any other name must match exactly, case included.
        if (!"*".equals(tagName) && !candidateTagName.equals(tagName)) return false;
        if (className != null) {
            if (candidateClassName == null) return false;
            // The class attribute is split on single spaces, so "doc main" matches class "doc".
            var candidateClassNames = Arrays.asList(candidateClassName.split(" "));
            if (!candidateClassNames.contains(className)) return false;
        }
        if (id == null) return true;
        return candidateId != null && candidateId.equals(id);
    }

    public static Selector parse(String selector) {
        String tagName = selector;
        String className = null;
        String id = null;
        // "#content" gives tag "*" and id "content"; an id selector never carries a class.
        if (selector.startsWith("#")) {
            id = selector.substring(1);
            tagName = "";
        } else if (selector.contains(".")) {
            // Only the first dot splits: "article.doc" gives tag "article" and class "doc", ".doc"
            // gives an empty tag that becomes "*", and "a.b.c" gives class "b.c".
            var segments = selector.split("[.]", 2);
            tagName = segments[0];
            className = segments[1];
        }
        return new Selector(tagName.isEmpty() ? "*" : tagName, className, id);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        Selector otherSelector = (Selector) other;
        return Objects.equals(this.tagName, otherSelector.tagName) && Objects.equals(this.className, otherSelector.className) && Objects.equals(this.id, otherSelector.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tagName, className, id);
    }
}
