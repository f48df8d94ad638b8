/*
 * Extends the persistence delegate for PickListLineOrigin with two DTO lookups per pick list line
 * and three issued-quantity updates keyed by pick list, origin, work order and work order line
 * IDs.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PickListLineOrigin;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTONumber2;
import obvatia.dto.product.DTOConfirmPicking;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of PickListLineOrigin objects.
 */
public interface IPDPickListLineOrigin extends IPersistenceDelegate<PickListLineOrigin> {

	DTOConfirmPicking getPLLOSalesQuantities(long pickListLineID) throws ServerArchipelException;

	DTONumber2 getSumPLLOforOrigin(long pickListLineID) throws ServerArchipelException;

	void updatePLIssuedQuantityFromPLBasedIssue(int quantity, long pickListId, long pickListLineOriginId, long workOrderID)
			throws ServerArchipelException;

	/**
	 * The two updatePickListIssuedQuantity overloads differ in shape. This one takes a long
	 * quantity and a String originTable and returns a long. The next takes an int quantity with
	 * stock reservation and stock type and returns nothing.
	 */
	long updatePickListIssuedQuantity(long qtyToPickPLO, long wolID, int originWO, String originTable, boolean pickedWithDifferences)
			throws ServerArchipelException;

	void updatePickListIssuedQuantity(int quantity, long workOrderLineID, int originWo, long stockReservationPerGradeID, int stockType, long workOrderID)
			throws ServerArchipelException;
}
