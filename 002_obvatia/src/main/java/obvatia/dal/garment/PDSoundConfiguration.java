/*
 * Maps sound configurations to and from rows of SOUNDCONFIGURATION over JDBC. Each configuration
 * links a category description and an event description to an optional Sound. create and store
 * bind through bindValues in FIELDS order after the ID, and each read fills the object through
 * readDataIntoObject from column 1. The sound comes back as a Sound rebuilt from its ID alone, so
 * its format fields are not read here. getSoundConfigurationForEvent finds one configuration by
 * its two descriptions through the private select helper.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.Sound;
import obvatia.bl.garment.SoundConfiguration;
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
 * Delegate of SoundConfiguration (SOUNDCONFIGURATION).
 */
@Repository
public class PDSoundConfiguration extends PersistenceDelegate<SoundConfiguration> implements IPDSoundConfiguration {

	/**
	 * There are six columns, and SOUND_ID may be NULL.
	 */
	private static final String FIELDS = "SOUNDCONFIGURATION_ID,CATEGORYDESCRIPTION,EVENTDESCRIPTION,SOUND_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDSoundConfiguration() {
		// getParams(6) matches the six columns of FIELDS.
		CREATE = "insert into SOUNDCONFIGURATION (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update SOUNDCONFIGURATION set CATEGORYDESCRIPTION = ?, EVENTDESCRIPTION = ?, SOUND_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SOUNDCONFIGURATION_ID = ?";
		REMOVE = "delete from SOUNDCONFIGURATION where SOUNDCONFIGURATION_ID = ?";
		TABLENAME = "SOUNDCONFIGURATION";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SOUNDCONFIGURATION where SOUNDCONFIGURATION_ID = ?";
		// Reads the row's last user and timestamp and locks the row (for update) until the
		// transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SOUNDCONFIGURATION where SOUNDCONFIGURATION_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, SoundConfiguration o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "SOUNDCONFIGURATION");
		// The new ID is set on the object before the insert runs, so the object carries it even if
		// the insert then fails.
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The ID takes parameter 1 and the values take 2 to 6.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SoundConfiguration o, long sysUserID) throws Exception {
		// The values take 1 to 5, so the ID goes to 6, the parameter in the where clause of STORE.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means no configuration has that ID, and this is reported as
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, SoundConfiguration o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCategoryDescription());
		stmt.setString(idx++, o.getEventDescription());
		// A configuration without a sound stores SOUND_ID as NULL.
		if (o.getSound() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSound().getID());
		}
		stmt.setLong(idx++, sysUserID);
		// The row is stamped with the server's current time on each create and each store.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SoundConfiguration o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// An ID without a row is reported as NO_DATA_FOUND.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			// Only the result set is closed, because the statement belongs to the caller.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, SoundConfiguration o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCategoryDescription(rs.getString(idx++));
		o.setEventDescription(rs.getString(idx++));
		long soundID = rs.getLong(idx++);
		// getLong gives 0 for NULL, so wasNull is what tells no sound apart from a sound with ID
		// 0.
		o.setSound(rs.wasNull() ? null : new Sound(soundID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<SoundConfiguration> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SoundConfiguration> result = new ArrayList<SoundConfiguration>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SOUNDCONFIGURATION"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SOUNDCONFIGURATION_ID");
			if (sqlWhere != null) {
				// Only a where clause has placeholders to bind.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SoundConfiguration o = new SoundConfiguration();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns instead of throwing, the configurations read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<SoundConfiguration> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SoundConfiguration> result = new ArrayList<SoundConfiguration>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters bind in order to positions 1, 2 and so on; here eventCode fills the
				// first placeholder and workstation the second.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SoundConfiguration o = new SoundConfiguration();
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
	public SoundConfiguration getSoundConfigurationForEvent(String eventCode, String workstation) throws ServerArchipelException {
		// the category and the event of the sound, as the scan forms name them; null when none is configured
		ArrayList<SoundConfiguration> found = select("select " + FIELDS + " from SOUNDCONFIGURATION where CATEGORYDESCRIPTION = ? "
				+ "and EVENTDESCRIPTION = ? order by SOUNDCONFIGURATION_ID", eventCode, workstation);
		// When several rows match, the one with the lowest ID is returned because of the order by;
		// no match gives null, not an exception.
		return found.isEmpty() ? null : found.get(0);
	}
}
