/*
 * Declares CustomerProcessList storage operations, covering sorting colors tied to batch job
 * contents, deletion per batch job content and lookup per department; every method can throw
 * ServerArchipelException.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.SortingColor;
import obvatia.bl.scan.CustomerProcessList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.List;

/**
 * Data access of CustomerProcessList objects, implemented by PDCustomerProcessList.
 */
public interface IPDCustomerProcessList extends IPersistenceDelegate<CustomerProcessList> {

	public SortingColor getSortingColorOfBJC(long bjcID) throws ServerArchipelException;

	public void deleteCPLForBatchJobContent(long bjcID) throws ServerArchipelException;

	/**
	 * Date is java.sql.Date, so a java.util.Date must be converted before the call.
	 */
	public boolean existsAnotherCPL(long departmentID, long bjcID, long cpldID, Date date)
			throws ServerArchipelException;

	public List<SortingColor> getUsedSortingColors() throws ServerArchipelException;

	/**
	 * Takes any PersistentObject rather than a typed one, plus the boolean bCreateOrStore.
	 */
	public boolean existsColorPerWorkstation(PersistentObject po, boolean bCreateOrStore)
			throws ServerArchipelException;

	public CustomerProcessList getCustomerProcessList(long depID) throws ServerArchipelException;
}
