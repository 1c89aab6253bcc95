/*
 * Pairs an integer index with a distance and orders pairs by ascending distance, both as a
 * Comparable and as a Comparator. The index plays no part in ordering, so equal distances compare
 * as 0.
 */
package research.util;

import java.util.Comparator;

public class Pair implements Comparator<Pair>, Comparable<Pair> {

	public int index;
	public double distance;

	public Pair() {

	}

	public Pair(int index, double distance) {
		this.index = index;
		this.distance = distance;
	}

	@Override
	public int compare(Pair first, Pair second) {
		if (first.distance < second.distance) {
			return -1;
		} else if (first.distance > second.distance) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public int compareTo(Pair other) {
		if (this.distance < other.distance) {
			return -1;
		} else if (this.distance > other.distance) {
			return 1;
		} else {
			return 0;
		}
	}

}
