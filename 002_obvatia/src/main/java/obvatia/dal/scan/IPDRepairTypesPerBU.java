/*
 * Extends IPDPOChild rather than IPersistenceDelegate. It adds three operations keyed by business
 * unit, repair type and customer IDs, and loadRepairTypes among them returns a raw ArrayList.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.RepairTypesPerBU;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of RepairTypesPerBU objects, implemented by PDRepairTypesPerBU.
 */
public interface IPDRepairTypesPerBU extends IPDPOChild<RepairTypesPerBU> {

	public void removeRepairTypesPerBU(long businessUnitID, long repairTypeID) throws ServerArchipelException;

	public ArrayList loadRepairTypes(boolean customerOwned, long customerID) throws ServerArchipelException;

	public int getNoOfRepairTypesPerBU(long businessUnitID) throws ServerArchipelException;
}
