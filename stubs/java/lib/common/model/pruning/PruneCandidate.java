/*
 * Stand-in for lib.common.model.pruning.PruneCandidate, from an outside "lib.common" module that
 * can't be had here. Written from its one caller, util.pruning.ItemPruner: candidates sort
 * (ItemPruner takes them in descending order) and a kept candidate can cover another one, which
 * is then dropped.
 */
package lib.common.model.pruning;

public interface PruneCandidate extends Comparable<PruneCandidate> {

    /** True when this candidate makes the other one unnecessary. */
    boolean covers(PruneCandidate other);
}
