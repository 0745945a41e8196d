/*
 * Keeps each candidate that no earlier kept one covers: the input is sorted in descending natural
 * order, then scanned once, adding a candidate to the output only when no item already there
 * covers it.
 */
package util.pruning;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import lib.common.model.pruning.PruneCandidate;

public final class ItemPruner {

    public static List<PruneCandidate> prune(List<PruneCandidate> items) {
        // contains the output (filtered items)
        List<PruneCandidate> out = new LinkedList<PruneCandidate>();

        // sort the items in descending order
        Collections.sort(items, Collections.reverseOrder());

        // perform pruning
        boolean addMe;
        for (PruneCandidate candidate : items) {
            addMe = true;
            for (PruneCandidate outItem : out) {
                if (outItem.covers(candidate)) {
                    addMe = false;
                    break;
                }
            }

            if (addMe) {
                out.add(candidate);
            }
        }

        return out;
    }
}
