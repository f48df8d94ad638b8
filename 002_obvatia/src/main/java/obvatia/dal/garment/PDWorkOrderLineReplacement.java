package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderLineReplacement;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of WorkOrderLineReplacement.
 */
@Repository
public class PDWorkOrderLineReplacement implements IPDWorkOrderLineReplacement {


	@Override
	public void create(WorkOrderLineReplacement wolr) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void updateWorkOrderLineReplacementForIssue(long workOrderLineID, long uniqueItemToBeReplacedID, long uniqueItemID, long wearerInventoryID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
