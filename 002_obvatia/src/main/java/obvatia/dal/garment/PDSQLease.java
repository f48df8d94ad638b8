package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.garment.SQLease;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of SQLease.
 */
@Repository
public class PDSQLease extends PersistenceDelegate<PersistentObject> implements IPDSQLease {


	@Override
	public ArrayList<?> getLinesToInvoiceForCustomer(long customerID, long currentBusinessUnitID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<?> getLinesToInvoiceForCustomer(long customerID, long invoiceBuId, Date startDate, Date endDate, ArrayList<CustomerActivities> custActivities) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void setLinesToInvoiced(ArrayList<SQLease> sqLeaseItemsLines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSQLease reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSQLease reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDSQLease reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSQLease reads and writes with its own queries");
	}
}
