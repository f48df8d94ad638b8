/*
 * Declares the data access for AbsLog objects on top of the generic IPersistenceDelegate contract.
 * Several operations take a table name plus a transfer ID, and the others select by a
 * SelectionCriteria. Every method declares ServerArchipelException, and the selection methods
 * return untyped ArrayLists.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLog;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of AbsLog objects.
 */
public interface IPDAbsLog extends IPersistenceDelegate<AbsLog> {

	/**
	 * callEdiProcedure and callErpProcedure have the same shape: a table name and a transfer ID go
	 * in, and a boolean comes out.
	 */
	public boolean callEdiProcedure(String ediTableName, long transferID) throws ServerArchipelException;

	public boolean callErpProcedure(String erpTableName, long transferID) throws ServerArchipelException;

	/**
	 * The count noOfMessages is passed as a long alongside the selection criteria.
	 */
	public ArrayList getAbsLogMessagesStatistics(SelectionCriteria sc, long noOfMessages) throws ServerArchipelException;

	public ArrayList getAllEDILogMessages(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList getAllERPLogMessages(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList getDynamicCollection(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The ID parameter is spelled tranferID here and in the ERP variant, but the calls are
	 * positional, so callers pass the same transfer ID as elsewhere.
	 */
	public void markToDeleteEDILogMessage(String ediTableName, long tranferID) throws ServerArchipelException;

	public void markToDeleteERPLogMessage(String erpTableName, long tranferID) throws ServerArchipelException;

	public void reprocess_ERP_O_tables(String erpTableName, long transferID) throws ServerArchipelException;
}
