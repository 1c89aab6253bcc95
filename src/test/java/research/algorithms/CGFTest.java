package research.algorithms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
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
		assertEquals(7, count);
		Tables.assertSetsTogether(groups);
	}
}
