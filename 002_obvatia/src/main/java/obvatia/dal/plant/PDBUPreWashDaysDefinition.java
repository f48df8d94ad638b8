/*
 * Maps BUPREWASHDAYSDEFINITION rows, each holding a start date, seven Y/N day flags and an
 * optional business unit, to BUPreWashDaysDefinition objects. create, store and loadInfo receive a
 * statement already prepared from the SQL texts the constructor sets. create and store share
 * bindValues, and loadInfo and getCollection share readDataIntoObject, so every path follows the
 * column order of FIELDS.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.BUPreWashDaysDefinition;
import obvatia.bl.plant.BusinessUnit;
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
 * Delegate of BUPreWashDaysDefinition (BUPREWASHDAYSDEFINITION).
 */
@Repository
public class PDBUPreWashDaysDefinition extends PersistenceDelegate<BUPreWashDaysDefinition> implements IPDBUPreWashDaysDefinition {

	/**
	 * The twelve columns are the ID, the start date, days 1 to 7, the business unit, the user and
	 * the timestamp.
	 */
	private static final String FIELDS = "BUPREWASHDAYSDEFINITION_ID,STARTDATE,PREWASHDAY1,PREWASHDAY2,PREWASHDAY3,PREWASHDAY4,PREWASHDAY5,PREWASHDAY6,PREWASHDAY7,BUSINESSUNIT_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDBUPreWashDaysDefinition() {
		CREATE = "insert into BUPREWASHDAYSDEFINITION (" + FIELDS + ") values (" + getParams(12) + ")";
		// bindValues binds the eleven value columns first and returns 12, the index of the ID in
		// the where clause.
		STORE = "update BUPREWASHDAYSDEFINITION set STARTDATE = ?, PREWASHDAY1 = ?, PREWASHDAY2 = ?, PREWASHDAY3 = ?, PREWASHDAY4 = ?, PREWASHDAY5 = ?, PREWASHDAY6 = ?, PREWASHDAY7 = ?, BUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where BUPREWASHDAYSDEFINITION_ID = ?";
		REMOVE = "delete from BUPREWASHDAYSDEFINITION where BUPREWASHDAYSDEFINITION_ID = ?";
		TABLENAME = "BUPREWASHDAYSDEFINITION";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from BUPREWASHDAYSDEFINITION where BUPREWASHDAYSDEFINITION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from BUPREWASHDAYSDEFINITION where BUPREWASHDAYSDEFINITION_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, BUPreWashDaysDefinition o, long sysUserID) throws Exception {
		// The new ID is bound at 1 and stored on the object before the insert runs.
		long id = getTableNextID(Transaction.getConnection(), "BUPREWASHDAYSDEFINITION");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// bindValues fills parameters 2 to 12; the index it returns is not needed here.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, BUPreWashDaysDefinition o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// An ID without a row surfaces as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, BUPreWashDaysDefinition o, long sysUserID) throws SQLException {
		// Converting through getTime keeps the start date's time of day; a null start date is
		// written as NULL.
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		// Each day flag is stored as Y or N, never as NULL.
		stmt.setString(idx++, o.getPreWashDay1() ? "Y" : "N");
		stmt.setString(idx++, o.getPreWashDay2() ? "Y" : "N");
		stmt.setString(idx++, o.getPreWashDay3() ? "Y" : "N");
		stmt.setString(idx++, o.getPreWashDay4() ? "Y" : "N");
		stmt.setString(idx++, o.getPreWashDay5() ? "Y" : "N");
		stmt.setString(idx++, o.getPreWashDay6() ? "Y" : "N");
		stmt.setString(idx++, o.getPreWashDay7() ? "Y" : "N");
		if (o.getBusinessUnit() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getBusinessUnit().getID());
		}
		stmt.setLong(idx++, sysUserID);
		// The write time is bound fresh here, while the object's SystemUserID and Timestamp are
		// left as they were.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, BUPreWashDaysDefinition o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, BUPreWashDaysDefinition o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// STARTDATE is read as a timestamp, so its time of day is kept.
		o.setStartDate(rs.getTimestamp(idx++));
		// Anything but Y, NULL included, reads as false.
		o.setPreWashDay1("Y".equals(rs.getString(idx++)));
		o.setPreWashDay2("Y".equals(rs.getString(idx++)));
		o.setPreWashDay3("Y".equals(rs.getString(idx++)));
		o.setPreWashDay4("Y".equals(rs.getString(idx++)));
		o.setPreWashDay5("Y".equals(rs.getString(idx++)));
		o.setPreWashDay6("Y".equals(rs.getString(idx++)));
		o.setPreWashDay7("Y".equals(rs.getString(idx++)));
		long businessUnitID = rs.getLong(idx++);
		// wasNull tells a NULL business unit apart from an ID of 0.
		o.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<BUPreWashDaysDefinition> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BUPreWashDaysDefinition> result = new ArrayList<BUPreWashDaysDefinition>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Without criteria every definition is returned; rows come in ID order, not in
			// start-date order.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from BUPREWASHDAYSDEFINITION"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by BUPREWASHDAYSDEFINITION_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				BUPreWashDaysDefinition o = new BUPreWashDaysDefinition();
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
		return property;
	}
}
