/*
 * Tests CGF's consensus grouping on labelled tables. It checks that the groups hold each feature
 * exactly once, and that changing the random seed changes the result.
 */
package research.algorithms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

public class CGFTest {

	@Test
	public void consensusGroupsPartitionTheFeatures() {
		int[][] groups = Tables.indices(new CGF(Tables.grouped(20), 4, 3, 0L).runCGF());
		Set<Integer> seen = new HashSet<Integer>();
		int count = 0;
		for (int[] group : groups)
			for (int f : group) {
				assertTrue(seen.add(f));
				count++;
			}
		// There are seven distinct indices in all, so no feature is lost or placed twice.
		assertEquals(7, count);
		Tables.assertSetsTogether(groups);
	}

	@Test
	public void seedChangesTheBags() {
		// On a table of small random integers, which rows are drawn decides the groups.
		Random random = new Random(2);
		double[][] table = new double[6][6];
		for (double[] row : table)
			for (int c = 0; c < row.length; c++)
				row[c] = random.nextInt(10);
		// Seeds 0 and 1 run on one table. Sorting inside each group leaves only membership and
		// group order free to differ.
		assertFalse(Arrays.deepEquals(Tables.sortedIndices(new CGF(table, 2, 1, 0L).runCGF()),
				Tables.sortedIndices(new CGF(table, 2, 1, 1L).runCGF())));
	}
}
