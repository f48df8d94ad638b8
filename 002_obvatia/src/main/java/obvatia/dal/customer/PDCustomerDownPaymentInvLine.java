package obvatia.dal.customer;

import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.CustomerDownPayment;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.IDynamicSqlHelper;
import obvatia.dal.PersistenceDelegateHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the invoice lines of the down payments of a customer (CUSTOMERDOWNPAYMENTINVLINE): the line
 * that invoiced the down payment and the line of the credit note that took it back.
 */
@Repository
public class PDCustomerDownPaymentInvLine implements IPDCustomerDownPaymentInvLine, IDynamicSqlHelper {

	/**
	 * @return the invoice lines of the down payments of the selection (columns of CUSTOMERDOWNPAYMENTINVLINE), oldest first
	 */
	@Override
	public ArrayList<CustomerDownPaymentInvLine> getCustomerDownPaymentHistoryLines(SelectionCriteria sc) throws ServerArchipelException {
		PersistenceDelegateHelper helper = new PersistenceDelegateHelper(getClass());
		String sqlWhere = sc == null ? null : helper.getSQLWhere(sc, this);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerDownPaymentInvLine> result = new ArrayList<CustomerDownPaymentInvLine>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select CUSTOMERDOWNPAYMENT_ID, INVOICELINE_ID, CREDITINVOICELINE_ID from CUSTOMERDOWNPAYMENTINVLINE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by INVOICELINE_ID");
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
				long creditID = rs.getLong(3);
				line.setCreditInvoiceLine(rs.wasNull() ? null : new InvoiceLine(creditID));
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
			stmt = Transaction.getConnection().prepareStatement(creditNote
					? "update CUSTOMERDOWNPAYMENTINVLINE set CREDITINVOICELINE_ID = ? where CUSTOMERDOWNPAYMENT_ID = ? and INVOICELINE_ID = ?"
					: "insert into CUSTOMERDOWNPAYMENTINVLINE (CUSTOMERDOWNPAYMENTINVLINE_ID, INVOICELINE_ID, CUSTOMERDOWNPAYMENT_ID, SYSTEMUSER_ID, TIMESTAMP)"
							+ " values (SEQ_CUSTOMERDOWNPAYMENTINVLINE.NEXTVAL, ?, ?, ?, ?)");
			for (Iterator it = allCdnpInvLines.iterator(); it.hasNext();) {
				CustomerDownPaymentInvLine line = (CustomerDownPaymentInvLine) it.next();
				if (creditNote) {
					stmt.setLong(1, line.getCreditInvoiceLine().getID());
					stmt.setLong(2, line.getCustomerDownPayment().getID());
					stmt.setLong(3, line.getInvoiceLine().getID());
				} else {
					stmt.setLong(1, line.getInvoiceLine().getID());
					stmt.setLong(2, line.getCustomerDownPayment().getID());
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

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return getCustomerDownPaymentHistoryLines(sc);
	}

	/** the selection criteria name the columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	@Override
	public String getDBColumnNameByIndex(int index) {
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
