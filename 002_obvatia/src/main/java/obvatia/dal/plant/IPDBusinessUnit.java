/*
 * Declares the BusinessUnit lookups and updates beyond the generic IPersistenceDelegate ones:
 * units by plant, route control, stop or system user, OR delivery links between units, deposit
 * locations, prewash days, sequences and an SFTP password change. Every method declares
 * ServerArchipelException, and IDs are passed as long values.
 */
package obvatia.dal.plant;

import obvatia.bl.ors.ORDeliverBusinessUnit;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of BusinessUnit objects, implemented by PDBusinessUnit.
 */
public interface IPDBusinessUnit extends IPersistenceDelegate<BusinessUnit> {

	/**
	 * Takes both the new and the old password along with a timestamp, and answers with a boolean.
	 */
	public boolean changePasswordForSFTPAccount(long businessUnitID, String password, String oldPassword, Timestamp currentTimestamp)
			throws ServerArchipelException;

	/**
	 * Takes a sequence name, a suffix, a start value and a maximum value.
	 */
	public void createSequence(String seqName, String suffix, long startWith, long maxValue) throws ServerArchipelException;

	/**
	 * Keyed by the OR business unit ID; getAllBUORProducingForBU is keyed by the deliver-to unit
	 * ID instead.
	 */
	public ArrayList<BusinessUnit> getAllBUORDeliverToBU(long orBusinessUnitID) throws ServerArchipelException;

	public ArrayList<BusinessUnit> getAllBUORProducingForBU(long deliverToBusinessUnitID) throws ServerArchipelException;

	public ArrayList<BusinessUnit> getAllBusinessUnits() throws ServerArchipelException;

	public ArrayList<BusinessUnit> getAllBusinessUnitsOfPlant(long plantID) throws ServerArchipelException;

	/**
	 * Returns ORDeliverBusinessUnit link objects rather than BusinessUnit for the same OR unit ID.
	 */
	public ArrayList<ORDeliverBusinessUnit> getAllORDeliverToBU(long orBusinessUnitID) throws ServerArchipelException;

	public BusinessUnit getBusinessUnitCodeAndDesc(long businessUnitID) throws ServerArchipelException;

	public BusinessUnit getBusinessUnitOfRouteControl(long routeControlID) throws ServerArchipelException;

	public BusinessUnit getBusinessUnitOfStop(long routeStopID) throws ServerArchipelException;

	public ArrayList<BusinessUnit> getCollectionPerSystemUser() throws ServerArchipelException;

	public long getCountryIDFromBU(long businessUnitID) throws ServerArchipelException;

	/**
	 * Takes a sterile flag and returns strings, not units.
	 */
	public List<String> getDepositInSterileOrNonSterile(long businessUnitID, boolean sterile) throws ServerArchipelException;

	/**
	 * Takes both the shipping and the receiving unit plus two flags, and returns a single string.
	 */
	public String getDepositSterileOrNonSterile(long shipByBusinessUnitID, long shipToBusinessUnitID, boolean sterile, boolean atShipper)
			throws ServerArchipelException;

	public String getDepositStockLocationForBU(long businessUnitID) throws ServerArchipelException;

	public BusinessUnit getFirstBusinessUnitOfPlant(long plantID) throws ServerArchipelException;

	public BusinessUnit getFirstBusinessUnitOfPlantOfRouteControl(long routeControlID) throws ServerArchipelException;

	/**
	 * Keyed by both the OR unit ID and the deliver-to unit ID.
	 */
	public ORDeliverBusinessUnit getORDeliverBU(long orBusinessUnitID, long deliverToBusinessUnitID) throws ServerArchipelException;

	public long getPlantIdForBusinessUnitId(long businessUnitID) throws ServerArchipelException;

	/**
	 * Takes a day number as an int along with the unit ID, and returns an int.
	 */
	public int getPrewashDays(long businessUnitID, int dayNo) throws ServerArchipelException;

	public boolean isDeliverToBU(long businessUnitID) throws ServerArchipelException;

	public BusinessUnit loadBUforCreditCard(long businessUnitID) throws ServerArchipelException;

	/**
	 * Takes the BusinessUnit object instead of an ID and returns nothing.
	 */
	public void loadInfoAndPlant(BusinessUnit businessUnit) throws ServerArchipelException;

	public BusinessUnit loadMinimalInfo(long businessUnitID) throws ServerArchipelException;

	public BusinessUnit loadMinimalInfoWithDescription(long businessUnitID) throws ServerArchipelException;

	public void removeORDeliverToBU(long orBusinessUnitID, long deliverToBusinessUnitID) throws ServerArchipelException;

	/**
	 * Takes the new invoice period close date as a java.sql.Date.
	 */
	public void updateBusinessUnitInvoicePeriodCloseDate(long businessUnitID, Date invoicePeriodCloseDate) throws ServerArchipelException;
}
