/*
 * Reads and writes the lines of a payment transaction as children through PDPOChild, which
 * receives the insert, update and delete statements in the constructor and calls create and store
 * with the parent's ID. create binds the new ID and the parent first, then the shared bind fills
 * the invoice, amount, user and time. store binds those same values and puts the line's ID last.
 * loadAll reads a transaction's lines joined to their invoice headers, so each line carries its
 * invoice's number, date and amount to pay.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.PaymentTransaction;
import obvatia.bl.billing.PaymentTransactionDetail;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The lines of a payment transaction (PAYMENTTRANSACTIONDETAIL): the invoice that the payment names, with its number,
 * date and amount to pay, and the amount paid on it.
 */
@Repository
public class PDPaymentTransactionDetail extends PDPOChild<PaymentTransactionDetail> implements IPDPaymentTransactionDetail {

	public PDPaymentTransactionDetail() {
		super("insert into PAYMENTTRANSACTIONDETAIL (PAYMENTTRANSACTIONDETAIL_ID, PAYMENTTRANSACTION_ID, INVOICEHEADER_ID, AMOUNT, SYSTEMUSER_ID, "
				+ "TIMESTAMP) values (?, ?, ?, ?, ?, ?)",
				"update PAYMENTTRANSACTIONDETAIL set INVOICEHEADER_ID = ?, AMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PAYMENTTRANSACTIONDETAIL_ID = ?",
				"delete from PAYMENTTRANSACTIONDETAIL where PAYMENTTRANSACTIONDETAIL_ID = ?");
		TABLENAME = "PAYMENTTRANSACTIONDETAIL";
	}

	/** the lines of the payment transaction, by ID */
	@Override
	public ArrayList<PaymentTransactionDetail> loadAll(long parentID) throws ServerArchipelException {
		// The left join keeps lines with no invoice, and lines whose invoice row is absent.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PaymentTransactionDetail> result = new ArrayList<PaymentTransactionDetail>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select D.PAYMENTTRANSACTIONDETAIL_ID, D.INVOICEHEADER_ID, IH.INVOICENUMBER, IH.INVOICEDATE, "
					+ "IH.PAYTHISAMOUNT, D.AMOUNT, D.SYSTEMUSER_ID, D.TIMESTAMP from PAYMENTTRANSACTIONDETAIL D left join INVOICEHEADER IH "
					+ "on IH.INVOICEHEADER_ID = D.INVOICEHEADER_ID where D.PAYMENTTRANSACTION_ID = ? order by D.PAYMENTTRANSACTIONDETAIL_ID");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PaymentTransactionDetail detail = new PaymentTransactionDetail();
				detail.setID(rs.getLong(1));
				// Each line gets an ID-only parent built from the ID asked for.
				detail.setPaymentTransaction(new PaymentTransaction(parentID));
				long invoiceHeaderID = rs.getLong(2);
				// The invoice is built only when the line's INVOICEHEADER_ID is not null;
				// otherwise columns 3 to 5 are skipped.
				if (!rs.wasNull()) {
					InvoiceHeader ih = new InvoiceHeader(invoiceHeaderID);
					ih.setInvoiceNumber(rs.getLong(3));
					ih.setInvoiceDate(rs.getDate(4));
					ih.setPayThisAmount(rs.getDouble(5));
					detail.setInvoiceHeader(ih);
				}
				detail.setAmount(rs.getDouble(6));
				detail.setSystemUserID(rs.getLong(7));
				detail.setTimestamp(rs.getTimestamp(8));
				result.add(detail);
			}
		} catch (Exception ex) {
			// If the handler returns instead of throwing, the lines read up to the failure are
			// returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** binds the invoice, the amount, the user and the time from idx on; @return the next index */
	private static int bind(PreparedStatement stmt, int idx, PaymentTransactionDetail obj, long sysUserID) throws SQLException {
		if (obj.getInvoiceHeader() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getInvoiceHeader().getID());
		stmt.setDouble(idx++, obj.getAmount());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, PaymentTransactionDetail obj, long sysUserID) throws Exception {
		// Parameter 1 is the new ID, 2 the parent, and bind fills 3 to 6, matching the insert's
		// six placeholders.
		long id = getTableNextID(Transaction.getConnection(), TABLENAME);
		stmt.setLong(1, id);
		stmt.setLong(2, parentID);
		bind(stmt, 3, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, PaymentTransactionDetail obj, long sysUserID) throws Exception {
		// bind fills parameters 1 to 4 and returns 5, the where clause's ID. An update that hits
		// no row raises NO_DATA_FOUND.
		stmt.setLong(bind(stmt, 1, obj, sysUserID), obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		PaymentTransaction parent = ((PaymentTransactionDetail) po).getPaymentTransaction();
		// -1 stands for a line with no parent transaction.
		return parent == null ? -1 : parent.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		InvoiceHeader ih = ((PaymentTransactionDetail) po).getInvoiceHeader();
		// A line with ID 42 on invoice 1001 gives "PaymentTransactionDetail 42 (invoice 1001)";
		// without an invoice, the bracket is left out.
		return "PaymentTransactionDetail " + po.getID() + (ih == null ? "" : " (invoice " + ih.getInvoiceNumber() + ")");
	}
}
