/*
 * Adds to the generic CleanroomBatchPKBox delegate the next label number for a batch as an int,
 * and the CleanroomBatchPKBoxQty rows for one box.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.CleanroomBatchPKBox;
import obvatia.bl.ors.CleanroomBatchPKBoxQty;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * Data access of CleanroomBatchPKBox objects.
 */
public interface IPDCleanroomBatchPKBox extends IPersistenceDelegate<CleanroomBatchPKBox> {

	public int getNextBoxLabelNumber(long cleanroomBatchID) throws ServerArchipelException;

	/**
	 * Selects by batch, distribution point and int box number, with showAdditionalBatches as an
	 * extra switch.
	 */
	public List<CleanroomBatchPKBoxQty> getProductsForBoxLabel(long cleanroomBatchID, long distributionPointID, int boxNumber, boolean showAdditionalBatches) throws ServerArchipelException;
}
