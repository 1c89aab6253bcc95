package edu.belsavik;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Pattern;

import research.algorithms.CGF;
import research.util.Feature;
import research.util.FeatureGroup;
import research.util.SimMeasures;

/**
 * Combined Group Selection (CGS) of feature groups
 */
public class CGS {
	private CGF cgf;
        private double[][] data;

	/**
	 * Used only by main to reach readMatrix and selectTopGroups; cgf and data stay null, so runCGS
	 * must not be called on this instance.
	 */
	private CGS() {}

	/**
	 * Creates a new instance of a CGS run
	 * @param data  the data, the same way it would be supplied to CGF (format described in README)
         * @param k     the bandwidth to use (see README for allowable values)
         * @param t     the number of bags to run (see README for allowable values)
         * @param seed  the initial seed value to use
         */
	public CGS(double[][] data, int k, int t, long seed)
	{
		// Rejects null data, a bandwidth below 2 or fewer than one bag before any CGF work starts.
		if (data == null || k < 2 || t < 1)
			throw new IllegalArgumentException("Follow the README guidelines on allowable parameters for the CGS algorithm");
		this.data = data;
                cgf = new CGF(data, k, t, seed);
	}
        /**
         * Runs the CGS algorithm
         * @param f the maximum number of feature groups to return (must be at least 1)
         * @return an int[][], where the n-th row represents the features associated with the n-th most relevant
         *        feature group
         */
	public int[][] runCGS(int f) {
            if (f < 1)
			throw new IllegalArgumentException("Follow the README guidelines on allowable parameters for the CGS algorithm");
		// The groups from runCGF are reordered in place, and each group's representative feature
		// is moved to the front of its member list.
		return selectTopGroups(cgf.runCGF(), f, data);
	}
	/**
	 * Standalone application routine.  Just a test for basic working
	 */
	public static void main(String[] args) throws Exception {
		if (args.length != 4) {
			System.err.println("Usage error.  Must specify all 4 parameters as described in the README.txt file");
			System.exit(1);
		}
		CGS cgs = new CGS();
		double[][] data = cgs.readMatrix(args[0]);
                int n = 0;
                int k = 0;
                int t = 0;
                try {
                    n = Integer.parseInt(args[1]);
                    k = Integer.parseInt(args[2]);
                    t = Integer.parseInt(args[3]);
                    // main builds its own CGF below with seed 0, so this is the only check applied
                    // to k and t on this path; n is not checked here.
                    if (k < 1 || t < 1) throw new NumberFormatException();
                } catch (NumberFormatException e) {
                    System.err.println("Error: n, k, and t must be positive integers.");
                    System.exit(1);
                }
                CGF cgf = new CGF(data, k, t, 0L);
                List<FeatureGroup> conGroups = cgf.runCGF();
		
		int[][] fGroups = cgs.selectTopGroups(conGroups, n, data);
		for (int i = 0; i < fGroups.length; i++) {
			System.out.print("Group " + (i+1) + ": ");
			for (int f = 0; f < fGroups[i].length; f++) {
				System.out.print(fGroups[i][f] + " ");
			}
			System.out.println();
		}
	}

    /**
     * Ranks the groups by the relevance of their representative feature and selects the top ones
     * @param featureGroups the list of groups that need to be selected from
     * @param groupsToSelect  the number of groups to select
     * @param sourceData the data used to compute relevance
     * @return the final selected list of groups
     */
        private int[][] selectTopGroups(List<FeatureGroup> featureGroups, int groupsToSelect, double[][] sourceData) {

            FStatistic fstat = new FStatistic();
            fstat.setInstances(sourceData);
            // Each group's relevance is the F-statistic of one member feature, not an average over
            // members.
            for (FeatureGroup peak : featureGroups) {
                //find representative feature (closest point to the center of the peak)
                double closest = Double.MAX_VALUE;
                // A group with no members leaves close null, so every group must have at least one
                // member.
                Feature close  = null;
                for (Feature point : peak.getMembers()) {
                    double dist = Math.abs(SimMeasures.euclidean(point.getInstance(), peak.getInstance()));
                    // Strict comparison keeps the first member on ties.
                    if (dist < closest) {
                        closest = dist;
                        close = point;
                    }
                }
                //now we know peak's center, and its relevance
                peak.setAvgRelevance(fstat.getMeasure(close.getIndex()));
                // A single-member group already has its representative at the front.
                if (peak.getMembers().size() > 1) {
                    //take out representative feature, put it to the front of the list
                    peak.getMembers().remove(close);
                    peak.getMembers().add(0, close);
                }
            }

            // The comparator is created from the first group, so the list must be non-empty;
            // reversing gives the opposite of RelevanceCompare's order.
            Collections.sort(featureGroups, featureGroups.get(0).new RelevanceCompare());
            Collections.reverse(featureGroups);
            // Caps the result at the number of groups found, e.g. 3 groups with f = 5 gives 3
            // rows.
            int toTake = Math.min(featureGroups.size(), groupsToSelect);
            int[][] fGroups = new int[toTake][];
            for (int i = 0; i < fGroups.length; i++) {
                    fGroups[i] = new int[featureGroups.get(i).getMembers().size()];
                    for (int f = 0; f < fGroups[i].length; f++)
                            fGroups[i][f] = featureGroups.get(i).getMembers().get(f).getIndex();
            }
            return fGroups;
        }
	/**
	 * Reads in a Matrix of doubles.  Assumes first line is row, col as ints.  
	 */
	private double[][] readMatrix(String fileName) {
		double[][] matrix = null;
		try {

			Scanner scan = new Scanner(new FileReader(fileName));
			// Tokens may be separated by any run of spaces and commas, e.g. "1, 2 3".
			Pattern delim = Pattern.compile("[ ,]+");
                        scan.useDelimiter(delim);
			if (scan.hasNextLine()) {
				Scanner line = new Scanner(scan.nextLine());
                                line.useDelimiter(delim);
				int rows = line.nextInt();
				int cols = line.nextInt();
							// cols counts the class label column, so each data line holds cols - 1
							// numbers followed by one label.
							matrix = new double[rows][cols];
				Map<String, Integer> classLabels = new HashMap<String, Integer>();
				int labelOn = 0;
				for (int r = 0; r < matrix.length; r++) {
					Scanner line1 = new Scanner(scan.nextLine());
					line1.useDelimiter(delim);
					for (int c = 0; c < matrix[r].length - 1; c++)
						matrix[r][c] = line1.nextDouble();
					String lb = line1.next();
					// Labels are numbered in order of first appearance, e.g. labels b, a, b become
					// 0, 1, 0, so the last column always holds dense class indices.
					if (!classLabels.containsKey(lb)) {
						classLabels.put(lb, labelOn);
						labelOn++;
					}
					matrix[r][matrix[r].length-1] = classLabels.get(lb);
				}
				scan.close();
			} else {
				throw new IOException();
			}
		} catch (FileNotFoundException e) {
			System.err.println("Data file not found.");
			System.exit(1);
		} catch (IOException e) {
			System.err.println("Data file not formatted correctly:");
			System.err.println("First line must contain # rows # cols");
			System.err.println("The next # rows lines must have # cols numbers per line");
			System.exit(1);
                } catch (NoSuchElementException e) {
			System.err.println("Data file not formatted correctly:");
			System.err.println("First line must contain # rows # cols");
			System.err.println("The next # rows lines must have # cols numbers per line");
			System.exit(1);
                }
		return matrix;
	}

	/**
	 * Expects the last column of every row to hold a class index that can be used directly as an
	 * array position.
	 */
	private abstract class RelevanceMeasure {
		//holds information about of the number of each of the classes
		protected int[] classCounts;
		protected double[][] instances;

		public abstract String getName();
		public abstract double getMeasure(int pointIndex);
		public void setupEvaluator(List<FeatureGroup> featureGroups) {};
		public Boolean reorderOutput() { return false; }

		public int[] getClassCounts() {return classCounts; }
		public void setClassCounts(int[] classCount) { this.classCounts = classCount; }
		public int    getNumClasses() { assert (classCounts != null); return classCounts.length; }
		public void   setClassCount(int index, int value)  { this.classCounts[index] = value; }

		public void    setInstances(double[][] data) {
			this.instances = data;
			Set<Double> classes = new HashSet<Double>();
			for (int i=0;i<data.length;i++) 
				classes.add(data[i][data[i].length-1]);
			setClassCounts(new int[classes.size()]);
			for (int i=0;i<classCounts.length;i++) 
				classCounts[i] = 0;
			for (int instanceNum=0;instanceNum<data.length;instanceNum++) 
				classCounts[(int)data[instanceNum][data[instanceNum].length-1]]++;
			int missed = 0;
			for (int i = 0; i < classCounts.length; i++)
				if (classCounts[i] == 0) missed++;
			// Classes with no rows are dropped, e.g. counts {3, 0, 2} become {3, 2}.
			if (missed != 0) {
				int[] correctCount = new int[classCounts.length - missed];
				int c = 0;
				for (int i = 0; i < classCounts.length; i++) {
					if (classCounts[i] != 0) {
						correctCount[c] = classCounts[i];
						c++;
					}
				}
				classCounts = correctCount;
			}
		}
		public double[][] getInstances() { return this.instances; }
		public double getMeasure(double[] values) { return 0; }
	}
	private class FStatistic extends RelevanceMeasure {
		private double[] computedValues;
		public void setInstances(double[][] data) {
			super.setInstances(data);
			// One cache slot per feature column, excluding the label; -1 marks a score not yet
			// computed.
			computedValues = new double[data[0].length-1];
			for (int i = 0; i < computedValues.length; i++)
				computedValues[i] = -1;
		}
		/**
		 * Scores an arbitrary column by writing it into column 0 of the shared instances, clearing
		 * and then restoring the cached score and values of column 0; values needs one entry per
		 * row.
		 */
		public double getMeasure(double[] values) {
			double oldRel = computedValues[0];
			computedValues[0] = -1;
			double[] temp = new double[instances.length];
			for (int i = 0; i < temp.length; i++) {
				temp[i] = instances[i][0];
				instances[i][0] = values[i];
			}
			double retVal = getMeasure(0);
			for (int i = 0; i < temp.length; i++) {
				instances[i][0] = temp[i];
			}
			computedValues[0] = oldRel;
			return retVal;
		}
		public String getName() {
			return "F-Statistic";
		}
		/**
		 * One-way ANOVA F-statistic. For classes {1, 3} and {5, 7}: means 2 and 6, overall 4;
		 * between = (2*4 + 2*4)/(2-1) = 16, within = 4/(4-2) = 2, so F = 8.
		 */
		public double getMeasure(int pointIndex) {
			// The statistic is a ratio of non-negative sums, so it never equals the -1 marker.
			if (computedValues[pointIndex] != -1)
				return computedValues[pointIndex];
			double[] u = new double[classCounts.length];
			int[] counts = new int[u.length];
			for (int i = 0; i < instances.length; i++) {
				int spot = (int)instances[i][instances[i].length - 1];
				u[spot] += instances[i][pointIndex];
				counts[spot]++;
			}
			double overallMean = 0;
			for (int i = 0; i < classCounts.length; i++) {
				overallMean += u[i];
				// A class index with no rows gives 0/0 here.
				u[i] /= counts[i];
			}
			overallMean /= instances.length;
			double numerator   = 0.0;
			double denominator = 0.0;
			for (int i = 0; i < u.length; i++) {
				numerator += (counts[i]*(u[i]-overallMean)*(u[i]-overallMean));
				double stdev = 0;
				for (int j = 0; j < instances.length; j++)
					if ((int)instances[j][instances[j].length-1] == i)
						stdev += ((instances[j][pointIndex]-u[i])*(instances[j][pointIndex]-u[i]));
				denominator += stdev;
			}
			numerator   /= (u.length-1);
			// When there are as many rows as classes, this divides by zero.
			denominator /= (instances.length-classCounts.length);
			computedValues[pointIndex] = (numerator/denominator);
			return computedValues[pointIndex];
		}
		public Boolean reorderOutput() {
			return true;
		}
	}
}
