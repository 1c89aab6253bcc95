package research.algorithms;

import java.util.List;
import java.util.Random;

import research.util.Feature;
import research.util.FeatureGroup;

/**
 * Combined Group Formation algorithm
 */

public class CGF {

    private int k;
    private double[][] instances;
    private Feature[] data;
    private long seed;
    private int numBags;

    /**
     * Main constructor
     * @param data the data table to use in the algorithm, with the final column holding the class label
     * @param k the number of bands to run the algorithm on (passed to DGF)
     * @param numBags the number of bags to run the algorithm for
     * @param seed the STARTING seed to use; bag i uses seed + i
     */
    public CGF(double[][] data, int k, int numBags, long seed) {
        this.k = k;
        this.numBags = numBags;
        this.seed = seed;
        // The same Feature array is shared by every bag and by AHInstance, so feature indices
        // agree across bags.
        this.data = DGF.convertData(data);
        instances = data;
    }

    /**
     * Runs the combined group formation algorithm
     * @return the consensus list of feature groups
     */
    public List<FeatureGroup> runCGF() {
        AHInstance ahc = new AHInstance(data);
        for (int i = 0; i < numBags; i++) {
            System.out.println("Sub-Fold: " + (i+1));
            // Bootstrap sample of the same size; row choice and DGF both use seed + i.
            double[][] foldData = resample(instances, new Random(seed + i));
            DGF dgf = new DGF(k, seed + i);
            List<FeatureGroup> newLocs = dgf.getFeatureGroups(foldData);
            ahc.addGroups(newLocs);
        }
        return ahc.runAHC();
    }

    /**
     * Resamples the data from source with replacement
     * @param source the data to resample from
     * @param random the object that will be used for randomly selecting rows from source
     */
    private double[][] resample(double[][] source, Random random) {
        // source needs at least one row, and every row is copied at the width of row 0.
        double[][] sampled = new double[source.length][source[0].length];
        for (int i=0; i < sampled.length; i++) {
            int toTake = random.nextInt(sampled.length);
            for (int f = 0; f < sampled[0].length; f++)
                sampled[i][f] = source[toTake][f];
        }
        return sampled;
    }
}
