package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderReferenceNumber;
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
 * Delegate of WorkOrderReferenceNumber (WORKORDERREFERENCENUMBER).
 */
@Repository
public class PDWorkOrderReferenceNumber extends PersistenceDelegate<WorkOrderReferenceNumber> implements IPDWorkOrderReferenceNumber {

	private static final String FIELDS = "WORKORDERREFERENCENUMBER_ID,DATEINACTIVE,DESCRIPTION,REFERENCENUMBER,SYSTEMUSER_ID,TIMESTAMP,BUSINESSUNIT_ID";

	public PDWorkOrderReferenceNumber() {
		CREATE = "insert into WORKORDERREFERENCENUMBER (WORKORDERREFERENCENUMBER_ID,DATEINACTIVE,DESCRIPTION,REFERENCENUMBER,SYSTEMUSER_ID,TIMESTAMP,BUSINESSUNIT_ID) values (" + getParams(7) + ")";
		STORE = "update WORKORDERREFERENCENUMBER set DATEINACTIVE = ?, DESCRIPTION = ?, REFERENCENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, BUSINESSUNIT_ID = ? where WORKORDERREFERENCENUMBER_ID = ?";
		REMOVE = "delete from WORKORDERREFERENCENUMBER where WORKORDERREFERENCENUMBER_ID = ?";
		TABLENAME = "WORKORDERREFERENCENUMBER";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WORKORDERREFERENCENUMBER where WORKORDERREFERENCENUMBER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WORKORDERREFERENCENUMBER where WORKORDERREFERENCENUMBER_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, WorkOrderReferenceNumber o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "WORKORDERREFERENCENUMBER");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WorkOrderReferenceNumber o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WorkOrderReferenceNumber o, long sysUserID) throws SQLException {
		stmt.setDate(idx++, o.getDateInactive());
		stmt.setString(idx++, o.getDescription());
		stmt.setString(idx++, o.getReferenceNumber());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		if (o.getBusinessUnit() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getBusinessUnit().getID());
		}
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WorkOrderReferenceNumber o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, WorkOrderReferenceNumber o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setDateInactive(rs.getDate(idx++));
		o.setDescription(rs.getString(idx++));
		o.setReferenceNumber(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		long businessUnitID = rs.getLong(idx++);
		o.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		return idx;
	}

	@Override
	public ArrayList<WorkOrderReferenceNumber> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WorkOrderReferenceNumber> result = new ArrayList<WorkOrderReferenceNumber>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from WORKORDERREFERENCENUMBER"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by WORKORDERREFERENCENUMBER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkOrderReferenceNumber o = new WorkOrderReferenceNumber(0);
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
