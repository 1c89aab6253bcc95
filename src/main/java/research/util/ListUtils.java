package research.util;

/**
 * Element-wise arithmetic on arrays of doubles. Every method returns a new array (or a number)
 * and leaves its arguments unchanged.
 */
public class ListUtils {

	/**
	 * Element-wise sum; a and b must have the same length.
	 */
	public static double[] add(double[] a, double[] b) {
		double[] sum = new double[a.length];
		for (int i = 0; i < sum.length; i++) {
			sum[i] = a[i] + b[i];
		}
		return sum;
	}

	/**
	 * Element-wise difference a - b; a and b must have the same length.
	 */
	public static double[] sub(double[] a, double[] b) {
		double[] diff = new double[a.length];
		for (int i = 0; i < diff.length; i++) {
			diff[i] = a[i] - b[i];
		}
		return diff;
	}

	/**
	 * Every element of a times s.
	 */
	public static double[] scalarMult(double[] a, double s) {
		double[] product = new double[a.length];
		for (int i = 0; i < product.length; i++) {
			product[i] = a[i] * s;
		}
		return product;
	}

	/**
	 * Element-wise quotient a / b; 0/0 gives NaN.
	 */
	public static double[] divide(double[] a, double[] b) {
		double[] quotient = new double[a.length];
		for (int i = 0; i < quotient.length; i++) {
			quotient[i] = a[i] / b[i];
		}
		return quotient;
	}

	/**
	 * The p-norm: the p-th root of the sum of |a_i|^p.
	 */
	public static double norm(double[] a, int p) {
		double sum = 0;
		for (double v : a) {
			sum += Math.pow(Math.abs(v), p);
		}
		return Math.pow(sum, 1.0 / p);
	}
}
