package research.algorithms;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import research.util.Feature;
import research.util.FeatureGroup;
import research.util.ListUtils;

/**
 * Agglomerative hierarchical clustering over the groups found in each bag.  Used by CGF.
 */
public class AHInstance {
    private Feature[] fullData;
    private List<AgloGroup> candidates;
    private double threshold;
    private double[][] sim;
    private int numEnsembles;

    /**
     * Creates a new instance of the agglomerative hierarchical algorithm
     * @param fullData from DGF.convertData
     */
    public AHInstance(Feature[] fullData) {
        this.fullData = fullData;
        sim = new double[fullData.length][fullData.length];
        // Pairs merge only while their average co-membership fraction is at least one half.
        threshold = 0.5;
        candidates = new ArrayList<AgloGroup>(fullData.length);
        // Candidate i holds exactly feature i, so candidate positions line up with the rows and
        // columns of sim.
        for (int i = 0; i < fullData.length; i++) {
            FeatureGroup toAdd = new FeatureGroup();
            toAdd.setNeighbors(1);
            toAdd.setIndex(i);
            toAdd.setInstance(fullData[i].getInstance());
            toAdd.getMembers().add(fullData[i]);
            candidates.add(new AgloGroup(toAdd));
        }
    }

    /**
     * Returns the consensus groups that are the result from running agglomerative hierarchical clustering
     */
    public List<FeatureGroup> runAHC() {
        // Turns co-membership counts into fractions of bags, e.g. together in 3 of 4 bags gives
        // 0.75; call after every addGroups, as with none every entry becomes 0/0.
        for (int i = 0; i < sim.length; i++) {
            for (int j = i+1; j < sim.length; j++) {
                sim[i][j] /= numEnsembles;
                sim[j][i] = sim[i][j];
            }
        }
        return runAverageLink(sim);
    }

    /**
     * Specifics for doing group-average agglomerative-hierarchical clustering.
     */
    private List<FeatureGroup> runAverageLink(double[][] sim) {
        // Average links are always recomputed from these feature-level fractions, because merged
        // rows of sim are overwritten.
        double[][] original = new double[sim.length][sim.length];
        for (int i = 0; i < sim.length; i++) {
            for (int j = i+1; j < sim.length; j++) {
                original[i][j] = sim[i][j];
                original[j][i] = sim[j][i];
            }
        }
        // Fixed seed makes tie-breaking between equal links the same on every run.
        Random rand = new Random(6);
        double max;
        do {
            max = -1.0;
            int g1 = -1, g2 = -1;
            //Find max link between two groups (including ties)
            List<Point> leaders = new ArrayList<Point>();
            // Only the upper triangle is scanned, so g1 < g2 and a merge always keeps the lower
            // index.
            for (int r = 0; r < sim.length; r++)
                for (int c = r+1; c < sim.length; c++)
                    if (sim[r][c] > max) {
                        leaders.clear();
                        leaders.add(new Point(r, c));
                        max = sim[r][c];
                    }
                    else if (sim[r][c] == max)
                        leaders.add(new Point(r,c));
            //If the similarity is high enough, cluster the two points together
            if (max >= threshold) {
                Point winner = leaders.get(0);
                if (leaders.size() > 1)
                    winner = leaders.get(rand.nextInt(leaders.size()));
                g1 = winner.x;
                g2 = winner.y;

                candidates.get(g1).mergeGroup(candidates.get(g2));
                // The slot is nulled rather than removed so later indices still match sim.
                candidates.set(g2, null);

                sim[g1][g2] = 0.0;
                sim[g2][g1] = 0.0;
                for (int r = 0; r < candidates.size(); r++) {
                    if (r == g1 && r == g2) {}
                    else {
                        // A nulled slot links with weight 0.0, so merged-away candidates are never
                        // picked again while the threshold is above zero.
                        double weight = candidates.get(g1).computeAverageLink(candidates.get(r), original);
                        sim[g1][r] = weight;
                        sim[r][g1] = weight;
                        sim[g2][r] = 0.0;
                        sim[r][g2] = 0.0;
                    }
                }
            }
        } while (max >= threshold);

        return collapseAggloGroups(candidates);
    }

    /**
     * Convert the agloGroups to final fGroups to return
     */
    private List<FeatureGroup> collapseAggloGroups(List<AgloGroup> candidates) {
        List<FeatureGroup> finals = new ArrayList<FeatureGroup>();
        // Walks backwards so each removal does not shift entries not yet visited.
        for (int i = candidates.size()-1; i >= 0; i--)
            if (candidates.get(i) == null)
                candidates.remove(i);
        for (AgloGroup candidate : candidates) {
            FeatureGroup consensus = new FeatureGroup();
            for (Integer key : candidate.counts.keySet())
                consensus.getMembers().add(fullData[key]);
            finals.add(consensus);
            // Center is the count-weighted mean of members; each feature is counted once, e.g.
            // members at (0,0) and (2,4) give (1,2).
            double[] finalCenter = new double[fullData[0].getInstance().length];
            int count = 0;
            for (Integer key : candidate.counts.keySet()) {
                finalCenter = ListUtils.add(finalCenter, ListUtils.scalarMult(fullData[key].getInstance(), candidate.counts.get(key)));
                count += candidate.counts.get(key);
            }
            finalCenter = ListUtils.scalarMult(finalCenter, 1.0/count);
            consensus.setInstance(finalCenter);
            consensus.setNeighbors(consensus.getMembers().size());
        }
        return finals;
    }

    /**
     * Method specifically used by CGF class to add the newly created DGF groups to this algorithm.
     * Use in coordination with the similarity matrix
     * @param groups a list of the DGF created groups
     */
    public void addGroups(List<FeatureGroup> groups) {
        // Each call counts as one bag; a pair placed in the same group adds 1 to both symmetric
        // cells.
        numEnsembles++;
        for (FeatureGroup group : groups)
            for (int i = 0; i < group.getMembers().size(); i++)
                for (int j = i+1; j < group.getMembers().size(); j++) {
                    int indi = group.getMembers().get(i).getIndex();
                    int indj = group.getMembers().get(j).getIndex();
                    sim[indi][indj]++;
                    sim[indj][indi]++;
                }
    }

    private class AgloGroup {
        /**
         * Maps feature index to the number of times it was added; the keys are the members.
         */
        private Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        private List<FeatureGroup> aggloGroup = new ArrayList<FeatureGroup>();

        public AgloGroup() {
            // no-op constructor
        }

        /**
         * Computes the min value out of all the pair-wise comparisons between two agglo-groups
         * @param agloGroup the agloGroup that this agloGroup is being compared against
         * @return the linking value between the two agglomerative clusters
         */
        public double computeMaxLink(AgloGroup agloGroup) {
            if (agloGroup == null)
                return 0;
            double maxLink = Double.MAX_VALUE;
            for (Integer f1 : this.counts.keySet())
                for (Integer f2 : agloGroup.counts.keySet()) {
                    double link = sim[f1][f2];
                    maxLink = link < maxLink ? link : maxLink;
                }
            return maxLink;
        }

        /**
         * Computes the average value out of all the pair-wise comparisons between two agglo-groups
         * @param agloGroup the agloGroup that this agloGroup is being compared against
         * @return the linking value between the two agglomerative clusters
         */
        public double computeAverageLink(AgloGroup agloGroup, double[][] sim) {
            if (agloGroup == null)
                return 0.0;
            double avgLink = 0.0;
            for (Integer f1 : this.counts.keySet())
                for (Integer f2 : agloGroup.counts.keySet())
                    avgLink += sim[f1][f2];
            // Mean over all member pairs, e.g. a sum of 3.0 across 2 x 3 members gives 0.5.
            return avgLink / (counts.size() * agloGroup.counts.size());
        }

        /**
         * Computes the max value out of all the pair-wise comparisons between two agglo-groups
         * @param agloGroup the agloGroup that this agloGroup is being compared against
         * @return the linking value between the two agglomerative clusters
         */
        public double computeSingleLink(AgloGroup agloGroup) {
            if (agloGroup == null)
                return 0;
            double minLink = Double.MIN_VALUE;
            for (Integer f1 : this.counts.keySet())
                for (Integer f2 : agloGroup.counts.keySet()) {
                    double link = sim[f1][f2];
                    minLink = link > minLink ? link : minLink;
                }
            return minLink;
        }

        /**
         * Merges the agloGroup into the current AgloGroup
         * @param agloGroup the one to merge into this one, the other is expected to be deleted
         */
        public void mergeGroup(AgloGroup agloGroup) {
            aggloGroup.addAll(agloGroup.aggloGroup);
            for (Integer key : agloGroup.counts.keySet()) {
                if (this.counts.containsKey(key)) {
                    // Counts for a feature present in both groups are summed.
                    counts.put(key, counts.get(key) + agloGroup.counts.get(key));
                }
                else
                    counts.put(key, agloGroup.counts.get(key));
            }
        }

        /**
         * Constructor to convert the FeatureGroup to a single-element AgloGroup
         * @param group the FeatureGroup created by DGF to wrap in an AgloGroup
         */
        public AgloGroup(FeatureGroup group) {
            this();
            this.mergeGroup(group);
        }

        /**
         * Adds a FeatureGroup to the current AgloGroup
         * @param group the FeatureGroup created by DGF that needs to be added to the current AgloGroup
         */
        public void mergeGroup(FeatureGroup group) {
            aggloGroup.add(group);
            for (Feature f : group.getMembers()) {
                int index = f.getIndex();
                if (counts.containsKey(index))
                    counts.put(index, counts.get(index)+1);
                else
                    counts.put(index, 1);
            }
        }
    }

}
