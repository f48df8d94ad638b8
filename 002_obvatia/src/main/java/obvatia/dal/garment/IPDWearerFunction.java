/*
 * Declares WearerFunction data access beyond IPersistenceDelegate<WearerFunction>. It offers a
 * short collection by SelectionCriteria, description and id lookups by customer and function code,
 * and customer-scoped lists. Each method throws ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WearerFunction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of WearerFunction objects.
 */
public interface IPDWearerFunction extends IPersistenceDelegate<WearerFunction> {

	/**
	 * Returns a raw ArrayList, whereas the customer-scoped list methods below return
	 * ArrayList<WearerFunction>.
	 */
	ArrayList getShortCollection(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The description and id lookups both key on the pair of customerID and functionCode. The
	 * first returns a String; the second returns a long.
	 */
	String getWearerFunctionDescriptionForCustomer(long customerID, String functionCode) throws ServerArchipelException;

	long getWearerFunctionIDForCode(long customerID, String functionCode) throws ServerArchipelException;

	ArrayList<WearerFunction> getWearerFunctionsForWNCInitialExport(long customerID) throws ServerArchipelException;

	/**
	 * Takes a List<Long> of customer ids, so one call covers several customers.
	 */
	ArrayList<WearerFunction> getAllWearerFunctionsForRA(List<Long> customerIDs) throws ServerArchipelException;
}
