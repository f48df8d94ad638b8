/*
 * Adds combo and lookup queries to the generic RepairType delegate. Most return raw ArrayLists;
 * only getCollectionForRepairPointer and getAllRepairTypesDefaultFor return typed lists.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.RepairType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of RepairType objects, implemented by PDRepairType.
 */
public interface IPDRepairType extends IPersistenceDelegate<RepairType> {

	public ArrayList<RepairType> getCollectionForRepairPointer(long businessUnitID) throws ServerArchipelException;

	public ArrayList getCollectionForCombo(int categ) throws ServerArchipelException;

	/**
	 * The selection is a boxed Integer, so null is accepted as well as int values. The overload
	 * above takes no selection at all.
	 */
	public ArrayList getCollectionForCombo(int categ, Integer selection) throws ServerArchipelException;

	public List<RepairType> getAllRepairTypesDefaultFor() throws ServerArchipelException;

	public ArrayList getAllAutoAddRepairTypes(long uniqueItemID) throws ServerArchipelException;

	/**
	 * Adds a business unit ID to the one-argument form above.
	 */
	public ArrayList getAllAutoAddRepairTypes(long uniqueItemID, long businessUnitID) throws ServerArchipelException;
}
