package obvatia.dal.billing;

import java.sql.PreparedStatement;

import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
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

	/** the latest payment (AR transaction type 5, credit) of the bill-to customer of the statement (document type 2) of the number */
	@Override
	public ArrayList getLastPaymentInfoFromNr(long statementNumber) throws ServerArchipelException {
		ArrayList info = new ArrayList();
		Object[] row = SqlHelper.row("select A.AMOUNT, A.REMITIDENTIFICATION, A.ARTRANSACTIONDATE from INVOICEHEADER S, ARTRANSACTION A, ARTRANSACTIONTYPE T"
				+ " where S.INVOICENUMBER = ? and S.DOCUMENTTYPE = 2 and A.BILLTOCUSTOMER_LINK_ID = S.BILLTOCUSTOMER_LINK_ID"
				+ " and T.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID and T.TYPENUMBER = 5 and A.DEBITCREDIT = 'C'"
				+ " order by A.ARTRANSACTIONDATE desc, A.ARTRANSACTION_ID desc", statementNumber);
		if (row != null) {
			info.add(Double.valueOf(row[0] == null ? 0 : ((Number) row[0]).doubleValue()));
			info.add(row[1] == null ? "" : row[1]);
			info.add(toDate(row[2]));
		}
		return info;
	}

	@Override
	public ArrayList<InvoiceHeader> getStatemens(List<Long> customerIDList) throws ServerArchipelException {
		ArrayList<InvoiceHeader> statements = new ArrayList<InvoiceHeader>();
		if (customerIDList == null || customerIDList.isEmpty()) {
			return statements;
		}
		// A statement is an invoice header of document type 2, made for its bill-to customer.
		List<Object> values = new ArrayList<Object>();
		values.add(2);
		values.addAll(customerIDList);
		for (Object[] row : SqlHelper.rows("SELECT INVOICEHEADER_ID, BILLTOCUSTOMER_LINK_ID, INVOICENUMBER, INVOICEDATE, ENDDATE,"
				+ " PREBILLEDAMOUNT, PAYTHISAMOUNT FROM INVOICEHEADER WHERE DOCUMENTTYPE = ? AND "
				+ ABSUtil.prepareConditionsForSqlInSplitted("BILLTOCUSTOMER_LINK_ID", customerIDList.size())
				+ " ORDER BY BILLTOCUSTOMER_LINK_ID, INVOICEDATE, INVOICEHEADER_ID", values.toArray())) {
			InvoiceHeader statement = new InvoiceHeader(((Number) row[0]).longValue());
			statement.setDocumentType(2);
			statement.setBillToCustomer(new Customer(((Number) row[1]).longValue()));
			statement.setInvoiceNumber(row[2] == null ? 0L : ((Number) row[2]).longValue());
			statement.setInvoiceDate(toDate(row[3]));
			statement.setEndDate(toDate(row[4]));
			statement.setPreBilledAmount(row[5] == null ? 0d : ((Number) row[5]).doubleValue());
			statement.setPayThisAmount(row[6] == null ? 0d : ((Number) row[6]).doubleValue());
			statements.add(statement);
		}
		return statements;
	}

	private static Date toDate(Object value) {
		return value == null ? null : new Date(((java.util.Date) value).getTime());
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
