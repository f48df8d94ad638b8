/*
 * Maps MUNICIPALITY rows, each with an ID, code, description, user and timestamp, to Municipality
 * objects. readDataIntoObject reads in TABLE_FIELDS order and serves both loadInfo and readList.
 * getCollection builds the filtered query ordered by code, and readList turns its result into a
 * list. create and store share createOrStore, which binds in the placeholder order of CREATE and
 * STORE. getDBColumnByProperty maps the three criteria properties to qualified columns and rejects
 * any other.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Municipality;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the municipalities (table MUNICIPALITY): code and description.
 */
@Repository
public class PDMunicipality extends PersistenceDelegate<Municipality> implements IPDMunicipality {

	/**
	 * CREATE takes all five TABLE_FIELDS in order; STORE sets the four other columns and takes the
	 * ID last.
	 */
	public PDMunicipality() {
		TABLENAME = "MUNICIPALITY";
		TABLE_FIELDS = "MUNICIPALITY_ID,CODE,DESCRIPTION,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from MUNICIPALITY where MUNICIPALITY_ID = ? ";
		CREATE = "insert into MUNICIPALITY (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update MUNICIPALITY set CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MUNICIPALITY_ID = ? ";
		REMOVE = "delete from MUNICIPALITY where MUNICIPALITY_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MUNICIPALITY where MUNICIPALITY_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Municipality municipality, int idx) throws SQLException {
		// The reads must follow TABLE_FIELDS, or values land in the wrong fields.
		municipality.setID(rs.getLong(idx++));
		municipality.setCode(rs.getString(idx++));
		municipality.setDescription(rs.getString(idx++));
		municipality.setSystemUserID(rs.getLong(idx++));
		municipality.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Municipality municipality) throws Exception {
		ResultSet rs = null;
		try {
			// A missing row raises an SQLException carrying NO_DATA_FOUND.
			stmt.setLong(1, municipality.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, municipality, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<Municipality> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Without criteria sqlWhere is null, and every municipality is listed, ordered by code.
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from MUNICIPALITY "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by MUNICIPALITY.CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			// readList closes the result set, and the finally below closes the statement.
			return readList(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// If ExceptionHandlerServer.handle returns instead of throwing, the caller gets null,
			// not an empty list.
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	private ArrayList<Municipality> readList(PreparedStatement stmt) throws Exception {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			ArrayList<Municipality> list = new ArrayList<Municipality>();
			while (rs.next()) {
				Municipality municipality = new Municipality();
				readDataIntoObject(rs, municipality, 1);
				list.add(municipality);
			}
			return list;
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * On create the binds are ID, code, description, user and timestamp; on store they are code,
	 * description, user, timestamp and the ID for the where clause.
	 */
	private long createOrStore(PreparedStatement stmt, Municipality municipality, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = municipality.getID();
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "MUNICIPALITY");
			municipality.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, municipality.getCode());
		stmt.setString(index++, municipality.getDescription());
		stmt.setLong(index++, sysUserID);
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		if (!createOperation)
			stmt.setLong(index++, id);
		// The row count is checked only for store, where 0 means the ID no longer exists.
		int rows = stmt.executeUpdate();
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		// The object gets the user and the timestamp only after the statement succeeded, so it
		// matches the stored row.
		municipality.setSystemUserID(sysUserID);
		municipality.setTimestamp(timestamp);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, Municipality municipality, long sysUserID) throws Exception {
		return createOrStore(stmt, municipality, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Municipality municipality, long sysUserID) throws Exception {
		createOrStore(stmt, municipality, sysUserID, false);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// The names match case-sensitively: "Code", for example, throws IllegalArgumentException.
		if (property.equals("ID"))
			return "MUNICIPALITY.MUNICIPALITY_ID";
		if (property.equals("code"))
			return "MUNICIPALITY.CODE";
		if (property.equals("description"))
			return "MUNICIPALITY.DESCRIPTION";
		throw new IllegalArgumentException("Wrong property : " + property);
	}
}
