/*
 * Checks the orderings in research.util: FeatureGroup.insert keeping the nearest neighbours, the
 * Feature and FeatureGroup comparators, and Pair's natural order. Each sorts ascending on its own
 * key.
 */
package research.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class OrderingTest {

	private static FeatureGroup group(int index, int neighbors, double window, double relevance) {
		FeatureGroup g = new FeatureGroup();
		g.setIndex(index);
		g.setNeighbors(neighbors);
		g.setWindow(window);
		g.setAvgRelevance(relevance);
		return g;
	}

	@Test
	public void insertAndComparatorsOrderAscending() {
		FeatureGroup peak = new FeatureGroup();
		// Three placeholders at Double.MAX_VALUE fill the neighbour list, so every real proximity
		// ranks before them.
		Feature[] knn = new Feature[3];
		for (int i = 0; i < knn.length; i++) {
			knn[i] = new Feature();
			knn[i].setProximity(Double.MAX_VALUE);
		}
		peak.setKNN(knn);
		for (double p : new double[] {5, 1, 3, 4}) {
			Feature f = new Feature();
			f.setProximity(p);
			peak.insert(f);
		}
		double[] kept = new double[3];
		for (int i = 0; i < kept.length; i++)
			kept[i] = peak.getKNN()[i].getProximity();
		// Of 5, 1, 3, 4, the three smallest stay in ascending order; 5 is pushed out when 4
		// arrives.
		assertArrayEquals(new double[] {1, 3, 4}, kept, 0);
		// Equal proximities and equal windows compare as 0.
		Feature x = new Feature(), y = new Feature();
		assertEquals(0, new Feature.DCompare().compare(x, y));
		assertEquals(0, new Feature.WindowCompare().compare(x, y));

		// Feature.equals compares indices, so each group gets its own. Densities 1, 2, 3; neighbors 4, 2, 9; relevances 3, 1, 2.
		FeatureGroup a = group(0, 4, 4, 3), b = group(1, 2, 1, 1), c = group(2, 9, 3, 2);
		List<FeatureGroup> groups = new ArrayList<FeatureGroup>(Arrays.asList(a, b, c));
		Collections.sort(groups, new FeatureGroup.NeighborCompare());
		assertEquals(Arrays.asList(b, a, c), groups);
		Collections.sort(groups, new FeatureGroup.DensityCompare());
		assertEquals(Arrays.asList(a, b, c), groups);
		// RelevanceCompare is an inner class, hence a.new. The result b, c, a follows relevances
		// 1, 2, 3.
		Collections.sort(groups, a.new RelevanceCompare());
		assertEquals(Arrays.asList(b, c, a), groups);

		Pair near = new Pair(7, 0.5), far = new Pair(2, 3.0);
		List<Pair> pairs = new ArrayList<Pair>(Arrays.asList(far, near));
		Collections.sort(pairs);
		assertSame(near, pairs.get(0));
		// Pairs sort by their second value, 0.5 before 3.0, not by the first. compare(far, near)
		// returns 1, agreeing that far ranks after near.
		assertEquals(1, near.compare(far, near));
	}
}
