/*
 * Keeps one expected completion date per reference number and customer in
 * WORKORDERREFERENCECUSTOMER, written through SqlHelper. Its one method updates the row and, when
 * the update reports no row, inserts it instead. The generic statement hooks of
 * PersistenceDelegate all throw UnsupportedOperationException.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import java.sql.Timestamp;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

import org.springframework.stereotype.Repository;

/**
 * Delegate of WorkOrderReferenceCustomer.
 */
@Repository
public class PDWorkOrderReferenceCustomer extends PersistenceDelegate<PersistentObject> implements IPDWorkOrderReferenceCustomer {


	@Override
	public void updateExpectedCompleteDateForReference(Date expectedCompleteDate, long workOrderReferenceNumberID, long customerID) throws ServerArchipelException {
		// the customer's expected completion of the reference's work orders; its row is made with the first date
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// The update count decides the path: 0 rows means the pair has no row yet, so the insert
		// follows with the same date, user and time. A count of 1 or more ends the method here.
		if (SqlHelper.execute("update WORKORDERREFERENCECUSTOMER set EXPECTEDCOMPLETEDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDERREFERENCENUMBER_ID = ?"
				+ " and CUSTOMER_ID = ?", expectedCompleteDate, getSysUserID(), now, workOrderReferenceNumberID, customerID) == 0) {
			SqlHelper.execute("insert into WORKORDERREFERENCECUSTOMER (WORKORDERREFERENCENUMBER_ID, CUSTOMER_ID, EXPECTEDCOMPLETEDATE, SYSTEMUSER_ID, TIMESTAMP)"
					+ " values (?, ?, ?, ?, ?)", workOrderReferenceNumberID, customerID, expectedCompleteDate, getSysUserID(), now);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDWorkOrderReferenceCustomer reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDWorkOrderReferenceCustomer reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDWorkOrderReferenceCustomer reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrderReferenceCustomer reads and writes with its own queries");
	}
}
