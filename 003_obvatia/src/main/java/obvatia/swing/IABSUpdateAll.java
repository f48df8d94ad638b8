package obvatia.swing;

import java.awt.Frame;

/**
 * A grid that loads all its remaining rows in chunks while a progress dialog shows how far it is.
 */
public interface IABSUpdateAll {

	Frame getParentFrame();

	/**
	 * @return whether all rows are loaded
	 */
	boolean isProcessCompleted(boolean oneCycleComplete, int totalNumberOfRecords);

	/**
	 * @param unitsLeft the progress units not yet shown
	 * @return whether all rows are loaded
	 */
	boolean isProcessCompleted(boolean oneCycleComplete, int totalNumberOfRecords, int unitsLeft);

	/** Loads the next chunk of rows into the grid. */
	void addRemainingRowsToModel() throws Exception;
}
