/*
 * Declares the location queries for stockrooms through IPersistenceDelegate<StockRoomLocation>.
 * Callers can look a location up by ID, by row and location codes with an optional area code, or
 * by a unique ID code. They can also read its used volume, products and location type, and pick
 * available or standard locations. Several overloads differ by one extra switch or argument.
 * Failures are reported as ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.ProductPerLocation;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of StockRoomLocation objects, implemented by PDStockRoomLocation.
 */
public interface IPDStockRoomLocation extends IPersistenceDelegate<StockRoomLocation> {

	/**
	 * The overload below adds a raw list of already selected locations and a receiveItems flag.
	 * Both return ArrayList<StockRoomLocation>.
	 */
	public ArrayList<StockRoomLocation> getAvailableLocations(SelectionCriteria sc, boolean selectJustNeeded)
			throws ServerArchipelException;

	/**
	 * Takes the same SelectionCriteria and already-selected list as the four-argument
	 * getAvailableLocations.
	 */
	public boolean areLocationsStillValid(SelectionCriteria sc, ArrayList alreadySelectedSRL)
			throws ServerArchipelException;

	public ArrayList<StockRoomLocation> getAvailableLocations(SelectionCriteria sc, boolean selectJustNeeded, ArrayList alreadySelectedSRL, boolean receiveItems)
			throws ServerArchipelException;

	/**
	 * Returns nothing and takes the StockRoomLocation as an argument, so the caller keeps its own
	 * reference.
	 */
	public void loadStockRoomLocation(StockRoomLocation po, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The two getUsedVolume overloads differ in return type: a DTONumber here, and a primitive
	 * long when alsoNonUnique is passed.
	 */
	public DTONumber getUsedVolume(long stockRoomLocationID) throws ServerArchipelException;

	public long getUsedVolume(long stockRoomLocationID, boolean alsoNonUnique) throws ServerArchipelException;

	public ArrayList<ProductPerLocation> getAllProductsPerStockRoomLocation(long stockroomLocationID)
			throws ServerArchipelException;

	/**
	 * Overload of the method above with the extra showZeroQty switch.
	 */
	public ArrayList<ProductPerLocation> getAllProductsPerStockRoomLocation(long stockroomLocationID, boolean showZeroQty)
			throws ServerArchipelException;

	public ArrayList getAllStockRoomLocationRows(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList getAvailableStandardLocations(long stockRoomID, boolean customerOwned, long customerID, boolean onlyEmpty)
			throws ServerArchipelException;

	/**
	 * Takes ten parameters, including a raw list of product IDs and the ID of a location to leave
	 * out.
	 */
	public ArrayList getAllStockRoomLocationsForMoveStockWithinStockRoom(long stockroomID, long locationTypeID, String area, boolean overflowLocations, long exceptingStockRoomLocationID, ArrayList productIDs, boolean stockCustomerRelated, boolean stockCustomerOwned, long relatedCustomerID, long selectedSizeID)
			throws ServerArchipelException;

	public ArrayList getAllStockRoomLocationLocations(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes the same three arguments as the first getStockRoomLocation, but returns only the ID as
	 * a long.
	 */
	public long getStockRoomLocationID(long stockRoomID, String rowCode, String locationCode)
			throws ServerArchipelException;

	public StockDefinitionPerItem getSDIFromStockRoomLocation(long stockRoomLocationID) throws ServerArchipelException;

	public ArrayList getAllStockRoomLocationWithSPL(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Returns an int, so callers compare values rather than test true or false.
	 */
	public int canDeleteStockRoomLocation(long stockRoomLocationID) throws ServerArchipelException;

	public long getUsedVolumNonUniqueSQ(long stockRoomLocationID) throws ServerArchipelException;

	public ArrayList getStockRoomLocationTruck(long stockroomID, long truckID) throws ServerArchipelException;

	public StockRoomLocation getStockRoomLocationForRouteControl(long routeControlID) throws ServerArchipelException;

	public ArrayList getStockRoomLocationsWithQty(long stockroomID, long srgID) throws ServerArchipelException;

	public StockRoomLocation getStockRoomLocationsUI(long productID, long stockroomID, long sizeID, long customerRelatedID, boolean customerOwned, String newCode)
			throws ServerArchipelException;

	/**
	 * Returns a location type as a long, while checkLocationTypeForStockRoomLocation takes the
	 * location type as a String.
	 */
	public long getLocationTypeFromStockRoomLocation(long stockRoomLocationID) throws ServerArchipelException;

	public void disconnectProductsFromLocation(long stockRoomLocationID) throws ServerArchipelException;

	public long getBUFromStockRoomLocation(long stockRoomLocationID) throws ServerArchipelException;

	public StockRoomLocation getStockRoomLocation(long stockRoomID, String rowCode, String locationCode)
			throws ServerArchipelException;

	/**
	 * Overload that adds an areaCode after the row and location codes.
	 */
	public StockRoomLocation getStockRoomLocation(long stockRoomID, String rowCode, String locationCode, String areaCode)
			throws ServerArchipelException;

	/**
	 * Takes stockRoomID before uniqueIDCode, while getStockRoomLocationFromLocationUniqueID takes
	 * the same two values in the opposite order.
	 */
	public StockRoomLocation getStockRoomLocationFromUniqueID(long stockRoomID, String uniqueIDCode)
			throws ServerArchipelException;

	public boolean checkLocationTypeForStockRoomLocation(long stockRoomLocationID, String locationType)
			throws ServerArchipelException;

	public ArrayList getAllAreasForStockRoomLocation(SelectionCriteria sc) throws ServerArchipelException;

	public String getMinAreaCodeForStock(long stockroomID) throws ServerArchipelException;

	public ArrayList getStockRoomLocationsAndAreasForPickListForPlant(long plantID) throws ServerArchipelException;

	public boolean isAreaCodeForStockRoomID(long stockRoomId, String areaCode) throws ServerArchipelException;

	public boolean isAreaCodeForStockRoomIDAndLocationUniqueID(long stockRoomId, String areaCode, String stockRoomLocationUniqueID)
			throws ServerArchipelException;

	public StockRoomLocation getStockRoomLocationFromLocationUniqueID(String uniqueIDCode, long stockRoomID)
			throws ServerArchipelException;

	public StockRoomLocation getStockRoomLocationFromStockroomLocationID(long stockroomLocationID)
			throws ServerArchipelException;

	public boolean isStockReservationPerGradeValidForLocation(long stockroomLocationID, long stockReservationPerGradeID)
			throws ServerArchipelException;

	public StockRoomLocation getStockRoomLocationForUI(long uniqueItemID) throws ServerArchipelException;

	/**
	 * The location type is passed as a column-name string, locationTypeColumn, rather than as an
	 * ID.
	 */
	public StockRoomLocation getStandardStockRoomLocation(long stockroomID, String locationTypeColumn)
			throws ServerArchipelException;

	public ArrayList<StockRoomLocation> getStandardStockLocationsCheckInPrewashWMS(long stockroomID)
			throws ServerArchipelException;

	public long getCheckInStockRoomLocation(long stockroomID) throws ServerArchipelException;

	public StockRoomLocation getStandardStockRoomLocationForProduct(long stockroomID, long productID, long sizeDefinitionID, long customerRelatedID, boolean customerOwned)
			throws ServerArchipelException;
}
