/*
 * Declares storage operations for BatchJobContent records, which are child objects through
 * IPDPOChild, with queries keyed by batch, department, customer and delivery date; every method
 * can throw ServerArchipelException.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.BatchJobContent;
import obvatia.bl.scan.CustomerProcessListDetail;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of BatchJobContent objects, implemented by PDBatchJobContent.
 */
public interface IPDBatchJobContent extends IPDPOChild<BatchJobContent> {

	/**
	 * Date here is java.sql.Date from the import, the same type that
	 * getOtherBatchLinkedToDepartment spells out in full.
	 */
	public Date getPlannedDeliveryDate(long batchID, long departmentID, long customerID) throws ServerArchipelException;

	/**
	 * This and getOtherBatchLinkedToDepartment return a String rather than an ID or a boolean.
	 */
	public String useAtAnotherWorkstation(long departmentID) throws ServerArchipelException;

	public String getOtherBatchLinkedToDepartment(long batchJobContentID, long departmentID, java.sql.Date plannedDeliveryDate)
			throws ServerArchipelException;

	/**
	 * This and the other ArrayList methods return raw lists, so callers must cast the elements.
	 */
	public ArrayList getAllBatchJobContentsForDeliveryNote(long departmentID, Date delDate) throws ServerArchipelException;

	public ArrayList getAllBatchJobContentsForDepartment(long departmentID) throws ServerArchipelException;

	public void releaseBatch(long bjcID) throws ServerArchipelException;

	public ArrayList getAllBatchJobContentsForCPL(CustomerProcessListDetail cpld) throws ServerArchipelException;

	public boolean hasAnotherBatchJobContent(long bjID) throws ServerArchipelException;

	/**
	 * Returns an int count for one delivery date and department ID.
	 */
	public int getNumberOfNewBatches(Date delDate, long depID) throws ServerArchipelException;
}
