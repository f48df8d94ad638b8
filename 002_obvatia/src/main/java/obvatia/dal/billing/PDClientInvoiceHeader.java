/*
 * Narrows invoice header queries to client invoices. Each collection method passes its arguments
 * unchanged to pdInvoiceHeader and filters the result through clientInvoices, which keeps only
 * headers whose ID appears in INVOICEHEADERCLIENT. getInvoiceNumber draws the next number from a
 * sequence named after the business unit's code, through the same delegate. The generic
 * persistence hooks throw UnsupportedOperationException.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;

import java.sql.ResultSet;
import java.sql.PreparedStatement;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.DbUtils;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ClientInvoiceHeader.
 */
@Repository
public class PDClientInvoiceHeader extends PersistenceDelegate<PersistentObject> implements IPDClientInvoiceHeader {

	/**
	 * Every query and sequence call of this class goes through this delegate.
	 */
	private IPDInvoiceHeader pdInvoiceHeader;

	/** the client invoices (those of INVOICEHEADERCLIENT) among the invoice headers */
	private ArrayList clientInvoices(ArrayList invoiceHeaders) throws ServerArchipelException {
		// A null input gives an empty list, not null.
		ArrayList result = new ArrayList();
		if (invoiceHeaders == null)
			return result;
		// All client invoice IDs are loaded on each call, whatever the input size, and contains
		// scans that list for each header. With headers 5, 7 and 9 and client IDs [7], only header
		// 7 is kept, and the input order is preserved.
		ArrayList<Long> clientInvoiceIDs = SqlHelper.longs("select distinct INVOICEHEADER_ID from INVOICEHEADERCLIENT where INVOICEHEADER_ID is not null");
		for (Object ih : invoiceHeaders) {
			if (clientInvoiceIDs.contains(((InvoiceHeader) ih).getID()))
				result.add(ih);
		}
		return result;
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, String orderByColumn, Boolean missingPrice) throws ServerArchipelException {
		return clientInvoices(pdInvoiceHeader.getCollection(sc, orderByColumn, missingPrice));
	}

	@Override
	public ArrayList getCollectionMemoryImprov(SelectionCriteria sc, String orderByColumn, Boolean missingPrice) throws ServerArchipelException {
		return clientInvoices(pdInvoiceHeader.getCollectionMemoryImprov(sc, orderByColumn, missingPrice));
	}

	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc, String orderByColumn, boolean flag, String text, boolean flag2, int number, boolean flag3, String text2, Boolean missingPrice) throws ServerArchipelException {
		// The delegate takes a primitive boolean here, so a null missingPrice is passed as false.
		return clientInvoices(pdInvoiceHeader.dynamicGetCollection(sc, orderByColumn, flag, text, flag2, number, flag3, text2,
				missingPrice != null && missingPrice.booleanValue()));
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, String orderByColumn, boolean flag) throws ServerArchipelException {
		return clientInvoices(pdInvoiceHeader.getCollection(sc, orderByColumn, flag));
	}

	/** sets the next client invoice number of the business unit that finalizes (sequence SEQ_CLIENTINVOICE_ + its code) on the invoice */
	@Override
	public void getInvoiceNumber(InvoiceHeader ihAux, BusinessUnit startBusinessUnit) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The sequence name needs the business unit's code, not its ID.
			stmt = Transaction.getConnection().prepareStatement("select CODE from BUSINESSUNIT where BUSINESSUNIT_ID = ?");
			stmt.setLong(1, startBusinessUnit.getID());
			rs = stmt.executeQuery();
			// With code "BU1" the sequence is SEQ_CLIENTINVOICE_BU1; an unknown business unit
			// leaves the invoice number untouched.
			if (rs.next())
				ihAux.setInvoiceNumber(pdInvoiceHeader.getSequenceNextVal("SEQ_CLIENTINVOICE_" + rs.getString(1)));
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Like the three hooks below, this throws because this delegate has no statements of its own
	 * for the generic path.
	 */
	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDClientInvoiceHeader reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDClientInvoiceHeader reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDClientInvoiceHeader reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientInvoiceHeader reads and writes with its own queries");
	}
}
