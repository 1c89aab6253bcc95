package research.algorithms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import research.util.Feature;
import research.util.FeatureGroup;
import research.util.ListUtils;
import research.util.SimMeasures;

/**
 * Groups features (input columns) by mean shift with a separate window per feature. Each start
 * climbs to a peak, perturbPeak may replace it with a larger nearby peak, and then it merges with
 * close peaks.
 */
public class DGF {

	private int k;
	private Feature[] data;
	private Feature[] startingPositions;
	private long seed;

	private Kernel kernel;

	private int numDirections;

	/**
	 * The kernel is flat and there is a single perturbation direction. k sets both each feature's
	 * window and the length of the nearest-feature list.
	 */
	public DGF(int k, long randomSeed) {
		this.k = k;
		this.seed = randomSeed;
		kernel = new Flat();
		numDirections = 1;
	}

	/**
	 * * Main algorithmic loop *
	 */
	public List<FeatureGroup> getFeatureGroups(final double[][] insts) {
		data = convertData(insts);
		// Each call starts from the features of its own data.
		startingPositions = data;
		// Must run before findPeak, since it sets every feature's window, and the windows decide
		// membership and weights.
		getFixedWindow(data, k);
		List<Integer> unselected = new ArrayList<Integer>(
				startingPositions.length);

		for (int i = 0; i < startingPositions.length; i++) {
			unselected.add(i);
		}
		// The fixed seed makes the visiting order, and so the merges, repeatable.
		Collections.shuffle(unselected, new Random(seed));
		List<FeatureGroup> groups = new ArrayList<FeatureGroup>();

		while (unselected.size() > 0) {
			Feature current = startingPositions[unselected.remove(0)];
			FeatureGroup group = findPeak(current, data);
			group = perturbPeak(group, new ArrayList<Integer>());
			// Make sure the starting point is actually in the window
			group.getMembers().clear();
			group.getMembers().add(current);
			group.setNeighbors(group.getMembers().size());
			groups.add(group);

			// Each successful merge removes one group and leaves the merged peak last, so this
			// loop ends.
			while (mergePeak(groups))
				;

		}

		int count = 0;
		for (FeatureGroup g : groups) {
			count += g.getMembers().size();
		}

		// An ascending sort followed by a reverse puts the largest neighbor counts first.
		Collections.sort(groups, new FeatureGroup.NeighborCompare());
		Collections.reverse(groups);
		return groups;
	}

	/**
	 * Every column except the last becomes a Feature indexed by column number, holding that
	 * column's values over all rows. Needs at least one row.
	 */
	static Feature[] convertData(double[][] instances) {
		Feature[] data = new Feature[instances[0].length - 1];
		for (int feature = 0; feature < data.length; feature++) {
			Feature dp = new Feature();
			dp.setIndex(feature);
			double[] instance = new double[instances.length];
			for (int instanceNum = 0; instanceNum < instance.length; instanceNum++) {
				instance[instanceNum] = instances[instanceNum][feature];
			}
			dp.setInstance(instance);
			data[feature] = dp;
		}
		return data;
	}

	/**
	 * From a starting point (usually a data point, but could be synthetic)
	 * return the FeatureGroup that starting point converges to by performing the
	 * mean shift algorithm.
	 * 
	 * @param start
	 *            The starting data point, this is essentially where we want to
	 *            start our search from, in terms of getting the feature group
	 *            containing this data point
	 * @param featureSpace
	 *            The set of data points from which we construct the
	 *            FeatureGroup from
	 * @return The FeatureGroup containing the data point start
	 */
	private FeatureGroup findPeak(Feature start, Feature[] featureSpace) {
		// The current mean shift prediction (our Feature Group)
		FeatureGroup newPeak = new FeatureGroup();
		newPeak.setWindow(start.getWindow());
		newPeak.setInstance(start.getInstance());

		// Our mean shift variables to be calculated at each iteration
		double[] currCenter, nextCenter;
		currCenter = new double[start.getInstance().length];
		nextCenter = new double[start.getInstance().length];

		// Calculation of denominator (distance to every data point)
		double[] unitVect = new double[currCenter.length];
		for (int i = 0; i < unitVect.length; i++) {
			unitVect[i] = 1;
		}

		// Calculate the complement of the density (i.e. how many times more do
		// we sample from high density areas)
		double[] weights = new double[featureSpace.length];
		for (int i = 0; i < weights.length; i++) {
			// Dividing by these weights multiplies by window^20, so features with wider windows
			// dominate the mean; window 2 weighs 2^20 times window 1.
			weights[i] = 1 / Math.pow(featureSpace[i].getWindow(), 20.0);
		}

		// Start main algorithmic Loop
		do {
			// Set up previous members
			newPeak.getMembers().clear();
			// Set up center
			for (int i = 0; i < currCenter.length; i++) {
				currCenter[i] = newPeak.getInstance()[i];
				nextCenter[i] = 0;
			}
			// Set up the local neighbor array
			Feature locals[] = new Feature[k + numDirections];
			// The list has k + numDirections slots filled with MAX_VALUE sentinels, so insert
			// keeps the nearest real features and perturbPeak can spot unfilled slots.
			for (int i = 0; i < locals.length; i++) {
				Feature f = new Feature();
				f.setProximity(Double.MAX_VALUE);
				locals[i] = f;
			}
			newPeak.setKNN(locals);
			// Do the actual mean shift calculation
			for (Feature point : featureSpace) {
				double dist = Math.abs(SimMeasures.euclidean(
						point.getInstance(), currCenter));
				// This overwrites proximity on the shared data features. perturbPeak reads these
				// values, so they reflect whichever findPeak ran last.
				point.setProximity(dist);
				newPeak.insert(point);
			}
			// currCenter is x * impact
			double[] numerator = new double[currCenter.length];
			// Add up distance to all other data points
			double[] denominator = new double[currCenter.length];
			// now calculate mean shift from new center
			for (int i = 0; i < featureSpace.length; i++) {
				// A feature joins when the current center lies inside the feature's own window,
				// not the peak's.
				if (featureSpace[i].getProximity() <= featureSpace[i]
						.getWindow()) {
					double[] xi = featureSpace[i].getInstance();
					newPeak.getMembers().add(featureSpace[i]);
					// For members this scaled squared distance is at most 1, so the flat kernel
					// always gives 1 and each member counts by its weight alone.
					double term1 = ListUtils.norm(
							ListUtils.scalarMult(ListUtils.sub(currCenter, xi),
									1 / featureSpace[i].getWindow()), 2);
					term1 *= term1;
					// Calculate Impact
					double kernResult = kernel.measureImpact(term1, 1.0);
					// Sum all impact
					numerator = ListUtils.add(numerator, ListUtils.scalarMult(
							xi, kernResult / weights[i]));
					// Every denominator component gets the same total weight, so the division
					// yields the weighted mean of the members.
					denominator = ListUtils.add(denominator, ListUtils
							.scalarMult(unitVect, kernResult / weights[i]));

				}
			}
			nextCenter = ListUtils.divide(numerator, denominator);
			newPeak.setInstance(nextCenter);

		} while (Math.abs(SimMeasures.euclidean(currCenter, nextCenter)) > 1e-6); // Converge
																					// to
																					// some
																					// small
																					// area
		// Set size of window to { x | dist(pk, x) < b}
		newPeak.setWindow(0);
		// The window becomes the largest member distance measured from the center of the last
		// pass, not from the converged center.
		for (Feature f : newPeak.getMembers()) {
			if (f.getProximity() > newPeak.getWindow()) {
				newPeak.setWindow(f.getProximity());
			}
		}
		return newPeak;
	}
	/**
	 * If we find a peak, we want to look for other peaks in its surrounding
	 * area that are potentially bigger
	 * 
	 * @param group
	 *            The group found containing the data point start
	 * @param considered
	 *            A list of all indexes we've already looked around, so we don't
	 *            double check spots (i.e. memoization)
	 * @return a FeatureGroup of the same size, or better (in the latter case group
	 *         is garbage collected)
	 */
	private FeatureGroup perturbPeak(FeatureGroup group, List<Integer> considered) {
		List<FeatureGroup> perturbed = new ArrayList<FeatureGroup>(numDirections);
	
		Feature[] locals = new Feature[numDirections];
		// Get the first n locals, make sure they are actually members/inside window
		int place = 0;
		// Picks the nearest kNN entries that are not members, i.e. features just outside their own
		// windows. Membership compares by index.
		for (int filled = 0; filled < numDirections; filled++) {
			while (place < group.getKNN().length
					&& group.getMembers().contains(group.getKNN()[place])) {
				place++;
			}
			// We are out of points
			if (place >= group.getKNN().length) {
				// Then add the total next closest point
				Feature nc = group.getKNN()[group.getKNN().length - 1];
				Feature nnc = new Feature();
				nnc.setProximity(Double.MAX_VALUE);
				for (Feature f : data) {
					if (!nc.equals(f) && f.getProximity() >= nc.getProximity()
							&& f.getProximity() < nnc.getProximity()) {
						nnc = f;
					}
				}
				locals[filled] = nnc;
			} else {
				locals[filled] = group.getKNN()[place];
				place++;
			}
		}
	
		for (int i = 0; i < numDirections; i++) {
	
			if (!considered.contains(locals[i].getIndex())) {
	
				// A sentinel means there were fewer features than kNN slots, so no further
				// direction is usable.
				if (locals[i].getProximity() == Double.MAX_VALUE) {
					break;
				}
				
				// The considered list is shared through recursion, so each index is stepped toward
				// at most once.
				considered.add(locals[i].getIndex());
				double[] newPoint = ListUtils.sub(locals[i].getInstance(),
						group.getInstance());
				// Places the new start toward the feature, about that feature's window out from
				// the center. For example, distance 4 with window 2 gives a point 2 units out. A
				// kNN non-member has proximity above its window, so the divisor is positive.
				newPoint = ListUtils.scalarMult(newPoint,
						locals[i].getWindow() / locals[i].getProximity());
				newPoint = ListUtils.add(newPoint, group.getInstance());
				Feature f = new Feature();
				f.setInstance(newPoint);
				FeatureGroup pGroup = findPeak(f, data);
				// A NaN distance drops this direction.
				if (!Double.isNaN(SimMeasures.euclidean(pGroup.getInstance(),
						group.getInstance()))) {
					// A peak more than a quarter window away is explored further from there.
					if (SimMeasures.euclidean(pGroup.getInstance(),
							group.getInstance()) > group.getWindow() / 4) {
						pGroup = perturbPeak(pGroup, considered);
					}
					perturbed.add(pGroup);
	
					// Now try to merge peak
					while (mergePeak(perturbed))
						;
				}
	
			}
	
		}
		// The largest member count wins and ties keep the earliest. With no usable direction, the
		// input group is returned.
		int max = 0;
		for (int i = 0; i < perturbed.size(); i++) {
			if (perturbed.get(i).getMembers().size() > perturbed.get(max)
					.getMembers().size()) {
				max = i;
			}
		}
	
		if (perturbed.size() == 0) {
			return group;
		}
		return perturbed.get(max);
	}

	/**
	 * Look for other peaks in the area and attempt to merge with them
	 * @param groups
	 *            The groups found so far; the last one is the peak to merge
	 * @return If the group was merged or not
	 */
	private boolean mergePeak(List<FeatureGroup> groups){
		// Only the last group is tested, against its nearest earlier group. A single group never
		// merges.
		FeatureGroup peak = groups.get(groups.size() - 1);
		double minDist = Double.MAX_VALUE;
		int other = 0;
	
		for (int p = 0; p < groups.size() - 1; p++) {
			double dist = Math.abs(SimMeasures.euclidean(peak.getInstance(),
					groups.get(p).getInstance()));
			if (dist < minDist) {
				minDist = dist;
				other = p;
			}
		}
		// The center distance must be below both groups' windows.
		if (other != groups.size() - 1 && minDist < groups.get(other).getWindow()
				&& minDist < groups.get(groups.size() - 1).getWindow()) {
			// We can do a merge
			double[] center = new double[peak.getInstance().length];
			// This is an unweighted midpoint, and the merged window stays the last peak's.
			for (int i = 0; i < center.length; i++) {
				center[i] = (peak.getInstance()[i] + groups.get(other)
						.getInstance()[i]) / 2;
			}
			// The union goes through a HashSet, so member order is not kept.
			Set<Feature> basin = new HashSet<Feature>();
			basin.addAll(peak.getMembers());
			basin.addAll(groups.get(other).getMembers());
			peak.getMembers().clear();
			peak.getMembers().addAll(basin);
			peak.setInstance(center);
			peak.setNeighbors(peak.getMembers().size());
			// Removing the other group keeps the merged peak last for the next call.
			groups.remove(other);
			return true;
		}
		return false;
	}


	/**
	 *
	 * @param space
	 *            The entire data set
	 * @param k
	 *            Number of k ranked values
	 * @return The average window size for this k on dataset space.
	 */
	private double getFixedWindow(Feature[] space, int k) {
		// A window is the mean of the k smallest distances, self (0) included; k = 3 with
		// distances 0, 1, 2 gives 1. If k is 0 the mean is NaN, and if k exceeds the feature count
		// MAX_VALUE sentinels enter the mean.
		double[][] dists = getRankedDistMatrix(k, space);

		double fixedWindow = 0;
		for (int i = 0; i < dists.length; i++) {
			double avg = 0;
			for (int j = 0; j < k; j++) {
				avg += dists[i][j];
			}
			fixedWindow += avg / k;
			space[i].setWindow(avg / k);
		}
		return fixedWindow / dists.length;
	}


	/**
	 * 
	 * @param k
	 *            Number of nearest neighbors to look at
	 * @param data
	 *            The whole dataset
	 * @return A 2D array that holds Distances to k ranked nearest neighbors in
	 *         the entire dataset. Each point's distance to itself (0) is
	 *         included.
	 */
	private double[][] getRankedDistMatrix(int k, Feature[] data) {
		double[][] rankedDist = new double[data.length][k];


		for (int i = 0; i < data.length; i++) {
			for (int d = 0; d < rankedDist[i].length; d++) {
				rankedDist[i][d] = Double.MAX_VALUE;
			}
		}

		// Each pair is measured once and offered to both rows; the self distance 0 is offered once
		// per row.
		for (int i = 0; i < data.length; i++) {
			insert(rankedDist[i], 0);
			for (int d = i + 1; d < data.length; d++) {
				double dist = Math.abs(SimMeasures.euclidean(
						data[i].getInstance(), data[d].getInstance()));
				insert(rankedDist[i], dist);
				insert(rankedDist[d], dist);
			}
		}

		return rankedDist;
	}


	/**
	 * Inserts a new value into a sorted array of k values such that it maintains
	 * a ranking of k values.
	 * 
	 * @param vals
	 *            The current array of k smallest values
	 * @param nv
	 *            A new value to be inserted (or not) maintaining a ranking
	 */
	private void insert(double[] vals, double nv) {
		// A value not strictly below the largest is dropped. Otherwise it replaces the largest and
		// bubbles down, keeping ascending order.
		if (nv < vals[vals.length - 1]) {
			vals[vals.length - 1] = nv;
			for (int i = vals.length - 1; i != 0 && vals[i] < vals[i - 1]; i--) {
				double temp = vals[i];
				vals[i] = vals[i - 1];
				vals[i - 1] = temp;
			}
		}
	}

	public interface Kernel {
		double measureImpact(double val, double bandwidth);
	}

	/**
	 * Returns 1 when val is at most bandwidth, else 0. As a non-static inner class it needs a DGF
	 * instance.
	 */
	public class Flat implements Kernel {
		@Override
		public double measureImpact(double val, double bandwidth) {
			double retVal = 1;
			if (val > bandwidth) {
				retVal = 0;
			}
			return retVal;
		}
	}

}
