/*
 * Persists cost price lists in one table, giving each row a generated ID. The constructor fills
 * the SQL strings used by the PersistenceDelegate base class. create and store share bindValues,
 * which writes active as Y or N and the currency and the three business units as nullable ID
 * columns. readDataIntoObject reverses that mapping for both loadInfo and getCollection.
 * getCollection applies optional selection criteria and orders the result by ID.
 */
package obvatia.dal.plant;

import obvatia.bl.customer.Currency;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.CostPriceList;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CostPriceList (COSTPRICELIST).
 */
@Repository
public class PDCostPriceList extends PersistenceDelegate<CostPriceList> implements IPDCostPriceList {

	/**
	 * Twelve columns. The ID must stay first, and SYSTEMUSER_ID and TIMESTAMP last, to match
	 * bindValues and readDataIntoObject.
	 */
	private static final String FIELDS = "COSTPRICELIST_ID,ACTIVE,PRICETYPE,CODE,CURRENCY_ID,DESCRIPTION,SERVICETYPE,PROCESSBUSINESSUNIT_ID,"
			+ "INTERNALPROCESSBUSINESSUNIT_ID,INVOICEBUSINESSUNIT_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDCostPriceList() {
		// Twelve placeholders, one per column of FIELDS.
		CREATE = "insert into COSTPRICELIST (" + FIELDS + ") values (" + getParams(12) + ")";
		// The eleven value placeholders follow FIELDS order without the ID, which comes last to
		// match store.
		STORE = "update COSTPRICELIST set ACTIVE = ?, PRICETYPE = ?, CODE = ?, CURRENCY_ID = ?, DESCRIPTION = ?, SERVICETYPE = ?, PROCESSBUSINESSUNIT_ID = ?, "
				+ "INTERNALPROCESSBUSINESSUNIT_ID = ?, INVOICEBUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where COSTPRICELIST_ID = ?";
		REMOVE = "delete from COSTPRICELIST where COSTPRICELIST_ID = ?";
		TABLENAME = "COSTPRICELIST";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from COSTPRICELIST where COSTPRICELIST_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from COSTPRICELIST where COSTPRICELIST_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, CostPriceList o, long sysUserID) throws Exception {
		// The ID is drawn before the insert and set on the object for the caller.
		long id = getTableNextID(Transaction.getConnection(), "COSTPRICELIST");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The returned index is not needed, because the ID was already bound first.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CostPriceList o, long sysUserID) throws Exception {
		// Binding from 1 returns 12 (nine values, user, timestamp), which is the position of the
		// where ID.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CostPriceList o, long sysUserID) throws SQLException {
		// Active is stored as Y or N; readDataIntoObject treats only an exact Y as active.
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		stmt.setInt(idx++, o.getPricetype());
		stmt.setString(idx++, o.getCode());
		// A missing currency becomes a NUMERIC null.
		if (o.getCurrency() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCurrency().getID());
		}
		stmt.setString(idx++, o.getDescription());
		stmt.setInt(idx++, o.getServiceType());
		// the processing, the internal processing and the invoicing business unit of the list
		for (Object bu : new Object[] { o.getProcessBu(), o.getInternalProcessBu(), o.getInvoiceBu() }) {
			// The array is typed Object, so each non-null entry is cast to BusinessUnit before its
			// ID is taken; a null entry binds a NUMERIC null.
			stmt.setObject(idx++, bu == null ? null : Long.valueOf(((BusinessUnit) bu).getID()), Types.NUMERIC);
		}
		stmt.setLong(idx++, sysUserID);
		// The stored timestamp is the current time, not the object's own.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CostPriceList o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException with NO_DATA_FOUND as its vendor code.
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
	public int readDataIntoObject(ResultSet rs, CostPriceList o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// Any value other than Y, including null, reads as inactive.
		o.setActive("Y".equals(rs.getString(idx++)));
		o.setPricetype(rs.getInt(idx++));
		o.setCode(rs.getString(idx++));
		long currencyID = rs.getLong(idx++);
		// wasNull separates a NULL currency from ID 0; the three business unit columns below are
		// read the same way.
		o.setCurrency(rs.wasNull() ? null : new Currency(currencyID));
		o.setDescription(rs.getString(idx++));
		o.setServiceType(rs.getInt(idx++));
		long buID = rs.getLong(idx++);
		o.setProcessBu(rs.wasNull() ? null : new BusinessUnit(buID));
		buID = rs.getLong(idx++);
		o.setInternalProcessBu(rs.wasNull() ? null : new BusinessUnit(buID));
		buID = rs.getLong(idx++);
		o.setInvoiceBu(rs.wasNull() ? null : new BusinessUnit(buID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<CostPriceList> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CostPriceList> result = new ArrayList<CostPriceList>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// With no criteria, sqlWhere is null and the query selects every row, ordered by ID.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from COSTPRICELIST"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by COSTPRICELIST_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CostPriceList o = new CostPriceList();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// The query has no table alias, so properties are used as column names unchanged.
		return property;
	}
}
