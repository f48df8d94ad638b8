/*
 * Reads statements, which are INVOICEHEADER rows of document type 2, as InvoiceHeader objects.
 * Each list query selects the seven COLUMNS and hands every row, as an Object array, to
 * statement(row). getStatementsForReprint returns statement numbers instead, and
 * getLastPaymentInfoFromNr returns payment details. Statements are not written here: create, store
 * and loadInfo all throw.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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
		// the bill-to customer's statements whose lines hold one of the open charges (AR transactions), by number
		ArrayList<InvoiceHeader> statements = new ArrayList<InvoiceHeader>();
		// Null or no open charges gives an empty list without running a query.
		if (openCharges == null || openCharges.isEmpty())
			return statements;
		List<Object> values = new ArrayList<Object>();
		values.add(billToCustomerLink_ID);
		// Each open charge may be a number or a persistent object; either way its ID is bound
		// after the customer ID, in list order.
		for (Object charge : openCharges)
			values.add(charge instanceof Number ? ((Number) charge).longValue() : ((PersistentObject) charge).getID());
		// The IN condition is built for as many placeholders as there are charges, so values holds
		// the customer and then exactly that many IDs.
		for (Object[] row : SqlHelper.rows(COLUMNS + " FROM INVOICEHEADER S WHERE DOCUMENTTYPE = 2 AND BILLTOCUSTOMER_LINK_ID = ? AND EXISTS (SELECT 1"
				+ " FROM STATEMENTLINE SL WHERE SL.INVOICEHEADER_ID = S.INVOICEHEADER_ID AND "
				+ ABSUtil.prepareConditionsForSqlInSplitted("SL.ARTRANSACTION_ID", openCharges.size()) + ") ORDER BY INVOICENUMBER", values.toArray()))
			statements.add(statement(row));
		return statements;
	}

	@Override
	public ArrayList getStatementsForReprint(Date date, long minCustNo, long maxCustNo, int sortOn, long frequencyID, String minChainCode, String maxChainCode, long layoutID, long defaultBUId) throws ServerArchipelException {
		// the numbers of the statements of the date for the bill-to customers in the number range, of the customers' statement frequency and
		// layout (above 0) and chains (by code, when given), of the business unit (above 0); sortOn 2 by customer name, else by number
		List<Object> values = new ArrayList<Object>();
		values.add(date);
		values.add(minCustNo);
		values.add(maxCustNo);
		StringBuilder where = new StringBuilder();
		// Each optional filter appends its condition and its value together, which keeps
		// placeholders and values in step. Example: frequency 3, layout 0 and minimum chain code
		// "A" give the values date, min, max, 3, "A".
		if (frequencyID > 0) {
			where.append(" AND CBI.STATEMENTFREQUENCY_ID = ?");
			values.add(frequencyID);
		}
		if (layoutID > 0) {
			where.append(" AND CBI.STATEMENTLAYOUT_ID = ?");
			values.add(layoutID);
		}
		if (minChainCode != null && minChainCode.length() > 0) {
			where.append(" AND CH.CODE >= ?");
			values.add(minChainCode);
		}
		if (maxChainCode != null && maxChainCode.length() > 0) {
			where.append(" AND CH.CODE <= ?");
			values.add(maxChainCode);
		}
		if (defaultBUId > 0) {
			where.append(" AND S.INVOICEBUSINESSUNIT_ID = ?");
			values.add(defaultBUId);
		}
		// The joins to CUSTOMERBILLINGINFO and CHAIN are outer, so customers without billing info
		// or a chain stay listed. They drop out only when a frequency, layout or chain filter is
		// given, because their null columns fail that condition.
		return SqlHelper.longs("SELECT S.INVOICENUMBER FROM INVOICEHEADER S JOIN CUSTOMER C ON C.CUSTOMER_ID = S.BILLTOCUSTOMER_LINK_ID"
				+ " LEFT JOIN CUSTOMERBILLINGINFO CBI ON CBI.CUSTOMER_ID = C.CUSTOMER_ID LEFT JOIN CHAIN CH ON CH.CHAIN_ID = C.CHAIN_ID"
				+ " WHERE S.DOCUMENTTYPE = 2 AND S.INVOICEDATE = ? AND C.CUSTOMERNUMBER >= ? AND C.CUSTOMERNUMBER <= ?" + where
				+ " ORDER BY " + (sortOn == 2 ? "C.NAME, " : "") + "C.CUSTOMERNUMBER, S.INVOICENUMBER", values.toArray());
	}

	@Override
	public ArrayList<InvoiceHeader> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// the statements (document type 2) of the criteria, by bill-to customer and date
		ArrayList<InvoiceHeader> statements = new ArrayList<InvoiceHeader>();
		// A null criteria object lists every statement.
		String sqlWhere = sc == null ? null : getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(COLUMNS + " FROM INVOICEHEADER WHERE DOCUMENTTYPE = 2"
					+ (sqlWhere != null ? " AND " + sqlWhere : "") + " ORDER BY BILLTOCUSTOMER_LINK_ID, INVOICEDATE, INVOICEHEADER_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The row is copied into an array in COLUMNS order so that statement(row) maps it like
			// the SqlHelper rows.
			while (rs.next())
				statements.add(statement(new Object[] { rs.getObject(1), rs.getObject(2), rs.getObject(3), rs.getDate(4), rs.getDate(5), rs.getObject(6),
						rs.getObject(7) }));
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return statements;
	}

	/** the statement's properties by their columns: its customer is the bill-to customer */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("customer".equals(property) || "billToCustomer".equals(property))
			return "BILLTOCUSTOMER_LINK_ID";
		if ("invoiceDate".equals(property) || "statementDate".equals(property))
			return "INVOICEDATE";
		if ("invoiceNumber".equals(property) || "statementNumber".equals(property))
			return "INVOICENUMBER";
		return property;
	}

	/** the latest payment (AR transaction type 5, credit) of the bill-to customer of the statement (document type 2) of the number */
	@Override
	public ArrayList getLastPaymentInfoFromNr(long statementNumber) throws ServerArchipelException {
		ArrayList info = new ArrayList();
		// Only credit transactions of type number 5 for the statement's bill-to customer are
		// searched. The ordering puts the latest date first, with the highest ID breaking ties.
		Object[] row = SqlHelper.row("select A.AMOUNT, A.REMITIDENTIFICATION, A.ARTRANSACTIONDATE from INVOICEHEADER S, ARTRANSACTION A, ARTRANSACTIONTYPE T"
				+ " where S.INVOICENUMBER = ? and S.DOCUMENTTYPE = 2 and A.BILLTOCUSTOMER_LINK_ID = S.BILLTOCUSTOMER_LINK_ID"
				+ " and T.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID and T.TYPENUMBER = 5 and A.DEBITCREDIT = 'C'"
				+ " order by A.ARTRANSACTIONDATE desc, A.ARTRANSACTION_ID desc", statementNumber);
		// Without a row the list stays empty. Otherwise it holds the amount as a Double (0 for
		// null), the remit identification ("" for null) and the date.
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
		// The document type is bound first, ahead of the customer IDs that the IN condition takes.
		values.add(2);
		values.addAll(customerIDList);
		for (Object[] row : SqlHelper.rows(COLUMNS + " FROM INVOICEHEADER WHERE DOCUMENTTYPE = ? AND "
				+ ABSUtil.prepareConditionsForSqlInSplitted("BILLTOCUSTOMER_LINK_ID", customerIDList.size())
				+ " ORDER BY BILLTOCUSTOMER_LINK_ID, INVOICEDATE, INVOICEHEADER_ID", values.toArray())) {
			statements.add(statement(row));
		}
		return statements;
	}

	/** the columns of a statement that statement(row) reads */
	private static final String COLUMNS = "SELECT INVOICEHEADER_ID, BILLTOCUSTOMER_LINK_ID, INVOICENUMBER, INVOICEDATE, ENDDATE, PREBILLAMOUNT, PAYTHISAMOUNT";

	private static InvoiceHeader statement(Object[] row) {
		// Indexes follow COLUMNS: ID, bill-to customer, number, date, end date, pre-billed amount
		// and pay-this amount. Null numbers become 0, and a null customer stays null.
		InvoiceHeader statement = new InvoiceHeader(((Number) row[0]).longValue());
		statement.setDocumentType(2);
		statement.setBillToCustomer(row[1] == null ? null : new Customer(((Number) row[1]).longValue()));
		statement.setInvoiceNumber(row[2] == null ? 0L : ((Number) row[2]).longValue());
		statement.setInvoiceDate(toDate(row[3]));
		statement.setEndDate(toDate(row[4]));
		statement.setPreBilledAmount(row[5] == null ? 0d : ((Number) row[5]).doubleValue());
		statement.setPayThisAmount(row[6] == null ? 0d : ((Number) row[6]).doubleValue());
		return statement;
	}

	private static Date toDate(Object value) {
		// Accepts any java.util.Date given by the driver or by getDate, such as a Timestamp, and
		// keeps its milliseconds in a java.sql.Date.
		return value == null ? null : new Date(((java.util.Date) value).getTime());
	}

	/**
	 * Statements are only read through the queries above; each of these three hooks throws, so any
	 * base-class path that creates, stores or loads a statement fails.
	 */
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
