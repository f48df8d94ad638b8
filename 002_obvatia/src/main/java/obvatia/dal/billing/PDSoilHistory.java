/*
 * Maps SoilHistory objects to and from SOILHISTORY rows. The constructor fills the base class's
 * SQL strings. create and store bind the same nineteen value columns through bindValues: create
 * puts a new ID in front of them, and store puts the ID after them for its where clause. loadInfo,
 * getCollection and select turn rows back into objects through readDataIntoObject. All of these
 * rely on the column order of FIELDS, so a column added or moved must change in each of them
 * alike.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.SoilHistory;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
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
 * Delegate of SoilHistory (SOILHISTORY).
 */
@Repository
public class PDSoilHistory extends PersistenceDelegate<SoilHistory> implements IPDSoilHistory {

	/**
	 * Positional order shared by CREATE, LOAD, getCollection, select, bindValues and
	 * readDataIntoObject, with SOILHISTORY_ID first.
	 */
	private static final String FIELDS = "SOILHISTORY_ID,CUSTOMERLINK_ID,BUSINESSUNIT_ID,PRODUCTLINK_ID,QUANTITYABUSED,QUANTITYCLEANRETURN,QUANTITYHEAVYSOIL,QUANTITYLOSS,QUANTITYSOIL,"
			+ "SIZEDEFINITIONLINK_ID,DISTRIBUTIONPOINT_ID,INVOICEBUSINESSUNIT_ID,INVOICEHEADER_ID,BAGTAG_ID,RECEIVINGDATE,YEAR,WEEK,DAYNUMBER,SYSTEMUSER_ID,TIMESTAMP";

	public PDSoilHistory() {
		// One placeholder for each of the 20 FIELDS columns: create binds the ID at 1, and
		// bindValues binds the other 19 at 2 to 20.
		CREATE = "insert into SOILHISTORY (" + FIELDS + ") values (" + getParams(20) + ")";
		// The 19 set columns follow FIELDS without the ID, so bindValues from 1 fills 1 to 19 and
		// store binds the ID at 20.
		STORE = "update SOILHISTORY set CUSTOMERLINK_ID = ?, BUSINESSUNIT_ID = ?, PRODUCTLINK_ID = ?, QUANTITYABUSED = ?, QUANTITYCLEANRETURN = ?, QUANTITYHEAVYSOIL = ?, QUANTITYLOSS = ?, QUANTITYSOIL = ?, SIZEDEFINITIONLINK_ID = ?, DISTRIBUTIONPOINT_ID = ?, INVOICEBUSINESSUNIT_ID = ?, INVOICEHEADER_ID = ?, BAGTAG_ID = ?, RECEIVINGDATE = ?, YEAR = ?, WEEK = ?, DAYNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SOILHISTORY_ID = ?";
		REMOVE = "delete from SOILHISTORY where SOILHISTORY_ID = ?";
		TABLENAME = "SOILHISTORY";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SOILHISTORY where SOILHISTORY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SOILHISTORY where SOILHISTORY_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, SoilHistory o, long sysUserID) throws Exception {
		// The next SOILHISTORY ID is fetched on the transaction's connection and set on the object
		// before binding, so o carries its ID once the insert runs.
		long id = getTableNextID(Transaction.getConnection(), "SOILHISTORY");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SoilHistory o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means no row has this ID; this is raised as an SQLException whose vendor
		// code is NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static void setID(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		if (po == null)
			stmt.setNull(idx, Types.NUMERIC);
		else
			stmt.setLong(idx, po.getID());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, SoilHistory o, long sysUserID) throws SQLException {
		// Links are written as their IDs, or as NUMERIC nulls when absent; readDataIntoObject
		// turns such nulls back into null references.
		if (o.getCustomerLink() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCustomerLink().getID());
		}
		if (o.getProcessBusinessUnit() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProcessBusinessUnit().getID());
		}
		if (o.getProductLink() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProductLink().getID());
		}
		stmt.setInt(idx++, o.getQuantityAbused());
		stmt.setInt(idx++, o.getQuantityCleanReturn());
		stmt.setInt(idx++, o.getQuantityHeavySoil());
		stmt.setInt(idx++, o.getQuantityLoss());
		stmt.setInt(idx++, o.getQuantitySoil());
		setID(stmt, idx++, o.getSizeDefinitionLink());
		setID(stmt, idx++, o.getDistributionPoint());
		setID(stmt, idx++, o.getInvoiceBusinessUnit());
		setID(stmt, idx++, o.getInvoiceHeader());
		setID(stmt, idx++, o.getBagTag());
		stmt.setDate(idx++, o.getReceivingDate());
		stmt.setInt(idx++, o.getYear());
		stmt.setInt(idx++, o.getWeek());
		stmt.setInt(idx++, o.getDayNumber());
		// Each write stamps the row with the caller's user ID and the current time, not with the
		// values the object holds.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SoilHistory o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, SoilHistory o, int idx) throws SQLException {
		// getLong and getInt give 0 for an SQL null, so wasNull after each link column tells a
		// missing reference from an ID of 0. From idx 1 this reads columns 1 to 20 and returns 21.
		o.setID(rs.getLong(idx++));
		long customerLinkID = rs.getLong(idx++);
		o.setCustomerLink(rs.wasNull() ? null : new CustomerLink(customerLinkID));
		long processBusinessUnitID = rs.getLong(idx++);
		o.setProcessBusinessUnit(rs.wasNull() ? null : new BusinessUnit(processBusinessUnitID));
		long productLinkID = rs.getLong(idx++);
		o.setProductLink(rs.wasNull() ? null : new ProductLink(productLinkID));
		o.setQuantityAbused(rs.getInt(idx++));
		o.setQuantityCleanReturn(rs.getInt(idx++));
		o.setQuantityHeavySoil(rs.getInt(idx++));
		o.setQuantityLoss(rs.getInt(idx++));
		o.setQuantitySoil(rs.getInt(idx++));
		long id = rs.getLong(idx++);
		o.setSizeDefinitionLink(rs.wasNull() ? null : new SizeDefinitionLink(id));
		id = rs.getLong(idx++);
		o.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
		id = rs.getLong(idx++);
		o.setInvoiceBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(idx++);
		o.setInvoiceHeader(rs.wasNull() ? null : new InvoiceHeader(id));
		id = rs.getLong(idx++);
		o.setBagTag(rs.wasNull() ? null : new BagTag(id));
		o.setReceivingDate(rs.getDate(idx++));
		o.setYear(rs.getInt(idx++));
		o.setWeek(rs.getInt(idx++));
		o.setDayNumber(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<SoilHistory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SoilHistory> result = new ArrayList<SoilHistory>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SOILHISTORY"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SOILHISTORY_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SoilHistory o = new SoilHistory();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Any failure in preparing, binding or reading goes to ExceptionHandlerServer.handle,
			// and the finally block closes the result set and statement either way.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<SoilHistory> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SoilHistory> result = new ArrayList<SoilHistory>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// setObject binds in list order from index 1, so the parameters must match the
			// statement's placeholders in count and order.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SoilHistory o = new SoilHistory();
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

	@Override
	public SoilHistory getUnique(SoilHistory soilHistory, boolean onlyNotInvoiced) throws ServerArchipelException {
		// the row of the same customer, distribution point, product, size, business units and receiving year, week and day (with onlyNotInvoiced only
		// one that is not invoiced yet); else a soil history with the ID -1
		SoilHistory h = soilHistory;
		// NVL turns a null column into -1, and idOrNone turns an absent reference into -1, so a
		// row with no distribution point matches a soil history with none (both sides are -1).
		// Customer and product are compared directly, so both must be set on the soil history.
		ArrayList<SoilHistory> found = select("select " + FIELDS + " from SOILHISTORY where CUSTOMERLINK_ID = ? and NVL(DISTRIBUTIONPOINT_ID, -1) = ?"
				+ " and PRODUCTLINK_ID = ? and NVL(SIZEDEFINITIONLINK_ID, -1) = ? and NVL(BUSINESSUNIT_ID, -1) = ? and NVL(INVOICEBUSINESSUNIT_ID, -1) = ?"
				+ " and YEAR = ? and WEEK = ? and DAYNUMBER = ?" + (onlyNotInvoiced ? " and INVOICEHEADER_ID is null" : "") + " order by SOILHISTORY_ID",
				h.getCustomerLink().getID(), idOrNone(h.getDistributionPoint()), h.getProductLink().getID(), idOrNone(h.getSizeDefinitionLink()),
				idOrNone(h.getProcessBusinessUnit()), idOrNone(h.getInvoiceBusinessUnit()), h.getYear(), h.getWeek(), h.getDayNumber());
		// Of several matches, the one with the lowest ID is taken.
		if (!found.isEmpty())
			return found.get(0);
		// When nothing matches, the result is a new soil history with ID -1 rather than null, so
		// callers test the ID.
		SoilHistory none = new SoilHistory();
		none.setID(-1);
		return none;
	}

	private static long idOrNone(PersistentObject po) {
		return po == null ? -1 : po.getID();
	}
}
