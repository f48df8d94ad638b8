/*
 * Extends the generic persistence delegate for box quantities with four operations. One loads
 * boxes filtered by packing note, box number and a SelectionCriteria. One sums over a single
 * packing note line, one updates by product, size definition and container under a boolean
 * decrease flag, and one loads by packing note line and box id.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.PackingNoteBoxQuantity;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of PackingNoteBoxQuantity objects, implemented by PDPackingNoteBoxQuantity.
 */
public interface IPDPackingNoteBoxQuantity extends IPersistenceDelegate<PackingNoteBoxQuantity> {

	public ArrayList<PackingNoteBoxQuantity> loadAllDeliveryBoxesForDeliveryNote(long packingNoteID, int boxNumber, SelectionCriteria conditions, int sSBoxlabelsUsage)
			throws ServerArchipelException;

	/**
	 * Returns a double, so the sum can carry fractional quantities.
	 */
	public double getPackingNoteBoxQuantitySum(long pnlID) throws ServerArchipelException;

	public void updateBoxQuantityForPNLAndPNB(long pnID, long productID, long sizeDefinitionID, long containerID, boolean decrease)
			throws ServerArchipelException;

	public PackingNoteBoxQuantity loadBoxLabelWithNumber(long packingNoteLineID, long boxID)
			throws ServerArchipelException;
}
