/*
 * Declares persistence for BackOrderWOLE rows: one load by line ID, one delete by work order line
 * emblem ID, and one boolean check of whether a row is linked to a purchase requisition.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderWOLE;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of BackOrderWOLE objects, implemented by PDBackOrderWOLE.
 */
public interface IPDBackOrderWOLE extends IPersistenceDelegate<BackOrderWOLE> {

	public BackOrderWOLE getBackOrderWOLE(long lineID) throws ServerArchipelException;

	public void deleteBackOrderWOLEmblemForWOLE(long wolEmblemID) throws ServerArchipelException;

	public boolean isBOWOLELinkedToPurchaseRequisition(long backOrderWOLEID) throws ServerArchipelException;
}
