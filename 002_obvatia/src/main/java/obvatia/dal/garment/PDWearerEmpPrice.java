/*
 * Keeps the prices of a wearer employment as child rows of WEAREREMPPRICE through the PDPOChild
 * base. The insert, update and delete statements go to the super constructor, and getParentID
 * supplies the owning employment's ID. create binds the ID, the parent and the price, while store
 * rewrites only the price. loadInfo, getCollection, loadAll and getWearerEmpPrice all turn rows
 * into objects through readDataIntoObject.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WearerEmpPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of WearerEmpPrice (WEAREREMPPRICE).
 */
@Repository
public class PDWearerEmpPrice extends PDPOChild<WearerEmpPrice> implements IPDWearerEmpPrice {

	/**
	 * The column order drives the insert binds in create and the reads in readDataIntoObject.
	 */
	private static final String FIELDS = "WEAREREMPPRICE_ID,WEAREREMPLOYMENT_ID,PRICE";

	public PDWearerEmpPrice() {
		// The update writes PRICE only, so the parent employment and the ID stay fixed once the
		// row exists.
		super("insert into WEAREREMPPRICE (" + FIELDS + ") values (" + getParams(3) + ")",
				"update WEAREREMPPRICE set PRICE = ? where WEAREREMPPRICE_ID = ?",
				"delete from WEAREREMPPRICE where WEAREREMPPRICE_ID = ?");
		TABLENAME = "WEAREREMPPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WEAREREMPPRICE where WEAREREMPPRICE_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, WearerEmpPrice o, long sysUserID) throws Exception {
		// The new ID is set on the object before binding, so the object carries its key after the
		// insert.
		long id = getTableNextID(Transaction.getConnection(), "WEAREREMPPRICE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// parentID fills WEAREREMPLOYMENT_ID at index 2, so bindValues starts at 3 with PRICE.
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, WearerEmpPrice o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		// bindValues returns 2 after the price, which is the ID placeholder of the where clause.
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WearerEmpPrice o, long sysUserID) throws SQLException {
		// sysUserID is not bound, because FIELDS has no user or timestamp column.
		stmt.setDouble(idx++, o.getPrice());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WearerEmpPrice o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// A missing row gives NO_DATA_FOUND; the statement belongs to the caller, so only the
			// result set is closed.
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
	public int readDataIntoObject(ResultSet rs, WearerEmpPrice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long wearerEmploymentID = rs.getLong(idx++);
		// A NULL parent column gives a null employment; otherwise the employment is a stub holding
		// only its ID.
		o.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(wearerEmploymentID));
		o.setPrice(rs.getDouble(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The price must have its employment set; a null employment throws NullPointerException.
		return ((WearerEmpPrice) po).getWearerEmployment().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "WearerEmpPrice " + po.getID();
	}

	@Override
	public ArrayList<WearerEmpPrice> loadAll(long parentID) throws ServerArchipelException {
		// Returns all prices of one employment, in ID order.
		return select("select " + FIELDS + " from WEAREREMPPRICE where WEAREREMPLOYMENT_ID = ? order by WEAREREMPPRICE_ID", parentID);
	}

	@Override
	public ArrayList<WearerEmpPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WearerEmpPrice> result = new ArrayList<WearerEmpPrice>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from WEAREREMPPRICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by WEAREREMPPRICE_ID");
			// Variables are bound only when the criteria produced a where clause.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WearerEmpPrice o = new WearerEmpPrice();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns instead of throwing, the rows read before the error are
			// returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<WearerEmpPrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WearerEmpPrice> result = new ArrayList<WearerEmpPrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters are bound with setObject in order from 1 and must match the
				// placeholders of the statement.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WearerEmpPrice o = new WearerEmpPrice();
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
	public WearerEmpPrice getWearerEmpPrice(long weID, Date startDate) throws ServerArchipelException {
		ArrayList<WearerEmpPrice> al = select("select " + FIELDS + " from WEAREREMPPRICE where WEAREREMPLOYMENT_ID = ? and STARTDATE = ?", weID, startDate);
		// When several rows share the employment and start date, only the first is returned, in no
		// set order since the query has no order by; no match gives null.
		return al == null || al.isEmpty() ? null : al.get(0);
	}
}
