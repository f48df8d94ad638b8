/*
 * Declares the data access for StockRoomServicingBU records through IPersistenceDelegate. Records
 * can be loaded per business unit, per stockroom, or for one stockroom and business unit pair, and
 * the pair can be removed.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of StockRoomServicingBU objects.
 */
public interface IPDStockRoomServicingBU extends IPersistenceDelegate<StockRoomServicingBU> {

	/**
	 * Takes the record object and an int dayNo and returns an int.
	 */
	int getLogisticalDays(StockRoomServicingBU srbu, int dayNo) throws ServerArchipelException;

	ArrayList loadAll(long currentBusinessUnitID, boolean onlyGarments) throws ServerArchipelException;

	ArrayList loadAllBU(long stockroomID) throws ServerArchipelException;

	ArrayList loadAllForEmblems(long currentBusinessUnitID) throws ServerArchipelException;

	StockRoomServicingBU loadSRBU(long stockRoomID, long businessUnitID) throws ServerArchipelException;

	/**
	 * Its arguments are in the order businessUnitID then stockroomID, the reverse of loadSRBU.
	 */
	void removeStockRoomServicingBU(long businessUnitID, long stockroomID) throws ServerArchipelException;
}
