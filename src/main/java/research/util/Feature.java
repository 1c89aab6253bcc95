/*
 * Represents a point identified by an integer index, with a coordinate vector, a distance that
 * callers set before sorting or ranking, and a window radius. Equality and hashing use the index
 * alone, so two points with the same index but different coordinates count as equal in sets and in
 * list lookups such as contains. The two nested comparators order points in ascending distance or
 * ascending window.
 */
package research.util;

import java.util.Comparator;

public class Feature {

	private int index;
	/**
	 * Protected so that FeatureGroup can replace the coordinates directly without going through
	 * the cloning setter.
	 */
	protected double[] instance;
	private double proximity;
	private double window;

	public static class DCompare implements Comparator<Feature> {
		@Override
		public int compare(Feature p1, Feature p2) {
			if (p1.getProximity() > p2.getProximity())
				return 1;
			else if (p1.getProximity() < p2.getProximity())
				return -1;
			else
				return 0;
		}
	}

	public static class WindowCompare implements Comparator<Feature> {
		@Override
		public int compare(Feature p1, Feature p2) {
			if (p1.window > p2.window)
				return 1;
			else if (p1.window < p2.window)
				return -1;
			else
				return 0;
		}
	}

	public Feature() {

	}

	/**
	 * Copies the coordinates element by element, so the new point never shares its array with the
	 * source.
	 */
	public Feature(Feature point) {
		index = point.index;
		proximity = point.proximity;
		window = point.window;
		instance = new double[point.instance.length];
		for (int i = 0; i < instance.length; i++) {
			instance[i] = point.instance[i];
		}
	}

	public double[] getInstance() {
		return instance;
	}

	/**
	 * Stores a clone, so later edits to the caller's array do not move the point; getInstance,
	 * however, hands out the stored array itself, so edits made through it do.
	 */
	public void setInstance(double[] instance) {
		this.instance = instance.clone();
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setProximity(double dist) {
		proximity = dist;
	}

	public double getProximity() {
		return proximity;
	}

	public double getWindow() {
		return window;
	}

	public void setWindow(double window) {
		this.window = window;
	}

	@Override
	public boolean equals(Object other) {
		Feature f2 = (Feature) other;
		if (this.index == f2.index) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		return index;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Data Point:");
		sb.append("\n\tIndex: " + index);
		sb.append("\n\tLocation:");
		for (int i = 0; i < instance.length; i++) {
			sb.append(" " + instance[i]);
		}
		sb.append('\n');
		return sb.toString();
	}
}
