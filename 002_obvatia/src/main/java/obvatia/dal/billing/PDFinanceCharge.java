package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.Collection;

import org.springframework.stereotype.Repository;

/**
 * Delegate of FinanceCharge.
 */
@Repository
public class PDFinanceCharge extends PersistenceDelegate<PersistentObject> implements IPDFinanceCharge {


	@Override
	public Collection<?> getOutstandingFinanceChargesForCustomer(long customerID, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void setDateProcessed(Object financeCharges, Date invoiceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public Date getMaxCutOffDate() throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void removeFinanceChargesForCustomer() throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public Date existOutstandingFinanceChargesForCustomer() throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void createFinanceCharge(long customerID, double amountDue, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDFinanceCharge reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDFinanceCharge reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDFinanceCharge reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDFinanceCharge reads and writes with its own queries");
	}
}
