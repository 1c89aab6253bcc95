package research.algorithms;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import research.util.FeatureGroup;

/**
 * Small labelled tables for the tests, laid out as example/data.txt: columns 1, 4 and 6 follow
 * the class in the last column, columns 0, 3 and 5 move together apart from it, and column 2 is
 * noise. Columns 4 and 3 are the midpoints of the other two of their sets, so each is its set's
 * representative.
 */
public class Tables {
	public static final int[] TIED = {1, 4, 6};
	public static final int[] LOOSE = {0, 3, 5};

	/**
	 * A table of the given number of rows with classes 0 and 1 taking turns.
	 */
	public static double[][] grouped(int rows) {
		Random random = new Random(1);
		double[][] table = new double[rows][8];
		for (int r = 0; r < rows; r++) {
			double tied = (r % 2 == 0 ? 8 : 2) + random.nextGaussian();
			double loose = 25 + 2 * random.nextGaussian();
			double[] base = {loose, tied, 60 + 40 * random.nextDouble(), loose, tied, loose, tied};
			for (int c = 0; c < base.length; c++)
				table[r][c] = base[c] + (c == 2 ? 0 : 0.3 * random.nextGaussian());
			table[r][4] = (table[r][1] + table[r][6]) / 2;
			table[r][3] = (table[r][0] + table[r][5]) / 2;
			table[r][7] = r % 2;
		}
		return table;
	}

	/**
	 * The feature indices of each group.
	 */
	public static int[][] indices(List<FeatureGroup> groups) {
		int[][] result = new int[groups.size()][];
		for (int g = 0; g < result.length; g++) {
			result[g] = new int[groups.get(g).getMembers().size()];
			for (int f = 0; f < result[g].length; f++)
				result[g][f] = groups.get(g).getMembers().get(f).getIndex();
		}
		return result;
	}

	/**
	 * The feature indices of each group, sorted within the group.
	 */
	public static int[][] sortedIndices(List<FeatureGroup> groups) {
		int[][] result = indices(groups);
		for (int[] group : result)
			Arrays.sort(group);
		return result;
	}

	/**
	 * Asserts that the group holding the first feature of each set holds that set and nothing else.
	 */
	public static void assertSetsTogether(int[][] groups) {
		for (int[] set : new int[][] {TIED, LOOSE})
			assertSameSet(set, groupOf(groups, set[0]));
	}

	/**
	 * Asserts that group holds the features of the sorted set in any order.
	 */
	public static void assertSameSet(int[] set, int[] group) {
		int[] sorted = group.clone();
		Arrays.sort(sorted);
		assertArrayEquals(set, sorted);
	}

	private static int[] groupOf(int[][] groups, int feature) {
		for (int[] group : groups)
			for (int f : group)
				if (f == feature)
					return group;
		throw new AssertionError("no group holds feature " + feature);
	}
}
