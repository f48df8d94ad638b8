/*
 * Persists antenna models, each an ID, a name and a gain, in UHFANTENNAMODEL through the
 * statements the constructor gives the PersistenceDelegate base. readDataIntoObject reads them in
 * FIELDS order for both LOAD and getCollection. The table has no user or time columns, so create
 * and store bind only name and gain and leave sysUserID unused.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UhfAntennaModel;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the models of UHF antennas (UHFANTENNAMODEL), with their gain.
 */
@Repository
public class PDUhfAntennaModel extends PersistenceDelegate<UhfAntennaModel> implements IPDUhfAntennaModel {

	private static final String FIELDS = "UHFANTENNAMODEL_ID,NAME,GAIN";

	public PDUhfAntennaModel() {
		TABLENAME = "UHFANTENNAMODEL";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into UHFANTENNAMODEL (" + FIELDS + ") values (" + getParams(3) + ")";
		STORE = "update UHFANTENNAMODEL set NAME = ?, GAIN = ? where UHFANTENNAMODEL_ID = ?";
		LOAD = "select " + FIELDS + " from UHFANTENNAMODEL where UHFANTENNAMODEL_ID = ?";
		REMOVE = "delete from UHFANTENNAMODEL where UHFANTENNAMODEL_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, UhfAntennaModel obj, long sysUserID) throws Exception {
		// The new ID is bound at placeholder 1 and returned to the caller.
		long id = getTableNextID(Transaction.getConnection(), "UHFANTENNAMODEL");
		stmt.setLong(1, id);
		stmt.setString(2, obj.getName());
		stmt.setDouble(3, obj.getGain());
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, UhfAntennaModel obj, long sysUserID) throws Exception {
		// Placeholders 1 and 2 are name and gain, and 3 is the ID in the where clause. Zero
		// updated rows means no model has this ID and raises NO_DATA_FOUND.
		stmt.setString(1, obj.getName());
		stmt.setDouble(2, obj.getGain());
		stmt.setLong(3, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public int readDataIntoObject(ResultSet rs, UhfAntennaModel obj, int idx) throws SQLException {
		// Three columns are read from idx, so starting from 1 it returns 4.
		obj.setID(rs.getLong(idx++));
		obj.setName(rs.getString(idx++));
		obj.setGain(rs.getDouble(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UhfAntennaModel obj) throws Exception {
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
	public ArrayList<UhfAntennaModel> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UhfAntennaModel> result = new ArrayList<UhfAntennaModel>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Models come sorted by name, and a null where clause reads all of them without
			// binding.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from UHFANTENNAMODEL"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by NAME");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				UhfAntennaModel obj = new UhfAntennaModel();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
		} catch (Exception ex) {
			// If the handler returns after an error, the models read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
