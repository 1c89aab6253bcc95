/*
 * Checks AHInstance's consensus clustering. Bags of feature groups are added one at a time, then
 * runAHC merges features by how often they share a group; membership, group order and the merged
 * instance are asserted.
 */
package research.algorithms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import research.util.Feature;
import research.util.FeatureGroup;

public class AHInstanceTest {

	private final Feature[] features = DGF.convertData(new double[][] {
			{0, 2, 5, 7, 9, 0},
			{0, 4, 5, 7, 9, 1}});

	/**
	 * Each call builds one bag from the shared Feature objects, so the same instances recur across
	 * bags.
	 */
	private List<FeatureGroup> bag(int[]... groups) {
		List<FeatureGroup> bag = new ArrayList<FeatureGroup>();
		for (int[] group : groups) {
			FeatureGroup g = new FeatureGroup();
			for (int f : group)
				g.getMembers().add(features[f]);
			bag.add(g);
		}
		return bag;
	}

	@Test
	public void joinsByAverageLinkOfAtLeastOneHalf() {
		AHInstance ahc = new AHInstance(features);
		// 0-1 in 3 of 4 bags and 3-4 in 2 of 4 join; 2 is with 0 in 2 of 4 and with 1 in 1 of 4,
		// so its average link to {0, 1} stays below one half.
		ahc.addGroups(bag(new int[] {0, 1, 2}, new int[] {3, 4}));
		ahc.addGroups(bag(new int[] {0, 1}, new int[] {2}, new int[] {3, 4}));
		ahc.addGroups(bag(new int[] {0, 1}, new int[] {2}, new int[] {3}, new int[] {4}));
		ahc.addGroups(bag(new int[] {0, 2}, new int[] {1}, new int[] {3}, new int[] {4}));
		List<FeatureGroup> groups = ahc.runAHC();
		int[][] indices = Tables.sortedIndices(groups);
		assertEquals(3, indices.length);
		assertArrayEquals(new int[] {0, 1}, indices[0]);
		assertArrayEquals(new int[] {2}, indices[1]);
		assertArrayEquals(new int[] {3, 4}, indices[2]);
		// The merged group {0, 1} has instance (1, 2), the mean of table columns 0 and 1, which
		// are (0, 0) and (2, 4).
		assertArrayEquals(new double[] {1, 2}, groups.get(0).getInstance(), 1e-12);
	}
}
