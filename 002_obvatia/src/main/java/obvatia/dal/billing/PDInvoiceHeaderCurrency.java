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
 * The InvoiceHeaderCurrency rows of the INVOICEHEADERCURRENCY table.
 */
@Repository
public class PDInvoiceHeaderCurrency extends PersistenceDelegate<InvoiceHeaderCurrency> implements IPDInvoiceHeaderCurrency {
	private static final String FIELDS = "invoiceheadercurrency_id, currency_id, exchangerate, paythisamount, roundingamount, totalamountexclvat, systemuser_id, timestamp";

	public PDInvoiceHeaderCurrency() {
		TABLENAME = "INVOICEHEADERCURRENCY";
		TABLENAME_ID = "INVOICEHEADERCURRENCY_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into INVOICEHEADERCURRENCY (" + FIELDS + ") values (" + getParams(8) + ")";
		STORE = "update INVOICEHEADERCURRENCY set currency_id = ?, exchangerate = ?, paythisamount = ?, roundingamount = ?, totalamountexclvat = ?, systemuser_id = ?, timestamp = ? where invoiceheadercurrency_id = ?";
		LOAD = "select " + FIELDS + " from INVOICEHEADERCURRENCY where invoiceheadercurrency_id = ?";
		REMOVE = "delete from INVOICEHEADERCURRENCY where invoiceheadercurrency_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from INVOICEHEADERCURRENCY where invoiceheadercurrency_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, InvoiceHeaderCurrency obj, long sysUserID) throws SQLException {
		if (obj.getCurrency() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getCurrency().getID());
		stmt.setDouble(idx++, obj.getExchangeRate());
		stmt.setObject(idx++, obj.getPayThisAmount(), Types.NUMERIC);
		stmt.setDouble(idx++, obj.getRoundingAmount());
		stmt.setObject(idx++, obj.getTotalAmountExclVAT(), Types.NUMERIC);
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, InvoiceHeaderCurrency obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		long currencyID = rs.getLong(idx++);
		obj.setCurrency(rs.wasNull() ? null : new Currency(currencyID));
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
		long id = getTableNextID(Transaction.getConnection(), "INVOICEHEADERCURRENCY");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceHeaderCurrency obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceHeaderCurrency obj) throws Exception {
		stmt.setLong(1, obj.getID());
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
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by invoiceheadercurrency_id");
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
			return "INVOICEHEADERCURRENCY.INVOICEHEADERCURRENCY_ID";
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
