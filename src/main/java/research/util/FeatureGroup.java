/*
 * Extends a point into a cluster: the inherited coordinates act as the cluster centre, and the
 * class adds a member list, a neighbor count, an average relevance, a bounded nearest-neighbor
 * array and a cached density. Callers must set the nearest-neighbor array, with every slot
 * non-null, before calling insert; slots whose distance is Double.MAX_VALUE act as empty places
 * that any real point displaces. The nested comparators sort groups by density, index, neighbor
 * count or relevance, always in ascending order.
 */
package research.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class FeatureGroup extends Feature implements Comparator<FeatureGroup> {

	private int neighbors;
	private List<Feature> members;
	private double avgRelevance;
	private Feature[] kNN;

	private int originalIndex;

	public static class DensityCompare implements Comparator<FeatureGroup> {

		@Override
		public int compare(FeatureGroup first, FeatureGroup second) {
			if (first.density == Double.MIN_VALUE) {
				first.density = first.neighbors / (first.getWindow() + 1E-13);
			}

			if (second.density == Double.MIN_VALUE) {
				second.density = second.neighbors / (second.getWindow() + 1E-13);
			}

			int retVal = 0;
			if (first.density < second.density) {
				retVal = -1;
			} else if (first.density > second.density) {
				retVal = 1;
			}
			return retVal;
		}
	}

	public static class IndexCompare implements Comparator<FeatureGroup> {

		@Override
		public int compare(FeatureGroup first, FeatureGroup second) {
			int retVal = 0;
			if (first.getIndex() > second.getIndex()) {
				retVal = 1;
			} else if (first.getIndex() < second.getIndex()) {
				retVal = -1;
			}
			return retVal;
		}
	}

	public static class NeighborCompare implements Comparator<FeatureGroup> {

		@Override
		public int compare(FeatureGroup o1, FeatureGroup o2) {
			int retVal = 0;
			if (o1.neighbors > o2.neighbors) {
				retVal = 1;
			} else if (o1.neighbors < o2.neighbors) {
				retVal = -1;
			}
			return retVal;
		}
	}

	/**
	 * Unlike the other comparators this one is not static, so constructing it needs an enclosing
	 * FeatureGroup instance.
	 */
	public class RelevanceCompare implements Comparator<FeatureGroup> {

		@Override
		public int compare(FeatureGroup first, FeatureGroup second) {
			int retVal = 0;
			if (first.avgRelevance > second.avgRelevance) {
				retVal = 1;
			} else if (first.avgRelevance < second.avgRelevance) {
				retVal = -1;
			}
			return retVal;
		}
	}

	/**
	 * Double.MIN_VALUE is the smallest positive double and serves here as a "not yet computed"
	 * marker. Once density is computed it is never recomputed, even if neighbors or the window
	 * change later.
	 */
	private double density = Double.MIN_VALUE;

	public FeatureGroup() {
		members = new ArrayList<Feature>();
	}

	/**
	 * Copies members as new Feature objects, plus the neighbor count and coordinates. The kNN
	 * array, avgRelevance, originalIndex and the cached density are not carried over, so density
	 * is recomputed for the copy.
	 */
	public FeatureGroup(FeatureGroup dp) {
		super(dp);
		this.neighbors = dp.neighbors;
		members = new ArrayList<Feature>();
		for (int i = 0; i < dp.members.size(); i++) {
			members.add(new Feature(dp.members.get(i)));
		}

		instance = new double[dp.instance.length];
		for (int i = 0; i < instance.length; i++) {
			instance[i] = dp.instance[i];
		}
	}

	/**
	 * Keeps kNN sorted by ascending distance at a fixed length. A candidate enters only if it is
	 * strictly closer than the last slot; it overwrites that slot and then bubbles left. For
	 * example, with distances [1,3,5], inserting 2 gives [1,3,2] and then [1,2,3]; inserting 5 or
	 * 6 leaves the array unchanged.
	 */
	public void insert(Feature nv) {
		if (nv.getProximity() < kNN[kNN.length - 1].getProximity()) {
			kNN[kNN.length - 1] = nv;
			for (int i = kNN.length - 1; i != 0
					&& kNN[i].getProximity() < kNN[i - 1].getProximity(); i--) {
				Feature temp = kNN[i];
				kNN[i] = kNN[i - 1];
				kNN[i - 1] = temp;
			}
		}
	}

	public int getNeighbors() {
		return neighbors;
	}

	public void setNeighbors(int neighbors) {
		this.neighbors = neighbors;
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder(super.toString());
		s.append("\tLocal Neighbors: " + neighbors + "\n");
		return s.toString();
	}

	@Override
	public int compare(FeatureGroup first, FeatureGroup second) {
		if (first.neighbors > second.neighbors) {
			return 1;
		} else if (first.neighbors < second.neighbors) {
			return -1;
		} else {
			return 0;
		}
	}

	public List<Feature> getMembers() {
		return members;
	}

	public void setMembers(List<Feature> members) {
		this.members = members;
	}

	public double getAvgRelevance() {
		return avgRelevance;
	}

	public void setAvgRelevance(double avgRelevance) {
		this.avgRelevance = avgRelevance;
	}

	public Feature[] getKNN() {
		return kNN;
	}

	public void setKNN(Feature[] knn) {
		this.kNN = knn;
	}

	public int getOriginalIndex() {
		return originalIndex;
	}

	public void setOriginalIndex(int originalIndex) {
		this.originalIndex = originalIndex;
	}

	public double getDensity() {
		if (density == Double.MIN_VALUE) {
			// The 1E-13 term keeps the division finite when the window is 0. For example, 3
			// neighbors with window 0 give a density of 3e13.
			density = neighbors / (getWindow() + 1E-13);
		}
		return density;
	}

	/**
	 * The window is left at 0 and kNN stays null, so the group's density is 1/1E-13, and insert
	 * cannot be called until kNN is set.
	 */
	public static FeatureGroup createSingletonGroup(Feature f) {
		FeatureGroup fg = new FeatureGroup();
		fg.setIndex(f.getIndex());
		fg.setInstance(f.getInstance());
		fg.setNeighbors(1);
		fg.getMembers().add(f);
		return fg;
	}

}
