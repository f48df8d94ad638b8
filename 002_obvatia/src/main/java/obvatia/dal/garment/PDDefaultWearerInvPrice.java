/*
 * Reads and writes the default wearer prices of a standard inventory line in
 * DEFAULTWEARERINVPRICE, one row per price with its start date. The constructor gives the base
 * class the insert, update and delete statements and sets the load and lock queries. create and
 * store fill those statements through bindValues, and every read path maps rows through
 * readDataIntoObject, so the column order of FIELDS, the statements and both helpers must stay in
 * step. STANDARDINVENTORY_ID is written only on insert, from the parent ID the caller passes, and
 * is not among FIELDS, so loaded objects do not carry it.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.DefaultWearerInvPrice;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
import obvatia.dal.PDPOChild;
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
 * Delegate of DefaultWearerInvPrice (DEFAULTWEARERINVPRICE).
 */
@Repository
public class PDDefaultWearerInvPrice extends PDPOChild<DefaultWearerInvPrice> implements IPDDefaultWearerInvPrice {

	/**
	 * Column list shared by the insert (after STANDARDINVENTORY_ID), LOAD and the selects;
	 * readDataIntoObject reads exactly these five in this order.
	 */
	private static final String FIELDS = "DEFAULTWEARERINVPRICE_ID,PRICE,STARTDATE,SYSTEMUSER_ID,TIMESTAMP";

	public PDDefaultWearerInvPrice() {
		// The insert has six parameters: the parent line ID, the new ID, then the four columns
		// bindValues fills; the update takes those four and the ID as its fifth.
		super("insert into DEFAULTWEARERINVPRICE (STANDARDINVENTORY_ID," + FIELDS + ") values (" + getParams(6) + ")",
				"update DEFAULTWEARERINVPRICE set PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DEFAULTWEARERINVPRICE_ID = ?",
				"delete from DEFAULTWEARERINVPRICE where DEFAULTWEARERINVPRICE_ID = ?");
		TABLENAME = "DEFAULTWEARERINVPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from DEFAULTWEARERINVPRICE where DEFAULTWEARERINVPRICE_ID = ?";
		// Locks the row for the rest of the transaction and reads who wrote it last and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DEFAULTWEARERINVPRICE where DEFAULTWEARERINVPRICE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, DefaultWearerInvPrice o, long sysUserID) throws Exception {
		// The ID is drawn for the table before the insert and set on the object at once, so the
		// object has it when create returns.
		long id = getTableNextID(Transaction.getConnection(), "DEFAULTWEARERINVPRICE");
		o.setID(id);
		stmt.setLong(1, parentID);
		stmt.setLong(2, id);
		int idx = 3;
		// bindValues fills parameters 3 to 6; the index it returns (7) is not needed here.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, DefaultWearerInvPrice o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No row updated means the ID has no row; the SQLException carries the NO_DATA_FOUND code
		// of ExceptionHandlerServer rather than letting the store pass unnoticed.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, DefaultWearerInvPrice o, long sysUserID) throws SQLException {
		stmt.setDouble(idx++, o.getPrice());
		// A null start date is stored as NULL; otherwise the value is bound as a Timestamp built
		// from its milliseconds.
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		stmt.setLong(idx++, sysUserID);
		// Each write stamps the row with the current server time, which LOCK_AND_GET_UPD_INFO
		// later reads back.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DefaultWearerInvPrice o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// An empty result means the ID has no row.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, DefaultWearerInvPrice o, int idx) throws SQLException {
		// Called with idx 1 this reads columns 1 to 5 and returns 6, so a caller can go on reading
		// columns that follow.
		o.setID(rs.getLong(idx++));
		o.setPrice(rs.getDouble(idx++));
		o.setStartDate(rs.getTimestamp(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// the price does not know its standard inventory line; storeAll hands the line in
		return 0;
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "DefaultWearerInvPrice " + po.getID();
	}

	@Override
	public ArrayList<DefaultWearerInvPrice> loadAll(long parentID) throws ServerArchipelException {
		// Sorted by start date ascending, so the earliest price comes first.
		return select("select " + FIELDS + " from DEFAULTWEARERINVPRICE where STANDARDINVENTORY_ID = ? order by STARTDATE", parentID);
	}

	@Override
	public ArrayList<DefaultWearerInvPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DefaultWearerInvPrice> result = new ArrayList<DefaultWearerInvPrice>();
		try {
			// Without conditions the statement has no where clause and no parameters to bind.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from DEFAULTWEARERINVPRICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by DEFAULTWEARERINVPRICE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DefaultWearerInvPrice o = new DefaultWearerInvPrice();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Failures go to ExceptionHandlerServer.handle; if it returns, the caller gets the
			// rows read before the failure.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<DefaultWearerInvPrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DefaultWearerInvPrice> result = new ArrayList<DefaultWearerInvPrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Arguments are bound with setObject in order, so the statement's placeholders
				// must match them one to one.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DefaultWearerInvPrice o = new DefaultWearerInvPrice();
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
	public DefaultWearerInvPrice getActualPrice(long id) throws ServerArchipelException {
		// the price of the standard inventory line that started last, on or before today
		ArrayList<DefaultWearerInvPrice> al = select("select " + FIELDS + " from DEFAULTWEARERINVPRICE where STANDARDINVENTORY_ID = ? and STARTDATE <= ?"
				+ " order by STARTDATE desc", id, new java.sql.Date(System.currentTimeMillis()));
		// Ordered by start date descending, the first row is the latest price started on or before
		// today; no such row gives null.
		return al == null || al.isEmpty() ? null : al.get(0);
	}
}
