package research.algorithms;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import research.util.FeatureGroup;

public class DGFTest {

	@Test
	public void groupsOneTableLargestFirst() {
		// A second call on the same instance starts from the new table's features.
		DGF dgf = new DGF(4, 0L);
		dgf.getFeatureGroups(Tables.grouped(12));
		List<FeatureGroup> groups = dgf.getFeatureGroups(Tables.grouped(20));
		for (int g = 1; g < groups.size(); g++)
			assertTrue(groups.get(g - 1).getMembers().size() >= groups.get(g).getMembers().size());
		Tables.assertSetsTogether(Tables.indices(groups));
	}
}
