package research.util;

public class SimMeasures {

	/**
	 * Measures the Pearson Correlation Coefficient between two features.
	 * 
	 * @param f1
	 *            The first Feature as an array
	 * @param f2
	 *            The second Feature as an array
	 * @return A Double representing centered correlation
	 */
	public static double pearson(double[] f1, double[] f2) {
		// NaN signals null or unequal-length input.
		double pearson = Double.NaN;
		if (f1 == null || f2 == null || f1.length != f2.length) {
			return pearson;
		}
		pearson = 0;
		// Initialize summation variables
		double x = 0, y = 0, xy = 0;
		double xS = 0, yS = 0;
		// Add up all terms into summation variables
		for (int i = 0; i < f1.length; i++) {
			double xi = f1[i];
			double yi = f2[i];
			xy += xi * yi;
			x += xi;
			y += yi;
			xS += (xi * xi);
			yS += (yi * yi);
		}
		// Perform computational formula
		pearson = xy - (x * y) / f1.length;
		// A constant feature makes its variance term 0, giving NaN or an infinity; empty arrays
		// give NaN.
		pearson /= Math.sqrt((xS - (x * x) / f1.length)
				* (yS - (y * y) / f1.length));
		return pearson;
	}

	/**
	 * Measures the Euclidean dist between two features
	 * 
	 * @param f1
	 *            The first feature as an array of doubles
	 * @param f2
	 *            The second feature as an array of doubles
	 * @return A double representing euclidean dist
	 */
	public static double euclidean(double[] f1, double[] f2) {
		// Returns NaN for null or unequal-length arrays, which perturbPeak tests for.
		double euclidean = Double.NaN;
		if (f1 == null || f2 == null || f1.length != f2.length) {
			return euclidean;
		}
		euclidean = 0;
		// Add up square difference for every term
		for (int i = 0; i < f1.length; i++) {
			euclidean += (f1[i] - f2[i]) * (f1[i] - f2[i]);
		}
		// Finally take square root
		euclidean = Math.sqrt(euclidean);
		return euclidean;
	}

	/**
	 * f2 is unboxed element by element, so a null array or element throws before the length check.
	 */
	public static double euclidean(double[] f1, Double[] f2) {
		double[] trans = new double[f2.length];
		for (int i = 0; i < trans.length; i++) {
			trans[i] = f2[i];
		}
		return euclidean(f1, trans);
	}

	/**
	 * Mean Pearson over all n(n-1)/2 member pairs; 3 members give 3 pairs. Fewer than two members
	 * give 0 divided by 0, i.e. NaN.
	 */
	public static double cohesionP(FeatureGroup group) {
		double sse = 0;
		for (int p1 = 0; p1 < group.getMembers().size(); p1++) {
			for (int p2 = p1 + 1; p2 < group.getMembers().size(); p2++) {
				sse += pearson(group.getMembers().get(p1).getInstance(), group
						.getMembers().get(p2).getInstance());
			}
		}
		return sse
				/ (group.getMembers().size() * (group.getMembers().size() - 1) / 2);
	}

	/**
	 * Measures the total sum square error between points in a FeatureGroup
	 * 
	 * @param group
	 *            A feature group
	 * @return A double representing the total SSE
	 */
	public static double sse(FeatureGroup group) {
		// Sum of squared member distances from the group center.
		double sse = 0;
		for (Feature p : group.getMembers()) {
			double dist = euclidean(group.getInstance(), p.getInstance());
			sse += dist * dist;
		}
		return sse;
	}

	/**
	 * Only the squared distance between the group center and the given center; members are not
	 * used.
	 */
	public static double sse(FeatureGroup group, double[] center) {
		double dist = euclidean(group.getInstance(), center);
		return dist * dist;
	}
}
