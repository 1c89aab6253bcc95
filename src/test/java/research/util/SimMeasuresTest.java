/*
 * Tests SimMeasures on small hand-computed vectors: Euclidean distance, Pearson correlation, and a
 * group's cohesion and sum of squared errors. Groups are built by a helper that sets a centre and
 * member vectors.
 */
package research.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SimMeasuresTest {

	private static FeatureGroup group(double[] center, double[]... members) {
		FeatureGroup group = new FeatureGroup();
		group.setInstance(center);
		for (double[] m : members) {
			Feature f = new Feature();
			f.setInstance(m);
			group.getMembers().add(f);
		}
		return group;
	}

	@Test
	public void euclideanAndPearson() {
		assertEquals(5.0, SimMeasures.euclidean(new double[] {0, 0}, new double[] {3, 4}), 1e-12);
		assertEquals(1.0, SimMeasures.pearson(new double[] {1, 2, 3}, new double[] {2, 4, 6}), 1e-12);
		assertEquals(-1.0, SimMeasures.pearson(new double[] {1, 2, 3}, new double[] {3, 2, 1}), 1e-12);
		// Vectors of unequal length give NaN from both measures instead of an exception.
		assertTrue(Double.isNaN(SimMeasures.euclidean(new double[] {0, 0}, new double[] {0})));
		assertTrue(Double.isNaN(SimMeasures.pearson(new double[] {1, 2}, new double[] {1, 2, 3})));
	}

	@Test
	public void cohesionAndSse() {
		// Member pairs correlate 1, -1 and -1.
		FeatureGroup trio = group(new double[] {0, 0, 0},
				new double[] {1, 2, 3}, new double[] {2, 4, 6}, new double[] {3, 2, 1});
		// This is the mean of the three pair correlations: (1 - 1 - 1) / 3.
		assertEquals(-1.0 / 3, SimMeasures.cohesionP(trio), 1e-12);
		FeatureGroup pair = group(new double[] {0, 0}, new double[] {3, 4}, new double[] {1, 0});
		// Squared distances from the centre (0, 0) are 3² + 4² = 25 and 1² + 0² = 1, for a total
		// of 26.
		assertEquals(26.0, SimMeasures.sse(pair), 1e-12);
		assertEquals(25.0, SimMeasures.sse(pair, new double[] {3, 4}), 1e-12);
	}
}
