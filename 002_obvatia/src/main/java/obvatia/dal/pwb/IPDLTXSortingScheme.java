/*
 * Adds to the IPersistenceDelegate contract for LTXSortingScheme one method that returns a String.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.LTXSortingScheme;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of LTXSortingScheme objects.
 */
public interface IPDLTXSortingScheme extends IPersistenceDelegate<LTXSortingScheme> {

	/**
	 * Takes seven values, four longs and three Strings, with sortingSchemeID last, and returns a
	 * String.
	 */
	public String makeSortSTring(long customerNumber, long departmentNumber, String roomSortOrder, long clientNumber, String searchName, String deliveryPointCode, long sortingSchemeID) throws ServerArchipelException;
}
