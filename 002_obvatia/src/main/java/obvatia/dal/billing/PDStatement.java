package obvatia.dal.billing;

import java.sql.PreparedStatement;

import obvatia.dal.PersistenceDelegate;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of Statement.
 */
@Repository
public class PDStatement extends PersistenceDelegate<InvoiceHeader> implements IPDStatement {


	@Override
	public ArrayList getStatementsForOpenCharges(ArrayList openCharges, long billToCustomerLink_ID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getStatementsForReprint(Date date, long minCustNo, long maxCustNo, int sortOn, long frequencyID, String minChainCode, String maxChainCode, long layoutID, long defaultBUId) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<InvoiceHeader> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<InvoiceHeader> getStatemens(List<Long> arg0) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceHeader obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDStatement reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceHeader obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDStatement reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceHeader obj) throws Exception {
		throw new UnsupportedOperationException("PDStatement reads and writes with its own queries");
	}
}
