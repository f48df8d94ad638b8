/*
 * Extends IPersistenceDelegate for ResidentialRent with a boolean check, date-based loads of
 * products, sizes and finishing methods, a typed load for a new client, and a business-unit
 * update.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientRentAdjustmentView;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of ResidentialRent objects.
 */
public interface IPDResidentialRent extends IPersistenceDelegate<ResidentialRent> {

	/**
	 * The last parameter is a boolean named arg4.
	 */
	public boolean hasResidentialRent(long customerID, long productID, long sizeID, long fmID, boolean arg4) throws ServerArchipelException;

	/**
	 * Takes a customer ID, a java.sql.Date, and product and size IDs, and returns a raw ArrayList.
	 */
	public ArrayList loadResidentialRentFinMethodsForProductAndSize(long customerID, Date date, long productID, long sizeID) throws ServerArchipelException;

	/**
	 * This is the only load here typed to ClientRentAdjustmentView.
	 */
	public ArrayList<ClientRentAdjustmentView> loadResidentialRentForNewClient(long customerID, Date date) throws ServerArchipelException;

	public ArrayList loadResidentialRentProducts(long customerID, Date date) throws ServerArchipelException;

	public ArrayList loadResidentialRentSizeDefinitionsForProduct(long customerID, Date date, long productID) throws ServerArchipelException;

	/**
	 * Has no public modifier but is still public, as all interface methods are. It returns Object,
	 * so callers must cast the result.
	 */
	Object updateResidentialRentBU(long customerID, long fromBusinessUnitID, long toBusinessUnitID) throws ServerArchipelException;
}
