/*
 * Maps the rows of CUSTOMERDOWNPAYMENTINVLINE, each linking a down payment to the invoice line
 * that charged it and, once credited, to the credit note line, to CustomerDownPaymentInvLine
 * objects. create, store, loadInfo and readDataIntoObject serve single-row operations, with
 * bindValues and readDataIntoObject following the column order of FIELDS.
 * getCustomerDownPaymentHistoryLines, which getCollection also uses, reads the lines joined with
 * their invoices, down payment, cost center and payment terms for display. Its selection criteria
 * are turned into SQL through getDBColumnByProperty. setLinesToInvoiced writes invoicing results
 * in bulk: a new row per charged line, or the credit line onto existing rows.
 */
package obvatia.dal.customer;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerDownPayment;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.IDynamicSqlHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.PersistenceDelegateHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the invoice lines of the down payments of a customer (CUSTOMERDOWNPAYMENTINVLINE): the line
 * that invoiced the down payment and the line of the credit note that took it back.
 */
@Repository
public class PDCustomerDownPaymentInvLine extends PersistenceDelegate<CustomerDownPaymentInvLine> implements IPDCustomerDownPaymentInvLine, IDynamicSqlHelper {

	/**
	 * Six columns, read and bound in this order; CREATE's getParams(6) matches them.
	 */
	private static final String FIELDS = "CUSTOMERDOWNPAYMENTINVLINE_ID,CUSTOMERDOWNPAYMENT_ID,INVOICELINE_ID,CREDITINVOICELINE_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerDownPaymentInvLine() {
		TABLENAME = "CUSTOMERDOWNPAYMENTINVLINE";
		TABLENAME_ID = "CUSTOMERDOWNPAYMENTINVLINE_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into CUSTOMERDOWNPAYMENTINVLINE (" + FIELDS + ") values (" + getParams(6) + ")";
		// Five value placeholders, then the key as the sixth, the order that bindValues and store
		// follow.
		STORE = "update CUSTOMERDOWNPAYMENTINVLINE set CUSTOMERDOWNPAYMENT_ID = ?, INVOICELINE_ID = ?, CREDITINVOICELINE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERDOWNPAYMENTINVLINE_ID = ?";
		REMOVE = "delete from CUSTOMERDOWNPAYMENTINVLINE where CUSTOMERDOWNPAYMENTINVLINE_ID = ?";
		LOAD = "select " + FIELDS + " from CUSTOMERDOWNPAYMENTINVLINE where CUSTOMERDOWNPAYMENTINVLINE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERDOWNPAYMENTINVLINE where CUSTOMERDOWNPAYMENTINVLINE_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, CustomerDownPaymentInvLine o, long sysUserID) throws Exception {
		// A new key from the table's next ID, set on the object before binding.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERDOWNPAYMENTINVLINE");
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CustomerDownPaymentInvLine o, long sysUserID) throws Exception {
		// Binds 1 to 5 and returns 6 for the key; no updated row is reported as NO_DATA_FOUND.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the down payment, the lines, the user and the timestamp from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerDownPaymentInvLine o, long sysUserID) throws SQLException {
		// The down payment and the invoice line are required: both are dereferenced without a null
		// check, while the credit line may be absent.
		stmt.setLong(idx++, o.getCustomerDownPayment().getID());
		stmt.setLong(idx++, o.getInvoiceLine().getID());
		// Until the down payment is credited the credit line is NULL;
		// getDownPaymentInvLinesToCredit in PDCustomerDownPayment looks for exactly these rows.
		if (o.getCreditInvoiceLine() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCreditInvoiceLine().getID());
		}
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerDownPaymentInvLine o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, CustomerDownPaymentInvLine o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// The down payment is carried by its ID only; its other fields stay unset.
		CustomerDownPayment downPayment = new CustomerDownPayment();
		downPayment.setID(rs.getLong(idx++));
		o.setCustomerDownPayment(downPayment);
		o.setInvoiceLine(new InvoiceLine(rs.getLong(idx++)));
		long creditID = rs.getLong(idx++);
		// getLong gives 0 for NULL, so wasNull, not the value, decides whether there is a credit
		// line.
		o.setCreditInvoiceLine(rs.wasNull() ? null : new InvoiceLine(creditID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CustomerDownPaymentInvLine o, int idx, boolean loadAll) throws SQLException {
		// loadAll makes no difference, as there are no further columns to read.
		return readDataIntoObject(rs, o, idx);
	}

	/**
	 * @return the invoice lines of the down payments of the selection (columns of CUSTOMERDOWNPAYMENTINVLINE), oldest first
	 */
	@Override
	public ArrayList<CustomerDownPaymentInvLine> getCustomerDownPaymentHistoryLines(SelectionCriteria sc) throws ServerArchipelException {
		PersistenceDelegateHelper helper = new PersistenceDelegateHelper(getClass());
		// Without criteria the query has no where clause; with them the helper builds it, given
		// this class, whose getDBColumnByProperty maps properties to columns.
		String sqlWhere = sc == null ? null : helper.getSQLWhere(sc, this);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerDownPaymentInvLine> result = new ArrayList<CustomerDownPaymentInvLine>();
		try {
			// Left joins keep a line even when its down payment, cost center, payment terms,
			// invoice or credit invoice is missing, so those columns may be NULL; the loop reads
			// the 18 columns by position, which must match this list.
			stmt = Transaction.getConnection().prepareStatement("select CUSTOMERDOWNPAYMENTINVLINE.CUSTOMERDOWNPAYMENT_ID, CUSTOMERDOWNPAYMENTINVLINE.INVOICELINE_ID,"
					+ " CUSTOMERDOWNPAYMENTINVLINE.CREDITINVOICELINE_ID, IH.INVOICENUMBER, IH.INVOICEDATE, IL.AMOUNT, D.COSTCENTER_ID, CC.CODE, CC.DESCRIPTION,"
					+ " D.PAYMENTTERMS_ID, PT.CODE, D.AMOUNT, D.STARTDATE, D.ENDDATE, CIH.INVOICENUMBER, CIH.INVOICEDATE,"
					+ " CUSTOMERDOWNPAYMENTINVLINE.SYSTEMUSER_ID, CUSTOMERDOWNPAYMENTINVLINE.TIMESTAMP from CUSTOMERDOWNPAYMENTINVLINE"
					+ " left join CUSTOMERDOWNPAYMENT D on D.CUSTOMERDOWNPAYMENT_ID = CUSTOMERDOWNPAYMENTINVLINE.CUSTOMERDOWNPAYMENT_ID"
					+ " left join COSTCENTER CC on CC.COSTCENTER_ID = D.COSTCENTER_ID left join PAYMENTTERMS PT on PT.PAYMENTTERMS_ID = D.PAYMENTTERMS_ID"
					+ " left join INVOICELINE IL on IL.INVOICELINE_ID = CUSTOMERDOWNPAYMENTINVLINE.INVOICELINE_ID"
					+ " left join INVOICEHEADER IH on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID"
					+ " left join INVOICELINE CIL on CIL.INVOICELINE_ID = CUSTOMERDOWNPAYMENTINVLINE.CREDITINVOICELINE_ID"
					+ " left join INVOICEHEADER CIH on CIH.INVOICEHEADER_ID = CIL.INVOICEHEADER_ID"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMERDOWNPAYMENTINVLINE.INVOICELINE_ID");
			if (sqlWhere != null) {
				helper.doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerDownPaymentInvLine line = new CustomerDownPaymentInvLine();
				CustomerDownPayment downPayment = new CustomerDownPayment();
				downPayment.setID(rs.getLong(1));
				line.setCustomerDownPayment(downPayment);
				line.setInvoiceLine(new InvoiceLine(rs.getLong(2)));
				// wasNull right after reading column 3 tells whether the line is credited, and
				// that in turn decides below whether the credit invoice columns 15 and 16 are
				// read.
				long creditID = rs.getLong(3);
				line.setCreditInvoiceLine(rs.wasNull() ? null : new InvoiceLine(creditID));
				// what the down payments history shows of the invoice, the down payment and the credit note
				line.getInvoiceLine().setInvoiceHeader(invoiceHeader(rs.getLong(4), rs.getDate(5)));
				line.getInvoiceLine().setAmount(rs.getDouble(6));
				// Cost center and payment terms are set only when the down payment has one, so a
				// NULL ID leaves the reference null rather than an object with ID 0.
				long costCenterID = rs.getLong(7);
				if (!rs.wasNull()) {
					downPayment.setCostCenter(new CostCenter(costCenterID));
					downPayment.getCostCenter().setCode(rs.getString(8));
					downPayment.getCostCenter().setDescription(rs.getString(9));
				}
				long paymentTermsID = rs.getLong(10);
				if (!rs.wasNull()) {
					downPayment.setPaymentTerms(new PaymentTerms(paymentTermsID));
					downPayment.getPaymentTerms().setCode(rs.getString(11));
				}
				downPayment.setAmount(rs.getDouble(12));
				downPayment.setStartDate(rs.getDate(13));
				downPayment.setEndDate(rs.getDate(14));
				if (line.getCreditInvoiceLine() != null)
					line.getCreditInvoiceLine().setInvoiceHeader(invoiceHeader(rs.getLong(15), rs.getDate(16)));
				line.setSystemUserID(rs.getLong(17));
				line.setTimestamp(rs.getTimestamp(18));
				result.add(line);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Records the invoicing of the down payments: the invoice line of each, or for a credit note (creditNote) the credit line
	 * on the row of the line it credits.
	 */
	@Override
	public void setLinesToInvoiced(ArrayList allCdnpInvLines, boolean creditNote) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// One statement is prepared and run once per line: for a credit note it updates the
			// existing row of the charged line, otherwise it inserts a new row keyed by the
			// sequence SEQ_CUSTOMERDOWNPAYMENTINVLINE, with the credit line left NULL.
			stmt = Transaction.getConnection().prepareStatement(creditNote
					? "update CUSTOMERDOWNPAYMENTINVLINE set CREDITINVOICELINE_ID = ? where CUSTOMERDOWNPAYMENT_ID = ? and INVOICELINE_ID = ?"
					: "insert into CUSTOMERDOWNPAYMENTINVLINE (CUSTOMERDOWNPAYMENTINVLINE_ID, INVOICELINE_ID, CUSTOMERDOWNPAYMENT_ID, SYSTEMUSER_ID, TIMESTAMP)"
							+ " values (SEQ_CUSTOMERDOWNPAYMENTINVLINE.NEXTVAL, ?, ?, ?, ?)");
			// Elements are cast to CustomerDownPaymentInvLine, so the raw list must hold only
			// those.
			for (Iterator it = allCdnpInvLines.iterator(); it.hasNext();) {
				CustomerDownPaymentInvLine line = (CustomerDownPaymentInvLine) it.next();
				if (creditNote) {
					// The credit update needs the credit line, the down payment and the charged
					// invoice line on each element; the row is found by the pair of down payment
					// and invoice line.
					stmt.setLong(1, line.getCreditInvoiceLine().getID());
					stmt.setLong(2, line.getCustomerDownPayment().getID());
					stmt.setLong(3, line.getInvoiceLine().getID());
				} else {
					stmt.setLong(1, line.getInvoiceLine().getID());
					stmt.setLong(2, line.getCustomerDownPayment().getID());
					// Inserted rows take the user of the current session rather than a sysUserID
					// parameter, and the server clock as timestamp.
					stmt.setLong(3, AppServer.getCurrentSession().getSysUserProfile().getID());
					stmt.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
				}
				stmt.executeUpdate();
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** the invoice of a down payment's line, with its number and date */
	private static InvoiceHeader invoiceHeader(long invoiceNumber, java.sql.Date invoiceDate) {
		// Only the number and date are set; a NULL invoice number from the left join reads as 0.
		InvoiceHeader header = new InvoiceHeader();
		header.setInvoiceNumber(invoiceNumber);
		header.setInvoiceDate(invoiceDate);
		return header;
	}

	@Override
	public ArrayList<CustomerDownPaymentInvLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Collections are the joined history lines, not plain rows of FIELDS.
		return getCustomerDownPaymentHistoryLines(sc);
	}

	/** the selection criteria name the columns by their own names, the customer of the down payment and the date of the line's invoice by these */
	@Override
	public String getDBColumnByProperty(String property) {
		// Matched case-insensitively; customer_id and showfrom are not columns of
		// CUSTOMERDOWNPAYMENTINVLINE, so each becomes a correlated subquery on the row being
		// filtered, e.g. a criterion on showfrom compares against the invoice date of the charged
		// line.
		switch (property.toLowerCase()) {
		case "customer_id":
			return "(select DP.CUSTOMER_ID from CUSTOMERDOWNPAYMENT DP where DP.CUSTOMERDOWNPAYMENT_ID = CUSTOMERDOWNPAYMENTINVLINE.CUSTOMERDOWNPAYMENT_ID)";
		case "showfrom":
			return "(select IH.INVOICEDATE from INVOICELINE IL, INVOICEHEADER IH where IL.INVOICELINE_ID = CUSTOMERDOWNPAYMENTINVLINE.INVOICELINE_ID"
					+ " and IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID)";
		default:
			// Any other property is used as written, so it must name a column usable in the
			// history query.
			return property;
		}
	}

	@Override
	public String getDBColumnNameByIndex(int index) {
		// No column is looked up by index, and no duplicate or additional columns are declared for
		// the helper.
		return "";
	}

	@Override
	public int[][] getDuplicateColumnsByRowNumOverride() {
		return null;
	}

	@Override
	public Object[][] getAdditionalColumnsByRowNumOverride() {
		return null;
	}
}
