/*
 * Maps Stay objects to STAY rows, and their texts per language to STAY_DESC through the injected
 * DescriptionObjectPDHelper. The constructor fills the inherited SQL strings, and bindValues and
 * readDataIntoObject follow their placeholder and column order. create and store write the row
 * first and then hand the descriptions to the helper, and every read path loads them back for each
 * stay. The helper is bound to STAY_DESC in initialize, which Spring calls after construction, so
 * no description call can come before it. Besides the generic collection, the class looks stays up
 * by stay type and stay number and builds a table from type to number to ID.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.Stay;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of the stays (STAY): the places an item can be in, by stay type and stay number, with
 * their descriptions per language in STAY_DESC.
 */
@Repository
public class PDStay extends PersistenceDelegate<Stay> implements IPDStay {

	/**
	 * This column order is shared by CREATE, LOAD and readDataIntoObject: STAY_ID, then six value
	 * columns, then user and timestamp. Changing it means changing all three together.
	 */
	private static final String FIELDS = "STAY_ID,CODE,STAYTYPE,STAYNR,FACTORYDESCRIPTION,LOCATION,INCLUDEDRAGINBATCH,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Pairs of selection-criteria property and STAY column, searched in order by
	 * getDBColumnByProperty. STAY_ID, SYSTEMUSER_ID and TIMESTAMP are not listed, so they pass
	 * through unchanged.
	 */
	private static final String[][] PROPERTY_COLUMNS = { { "code", "CODE" }, { "stayType", "STAYTYPE" }, { "stayNr", "STAYNR" }, { "factoryDescription", "FACTORYDESCRIPTION" }, { "location", "LOCATION" }, { "includedRagInBatch", "INCLUDEDRAGINBATCH" } };

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDStay(DescriptionObjectPDHelper pdDescriptionObject) {
		// Nine placeholders, one per column of FIELDS: create puts the key at 1, and bindValues
		// fills 2 to 9.
		CREATE = "insert into STAY (" + FIELDS + ") values (" + getParams(9) + ")";
		// bindValues fills the eight set columns at 1 to 8 and returns 9, which is where the key
		// goes.
		STORE = "update STAY set CODE = ?, STAYTYPE = ?, STAYNR = ?, FACTORYDESCRIPTION = ?, LOCATION = ?, INCLUDEDRAGINBATCH = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STAY_ID = ?";
		REMOVE = "delete from STAY where STAY_ID = ?";
		this.pdDescr = pdDescriptionObject;
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from STAY where STAY_ID = ?";
		// Reads the last user and timestamp while holding a row lock until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STAY where STAY_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		pdDescr.initialize("STAY_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, Stay o, long sysUserID) throws Exception {
		// The key is drawn from the table before the insert and set on the object, so the
		// descriptions and the caller both see it.
		long id = getTableNextID(Transaction.getConnection(), "STAY");
		o.setID(id);
		int idx = 1;
		stmt.setLong(idx++, id);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		// The descriptions are written only after the row exists, under the new ID and with the
		// same user.
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Stay o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// An update that touches no row means the stay is gone. NO_DATA_FOUND is raised before any
		// description is written.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, Stay o, long sysUserID) throws SQLException {
		// Binds positions idx to idx+7. From 1 it returns 9, and from 2 it returns 10.
		stmt.setString(idx++, o.getCode());
		stmt.setShort(idx++, o.getStayType());
		stmt.setInt(idx++, o.getStayNr());
		stmt.setString(idx++, o.getFactoryDescription());
		stmt.setShort(idx++, o.getLocation());
		// The flag is stored as "Y" or "N", and readDataIntoObject maps only "Y" back to true.
		stmt.setString(idx++, o.isIncludedRagInBatch() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the server clock at binding time, not a value taken from the object.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Stay o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
			// Descriptions are loaded after the row, with a separate call for this ID.
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, Stay o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setStayType(rs.getShort(idx++));
		o.setStayNr(rs.getInt(idx++));
		o.setFactoryDescription(rs.getString(idx++));
		o.setLocation(rs.getShort(idx++));
		// Anything other than "Y" reads as false, NULL included.
		o.setIncludedRagInBatch("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Stay o, int idx, boolean loadAll) throws SQLException {
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<Stay> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// a condition without a value that asks for the stays of garments (stay type 1) and of OR packs (3)
		SelectionCriteria.ConditionObject garmentOrPack = sc == null ? null : sc.getConditionForField("staytype_is_GARMENT_or_OR_PACK");
		// The condition has no column, so it is removed from sc before getSQLWhere builds the
		// clause, and the caller's criteria stay without it afterwards.
		if (garmentOrPack != null)
			sc.removeCondition(garmentOrPack);
		String sqlWhere = getSQLWhere(sc);
		// With another clause W the result is "(W) and STAYTYPE in (1, 3)". With no other
		// condition it is just "STAYTYPE in (1, 3)".
		if (garmentOrPack != null)
			sqlWhere = (sqlWhere == null ? "" : "(" + sqlWhere + ") and ") + "STAYTYPE in (1, 3)";
		// The criteria, not the clause, go to select, which binds their variables again after the
		// removal.
		return select("select " + FIELDS + " from STAY" + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by STAYTYPE, STAYNR", sc);
	}

	/** the column of a property of the selection criteria; other names are taken as columns */
	@Override
	public String getDBColumnByProperty(String property) {
		for (String[] pc : PROPERTY_COLUMNS) {
			if (pc[0].equals(property)) {
				return pc[1];
			}
		}
		// Unknown names come back unchanged: "stayNr" gives STAYNR, while "STAY_ID" is returned as
		// given.
		return property;
	}

	private ArrayList<Stay> select(String sql, Object arg) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Stay> al = new ArrayList<Stay>();
		try {
			stmt = con.prepareStatement(sql);
			if (arg instanceof SelectionCriteria) {
				// Binds only when the criteria yield a clause, and a null argument binds nothing.
				// The Long branch puts one ID at placeholder 1.
				if (getSQLWhere((SelectionCriteria) arg) != null) {
					doBindVariables(stmt, (SelectionCriteria) arg);
				}
			} else if (arg != null) {
				stmt.setLong(1, (Long) arg);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Stay o = new Stay(rs.getLong(1));
				readDataIntoObject(rs, o, 1);
				// Each row costs one extra description load through pdDescr.
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				al.add(o);
			}
		} catch (Exception e) {
			// Errors go to ExceptionHandlerServer.handle. If that call returns, the rows read so
			// far are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** @return the stay IDs by stay type and stay number, as AppServer keeps them */
	@Override
	public Hashtable<Integer, Hashtable<Integer, Long>> getInnitialCollection() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Hashtable<Integer, Hashtable<Integer, Long>> stays = new Hashtable<Integer, Hashtable<Integer, Long>>();
		try {
			stmt = con.prepareStatement("select STAYTYPE, STAYNR, STAY_ID from STAY");
			rs = stmt.executeQuery();
			// Rows (1,5,40), (1,6,41) and (3,1,50) give {1={5=40, 6=41}, 3={1=50}}. A repeated
			// type and number keeps whichever row is read last, because the query has no order.
			while (rs.next()) {
				Integer stayType = Integer.valueOf(rs.getInt(1));
				Hashtable<Integer, Long> perNr = stays.get(stayType);
				if (perNr == null) {
					perNr = new Hashtable<Integer, Long>();
					stays.put(stayType, perNr);
				}
				perNr.put(Integer.valueOf(rs.getInt(2)), Long.valueOf(rs.getLong(3)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return stays;
	}

	/** @return the ID of the stay with the type and number, or -1 */
	@Override
	public long getStayID(int stayType, int stayNr) throws ServerArchipelException {
		return selectID("select STAY_ID from STAY where STAYTYPE = ? and STAYNR = ?", stayType, stayNr);
	}

	/**
	 * @return the stay a pack gets when its label is printed: the first stay (lowest number) of the
	 *         OR packs, stay type 3; -1 when there is none
	 */
	@Override
	public long getStayForPrintLabels() throws ServerArchipelException {
		// Both placeholders take 3: the outer one filters the type and the inner one finds its
		// lowest number. If several stays share that number, selectID keeps the first row
		// returned.
		return selectID("select STAY_ID from STAY where STAYTYPE = ? and STAYNR = (select min(STAYNR) from STAY where STAYTYPE = ?)", 3, 3);
	}

	private long selectID(String sql, int value1, int value2) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, value1);
			stmt.setInt(2, value2);
			rs = stmt.executeQuery();
			// Only the first row counts. No row gives -1, and so does the path after a handled
			// error.
			return rs.next() ? rs.getLong(1) : -1;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
