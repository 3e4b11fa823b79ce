/*
 * Stand-in for the DaisyDiff class of this name, written for html5diff: the DaisyDiff library is
 * served by no registry that this project reaches.
 */
package org.outerj.daisy.diff.html;

import com.github.difflib.DiffUtils;

import java.util.ArrayList;
import java.util.List;

import org.outerj.daisy.diff.html.TextNodeComparator.Word;
import org.outerj.daisy.diff.html.dom.DomTreeBuilder.Element;
import org.xml.sax.SAXException;

/**
 * Word-level diff of two versions. The result is the new version's content with the words that
 * only the old version has put back where they stood, removed before added at the same place.
 */
public class HTMLDiffer {
    private final HtmlSaxDiffOutput output;

    public HTMLDiffer(HtmlSaxDiffOutput output) {
        this.output = output;
    }

    /**
     * This stub marks only added and removed words. DaisyDiff's HTMLDiffer also marks text whose
     * formatting changed, as diff-html-changed.
     */
    public void diff(TextNodeComparator oldComparator, TextNodeComparator newComparator) throws SAXException {
        var oldWords = oldComparator.words;
        var newWords = newComparator.words;
        var deltas = DiffUtils.diff(oldWords, newWords, Word::matches).getDeltas();
        output.start();
        int o = 0;
        int n = 0;
        Word lastOld = null;
        Word lastNew = null;
        var removed = new ArrayList<Word>();
        var added = new ArrayList<Word>();
        for (int i = 0; i <= deltas.size(); i++) {
            // The words up to the next change are equal in both versions. White space alone
            // between two changes joins them into one.
            int end = i < deltas.size() ? deltas.get(i).getTarget().getPosition() : newWords.size();
            if (i > 0 && i < deltas.size() && newWords.subList(n, end).stream().allMatch(Word::isWhiteSpace)) {
                removed.addAll(oldWords.subList(o, o + end - n));
                added.addAll(newWords.subList(n, end));
                o += end - n;
                n = end;
            } else if (i > 0) {
                // Removed words are placed beside the equal pair before them, or the one after
                // them at the start of the content.
                var before = lastOld != null || n == newWords.size();
                var oldNeighbour = before ? lastOld : oldWords.get(o);
                var newNeighbour = before ? lastNew : newWords.get(n);
                var removedPlaces = new ArrayList<List<Element>>();
                for (var word : removed) {
                    removedPlaces.add(placeRemoved(word, oldNeighbour, newNeighbour));
                }
                writeChange(removed, removedPlaces, "removed");
                writeChange(added, added.stream().map(Word::ancestors).toList(), "added");
                removed.clear();
                added.clear();
            }
            for (; n < end; o++, n++) {
                lastOld = oldWords.get(o);
                lastNew = newWords.get(n);
                output.write(lastNew, lastNew.ancestors(), null);
            }
            if (i == deltas.size()) break;
            removed.addAll(deltas.get(i).getSource().getLines());
            added.addAll(deltas.get(i).getTarget().getLines());
            o += deltas.get(i).getSource().size();
            n += deltas.get(i).getTarget().size();
        }
        output.end();
    }

    /**
     * The elements of the new version that enclose the neighbour and that the removed word shared
     * with it in the old version, then the removed word's own old elements below them.
     */
    private static List<Element> placeRemoved(Word removed, Word oldNeighbour, Word newNeighbour) {
        var oldPlace = removed.ancestors();
        if (oldNeighbour == null) return oldPlace;
        var oldShared = oldNeighbour.ancestors();
        var newShared = newNeighbour.ancestors();
        int shared = 0;
        while (shared < oldPlace.size() && shared < oldShared.size() && shared < newShared.size()
                && oldPlace.get(shared) == oldShared.get(shared)
                && oldShared.get(shared).qName.equals(newShared.get(shared).qName)) {
            shared++;
        }
        var place = new ArrayList<>(newShared.subList(0, shared));
        place.addAll(oldPlace.subList(shared, oldPlace.size()));
        return place;
    }

    /**
     * Writes changed words marked with kind. Added white space is marked only between added words
     * of its own element, else written plain; removed white space is marked beside a removed word
     * of its own element, else dropped.
     */
    private void writeChange(List<Word> words, List<List<Element>> places, String kind) throws SAXException {
        for (int i = 0; i < words.size(); i++) {
            var mark = kind;
            if (words.get(i).isWhiteSpace()) {
                var before = sameElementBeside(words, places, i, -1);
                var after = sameElementBeside(words, places, i, 1);
                if ("added".equals(kind) && !(before && after)) {
                    mark = null;
                } else if (!before && !after) {
                    continue;
                }
            }
            output.write(words.get(i), places.get(i), mark);
        }
    }

    /**
     * Whether the nearest word that is not white space in the given direction is in the same
     * element as the white space at i.
     */
    private static boolean sameElementBeside(List<Word> words, List<List<Element>> places, int i, int step) {
        for (int j = i + step; j >= 0 && j < words.size(); j += step) {
            if (!words.get(j).isWhiteSpace()) return places.get(j).equals(places.get(i));
        }
        return false;
    }
}
