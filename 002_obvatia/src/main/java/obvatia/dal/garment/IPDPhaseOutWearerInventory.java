/*
 * Extends the persistence delegate for PhaseOutWearerInventory with a list lookup per product
 * conversion, a start-date lookup per wearer inventory and a delete that also takes the old
 * customer ID.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PhaseOutWearerInventory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of PhaseOutWearerInventory objects, implemented by PDPhaseOutWearerInventory.
 */
public interface IPDPhaseOutWearerInventory extends IPersistenceDelegate<obvatia.bl.garment.PhaseOutWearerInventory> {

	public ArrayList<PhaseOutWearerInventory> getAllForProductConversion(long productConversionId)
			throws ServerArchipelException;

	/**
	 * Returns java.sql.Date, written out in full because this file imports no Date.
	 */
	public java.sql.Date getStartDateFromProductConversion(long wearerinventoryId) throws ServerArchipelException;

	public void deleteWIforPhaseOutProductMoveWearer(long wearerinventoryId, long oldCustomerID)
			throws ServerArchipelException;
}
