/*
 * Holds two values in final fields and compares and hashes by both, nulls included, so pairs can
 * serve as keys in hash sets and maps.
 */
package info.meltanix.core.objects;

/**
 * Two values, equal and hashed by both.
 */
public class Pair<A, B> {

	private final A first;
	private final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Pair))
			return false;
		Pair<?, ?> p = (Pair<?, ?>) o;
		return (first == null ? p.first == null : first.equals(p.first)) && (second == null ? p.second == null : second.equals(p.second));
	}

	@Override
	public int hashCode() {
		// This is 31 times the first hash plus the second, so (1, 2) hashes to 33 and (2, 1) to
		// 63.
		return 31 * (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode());
	}
}
