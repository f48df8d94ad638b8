/*
 * Maps rows of EMAILSETTING to EmailSetting objects and back for the PersistenceDelegate base
 * class. The constructor fills the base class's SQL strings, while bind and readDataIntoObject
 * follow the column order of FIELDS. create, store and loadInfo run statements prepared from those
 * strings. getCollection and existEmailSettingForDocType prepare their own statements on the
 * transaction's connection and pass any failure to ExceptionHandlerServer.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.plant.Plant;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The e-mail settings per plant and document type: sender, receivers, subject and body of the mails the server sends.
 */
@Repository
public class PDEmailSetting extends PersistenceDelegate<EmailSetting> implements IPDEmailSetting {
	/**
	 * The ID comes first, then eleven value columns. CREATE, readDataIntoObject and bind all
	 * depend on this order, so a new column has to be added in all of them at the same position.
	 */
	private static final String FIELDS = "emailsetting_id,plant_id,documenttype,fromaccount,toaccount,tocc,tobcc,subject,body,delay,systemuser_id,timestamp";

	public PDEmailSetting() {
		TABLENAME = "EMAILSETTING";
		TABLE_FIELDS = FIELDS;
		// The count of twelve has to equal the number of columns in FIELDS.
		CREATE = "insert into EMAILSETTING (" + FIELDS + ") values (" + getParams(12) + ")";
		// The ID comes last here, so store binds the eleven value columns from index 1 and then
		// the ID at index 12.
		STORE = "update EMAILSETTING set plant_id = ?, documenttype = ?, fromaccount = ?, toaccount = ?, tocc = ?, tobcc = ?, subject = ?, body = ?, delay = ?, systemuser_id = ?, timestamp = ? where emailsetting_id = ?";
		LOAD = "select " + FIELDS + " from EMAILSETTING where emailsetting_id = ?";
		REMOVE = "delete from EMAILSETTING where emailsetting_id = ?";
		// Reads the user and time of the last change and locks the row for the rest of the
		// transaction.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from EMAILSETTING where emailsetting_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, EmailSetting obj, long sysUserID) throws SQLException {
		// A setting without a plant is written as NULL, and readDataIntoObject turns NULL back
		// into a null plant.
		if (obj.getPlant() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getPlant().getID());
		stmt.setInt(idx++, obj.getDocumentType());
		stmt.setString(idx++, obj.getFromAccount());
		stmt.setString(idx++, obj.getToAccount());
		stmt.setString(idx++, obj.getToCC());
		stmt.setString(idx++, obj.getToBCC());
		stmt.setString(idx++, obj.getSubject());
		stmt.setString(idx++, obj.getBody());
		stmt.setInt(idx++, obj.getDelay());
		stmt.setLong(idx++, sysUserID);
		// The change time is the server clock when the row is bound, not the object's own
		// timestamp.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// Called from index 2 (create), it binds indexes 2 to 12 and returns 13. Called from index
		// 1 (store), it binds 1 to 11 and returns 12, where store puts the ID.
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, EmailSetting obj, int idx) throws SQLException {
		// Reads the twelve columns of FIELDS from idx on and returns idx plus twelve.
		obj.setID(rs.getLong(idx++));
		long plantID = rs.getLong(idx++);
		// getLong gives 0 for NULL, so wasNull has to be checked right after it to tell a missing
		// plant from ID 0.
		obj.setPlant(rs.wasNull() ? null : new Plant(plantID));
		obj.setDocumentType(rs.getInt(idx++));
		obj.setFromAccount(rs.getString(idx++));
		obj.setToAccount(rs.getString(idx++));
		obj.setToCC(rs.getString(idx++));
		obj.setToBCC(rs.getString(idx++));
		obj.setSubject(rs.getString(idx++));
		obj.setBody(rs.getString(idx++));
		obj.setDelay(rs.getInt(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, EmailSetting obj, long sysUserID) throws Exception {
		// The new ID is bound at index 1 and returned; the value columns follow from index 2.
		long id = getTableNextID(Transaction.getConnection(), "EMAILSETTING");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, EmailSetting obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means the ID no longer exists. This is reported as an SQLException
		// carrying the NO_DATA_FOUND code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, EmailSetting obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// Fills the given object in place from the first row.
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<EmailSetting> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// "0 = 0" lets the optional criteria be appended with " and " in every case. Rows come
			// sorted by plant, then document type, then ID.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from EMAILSETTING where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by plant_id, documenttype, emailsetting_id");
			// Values are bound only when criteria produced a where clause.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<EmailSetting> result = new ArrayList<EmailSetting>();
			while (rs.next()) {
				EmailSetting obj = new EmailSetting();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			// If the handler returns, the caller gets null rather than a partly filled list.
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps the criteria's property names to columns. Any other name is used as a column name
		// unchanged.
		if (property.equals("id"))
			return "EMAILSETTING_ID";
		if (property.equals("documentType"))
			return "DOCUMENTTYPE";
		if (property.equals("plant"))
			return "PLANT_ID";
		return property;
	}

	@Override
	public boolean existEmailSettingForDocType(long plantID, int docType) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from EMAILSETTING where plant_id = ? and documenttype = ?");
			stmt.setLong(1, plantID);
			stmt.setInt(2, docType);
			rs = stmt.executeQuery();
			// count(*) always yields one row, so the result is true when at least one setting
			// exists for the plant and type. After an error the handler is called and, if it
			// returns, the result is false.
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
