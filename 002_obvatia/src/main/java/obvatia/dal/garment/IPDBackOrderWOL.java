/*
 * Declares persistence for BackOrderWOL rows: loading and deleting by line ID, a requisition link
 * check, a replenishment quantity lookup, and two single-field quantity updates.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderWOL;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of BackOrderWOL objects, implemented by PDBackOrderWOL.
 */
public interface IPDBackOrderWOL extends IPersistenceDelegate<BackOrderWOL> {

	public BackOrderWOL getBackOrderWOL(long lineID) throws ServerArchipelException;

	public boolean isBOWOLLinkedToPurchaseRequisition(long backOrderWOLID) throws ServerArchipelException;

	/**
	 * Keyed by a stock reservation per grade ID together with a stock room ID, and answers with an
	 * int.
	 */
	public int getBOWOLReplenishmentQTY(long stockReservationPerGradeID, long stockRoomID) throws ServerArchipelException;

	public void deleteBackOrderWOLForWOL(long lineID) throws ServerArchipelException;

	public void updateBOWOLQuantity(long boWOLID, int quantity) throws ServerArchipelException;

	public void updateBOWOLQuantityFilled(long boWOLID, int quantityFilled) throws ServerArchipelException;
}
