/*
 * Declares persistence of work order line replacements; the generic type is PersistentObject, so
 * creation goes through the typed create, and the issue update is addressed by line, replaced
 * item, new item and wearer inventory IDs.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.garment.WorkOrderLineReplacement;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of WorkOrderLineReplacement objects.
 */
public interface IPDWorkOrderLineReplacement extends IPersistenceDelegate<PersistentObject> {

	void create(WorkOrderLineReplacement wolr) throws ServerArchipelException;

	void updateWorkOrderLineReplacementForIssue(long workOrderLineID, long uniqueItemToBeReplacedID, long uniqueItemID, long wearerInventoryID)
			throws ServerArchipelException;
}
