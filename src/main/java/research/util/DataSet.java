/*
 * Stores a file name, a synthetic flag and a group size given at construction, and returns each
 * through a getter; there are no setters.
 */
package research.util;

public class DataSet {
	
	private String dataName;
	private boolean synthetic;
	private int groupSize;

	public DataSet(String fileName, boolean synth, int groupSize)
	{
		synthetic = synth;
		dataName = fileName;
		this.groupSize = groupSize;
	}

	public String getDataName() {
		return dataName;
	}
	
	public boolean isSynthetic() {
		return synthetic;
	}

	public int getGroupSize() {
		return groupSize;
	}
	
}
