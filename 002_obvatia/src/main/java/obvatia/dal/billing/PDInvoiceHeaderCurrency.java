package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeaderCurrency;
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
 * The InvoiceHeaderCurrency rows of the INVOICEHEADERCURRENCY table, one per invoice header, currency and currency type.
 */
@Repository
public class PDInvoiceHeaderCurrency extends PersistenceDelegate<InvoiceHeaderCurrency> implements IPDInvoiceHeaderCurrency {
	private static final String FIELDS = "invoiceheader_id, currency_id, invoicecurrencytype, exchangerate, paythisamount, roundingamount, totalamountexclvat, systemuser_id, timestamp";

	public PDInvoiceHeaderCurrency() {
		TABLENAME = "INVOICEHEADERCURRENCY";
		TABLENAME_ID = "INVOICEHEADERCURRENCY_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into INVOICEHEADERCURRENCY (invoiceheadercurrency_id, " + FIELDS + ") values (SEQ_INVOICEHEADERCURRENCY.NEXTVAL, " + getParams(9) + ")";
		STORE = "update INVOICEHEADERCURRENCY set currency_id = ?, invoicecurrencytype = ?, exchangerate = ?, paythisamount = ?, roundingamount = ?, totalamountexclvat = ?, systemuser_id = ?, timestamp = ? where invoiceheader_id = ? and currency_id = ? and invoicecurrencytype = ?";
		LOAD = "select " + FIELDS + " from INVOICEHEADERCURRENCY where invoiceheader_id = ? and currency_id = ? and invoicecurrencytype = ?";
		REMOVE = "delete from INVOICEHEADERCURRENCY where invoiceheader_id = ?";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, InvoiceHeaderCurrency obj, long sysUserID) throws SQLException {
		if (obj.getCurrency() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getCurrency().getID());
		stmt.setInt(idx++, obj.getInvoiceCurrencyType());
		stmt.setDouble(idx++, obj.getExchangeRate());
		stmt.setObject(idx++, obj.getPayThisAmount(), Types.NUMERIC);
		stmt.setDouble(idx++, obj.getRoundingAmount());
		stmt.setObject(idx++, obj.getTotalAmountExclVAT(), Types.NUMERIC);
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/** binds the key of the row: its invoice header (the object's ID), currency and currency type */
	private void key(PreparedStatement stmt, int idx, InvoiceHeaderCurrency obj) throws SQLException {
		stmt.setLong(idx++, obj.getID());
		stmt.setLong(idx++, obj.getCurrency().getID());
		stmt.setInt(idx, obj.getInvoiceCurrencyType());
	}

	@Override
	public int readDataIntoObject(ResultSet rs, InvoiceHeaderCurrency obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		long currencyID = rs.getLong(idx++);
		obj.setCurrency(rs.wasNull() ? null : new Currency(currencyID));
		obj.setInvoiceCurrencyType(rs.getInt(idx++));
		obj.setExchangeRate(rs.getDouble(idx++));
		double payThisAmount = rs.getDouble(idx++);
		obj.setPayThisAmount(rs.wasNull() ? null : Double.valueOf(payThisAmount));
		obj.setRoundingAmount(rs.getDouble(idx++));
		double totalAmountExclVAT = rs.getDouble(idx++);
		obj.setTotalAmountExclVAT(rs.wasNull() ? null : Double.valueOf(totalAmountExclVAT));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceHeaderCurrency obj, long sysUserID) throws Exception {
		stmt.setLong(1, obj.getID());
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return obj.getID();
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceHeaderCurrency obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		key(stmt, idx, obj);
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceHeaderCurrency obj) throws Exception {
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
	public ArrayList<InvoiceHeaderCurrency> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select("select " + FIELDS + " from INVOICEHEADERCURRENCY where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<InvoiceHeaderCurrency> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by invoiceheader_id, invoicecurrencytype");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<InvoiceHeaderCurrency> result = new ArrayList<InvoiceHeaderCurrency>();
			while (rs.next()) {
				InvoiceHeaderCurrency obj = new InvoiceHeaderCurrency(0);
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

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "INVOICEHEADERCURRENCY.INVOICEHEADER_ID";
		if (property.equals("currency"))
			return "INVOICEHEADERCURRENCY.CURRENCY_ID";
		if (property.equals("exchangeRate"))
			return "INVOICEHEADERCURRENCY.EXCHANGERATE";
		if (property.equals("payThisAmount"))
			return "INVOICEHEADERCURRENCY.PAYTHISAMOUNT";
		if (property.equals("roundingAmount"))
			return "INVOICEHEADERCURRENCY.ROUNDINGAMOUNT";
		if (property.equals("totalAmountExclVAT"))
			return "INVOICEHEADERCURRENCY.TOTALAMOUNTEXCLVAT";
		return property;
	}

	/** @return the invoice header amounts per currency that match the criteria */
	@Override
	public ArrayList<InvoiceHeaderCurrency> getInvoiceHeaderCurrencies(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}
}
