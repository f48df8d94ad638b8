/*
 * Maps the rows holding an invoice line's over amount, price and VAT amount in one currency and
 * currency type to InvoiceLineVariousCurrency objects and back. The base PersistenceDelegate runs
 * the SQL set in the constructor. create, store and loadInfo fill its parameters through bind for
 * the values and key for the row's identity. That identity is three values: the invoice line ID
 * held as the object's ID, the currency and the currency type. readDataIntoObject reads FIELDS in
 * order for loadInfo and getCollection.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineVariousCurrency;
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
 * The InvoiceLineVariousCurrency rows of the INVOICELINEVARIOUSCURRENCY table, one per invoice line, currency and currency type.
 */
@Repository
public class PDInvoiceLineVariousCurrency extends PersistenceDelegate<InvoiceLineVariousCurrency> implements IPDInvoiceLineVariousCurrency {
	/**
	 * This order is the parameter order of CREATE and the read order of readDataIntoObject.
	 */
	private static final String FIELDS = "invoiceline_id, currency_id, invoicecurrencytype, overamount, price, vatamount, systemuser_id, timestamp";

	public PDInvoiceLineVariousCurrency() {
		TABLENAME = "INVOICELINEVARIOUSCURRENCY";
		TABLENAME_ID = "INVOICELINEVARIOUSCURRENCY_ID";
		TABLE_FIELDS = FIELDS;
		// One placeholder per FIELDS column: the line ID at 1, then bind's seven values at 2 to 8.
		CREATE = "insert into INVOICELINEVARIOUSCURRENCY (" + FIELDS + ") values (" + getParams(8) + ")";
		// Parameters 1 to 7 come from bind and 8 to 10 from key. The set and where parts take
		// currency and type from the same object, so the row is matched by the values the object
		// holds now.
		STORE = "update INVOICELINEVARIOUSCURRENCY set currency_id = ?, invoicecurrencytype = ?, overamount = ?, price = ?, vatamount = ?, systemuser_id = ?, timestamp = ? where invoiceline_id = ? and currency_id = ? and invoicecurrencytype = ?";
		LOAD = "select " + FIELDS + " from INVOICELINEVARIOUSCURRENCY where invoiceline_id = ? and currency_id = ? and invoicecurrencytype = ?";
		// Deletes by invoice line only, so every currency and type row of the line goes.
		REMOVE = "delete from INVOICELINEVARIOUSCURRENCY where invoiceline_id = ?";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, InvoiceLineVariousCurrency obj, long sysUserID) throws SQLException {
		if (obj.getCurrency() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getCurrency().getID());
		stmt.setInt(idx++, obj.getInvoiceCurrencyType());
		stmt.setDouble(idx++, obj.getOverAmount());
		stmt.setDouble(idx++, obj.getPrice());
		stmt.setDouble(idx++, obj.getVatAmount());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/** binds the key of the row: its invoice line (the object's ID), currency and currency type */
	private void key(PreparedStatement stmt, int idx, InvoiceLineVariousCurrency obj) throws SQLException {
		stmt.setLong(idx++, obj.getID());
		// Requires a currency: unlike bind, this calls getCurrency().getID() without a null check.
		stmt.setLong(idx++, obj.getCurrency().getID());
		stmt.setInt(idx, obj.getInvoiceCurrencyType());
	}

	@Override
	public int readDataIntoObject(ResultSet rs, InvoiceLineVariousCurrency obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		long currencyID = rs.getLong(idx++);
		// NULL reads as 0, so wasNull is checked straight after getLong to tell a missing currency
		// apart.
		obj.setCurrency(rs.wasNull() ? null : new Currency(currencyID));
		obj.setInvoiceCurrencyType(rs.getInt(idx++));
		obj.setOverAmount(rs.getDouble(idx++));
		obj.setPrice(rs.getDouble(idx++));
		obj.setVatAmount(rs.getDouble(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceLineVariousCurrency obj, long sysUserID) throws Exception {
		// The ID is the invoice line's ID and must be set on the object before create, because
		// nothing is generated here.
		stmt.setLong(1, obj.getID());
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return obj.getID();
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceLineVariousCurrency obj, long sysUserID) throws Exception {
		// bind fills 1 to 7 and returns 8, then key fills 8, 9 and 10.
		int idx = bind(stmt, 1, obj, sysUserID);
		key(stmt, idx, obj);
		// No row for this line, currency and type gives the not-found error.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceLineVariousCurrency obj) throws Exception {
		key(stmt, 1, obj);
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<InvoiceLineVariousCurrency> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The constant where clause lets select always append criteria with " and ".
		return select("select " + FIELDS + " from INVOICELINEVARIOUSCURRENCY where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<InvoiceLineVariousCurrency> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by invoiceline_id, invoicecurrencytype");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<InvoiceLineVariousCurrency> result = new ArrayList<InvoiceLineVariousCurrency>();
			while (rs.next()) {
				// The ID 0 is replaced from the first column by readDataIntoObject.
				InvoiceLineVariousCurrency obj = new InvoiceLineVariousCurrency(0);
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Reached only when the handler returns, and the caller then receives null.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "INVOICELINEVARIOUSCURRENCY.INVOICELINE_ID";
		if (property.equals("currency"))
			return "INVOICELINEVARIOUSCURRENCY.CURRENCY_ID";
		if (property.equals("invoiceCurrencyType"))
			return "INVOICELINEVARIOUSCURRENCY.INVOICECURRENCYTYPE";
		if (property.equals("overAmount"))
			return "INVOICELINEVARIOUSCURRENCY.OVERAMOUNT";
		if (property.equals("price"))
			return "INVOICELINEVARIOUSCURRENCY.PRICE";
		if (property.equals("vatAmount"))
			return "INVOICELINEVARIOUSCURRENCY.VATAMOUNT";
		return property;
	}
}
