/*
 * Generic delegate for Printer with one combined query.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Printer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of Printer objects.
 */
public interface IPDPrinter extends IPersistenceDelegate<Printer> {

	/**
	 * Takes SelectionCriteria and a long ID and returns a raw ArrayList.
	 */
	public ArrayList getPrintersAndPrinterPerWorkstation(SelectionCriteria sc, long id) throws ServerArchipelException;
}
