package info.meltanix.core.objects;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Index pairs that link indexes into groups.
 */
public class Pairs {

	private final List<Pair<Integer, Integer>> pairs = new ArrayList<Pair<Integer, Integer>>();

	public void add(Pair<Integer, Integer> pair) {
		pairs.add(pair);
	}

	/**
	 * Every index linked to i through the pairs, directly or through others, i included. Empty
	 * when i is in no pair.
	 */
	public HashSet<Integer> getRelatives(int i) {
		// Each pop scans every pair, so the cost is indexes found times pair count.
		HashSet<Integer> relatives = new HashSet<Integer>();
		List<Integer> open = new ArrayList<Integer>();
		open.add(i);
		while (!open.isEmpty()) {
			// Taken from the end, so the search is depth first; the resulting set is the same
			// either way.
			Integer x = open.remove(open.size() - 1);
			for (Pair<Integer, Integer> p : pairs) {
				Integer other = x.equals(p.getFirst()) ? p.getSecond() : x.equals(p.getSecond()) ? p.getFirst() : null;
				// add returns false for an index already found, so each index is queued once and
				// the loop ends even on cycles.
				if (other != null && relatives.add(other)) {
					// x is added only when it has a partner, so an index in no pair gives an empty
					// set.
					relatives.add(x);
					open.add(other);
				}
			}
		}
		return relatives;
	}
}
