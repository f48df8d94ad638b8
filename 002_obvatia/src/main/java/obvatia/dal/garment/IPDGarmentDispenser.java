/*
 * Declares persistence for GarmentDispenser objects, mostly keyed by customer ID: first dispenser
 * codes, interface type and the highest dispenser number. It also provides lookups by code,
 * delivery point or pool, wearer connection checks and linking, and lists for an initial upload or
 * for a product.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.GarmentDispenser;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of GarmentDispenser objects, implemented by PDGarmentDispenser.
 */
public interface IPDGarmentDispenser extends IPersistenceDelegate<GarmentDispenser> {

	public String getFirstGarmentDispenserCode(long customerID, boolean usePool) throws ServerArchipelException;

	public int getInterfaceTypeGarmentDispenser(long customerID) throws ServerArchipelException;

	public boolean hasCustomerNotConnectedWearers(long customerID) throws ServerArchipelException;

	/**
	 * The code range is given as two Strings and the result is a raw ArrayList, as for the product
	 * query below.
	 */
	public ArrayList getGarmentDispensersForInitialUpload(long customerID, String minGDCode, String maxGDCode)
			throws ServerArchipelException;

	public ArrayList getAllRecordsLinkedWithActivePLPC(long productID) throws ServerArchipelException;

	public int getMaxDispenserNumberForCustomer(long customerID) throws ServerArchipelException;

	public String getFirstGarmentDispenserCodeFromWearer(long wearerID) throws ServerArchipelException;

	public GarmentDispenser getGarmentDispenserForCode(long customerID, String code) throws ServerArchipelException;

	public GarmentDispenser getGarmentDispenserForDeliveryPoint(long customerID, long deliveryPointID)
			throws ServerArchipelException;

	public GarmentDispenser getGarmentDispenserForCustomerPool(long customerID) throws ServerArchipelException;

	public boolean hasGarmentDispenserForSecondaryID(long customerID) throws ServerArchipelException;

	/**
	 * Takes a customer garment dispenser ID and a garment dispenser ID; it is declared without
	 * public, which is implicit for interface methods.
	 */
	void connectNotConnectedWearers(long customerGarmentDispenserID, long garmentDispenserID) throws ServerArchipelException;
}
