/*
 * Maps PlantTaxExportSettings objects to rows of PLANTTAXEXPORTSETTINGS and back. The constructor
 * fills the inherited SQL strings, and create, store and loadInfo bind the parameters of the
 * statement they are given in the column order of those strings. create and store share
 * bindValues, which writes the value columns plus the current user and time; the ID is bound first
 * in the insert and last in the update. Every read goes through readDataIntoObject, which follows
 * the column order of FIELDS, and updateReqSeqNo changes only the request sequence number of one
 * row.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.PlantTaxExportSettings;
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
 * Delegate of PlantTaxExportSettings (PLANTTAXEXPORTSETTINGS).
 */
@Repository
public class PDPlantTaxExportSettings extends PersistenceDelegate<PlantTaxExportSettings> implements IPDPlantTaxExportSettings {

	/**
	 * Column order shared by the insert, the loads and readDataIntoObject; a column added or moved
	 * here must be added or moved in bindValues, STORE and readDataIntoObject too.
	 */
	private static final String FIELDS = "PLANTTAXEXPORTSETTINGS_ID,ENVIRONMENT,LOGINNAME,PASSWORDHASH,REPLACEMENTKEY,REQUESTID,REQUESTSEQUENCENR,SIGNATUREKEY,TAXNUMBER,VALID,SYSTEMUSER_ID,TIMESTAMP";

	public PDPlantTaxExportSettings() {
		// The count passed to getParams must equal the 12 columns of FIELDS.
		CREATE = "insert into PLANTTAXEXPORTSETTINGS (" + FIELDS + ") values (" + getParams(12) + ")";
		// Parameters 1 to 11 are the value columns in the order bindValues binds them, and the ID
		// comes last as parameter 12.
		STORE = "update PLANTTAXEXPORTSETTINGS set ENVIRONMENT = ?, LOGINNAME = ?, PASSWORDHASH = ?, REPLACEMENTKEY = ?, REQUESTID = ?, REQUESTSEQUENCENR = ?, SIGNATUREKEY = ?, TAXNUMBER = ?, VALID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANTTAXEXPORTSETTINGS_ID = ?";
		REMOVE = "delete from PLANTTAXEXPORTSETTINGS where PLANTTAXEXPORTSETTINGS_ID = ?";
		TABLENAME = "PLANTTAXEXPORTSETTINGS";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PLANTTAXEXPORTSETTINGS where PLANTTAXEXPORTSETTINGS_ID = ?";
		// The for update clause locks the row until the transaction ends while its user and
		// timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLANTTAXEXPORTSETTINGS where PLANTTAXEXPORTSETTINGS_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, PlantTaxExportSettings o, long sysUserID) throws Exception {
		// one row per plant, with the plant's ID (HungarianTaxExport loads it by the plant's ID)
		long id = o.getID() > 0 ? o.getID() : getTableNextID(Transaction.getConnection(), "PLANTTAXEXPORTSETTINGS");
		o.setID(id);
		// The ID takes parameter 1, so bindValues fills parameters 2 to 12; the index it returns,
		// 13, is not needed.
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PlantTaxExportSettings o, long sysUserID) throws Exception {
		// Here bindValues fills 1 to 11 and returns 12, the position of the ID in the where clause
		// of STORE.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero rows updated means no row has this ID; the error code is carried as the vendor code
		// of the SQLException, with an empty reason and state.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, PlantTaxExportSettings o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getEnvironment());
		stmt.setString(idx++, o.getLoginName());
		stmt.setString(idx++, o.getPasswordHash());
		stmt.setString(idx++, o.getReplacementKey());
		stmt.setString(idx++, o.getRequestID());
		stmt.setInt(idx++, o.getRequestSequenceNR());
		stmt.setString(idx++, o.getSignatureKey());
		stmt.setString(idx++, o.getTaxNumber());
		// Stored as Y or N; on reading only Y gives true, so NULL or any other value reads as not
		// valid.
		stmt.setString(idx++, o.isValid() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		// The time of binding is written, not the timestamp held by the object.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PlantTaxExportSettings o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			// Only the result set is closed here; the statement stays with the caller.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, PlantTaxExportSettings o, int idx) throws SQLException {
		// Starting at idx 1 this reads columns 1 to 12 and returns 13, so a caller can go on
		// reading columns after these.
		o.setID(rs.getLong(idx++));
		o.setEnvironment(rs.getString(idx++));
		o.setLoginName(rs.getString(idx++));
		o.setPasswordHash(rs.getString(idx++));
		o.setReplacementKey(rs.getString(idx++));
		o.setRequestID(rs.getString(idx++));
		o.setRequestSequenceNR(rs.getInt(idx++));
		o.setSignatureKey(rs.getString(idx++));
		o.setTaxNumber(rs.getString(idx++));
		o.setValid("Y".equals(rs.getString(idx++)));
		// getLong yields 0 when the user column is NULL.
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<PlantTaxExportSettings> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PlantTaxExportSettings> result = new ArrayList<PlantTaxExportSettings>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Without criteria every row is selected; either way rows come sorted by ID.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PLANTTAXEXPORTSETTINGS"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PLANTTAXEXPORTSETTINGS_ID");
			if (sqlWhere != null) {
				// Placeholders exist only when a where clause was built, so binding is skipped
				// otherwise.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PlantTaxExportSettings o = new PlantTaxExportSettings();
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

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<PlantTaxExportSettings> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PlantTaxExportSettings> result = new ArrayList<PlantTaxExportSettings>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// JDBC parameters count from 1, so parameters[0] fills the first placeholder.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PlantTaxExportSettings o = new PlantTaxExportSettings();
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
	public void updateReqSeqNo(int requestSequenceNR, long plantTaxExportSettingsID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"update PLANTTAXEXPORTSETTINGS set REQUESTSEQUENCENR = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANTTAXEXPORTSETTINGS_ID = ?");
			stmt.setInt(1, requestSequenceNR);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, plantTaxExportSettingsID);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
