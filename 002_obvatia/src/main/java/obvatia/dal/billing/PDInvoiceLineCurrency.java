/*
 * Maps the rows that hold an invoice line's amount, price and repair price per minute in one
 * currency and currency type to InvoiceLineCurrency objects and back. The base PersistenceDelegate
 * runs the SQL strings set in the constructor and passes the prepared statements to create, store
 * and loadInfo, which fill them through bind and key. A row is identified by three values: the
 * invoice line ID held as the object's ID, the currency and the currency type. readDataIntoObject
 * reads the FIELDS columns in their order and serves loadInfo and both list queries.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineCurrency;
import obvatia.bl.customer.Currency;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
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

import org.springframework.stereotype.Repository;

/**
 * The InvoiceLineCurrency rows of the INVOICELINECURRENCY table, one per invoice line, currency and currency type.
 */
@Repository
public class PDInvoiceLineCurrency extends PersistenceDelegate<InvoiceLineCurrency> implements IPDInvoiceLineCurrency {
	/**
	 * The column order here fixes the parameter order of CREATE and the read order of
	 * readDataIntoObject, so both must change with it.
	 */
	private static final String FIELDS = "invoiceline_id, amount, currency_id, invoicecurrencytype, price, repairpriceperminute, systemuser_id, timestamp";

	public PDInvoiceLineCurrency() {
		TABLENAME = "INVOICELINECURRENCY";
		TABLENAME_ID = "INVOICELINECURRENCY_ID";
		TABLE_FIELDS = FIELDS;
		// Eight placeholders, one per FIELDS column: create binds the line ID at 1 and bind fills
		// 2 to 8.
		CREATE = "insert into INVOICELINECURRENCY (" + FIELDS + ") values (" + getParams(8) + ")";
		// The first seven parameters come from bind and the last three from key, so currency_id
		// and invoicecurrencytype are bound twice, once as values and once to match the row.
		STORE = "update INVOICELINECURRENCY set amount = ?, currency_id = ?, invoicecurrencytype = ?, price = ?, repairpriceperminute = ?, systemuser_id = ?, timestamp = ? where invoiceline_id = ? and currency_id = ? and invoicecurrencytype = ?";
		LOAD = "select " + FIELDS + " from INVOICELINECURRENCY where invoiceline_id = ? and currency_id = ? and invoicecurrencytype = ?";
		// Deletes by invoice line only, so removing one object drops the rows of every currency
		// and type of that line.
		REMOVE = "delete from INVOICELINECURRENCY where invoiceline_id = ?";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, InvoiceLineCurrency obj, long sysUserID) throws SQLException {
		stmt.setDouble(idx++, obj.getAmount());
		if (obj.getCurrency() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getCurrency().getID());
		stmt.setInt(idx++, obj.getInvoiceCurrencyType());
		stmt.setDouble(idx++, obj.getPrice());
		stmt.setDouble(idx++, obj.getRepairPricePerMinute());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/** binds the key of the row: its invoice line (the object's ID), currency and currency type */
	private void key(PreparedStatement stmt, int idx, InvoiceLineCurrency obj) throws SQLException {
		// Needs a currency on the object, since it calls getCurrency().getID() without the null
		// check that bind has.
		stmt.setLong(idx++, obj.getID());
		stmt.setLong(idx++, obj.getCurrency().getID());
		stmt.setInt(idx, obj.getInvoiceCurrencyType());
	}

	@Override
	public int readDataIntoObject(ResultSet rs, InvoiceLineCurrency obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setAmount(rs.getDouble(idx++));
		long currencyID = rs.getLong(idx++);
		// getLong returns 0 for a NULL column, so wasNull is checked right after it to tell a
		// missing currency from ID 0.
		obj.setCurrency(rs.wasNull() ? null : new Currency(currencyID));
		obj.setInvoiceCurrencyType(rs.getInt(idx++));
		obj.setPrice(rs.getDouble(idx++));
		obj.setRepairPricePerMinute(rs.getDouble(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceLineCurrency obj, long sysUserID) throws Exception {
		stmt.setLong(1, obj.getID());
		// bind starts at 2 and fills parameters 2 to 8. No ID is generated here: the object must
		// already carry its invoice line's ID.
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return obj.getID();
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceLineCurrency obj, long sysUserID) throws Exception {
		// bind fills parameters 1 to 7 and returns 8, then key fills 8, 9 and 10, the where clause
		// of STORE.
		int idx = bind(stmt, 1, obj, sysUserID);
		key(stmt, idx, obj);
		// An update that hits no row means no row exists for this line, currency and type, and it
		// is reported as not found.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceLineCurrency obj) throws Exception {
		key(stmt, 1, obj);
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// A key with no row gives the same not-found error as in store.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<InvoiceLineCurrency> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The constant where clause lets select append the criteria with " and " whether or not
		// there are any.
		return select("select " + FIELDS + " from INVOICELINECURRENCY where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<InvoiceLineCurrency> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// With no criteria, or criteria that give no where clause, all rows are selected and
			// nothing is bound.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by invoiceline_id, invoicecurrencytype");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<InvoiceLineCurrency> result = new ArrayList<InvoiceLineCurrency>();
			while (rs.next()) {
				// The ID 0 is overwritten from the first column by readDataIntoObject.
				InvoiceLineCurrency obj = new InvoiceLineCurrency(0);
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Reached only if ExceptionHandlerServer.handle returns instead of throwing, and
			// callers then get null, not an empty list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "INVOICELINECURRENCY.INVOICELINE_ID";
		if (property.equals("amount"))
			return "INVOICELINECURRENCY.AMOUNT";
		if (property.equals("currency"))
			return "INVOICELINECURRENCY.CURRENCY_ID";
		if (property.equals("invoiceCurrencyType"))
			return "INVOICELINECURRENCY.INVOICECURRENCYTYPE";
		if (property.equals("price"))
			return "INVOICELINECURRENCY.PRICE";
		if (property.equals("repairPricePerMinute"))
			return "INVOICELINECURRENCY.REPAIRPRICEPERMINUTE";
		return property;
	}

	/** @return the amounts of the invoice line in the currencies of its invoice header, by currency type */
	@Override
	public ArrayList getCollectionWithInvoiceHeaderCurrency(long invoiceLineID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Selects every row of the one invoice line, ordered by currency type and then by row
			// ID, with no join on the header. The raw list holds InvoiceLineCurrency objects.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from INVOICELINECURRENCY where invoiceline_id = ?"
					+ " order by invoicecurrencytype, invoicelinecurrency_id");
			stmt.setLong(1, invoiceLineID);
			rs = stmt.executeQuery();
			ArrayList<InvoiceLineCurrency> result = new ArrayList<InvoiceLineCurrency>();
			while (rs.next()) {
				InvoiceLineCurrency obj = new InvoiceLineCurrency(0);
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
